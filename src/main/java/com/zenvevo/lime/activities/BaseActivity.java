/*
 * Base for the app's activities. onCreate sets up the Firebase database, storage and auth handles
 * plus a spinner (hud), so a subclass must call super.onCreate before touching them. It also keeps
 * the user's profile as Gson JSON in shared preferences, uploads photos, fills a friend-picker
 * list, and pushes fragments into the flContainer view. Subclasses register the activity itself as
 * a click and focus listener: onClick does nothing unless overridden, and onFocusChange forces the
 * keyboard open. mActivity is not assigned here; subclasses that use it set it in their own
 * onCreate.
 */
package com.zenvevo.lime.activities;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvevo.lime.Adapters.GroupMemberAdapter;
import com.zenvevo.lime.R;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.core.OnItemClickListener;
import com.zenvevo.lime.models.User;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
    protected Activity mActivity;
    /**
     * Read once in onCreate, so a later sign-in or sign-out is not reflected here.
     */
    protected FirebaseUser firebaseUser;
    /**
     * Root of the database; callers build paths from it with child().
     */
    protected DatabaseReference mDatabase;
    public FirebaseAuth firebaseAuth;
    protected FirebaseStorage storage;
    protected StorageReference storageRef;
    /**
     * An indeterminate spinner, created here but not shown; subclasses call show and dismiss
     * around their loads.
     */
    protected KProgressHUD hud;

    public BaseActivity() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        firebaseAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

    }

    /**
     * Empty default, so subclasses can pass this as a click listener and override only the ids
     * they handle.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Serializes the whole User to JSON in the SF_PROFILE preference, and getProfileData parses it
     * back, so both depend on the same User fields.
     */
    public static void saveProfileData(Context context, User user) {
        CommonUtils.setStringSharedPref(context, Constant.SF_PROFILE, new Gson().toJson(user));
    }

    public static User getProfileData(Context context) {
        return new Gson().fromJson(CommonUtils.getStringSharedPref(context, Constant.SF_PROFILE, ""), User.class);
    }

    /**
     * Stores the file behind fileUri at path in Firebase Storage; onUploaded gets its download
     * URL.
     */
    protected void uploadPhoto(String path, Uri fileUri, OnCompleteListener<Uri> onUploaded) {
        final StorageReference photoRef = storageRef.child(path);
        // The continuation rethrows an upload failure, so onUploaded gets the failed task instead
        // of a request for the URL of a file that was never stored.
        photoRef.putFile(fileUri).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return photoRef.getDownloadUrl();
            }
        }).addOnCompleteListener(this, onUploaded);
    }

    /**
     * Lists the users under user-friends/<userKey> (each with its key set) in list with
     * GroupMemberAdapter: a tick adds the friend's key to memberList, an untick removes it.
     */
    protected void pickFriends(RecyclerView list, String userKey, final ArrayList<User> friends, final HashMap<String, Boolean> memberList) {
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter also gets memberList. The list is bound before any data arrives, so rows
        // show whatever friends holds until both reads finish.
        final GroupMemberAdapter adapter = new GroupMemberAdapter(this, friends, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked view is the row's CheckBox.
                if (((CheckBox) view).isChecked()) {
                    memberList.put(friends.get(position).getKey(), true);
                } else {
                    memberList.remove(friends.get(position).getKey());
                }
            }
        }, memberList);
        list.setAdapter(adapter);
        // Two reads run in turn: the friend keys first, then every user, and a user is kept only
        // when its key is among them.
        mDatabase.child(Constant.USER_FRIENDS).child(userKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot friendKeys) {
                final ArrayList<String> keys = new ArrayList<>();
                for (DataSnapshot friendKey : friendKeys.getChildren()) {
                    keys.add(friendKey.getKey());
                }
                mDatabase.child(Constant.USERS).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot users) {
                        // friends is cleared only here, after both reads succeed. If either read
                        // is cancelled, the list keeps its old contents.
                        friends.clear();
                        for (DataSnapshot snapshot : users.getChildren()) {
                            // keys is a list, so each check scans it. For example, 200 users and
                            // 10 friend keys cost up to 2,000 comparisons.
                            if (keys.contains(snapshot.getKey())) {
                                User friend = snapshot.getValue(User.class);
                                friend.setKey(snapshot.getKey());
                                friends.add(friend);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * `mode` maps to flags. 0 replaces without the back stack. 1 uses hide/show. 2 adds to the
     * back stack. 3 does both. Every value skips the push if the same fragment class is already
     * current, and any other value does nothing.
     */
    public void pushFragmentIgnoreCurrent(Fragment fragment, int mode) {
        // Each case passes null args and ignoreIfCurrent true; the cases differ only in the
        // back-stack and hide/show flags.
        switch (mode) {
            case Constant.FRAGMENT_JUST_REPLACE:
                pushFragments(R.id.flContainer, null, fragment, false, false, true, false, false);
                break;
            case Constant.FRAGMENT_JUST_ADD:
                pushFragments(R.id.flContainer, null, fragment, true, false, true, true, false);
                break;
            case Constant.FRAGMENT_ADD_TO_BACKSTACK_AND_REPLACE:
                pushFragments(R.id.flContainer, null, fragment, true, true, true, false, false);
                break;
            case Constant.FRAGMENT_ADD_TO_BACKSTACK_AND_ADD:
                pushFragments(R.id.flContainer, null, fragment, true, true, true, true, false);
                break;
        }
    }

    /**
     * Uses the same `mode` mapping as pushFragmentIgnoreCurrent, but always pushes, even when the
     * same class is already showing.
     */
    public void pushFragmentDontIgnoreCurrent(Fragment fragment, int mode) {
        switch (mode) {
            case Constant.FRAGMENT_JUST_REPLACE:
                pushFragments(R.id.flContainer, null, fragment, false, false, false, false, false);
                break;
            case Constant.FRAGMENT_JUST_ADD:
                pushFragments(R.id.flContainer, null, fragment, false, false, false, true, false);
                break;
            case Constant.FRAGMENT_ADD_TO_BACKSTACK_AND_REPLACE:
                pushFragments(R.id.flContainer, null, fragment, false, true, false, false, false);
                break;
            case Constant.FRAGMENT_ADD_TO_BACKSTACK_AND_ADD:
                pushFragments(R.id.flContainer, null, fragment, false, true, false, true, false);
                break;
        }
    }

    /**
     * tag is the container id used by the hide/show path, while replace and the current-fragment
     * lookup always use flContainer. Any exception while building or committing, including a null
     * fragment reaching getArguments, is printed and the push is dropped.
     */
    public void pushFragments(int tag, Bundle args, Fragment fragment, boolean shouldAnimate,
                              boolean shouldAdd, boolean ignoreIfCurrent, boolean useHideShow, boolean isTab) {

        try {
            // The keyboard is closed before any check, so it closes even when the push is skipped.
            hideKeyboard();
            Fragment oldFrag = getSupportFragmentManager().findFragmentById(R.id.flContainer);
            // Only classes are compared, so a new instance of the class already showing is dropped
            // even if its arguments differ.
            if (ignoreIfCurrent && (oldFrag != null) && (fragment != null) && (oldFrag.getClass().equals(fragment.getClass()))) {
                return;
            }
            // Arguments already on the fragment win; args is applied only to a fragment that has
            // none.
            if (fragment.getArguments() == null) {
                fragment.setArguments(args);
            }
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            if (shouldAdd) {
                // A null name adds an unnamed entry, so Back undoes this whole transaction.
                ft.addToBackStack(null);
            }
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (useHideShow) {
                // An older instance tagged with the same class name is removed in its own
                // transaction. That transaction is committed before ft and so runs ahead of it,
                // leaving one fragment with that tag.
                removeIfExists(manager, fragment);
                ft.add(tag, fragment, fragment.getClass().getCanonicalName());
                // ft has not run yet, so findFragmentById still returns the outgoing fragment. It
                // is hidden rather than removed, so its state stays alive underneath.
                if (getSupportFragmentManager().findFragmentById(R.id.flContainer) != null)
                    ft.hide(getSupportFragmentManager().findFragmentById(R.id.flContainer));
            } else {
                // replace removes the current fragment from the container; when the back stack is
                // used, Back restores it.
                ft.replace(R.id.flContainer, fragment);
            }
            // Allows a commit after the state is saved, where commit() would throw; such a
            // transaction can be lost if the activity is recreated.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the soft keyboard through the focused view's window token, and does nothing when no
     * view has focus.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    /**
     * Looks the fragment up by the canonical class name that pushFragments uses as its tag, then
     * checks the class as well before removing it.
     */
    private void removeIfExists(FragmentManager manager, Fragment fragment) {
        Fragment f = manager.findFragmentByTag(fragment.getClass().getCanonicalName());
        if (f != null && (f.getClass().equals(fragment.getClass()))) {
            manager.beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    public void clearBackStackFragments() {
        FragmentManager manager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and the immediate variant
        // runs the pops before returning.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        // Queues one asynchronous pop per entry. With 3 entries, three pops run after this
        // returns.
        int cnt = manager.getBackStackEntryCount();
        if (cnt > 0) {
            for (int i = 0; i < cnt; i++) {
                manager.popBackStack();

            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Keeps the soft keyboard shown for this window once a registered view gains focus; losing
        // focus does not reset the mode.
        if (hasFocus) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


}
