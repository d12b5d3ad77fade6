/*
 * Lists the current user's friends, sorted by how many shared two-person plans still await the
 * user's answer. Loading is a chain of one-shot reads, started in onViewCreated and on swipe
 * refresh: friend keys from USER_FRIENDS, matching users from USERS, the user's plan keys from
 * USER_PLANS, and plans from PLANS. The chain ends in bindFriendList, which sorts and redraws. The
 * static friendList and planList are shared with FriendDetailFragment, which edits them and sets
 * isChanged so onHiddenChanged redraws on return. When online the HUD shows at the start, and it
 * is dismissed at the end of the chain, when there are no friends, or on any read failure.
 */
package com.zenvevo.lime.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zenvevo.lime.Adapters.FriendListAdapter;
import com.zenvevo.lime.R;
import com.zenvevo.lime.activities.AddFriendsActivity;
import com.zenvevo.lime.activities.BaseActivity;
import com.zenvevo.lime.activities.MainActivity;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.core.OnItemClickListener;
import com.zenvevo.lime.models.Plan;
import com.zenvevo.lime.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FriendsFragment extends BaseFragment implements OnItemClickListener {

    private TextView tvNoFriend, tvAddFriend;
    private RecyclerView rvFriendList;
    private SwipeRefreshLayout swRefreshFriend;
    private FriendListAdapter friendListAdapter;
    /**
     * Static, so the adapter, FriendDetailFragment and later instances all see the same lists.
     * planList keeps only valid two-member plans listed under the user's USER_PLANS.
     */
    public static ArrayList<Plan> planList = new ArrayList<>();
    public static ArrayList<User> friendList = new ArrayList<>();
    private User user;
    private ArrayList<String> friendKeyList, planKeyList;
    /**
     * Set by FriendDetailFragment after edits and consumed once in onHiddenChanged.
     */
    public static boolean isChanged;

    public static FriendsFragment newInstance() {
        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag is reset first, so each change causes one redraw. Here the no-friend text is
        // only switched on.
        if (!hidden && isChanged) {
            isChanged=false;
            if (friendListAdapter != null) {
                if (friendList.isEmpty()) {
                    tvNoFriend.setVisibility(View.VISIBLE);
                }
                friendListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        setRecyclerView();
        setAdapter();
        loadFriends();
    }

    private void setAdapter() {
        friendListAdapter = new FriendListAdapter(mActivity, friendList, planList, this);
        rvFriendList.setAdapter(friendListAdapter);
    }

    private void setRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rvFriendList.setLayoutManager(llm);
    }

    private void init(View view) {
        tvNoFriend = view.findViewById(R.id.tvNoFriend);
        rvFriendList = view.findViewById(R.id.rvFriendList);
        tvAddFriend = view.findViewById(R.id.tvAddFriend);
        swRefreshFriend = view.findViewById(R.id.swRefreshFriend);
        user = BaseActivity.getProfileData(mActivity);

        swRefreshFriend.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        swRefreshFriend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once; when online, the HUD from loadFriends shows
                // progress instead.
                swRefreshFriend.setRefreshing(false);
                loadFriends();
            }
        });
        tvAddFriend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvAddFriend:
                startActivityForResult(new Intent(mActivity, AddFriendsActivity.class), 101);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, only re-sorts and redraws the current lists
        // without reading the database.
        if (resultCode == Activity.RESULT_OK) {
            bindFriendList();
        }
    }

    private void loadFriends() {
        // Offline, no HUD is shown, but the read is still made.
        if (CommonUtils.isInternetAvailable(mActivity))
            hud.show();

        // orderByKey().equalTo(user key) selects only the user's own node. The outer loop runs at
        // most once, and the inner loop collects that node's child keys as friend ids.
        mDatabase.child(Constant.USER_FRIENDS).orderByKey().equalTo(user.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                friendKeyList = new ArrayList<>();
                for (DataSnapshot children : dataSnapshot.getChildren()) {
                    for (DataSnapshot snapshot : children.getChildren()) {
                        friendKeyList.add(snapshot.getKey());
                    }
                }
                loadFriendList();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (hud.isShowing())
                    hud.dismiss();
            }
        });
    }

    private void loadFriendList() {
        mDatabase.child(Constant.USERS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Scans every user and keeps those whose key is in friendKeyList. Each User gets
                // its key from the snapshot key, since the rest of the code relies on getKey.
                friendList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (friendKeyList.contains(snapshot.getKey())) {
                        User friend = snapshot.getValue(User.class);
                        friend.setKey(snapshot.getKey());
                        friendList.add(friend);
                    }
                }
                friendListAdapter.notifyDataSetChanged();
                // With no friends the chain stops here, so the plan reads and the sorting are
                // skipped.
                if (friendList.isEmpty()) {
                    if (hud.isShowing())
                        hud.dismiss();
                    tvNoFriend.setVisibility(View.VISIBLE);
                } else {
                    loadPlanKeys();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (hud.isShowing())
                    hud.dismiss();
            }
        });
    }

    private void loadPlanList() {
        mDatabase.child(Constant.PLANS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                planList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (planKeyList.contains(snapshot.getKey())) {
                        Plan plan = snapshot.getValue(Plan.class);
                        // Valid plans with exactly two members, among the user's own plan keys,
                        // are the user's one-to-one plans.
                        if ((plan != null) && (plan.isValid()) && (plan.getMemberKeys() != null) && (plan.getMemberKeys().size() == 2)) {
                            planList.add(plan);
                        }
                    }
                }
                // Binding comes before the HUD is dismissed, which ends the loading chain.
                bindFriendList();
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

    private void loadPlanKeys() {
        mDatabase.child(Constant.USER_PLANS).child(user.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                planKeyList = new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    planKeyList.add(snapshot.getKey());
                }
                loadPlanList();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (hud.isShowing())
                    hud.dismiss();
            }
        });
    }

    /**
     * Counts plans in planList whose member keys include key. Example: friend F is in plans P1 and
     * P2, so the result is 2.
     */
    private int getPlanCount(String key) {
        int count = 0;
        for (int i = 0; i < planList.size(); i++) {
            if (planList.get(i).getMemberKeys().containsKey(key))
                count++;
        }
        return count;
    }

    /**
     * Number of plans that include key and that the current user has not answered yet, a plan with
     * no answers at all among them. Every plan in planList must have non-null memberKeys.
     */
    private int getPendingPlanCount(String key) {
        int count = 0;
        for (int i = 0; i < planList.size(); i++) {
            // Example: a plan whose membersRsvp already holds the user's key is skipped, while a
            // plan with null membersRsvp counts if key is a member.
            if (planList.get(i).getMembersRsvp() == null || !planList.get(i).getMembersRsvp().containsKey(user.getKey())) {
                if (planList.get(i).getMemberKeys().containsKey(key))
                    count++;
            }
        }
        return count;
    }

    /**
     * Sorts by more pending plans first (c2 - c1 gives descending order), then more plans overall,
     * then name ascending. Example: A has 2 pending; B has 0 pending and 3 plans; C has 0 pending
     * and 1 plan; the order is A, B, C. Each comparison rescans planList.
     */
    private void bindFriendList() {
        Collections.sort(friendList, new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                int c1 = getPendingPlanCount(o1.getKey());
                int c2 = getPendingPlanCount(o2.getKey());

                if (c1 != c2)
                    return c2 - c1;
                else {
                    c1 = getPlanCount(o1.getKey());
                    c2 = getPlanCount(o2.getKey());

                    if (c1 != c2)
                        return c2 - c1;
                    else
                        return o1.getName().compareTo(o2.getName());
                }
            }
        });
        // The no-friend text is hidden even if friendList is empty when this is reached from
        // onActivityResult.
        tvNoFriend.setVisibility(View.GONE);
        friendListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared static friend list when this fragment is destroyed; planList is kept.
        friendList.clear();
    }

    @Override
    public void onItemClick(View view, int pos) {
        ((MainActivity) mActivity).pushFragmentDontIgnoreCurrent(FriendDetailFragment.newInstance(friendList.get(pos), pos), Constant.FRAGMENT_ADD_TO_BACKSTACK_AND_ADD);
    }
}
