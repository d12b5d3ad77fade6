/*
 * Shows the signed-in user's profile from the copy saved on the device, not from the database. A
 * switch sets today's availability, and each change goes to two places: users/<key>/isAvailable in
 * the database and the saved profile, so the two stay in step. Clicks on three text rows all go to
 * onClick, which picks the action by view id. Sign-out ends the Firebase session, clears the login
 * flag and starts the welcome screen in a fresh task. onViewCreated must run before any listener
 * fires, because it loads user and wires every listener.
 */
package com.zenvevo.lime.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;
import com.zenvevo.lime.R;
import com.zenvevo.lime.activities.BaseActivity;
import com.zenvevo.lime.activities.ContactUsActivity;
import com.zenvevo.lime.activities.PlanListActivity;
import com.zenvevo.lime.activities.WelcomeActivity;
import com.zenvevo.lime.core.CircleTransform;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.models.User;

import java.util.HashMap;

/**
 * The Me tab: the saved profile's name and photo, today's Free/Busy switch, My Plans, Contact Us
 * and Sign Out.
 */
public class MeFragment extends BaseFragment {

    /**
     * Set in onViewCreated; the switch listener changes it and saves it back, so it must be loaded
     * before the listener can run.
     */
    private User user;

    /**
     * The arguments Bundle is empty; nothing is passed in.
     */
    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read from the saved profile, so the screen shows what sign-in or the last save stored.
        user = BaseActivity.getProfileData(mActivity);
        ImageView ivProfile = view.findViewById(R.id.ivProfile);
        TextView tvName = view.findViewById(R.id.tvName);
        SwitchCompat swFreeToday = view.findViewById(R.id.swFreeToday);

        tvName.setText(user.getName());
        // The photo loads only for a non-empty URL; otherwise the layout's own image stays.
        // onlyScaleDown means a 100x100 picture stays 100x100, while a 400x400 one is shrunk to
        // 200x200.
        if (user.getPhotoUrl() != null && !user.getPhotoUrl().isEmpty())
            Picasso.get()
                    .load(user.getPhotoUrl())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .transform(new CircleTransform())
                    .resize(200, 200)
                    .onlyScaleDown()
                    .into(ivProfile);

        // The checked state is set before the listener is attached; in the other order this
        // initial setChecked would fire onCheckedChanged and write to the database.
        swFreeToday.setChecked(user.getIsAvailable());
        swFreeToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // updateChildren changes only isAvailable and leaves the record's other fields as
                // they are.
                HashMap<String, Object> childUpdates = new HashMap<>();
                childUpdates.put("isAvailable", isChecked);
                mDatabase.child(Constant.USERS).child(user.getKey()).updateChildren(childUpdates);
                // The local copy is updated and saved as well, so the next getProfileData returns
                // the new value without a database read.
                user.setIsAvailable(isChecked);
                BaseActivity.saveProfileData(mActivity, user);
            }
        });

        // The fragment itself is the listener for all three rows; onClick tells them apart by id.
        view.findViewById(R.id.tvMyPlans).setOnClickListener(this);
        view.findViewById(R.id.tvContactUs).setOnClickListener(this);
        view.findViewById(R.id.tvSignOut).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvMyPlans:
                startActivity(new Intent(mActivity, PlanListActivity.class));
                break;
            case R.id.tvContactUs:
                startActivity(new Intent(mActivity, ContactUsActivity.class));
                break;
            case R.id.tvSignOut:
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot
                // return to the signed-out tabs.
                FirebaseAuth.getInstance().signOut();
                CommonUtils.setBooleanPref(mActivity, Constant.SF_IS_LOGIN, false);
                Intent intent = new Intent(mActivity, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
}
