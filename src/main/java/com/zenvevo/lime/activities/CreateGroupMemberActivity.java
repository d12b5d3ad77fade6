/*
 * Collects the friends ticked as members of a new group, then on Done uploads the group photo from
 * the "image" extra and writes the group with one entry per member under user-groups. Both writes
 * go in a single multi-path update. pickFriends is given friendList and memberList, and
 * createGroup reads those same collections inside the upload callback. A local Group built from
 * them is appended to GroupFragment's static list, so the new row reaches that screen without the
 * activity passing it back.
 */
package com.zenvevo.lime.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zenvevo.lime.R;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.fragments.GroupFragment;
import com.zenvevo.lime.models.Group;
import com.zenvevo.lime.models.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Second step of creating a group: the user's friends, ticked into memberList. Done stores the
 * photo, writes the group and its members' user-groups, adds it to GroupFragment.groupArrayList
 * and finishes with RESULT_OK.
 */
public class CreateGroupMemberActivity extends BaseActivity {

    /**
     * Friends offered by the picker; createGroup scans it to fill groupMembers locally instead of
     * reading users again.
     */
    private final ArrayList<User> friendList = new ArrayList<>();
    /**
     * Keys of ticked friends mapped to true. The creator is added only after a successful upload,
     * so during picking this holds friends alone.
     */
    private final HashMap<String, Boolean> memberList = new HashMap<>();
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_create_group_member);
        user = getProfileData(mActivity);

        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        TextView tvDone = (TextView) findViewById(R.id.tvDone);
        RecyclerView rvMembers = (RecyclerView) findViewById(R.id.rvMembers);
        ivBack.setOnClickListener(this);
        tvDone.setOnClickListener(this);
        // createGroup later reads the same two collection objects passed here, so whatever entries
        // they hold after picking are the ones used.
        pickFriends(rvMembers, user.getKey(), friendList, memberList);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvDone:
                // Because the creator's key is added only in createGroup, this check demands at
                // least one ticked friend.
                if (memberList.isEmpty()) {
                    Toast.makeText(mActivity, "Please choose at least one friend", Toast.LENGTH_SHORT).show();
                } else {
                    createGroup();
                }
                break;
        }
    }

    private void createGroup() {
        hud.show();
        // push().getKey() makes a unique key on the device without a network round trip, so the
        // key can name the photo file before anything is written.
        final String groupId = mDatabase.child(Constant.GROUPS).push().getKey();
        Uri image = getIntent().getParcelableExtra("image");
        uploadPhoto(Constant.GROUPS + "/" + groupId + ".jpg", image, new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // On failure nothing has been written and memberList still lacks the creator, so
                // Done can simply be pressed again.
                if (!task.isSuccessful()) {
                    hud.dismiss();
                    Toast.makeText(mActivity, "Photo upload failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The creator becomes a member here, so the loop below also writes the creator's
                // own user-groups entry.
                memberList.put(user.getKey(), true);
                Group group = new Group();
                group.setId(groupId);
                group.setName(getIntent().getStringExtra("name"));
                group.setPhotoUrl(task.getResult().toString());
                group.setMemberKeys(memberList);

                HashMap<String, Object> groupData = new HashMap<>();
                groupData.put("id", group.getId());
                groupData.put("name", group.getName());
                groupData.put("photoUrl", group.getPhotoUrl());
                groupData.put("memberKeys", memberList);
                // Every path goes into one map for a single updateChildren call. For example, two
                // friends plus the creator give four paths: groups/<id> and three
                // user-groups/<member>/<id> entries.
                HashMap<String, Object> childUpdates = new HashMap<>();
                childUpdates.put(Constant.GROUPS + "/" + groupId, groupData);
                for (String memberKey : memberList.keySet()) {
                    childUpdates.put(Constant.USER_GROUPS + "/" + memberKey + "/" + groupId, true);
                }
                // No completion listener is attached; the screen carries on without waiting for
                // the write.
                mDatabase.updateChildren(childUpdates);

                // As GroupFragment lists it: the members free today, and no plans yet.
                if (user.getIsAvailable()) {
                    // The creator's own record is not in friendList, so it is checked separately.
                    group.groupMembers.add(user);
                }
                for (User friend : friendList) {
                    if (memberList.containsKey(friend.getKey()) && friend.getIsAvailable()) {
                        group.groupMembers.add(friend);
                    }
                }
                // Together with RESULT_OK, appending to the shared static list is how the new
                // group reaches GroupFragment.
                GroupFragment.groupArrayList.add(group);
                hud.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
