/*
 * Loads the group and its list position from the intent and copies the group's member map into
 * memberList for the friend picker to edit. Save writes the name and members, plus user-groups
 * additions and removals found by comparing memberList with the group's original keys. It then
 * reads all users again to rebuild the available members before replacing the list entry. Leaving
 * removes only the user's own membership and index entry. Both save and leave report the change to
 * GroupFragment through its static flags and changeIndex.
 */
package com.zenvevo.lime.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zenvevo.lime.R;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.fragments.GroupFragment;
import com.zenvevo.lime.models.Group;
import com.zenvevo.lime.models.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Renames the group given as "group", changes which friends are members, or leaves it. The change
 * is written back to GroupFragment.groupArrayList at "position" with its flag, and RESULT_OK.
 */
public class EditGroupActivity extends BaseActivity {

    private final ArrayList<User> friendList = new ArrayList<>();
    /**
     * The edited member map. It is kept apart from group.getMemberKeys() so saveGroup can compare
     * old and new members.
     */
    private HashMap<String, Boolean> memberList;
    private EditText etGroupName;
    private Group group;
    private int position;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_edit_group);
        user = getProfileData(mActivity);
        group = (Group) getIntent().getSerializableExtra("group");
        // Index of this group in GroupFragment.groupArrayList; 0 when the extra is missing.
        position = getIntent().getIntExtra("position", 0);
        // Without this copy the picker would edit the group's own map, and saveGroup's comparison
        // would find no change.
        memberList = new HashMap<>(group.getMemberKeys());

        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        TextView tvSave = (TextView) findViewById(R.id.tvSave);
        TextView tvLeaveGroup = (TextView) findViewById(R.id.tvLeaveGroup);
        RecyclerView rvMembers = (RecyclerView) findViewById(R.id.rvMembers);
        etGroupName = (EditText) findViewById(R.id.etGroupName);
        etGroupName.setText(group.getName());
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvLeaveGroup.setOnClickListener(this);
        etGroupName.setOnFocusChangeListener(this);
        pickFriends(rvMembers, user.getKey(), friendList, memberList);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvSave:
                if (CommonUtils.validateForEmpty(etGroupName, mActivity, "Please Choose A Name For Your Group!")) {
                    saveGroup();
                }
                break;
            case R.id.tvLeaveGroup:
                CommonUtils.showIOSCommonDialog(mActivity, "Leave Group", "Are you sure you want to leave this group?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // showIOSCommonDialog reports 1 for its confirm button.
                        if (which == 1) {
                            leaveGroup();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Writes the name and members, and user-groups for the members added or dropped. The row's
     * free members are read again before the group goes back into the list.
     */
    private void saveGroup() {
        hud.show();
        HashMap<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(Constant.GROUPS + "/" + group.getId() + "/name", etGroupName.getText().toString().trim());
        childUpdates.put(Constant.GROUPS + "/" + group.getId() + "/memberKeys", memberList);
        // For example, old members {A, B, me} and new {A, C, me}: B's entry is set to null, which
        // deletes it, and C's is set to true. Unchanged members get no entry.
        for (String memberKey : group.getMemberKeys().keySet()) {
            if (!memberList.containsKey(memberKey)) {
                childUpdates.put(Constant.USER_GROUPS + "/" + memberKey + "/" + group.getId(), null);
            }
        }
        for (String memberKey : memberList.keySet()) {
            if (!group.getMemberKeys().containsKey(memberKey)) {
                childUpdates.put(Constant.USER_GROUPS + "/" + memberKey + "/" + group.getId(), true);
            }
        }
        // Not awaited; the users read below starts right away.
        mDatabase.updateChildren(childUpdates);
        group.setName(etGroupName.getText().toString().trim());
        // From here group.getMemberKeys() is the edited map, so the comparison has to come before
        // this line.
        group.setMemberKeys(memberList);

        // Reads every user once and keeps the available ones whose key is in memberList, including
        // the user's own record.
        mDatabase.child(Constant.USERS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                group.groupMembers.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    User member = snapshot.getValue(User.class);
                    if (memberList.containsKey(snapshot.getKey()) && member.getIsAvailable()) {
                        group.groupMembers.add(member);
                    }
                }
                hud.dismiss();
                // The list entry is replaced only after the read. If the read is cancelled, the
                // database has already been updated but the list and this screen stay as they
                // were.
                GroupFragment.groupArrayList.set(position, group);
                GroupFragment.isUpdateGroup = true;
                GroupFragment.changeIndex = position;
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hud.dismiss();
            }
        });
    }

    private void leaveGroup() {
        HashMap<String, Object> childUpdates = new HashMap<>();
        // Only the user's own key is removed; other members' user-groups entries are untouched.
        childUpdates.put(Constant.GROUPS + "/" + group.getId() + "/memberKeys/" + user.getKey(), null);
        childUpdates.put(Constant.USER_GROUPS + "/" + user.getKey() + "/" + group.getId(), null);
        mDatabase.updateChildren(childUpdates);
        // The local list changes right away, without waiting for the write.
        GroupFragment.groupArrayList.remove(position);
        GroupFragment.isLeaveGroup = true;
        GroupFragment.changeIndex = position;
        setResult(RESULT_OK);
        finish();
    }
}
