/*
 * Lists the groups the signed-in user belongs to, keeping them in the public static
 * groupArrayList, which GroupDetailFragment reads by index and writes back into. Loading runs in
 * stages. loadGroupKeys reads the user's group keys. loadGroupList reads all groups, then fetches
 * each matching group's available members and valid plans. When the last group's fetches finish,
 * bindGroupList sorts the list and redraws it. Swipe refresh reruns the whole load, a successful
 * CreateGroupActivity result only re-sorts and redraws the current list, and changes flagged by
 * other screens through isUpdateGroup, isLeaveGroup and changeIndex are applied when this fragment
 * is shown again.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zenvevo.lime.Adapters.GroupsAdapter;
import com.zenvevo.lime.R;
import com.zenvevo.lime.activities.BaseActivity;
import com.zenvevo.lime.activities.CreateGroupActivity;
import com.zenvevo.lime.activities.MainActivity;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.core.DispatchGroup;
import com.zenvevo.lime.core.OnItemClickListener;
import com.zenvevo.lime.models.Group;
import com.zenvevo.lime.models.Plan;
import com.zenvevo.lime.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupFragment extends BaseFragment implements OnItemClickListener {

    private RecyclerView rvGroupList;
    private SwipeRefreshLayout swRefreshGroup;

    /**
     * Static, so GroupDetailFragment can index it by the position passed in newInstance; onDestroy
     * empties it.
     */
    public static ArrayList<Group> groupArrayList = new ArrayList<>();
    private GroupsAdapter groupsAdapter;
    /**
     * The load is complete when groupArrayList reaches this list's size.
     */
    private ArrayList<String> groupKeys;
    private TextView tvNoGroup;
    private User user;
    /**
     * Set by other screens and consumed once in onHiddenChanged; a changeIndex of -1 means nothing
     * is pending.
     */
    public static boolean isUpdateGroup = false, isLeaveGroup = false;
    public static int changeIndex = -1;
    private ImageView ivAddGroup;


    public static GroupFragment newInstance() {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // An update redraws one row. A leave removes one row and shows the empty text if no group
        // is left.
        if (!hidden) {
            if (groupsAdapter != null) {
                if (isUpdateGroup) {
                    groupsAdapter.notifyItemChanged(changeIndex);
                    isUpdateGroup = false;
                    changeIndex = -1;
                } else if (isLeaveGroup) {
                    groupsAdapter.notifyItemRemoved(changeIndex);
                    isLeaveGroup = false;
                    changeIndex = -1;
                    if (groupArrayList.isEmpty()) {
                        tvNoGroup.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // user must be read before loadGroupKeys, because the query path uses user.getKey().
        user = BaseActivity.getProfileData(mActivity);
        init(view);
        setRecyclerView();
        setAdapter();
        loadGroupKeys();
    }

    private void setAdapter() {
        groupsAdapter = new GroupsAdapter(mActivity, groupArrayList, this);
        rvGroupList.setAdapter(groupsAdapter);
    }

    private void setRecyclerView() {
        LinearLayoutManager llGroup = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        rvGroupList.setLayoutManager(llGroup);
    }

    private void init(View view) {
        rvGroupList = view.findViewById(R.id.rvGroupList);
        ivAddGroup = view.findViewById(R.id.ivAddGroup);
        tvNoGroup = view.findViewById(R.id.tvNoGroup);
        swRefreshGroup = view.findViewById(R.id.swRefreshGroup);

        ivAddGroup.setOnClickListener(this);

        swRefreshGroup.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent);

        // The swipe spinner is hidden at once; loadGroupKeys shows the hud instead while online.
        swRefreshGroup.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swRefreshGroup.setRefreshing(false);
                loadGroupKeys();
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivAddGroup:
                // 201 is matched in onActivityResult.
                startActivityForResult(new Intent(mActivity, CreateGroupActivity.class), 201);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                bindGroupList();
            }
        }
    }

    /**
     * The position is the row index in the sorted groupArrayList; GroupDetailFragment reads the
     * same list at that index, and the order matches because sorting reorders the list in place.
     */
    @Override
    public void onItemClick(View view, int position) {
        ((MainActivity) mActivity).pushFragmentDontIgnoreCurrent(GroupDetailFragment.newInstance(position), Constant.FRAGMENT_ADD_TO_BACKSTACK_AND_ADD);
    }

    /**
     * The hud is shown only when the device is online, which is why each dismiss first checks
     * isShowing.
     */
    private void loadGroupKeys() {
        if (CommonUtils.isInternetAvailable(mActivity))
            hud.show();
        mDatabase.child(Constant.USER_GROUPS).child(user.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A fresh list on each load, so keys from an earlier refresh do not linger.
                groupKeys = new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    groupKeys.add(snapshot.getKey());
                }

                // The hud stays up here; loadGroupList dismisses it once every group has loaded.
                if (!groupKeys.isEmpty()) {
                    loadGroupList();
                    tvNoGroup.setVisibility(View.GONE);
                } else {
                    if (hud.isShowing()) hud.dismiss();
                    // With no keys, any previously shown groups are cleared from the shared list
                    // and the view.
                    groupArrayList.clear();
                    groupsAdapter.notifyDataSetChanged();
                    tvNoGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (hud.isShowing()) hud.dismiss();
                tvNoGroup.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The unanswered count includes only plans whose membersRsvp map exists and lacks the user's
     * key; a plan with a null map does not count. Example: g1 has 2 unanswered and g2 has 0, so
     * g2Unrsvp - g1Unrsvp = -2 and g1 sorts first.
     */
    private void bindGroupList() {
        // Groups with more unanswered plans first, then more plans, then by name
        Collections.sort(groupArrayList, new Comparator<Group>() {
            @Override
            public int compare(Group g1, Group g2) {

                int g1Unrsvp = 0;
                int g2Unrsvp = 0;
                for (int i = 0; i < g1.groupPlans.size(); i++) {
                    if (g1.groupPlans.get(i).getMembersRsvp() != null &&
                            !g1.groupPlans.get(i).getMembersRsvp().containsKey(user.getKey())) {
                        g1Unrsvp = g1Unrsvp + 1;
                    }
                }

                for (int j = 0; j < g2.groupPlans.size(); j++) {
                    if (g2.groupPlans.get(j).getMembersRsvp() != null &&
                            !g2.groupPlans.get(j).getMembersRsvp().containsKey(user.getKey()))
                        g2Unrsvp = g2Unrsvp + 1;
                }

                int unrsvp = g2Unrsvp - g1Unrsvp;
                if (unrsvp != 0) {
                    return unrsvp;
                }

                // On a tie, the group with more plans comes first. For example, 5 plans against 3
                // gives 3 - 5 = -2 for the group with 5.
                int g1Count = g1.groupPlans != null ? g1.groupPlans.size() : 0;
                int g2Count = g2.groupPlans != null ? g2.groupPlans.size() : 0;

                int countDiff = g2Count - g1Count;
                if (countDiff != 0) {
                    return countDiff;
                }
                // Names are compared after lowercasing, so "adam" and "Zoe" sort alphabetically
                // regardless of case.
                return g1.getName().toLowerCase().compareTo(g2.getName().toLowerCase());
            }
        });
        tvNoGroup.setVisibility(View.GONE);
        groupsAdapter.notifyDataSetChanged();
    }

    private void loadGroupList() {
        mDatabase.child(Constant.GROUPS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Emptied and redrawn before the per-group fetches start, so no stale rows show
                // while groups arrive.
                groupArrayList.clear();
                groupsAdapter.notifyDataSetChanged();
                // A key whose group was deleted is dropped, or the list would never count as
                // complete.
                for (int i = groupKeys.size() - 1; i >= 0; i--) {
                    if (!dataSnapshot.hasChild(groupKeys.get(i))) groupKeys.remove(i);
                }
                // When every key was stale, nothing below is added, so the hud and the empty text
                // are handled here.
                if (groupKeys.isEmpty()) {
                    if (hud.isShowing()) hud.dismiss();
                    tvNoGroup.setVisibility(View.VISIBLE);
                }
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (groupKeys.contains(snapshot.getKey())) {
                        Group group = snapshot.getValue(Group.class);
                        if (group != null) {
                            // Each group gets its own DispatchGroup. Every enter is paired with a
                            // leave in both the data and cancel callbacks, so a failed member or
                            // plan read still lets notify run for that group.
                            DispatchGroup dispatchGroup = new DispatchGroup();

                            if (group.getMemberKeys() != null) {
                                for (String memberKey : group.getMemberKeys().keySet()) {
                                    dispatchGroup.enter();
                                    mDatabase.child(Constant.USERS).child(memberKey)
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    User member = dataSnapshot.getValue(User.class);
                                                    // Only users whose getIsAvailable is true go into
                                                    // groupMembers, so it holds the available members,
                                                    // not all of them.
                                                    if (member != null && member.getIsAvailable()) {
                                                        group.groupMembers.add(member);
                                                    }
                                                    dispatchGroup.leave();
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    dispatchGroup.leave();
                                                }
                                            });
                                }
                            }

                            if (group.getPlanKeys() != null) {
                                for (String planKey : group.getPlanKeys().keySet()) {
                                    dispatchGroup.enter();
                                    mDatabase.child(Constant.PLANS).child(planKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            Plan plan = dataSnapshot.getValue(Plan.class);
                                            // Plans that fail isValid are left out of groupPlans,
                                            // and so are not counted when sorting.
                                            if (plan != null && plan.isValid()) {
                                                group.groupPlans.add(plan);
                                            }
                                            dispatchGroup.leave();
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            dispatchGroup.leave();
                                        }
                                    });
                                }
                            }

                            // Groups finish in whatever order their reads complete. The contains
                            // check stops a group from being added twice. Sorting waits until the
                            // list size equals groupKeys' size; with 3 keys, only the third group
                            // to finish triggers bindGroupList.
                            dispatchGroup.notify(new Runnable() {
                                @Override
                                public void run() {
                                    if (!groupArrayList.contains(group)) {
                                        groupArrayList.add(group);
                                    }

                                    if (groupKeys.size() == groupArrayList.size()) {
                                        if (hud.isShowing()) hud.dismiss();
                                        if (groupArrayList.isEmpty()) {
                                            tvNoGroup.setVisibility(View.VISIBLE);
                                        } else {
                                            bindGroupList();
                                        }
                                    }
                                }

                            });
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // If the groups node cannot be read, the hud closes and the empty text is shown,
                // leaving the list as cleared above.
                if (hud.isShowing()) hud.dismiss();
                tvNoGroup.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared static list so the next instance does not start with these groups.
        groupArrayList.clear();
    }
}
