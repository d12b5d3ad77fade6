/*
 * Hosts the app's three main sections behind a bottom bar with Group, Friends and Me tabs.
 * onCreate binds the views through init, makes this activity the click listener for the three tab
 * rows and shows GroupFragment first. Each tab click clears the fragment back stack and gives the
 * chosen tab's icon and label the selected look and the other two the deselected look. It then
 * replaces the content with a new instance of that tab's fragment. Fragment switching and back
 * stack clearing come from BaseActivity.
 */
package com.zenvevo.lime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevo.lime.R;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.fragments.FriendsFragment;
import com.zenvevo.lime.fragments.GroupFragment;
import com.zenvevo.lime.fragments.MeFragment;

public class MainActivity extends BaseActivity {

    private LinearLayout llGroup;
    private LinearLayout llFriends;
    private LinearLayout llMe;

    private AppCompatImageView ivGroup;
    private AppCompatImageView ivFriends;
    private AppCompatImageView ivMe;

    /**
     * The labels are public, unlike the rows and icons, so code outside this class can reach them.
     */
    public TextView tvGroup;
    public TextView tvFriends;
    public TextView tvMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        //Binding layout with its class.
        setContentView(R.layout.activity_main);

        //Initialise the views.
        init();

        //Adding listener to the views.
        llGroup.setOnClickListener(this);
        llFriends.setOnClickListener(this);
        llMe.setOnClickListener(this);

        //Fragment to load to start with.
        pushFragmentDontIgnoreCurrent(GroupFragment.newInstance(), Constant.FRAGMENT_JUST_REPLACE);
    }

    /**
     * Initialising all the views.
     */
    private void init() {
        llGroup = (LinearLayout) findViewById(R.id.llGroup);
        llFriends = (LinearLayout) findViewById(R.id.llFriends);
        llMe = (LinearLayout) findViewById(R.id.llMe);

        ivGroup = (AppCompatImageView) findViewById(R.id.ivGroup);
        ivFriends = (AppCompatImageView) findViewById(R.id.ivFriends);
        ivMe = (AppCompatImageView) findViewById(R.id.ivMe);

        tvGroup = (TextView) findViewById(R.id.tvGroup);
        // The Friends label's view id is tvFriend, without the trailing s of the field name.
        tvFriends = (TextView) findViewById(R.id.tvFriend);
        tvMe = (TextView) findViewById(R.id.tvMe);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.llGroup:
                //Clearing the backstack to remove all the fragments from backstack.
                clearBackStackFragments();

                // Every click sets all three icon and label pairs, not just the two that changed,
                // so the bar ends up right whichever tab was selected before. Adding a tab means
                // updating every case.
                ivGroup.setImageResource(R.drawable.ic_group_selected);
                tvGroup.setTextColor(ContextCompat.getColor(mActivity, R.color.colorIconSelected));

                ivFriends.setImageResource(R.drawable.ic_friends);
                tvFriends.setTextColor(ContextCompat.getColor(mActivity, R.color.colorIconDeSelected));

                ivMe.setImageResource(R.drawable.ic_me);
                tvMe.setTextColor(ContextCompat.getColor(mActivity, R.color.colorIconDeSelected));

                // A fresh fragment instance is created on each click, even when the current tab is
                // tapped again.
                pushFragmentIgnoreCurrent(GroupFragment.newInstance(), Constant.FRAGMENT_JUST_REPLACE);
                break;
            case R.id.llFriends:
                //Clearing the backstack to remove all the fragments from backstack.
                clearBackStackFragments();

                ivGroup.setImageResource(R.drawable.ic_group);
                tvGroup.setTextColor(ContextCompat.getColor(mActivity, R.color.colorIconDeSelected));

                ivFriends.setImageResource(R.drawable.ic_friends_selected);
                tvFriends.setTextColor(ContextCompat.getColor(mActivity, R.color.colorIconSelected));

                ivMe.setImageResource(R.drawable.ic_me);
                tvMe.setTextColor(ContextCompat.getColor(mActivity, R.color.colorIconDeSelected));

                // Same pattern as the Group case, with Friends as the selected tab.
                pushFragmentIgnoreCurrent(FriendsFragment.newInstance(), Constant.FRAGMENT_JUST_REPLACE);
                break;
            case R.id.llMe:
                //Clearing the backstack to remove all the fragments from backstack.
                clearBackStackFragments();

                ivGroup.setImageResource(R.drawable.ic_group);
                tvGroup.setTextColor(ContextCompat.getColor(mActivity, R.color.colorIconDeSelected));

                ivFriends.setImageResource(R.drawable.ic_friends);
                tvFriends.setTextColor(ContextCompat.getColor(mActivity, R.color.colorIconDeSelected));

                ivMe.setImageResource(R.drawable.ic_me_selected);
                tvMe.setTextColor(ContextCompat.getColor(mActivity, R.color.colorIconSelected));

                // Same pattern again, with Me as the selected tab.
                pushFragmentIgnoreCurrent(MeFragment.newInstance(), Constant.FRAGMENT_JUST_REPLACE);
                break;
        }
    }

    /**
     * Only delegates to the superclass; this activity handles no request codes itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
