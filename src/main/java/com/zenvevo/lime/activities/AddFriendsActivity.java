/*
 * Lists the other users that have a non-empty name, filters them by a name search, and lets the
 * signed-in user tick or untick each one as a friend. loadUserList reads all users once into
 * userArrayListMain. searchUser copies the matches into userArrayList, which is the list the
 * adapter displays, so the full list stays intact between searches. Each tick or untick writes the
 * friendship both ways in the database and updates the static FriendsFragment.friendList. It also
 * marks the screen as changed, so leaving reports RESULT_OK to the caller.
 */
package com.zenvevo.lime.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zenvevo.lime.Adapters.FriendsAdapter;
import com.zenvevo.lime.R;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.core.LimeApp;
import com.zenvevo.lime.core.OnItemClickListener;
import com.zenvevo.lime.fragments.FriendsFragment;
import com.zenvevo.lime.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddFriendsActivity extends BaseActivity implements OnItemClickListener {

    private ImageView ivBack;
    private Button btnDone;
    private RecyclerView rvFriends;
    /**
     * Rows currently shown. The adapter holds this same list, so it is cleared and refilled in
     * place rather than replaced.
     */
    private ArrayList<User> userArrayList = new ArrayList<>();
    private FriendsAdapter friendsAdapter;
    /**
     * The signed-in user's profile, read from shared preferences in init. Its key names the user's
     * own node in the friends tree and keeps the user out of the list.
     */
    private User user;
    private EditText etSearch;
    /**
     * Every loaded user. Searches filter from here, so a new query needs no database read.
     */
    private ArrayList<User> userArrayListMain = new ArrayList<>();
    /**
     * Set by any tick or untick, even one later undone, and read when the screen is left.
     */
    private boolean isChanged = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        mActivity = this;
        init();
        setListeners();
        // setAdapter must run before loadUserList, because the load callback calls searchUser,
        // which notifies friendsAdapter.
        setRecyclerView();
        setAdapter();
        loadUserList();
    }

    private void setAdapter() {
        friendsAdapter = new FriendsAdapter(mActivity, userArrayList, this);
        rvFriends.setAdapter(friendsAdapter);
    }

    private void setRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rvFriends.setLayoutManager(layoutManager);
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        btnDone = findViewById(R.id.btnDone);
        rvFriends = findViewById(R.id.rvFriends);
        etSearch = findViewById(R.id.etSearch);
        user = BaseActivity.getProfileData(mActivity);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchUser(s.toString());
            }
        });
        // Routes focus changes to BaseActivity.onFocusChange, which forces the soft keyboard
        // visible once the search box gains focus.
        etSearch.setOnFocusChangeListener(this);
    }

    /**
     * Case-insensitive substring match on names. An empty query leaves the shown list empty, so
     * rows appear only once something is typed. Example: with Anna, Joanne and Bob loaded, typing
     * AN lowercases to an and keeps Anna and Joanne.
     */
    private void searchUser(String s) {
        if (userArrayListMain != null) {
            userArrayList.clear();
            if (!s.equals("")) {
                friendsAdapter.notifyDataSetChanged();
                for (int i = 0; i < userArrayListMain.size(); i++) {
                    if (userArrayListMain.get(i).getName().toLowerCase().contains(s.toLowerCase())) {
                        userArrayList.add(userArrayListMain.get(i));
                    }
                }
            }
            friendsAdapter.notifyDataSetChanged();
        }
    }

    private void setListeners() {
        ivBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnDone:
                onBackPressed();
                break;


        }
    }

    @Override
    public void onBackPressed() {
        if (isChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * The clicked view is the row's CheckBox, and its state is already the new one, so unchecked
     * means the friend was just removed.
     */
    @Override
    public void onItemClick(View view, int position) {
        isChanged = true;
        CheckBox chkFriends = (CheckBox) view;
        if (!chkFriends.isChecked()) {
            // Drops only the first entry with the same key from the shared list.
            for (int i = 0; i < FriendsFragment.friendList.size(); i++) {
                if (FriendsFragment.friendList.get(i).getKey().equals(userArrayList.get(position).getKey())) {
                    FriendsFragment.friendList.remove(i);
                    break;
                }
            }
            // The friendship is stored under both users, so both sides are removed.
            mDatabase.child(Constant.USER_FRIENDS).child(user.getKey()).child(userArrayList.get(position).getKey()).removeValue();
            mDatabase.child(Constant.USER_FRIENDS).child(userArrayList.get(position).getKey()).child(user.getKey()).removeValue();
        } else {
            // Writes key: true under each user with updateChildren, which leaves their other
            // friends in place.
            Map<String, Object> friends = new HashMap<>();
            friends.put(userArrayList.get(position).getKey(), true);
            mDatabase.child(Constant.USER_FRIENDS).child(user.getKey()).updateChildren(friends);

            Map<String, Object> friends1 = new HashMap<>();
            friends1.put(user.getKey(), true);
            mDatabase.child(Constant.USER_FRIENDS).child(userArrayList.get(position).getKey()).updateChildren(friends1);
            FriendsFragment.friendList.add(userArrayList.get(position));
            // Only the added user is notified, through their stored push id.
            ArrayList<String> apnsArray = new ArrayList<>();
            apnsArray.add(userArrayList.get(position).getApnsId());
            LimeApp.postNotification(mActivity, user.getName() + " added you as a Friend!", "Open Lime to make a plan with them.", apnsArray);
        }
    }

    private void loadUserList() {
        // The spinner shows only when a connection is available, but the read starts either way.
        if (CommonUtils.isInternetAvailable(mActivity))
            hud.show();
        // A single read of all users, ordered by name, so userArrayListMain keeps the users in
        // name order.
        mDatabase.child(Constant.USERS).orderByChild("name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                userArrayList.clear();
                userArrayListMain.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    User otherUser = child.getValue(User.class);
                    // Skips the signed-in user and users with no name. The node key is copied into
                    // the User because the friend writes and the friendList lookups use it.
                    if (!user.getKey().equals(child.getKey()) && otherUser.getName() != null && !otherUser.getName().equals("")) {
                        otherUser.setKey(child.getKey());
                        userArrayListMain.add(otherUser);
                    }
                }
                // A search typed while the list was loading is applied now.
                searchUser(etSearch.getText().toString());
                if (hud.isShowing())
                    hud.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (hud.isShowing())
                    hud.dismiss();
            }
        });
    }
}
