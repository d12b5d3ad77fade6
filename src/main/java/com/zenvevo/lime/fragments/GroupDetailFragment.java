/*
 * Shows one group, picked by its index in GroupFragment's shared static group list: its photo,
 * name and member count, the group's valid plans read from the database, and its members split
 * into free and busy lists. Plan RSVPs, plans returned by CreatePlanActivity and changes flagged
 * through the static isCancelPlan, isUpdatePlan and changeIndex fields all land in the static
 * planArrayList. updateGroupList then copies that list back into the shared group entry and raises
 * GroupFragment's update flag, so the group list redraws that row when it is shown again. init
 * reads the group and the current user, which the loaders and click handlers rely on.
 */
package com.zenvevo.lime.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zenvevo.lime.Adapters.MembersAdapter;
import com.zenvevo.lime.Adapters.PlansAdapter;
import com.zenvevo.lime.R;
import com.zenvevo.lime.activities.BaseActivity;
import com.zenvevo.lime.activities.CreatePlanActivity;
import com.zenvevo.lime.activities.EditGroupActivity;
import com.zenvevo.lime.activities.MainActivity;
import com.zenvevo.lime.core.CircleTransform;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.core.OnItemClickListener;
import com.zenvevo.lime.models.Group;
import com.zenvevo.lime.models.Plan;
import com.zenvevo.lime.models.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class GroupDetailFragment extends BaseFragment implements PlansAdapter.OnPlanItemsClickListener, OnItemClickListener {

    private ImageView ivBack, ivProfile;
    private TextView tvTitle, tvEdit, tvGroupName, tvMemberCount, tvNoPlans, tvNoFreeToday, tvNoBusyToday;
    private Button btnCreatePlan;
    private RecyclerView rvPlans, rvFreeToday, rvBusyToday;
    /**
     * Index into GroupFragment.groupArrayList, read from the arguments in onCreate; every lookup
     * of this screen's group goes through it.
     */
    private int position;
    /**
     * Public and static, so it outlives this instance and other classes can reach it; onCreate
     * empties it so a new detail screen does not start with the previous group's plans.
     */
    public static ArrayList<Plan> planArrayList = new ArrayList<>();

    private ArrayList<User> busyMemberList = new ArrayList<>();
    private ArrayList<User> freeMemberList = new ArrayList<>();

    private User user;
    private Group group;
    private PlansAdapter plansAdapter;

    private MembersAdapter busyAdapter, freeAdapter;

    /**
     * Pending-change signals read in onHiddenChanged; a changeIndex of -1 means no row is waiting
     * to be refreshed.
     */
    public static boolean isCancelPlan = false, isUpdatePlan = false;
    public static int changeIndex = -1;


    /**
     * The index is stored under "position", the same key onCreate reads back.
     */
    public static GroupDetailFragment newInstance(int position) {
        GroupDetailFragment fragment = new GroupDetailFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before any view exists, so the adapter built in setRecyclerView starts from an
        // empty list until loadPlans fills it.
        planArrayList.clear();
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the screen becomes visible again, at most one pending change is applied, and the
        // flags are reset so it is not applied twice. A cancel only notifies the adapter of the
        // removal, so the plan must already be gone from planArrayList before updateGroupList
        // copies that list into the group. An update only redraws the row.
        if(!hidden) {
            if(plansAdapter != null) {
                if (isCancelPlan) {
                    plansAdapter.notifyItemRemoved(changeIndex);
                    updateGroupList();
                    isCancelPlan = false;
                    changeIndex = -1;
                } else if (isUpdatePlan) {
                    plansAdapter.notifyItemChanged(changeIndex);
                    isUpdatePlan = false;
                    changeIndex = -1;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        setRecyclerView();
        loadUserList();
    }

    /**
     * Each adapter wraps the same list object that a loader later fills. The loaders therefore
     * clear and add in place, then notify, and never replace these lists; a replaced list would no
     * longer be the one the adapter shows.
     */
    private void setRecyclerView() {
        LinearLayoutManager llPlans = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        rvPlans.setLayoutManager(llPlans);

        LinearLayoutManager llFreeMemberList = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        rvFreeToday.setLayoutManager(llFreeMemberList);

        LinearLayoutManager llBusyMemberList = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        rvBusyToday.setLayoutManager(llBusyMemberList);

        busyAdapter = new MembersAdapter(mActivity, busyMemberList, this, false);
        freeAdapter = new MembersAdapter(mActivity, freeMemberList, this, false);
        plansAdapter = new PlansAdapter(mActivity, planArrayList, this);

        rvPlans.setAdapter(plansAdapter);
        rvBusyToday.setAdapter(busyAdapter);
        rvFreeToday.setAdapter(freeAdapter);
    }

    /**
     * Replaces the shared group's plans with a copy of planArrayList, creating the list if it is
     * null. Then it marks that row for GroupFragment. For example, with position 2,
     * GroupFragment.changeIndex becomes 2 and only that row is redrawn when the group list is
     * shown again.
     */
    private void updateGroupList() {
        if (GroupFragment.groupArrayList.get(position).groupPlans != null)
            GroupFragment.groupArrayList.get(position).groupPlans.clear();
        else
            GroupFragment.groupArrayList.get(position).groupPlans = new ArrayList<>();
        GroupFragment.groupArrayList.get(position).groupPlans.addAll(planArrayList);
        GroupFragment.isUpdateGroup = true;
        GroupFragment.changeIndex = position;
    }

    /**
     * action comes from the plan row: "Going", "CantGo" or "ViewPlan"; any other value is
     * ignored.
     */
    @Override
    public void onItemClick(int pos, String action) {

        // Going and CantGo differ only in the value written for the current user's key, "yes" or
        // "no". ViewPlan opens the plan detail screen.
        switch (action) {

            case "Going": {
                // updateChildren merges this single key into plans/<id>/membersRsvp, so other
                // members' answers stay in place.
                HashMap<String, Object> params = new HashMap<>();
                params.put(user.getKey(), "yes");
                Map<String, Object> childUpdates = new HashMap<>(params);
                mDatabase.child(Constant.PLANS).child(planArrayList.get(pos).getId())
                        .child("membersRsvp").updateChildren(childUpdates);
                // A plan nobody has answered yet can have a null RSVP map. The local copy is
                // patched the same way as the database, without waiting for a reply, so the row
                // redraws at once.
                if (planArrayList.get(pos).getMembersRsvp() == null)
                    planArrayList.get(pos).setMembersRsvp(params);
                else
                    planArrayList.get(pos).getMembersRsvp().putAll(params);

                plansAdapter.notifyItemChanged(pos);

                // Syncing matters because GroupFragment sorts groups by how many plans lack the
                // user's key in membersRsvp; after this, the plan no longer counts as unanswered.
                updateGroupList();

            }
            break;

            case "CantGo": {


                HashMap<String, Object> params = new HashMap<>();
                params.put(user.getKey(), "no");
                Map<String, Object> childUpdate = new HashMap<>(params);
                mDatabase.child(Constant.PLANS).child(planArrayList.get(pos).getId())
                        .child("membersRsvp").updateChildren(childUpdate);

                if (planArrayList.get(pos).getMembersRsvp() == null)
                    planArrayList.get(pos).setMembersRsvp(params);
                else
                    planArrayList.get(pos).getMembersRsvp().putAll(params);

                plansAdapter.notifyItemChanged(pos);

                updateGroupList();
            }
            break;

            // Passes the plan, the origin "Group", its index in planArrayList and the group to
            // PlanDetailFragment.
            case "ViewPlan":
                ((MainActivity) getActivity())
                        .pushFragmentIgnoreCurrent(PlanDetailFragment.newInstance(planArrayList.get(pos),
                                "Group", pos,
                                group, null), Constant.FRAGMENT_ADD_TO_BACKSTACK_AND_ADD);
                break;
        }
    }


    /**
     * Required by OnItemClickListener; this fragment does nothing for this callback.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    private void init(View view) {
        user = BaseActivity.getProfileData(mActivity);
        rvPlans = view.findViewById(R.id.rvPlans);
        rvFreeToday = view.findViewById(R.id.rvFreeToday);
        rvBusyToday = view.findViewById(R.id.rvBusyToday);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvEdit = view.findViewById(R.id.tvEdit);
        ivBack = view.findViewById(R.id.ivBack);
        ivProfile = view.findViewById(R.id.ivProfile);
        tvGroupName = view.findViewById(R.id.tvGroupName);
        tvMemberCount = view.findViewById(R.id.tvMemberCount);
        btnCreatePlan = view.findViewById(R.id.btnCreatePlan);
        tvNoPlans = view.findViewById(R.id.tvNoPlans);
        tvNoFreeToday = view.findViewById(R.id.tvNoFreeToday);
        tvNoBusyToday = view.findViewById(R.id.tvNoBusyToday);

        // This is the same object held in the shared list, not a copy, so later edits to its
        // planKeys are also visible to GroupFragment.
        group = GroupFragment.groupArrayList.get(position);

        // Without a non-empty URL, the image view keeps whatever the layout gives it. With
        // onlyScaleDown, images smaller than 200x200 are not enlarged.
        if(group.getPhotoUrl() != null && !group.getPhotoUrl().isEmpty())
            Picasso.get()
                    .load(group.getPhotoUrl())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .transform(new CircleTransform())
                    .resize(200,200)
                    .onlyScaleDown()
                    .into(ivProfile);

        tvTitle.setText(group.getName());
        tvGroupName.setText(group.getName());
        tvMemberCount.setText(group.getMemberKeys().size() + " Members");

        // With no plan keys, the database query is skipped and the empty-plans text is shown
        // directly.
        if (group.getPlanKeys() != null && !group.getPlanKeys().isEmpty()){
            // loadPlans starts before setRecyclerView creates plansAdapter; the listener's result
            // arrives later, which is when it notifies that adapter.
            loadPlans();
        }else{
            tvNoPlans.setVisibility(View.VISIBLE);
        }

        // All three clicks are handled in onClick below.
        ivBack.setOnClickListener(this);
        btnCreatePlan.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203 is the request code started by btnCreatePlan, and 101 the one started by tvEdit.
        if (requestCode == 203) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The returned plan is appended, so its row index is the old size. With three
                    // plans, it is inserted at index 3.
                    Plan plan = (Plan) data.getSerializableExtra("plan");
                    planArrayList.add(plan);
                    plansAdapter.notifyItemInserted(planArrayList.size()-1);
                    tvNoPlans.setVisibility(View.GONE);
                    // The group's planKeys are what loadPlans filters by when it is opened again.
                    if (group.getPlanKeys() == null)
                        group.setPlanKeys(new HashMap<String, Boolean>());
                    group.getPlanKeys().put(plan.getId(), true);
                    updateGroupList();
                }
            }
        }else if(requestCode == 101){
            if(resultCode == Activity.RESULT_OK){
                // A successful edit closes this screen rather than refreshing it in place.
                mActivity.onBackPressed();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;

            case R.id.btnCreatePlan:
                Intent intent = new Intent(mActivity, CreatePlanActivity.class);
                // CreatePlanActivity receives the origin "Group" and the group itself as
                // serializable extras.
                intent.putExtra("from", "Group");
                intent.putExtra("group", group);
                startActivityForResult(intent, 203);
                break;


            case R.id.tvEdit:

                Intent intentEdit = new Intent(mActivity, EditGroupActivity.class);
                intentEdit.putExtra("group", group);
                intentEdit.putExtra("position", position);
                // The edit screen gets both the group and its index in the shared list.
                startActivityForResult(intentEdit, 101);
                break;
        }
    }

    /**
     * Reads the whole plans node once. It keeps a plan only if the plan's snapshot key is one of
     * the group's planKeys and the plan reports itself valid, so canceled or otherwise invalid
     * plans never reach the list.
     */
    private void loadPlans() {
        mDatabase.child(Constant.PLANS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cleared inside the callback, so repeated loads do not duplicate plans.
                planArrayList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Plan plan = snapshot.getValue(Plan.class);

                    Log.d("Data", plan.getName() + " , " + plan.getIsCanceled());
                    if (group.getPlanKeys().containsKey(snapshot.getKey()) && plan.isValid()) {

                        planArrayList.add(plan);
                    }
                }

                if(planArrayList.isEmpty()){
                    tvNoPlans.setVisibility(View.VISIBLE);
                }else{
                    tvNoPlans.setVisibility(View.GONE);
                }
                // A full refresh, because any number of rows may have changed.
                plansAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed read shows the empty-plans text, even if plans exist.
                tvNoPlans.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads every user once and keeps only the keys listed in the group's memberKeys. Each kept
     * user is put in the free list when getIsAvailable is true and in the busy list otherwise.
     */
    private void loadUserList() {

        mDatabase.child(Constant.USERS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                busyMemberList.clear();
                freeMemberList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (group.getMemberKeys().containsKey(snapshot.getKey())) {
                        User member = snapshot.getValue(User.class);
                        // The key is set from the snapshot key so each User carries its database
                        // key.
                        member.setKey(snapshot.getKey());
                        if (member.getIsAvailable()) {
                            freeMemberList.add(member);
                        } else {
                            busyMemberList.add(member);
                        }
                    }
                }

                if(freeMemberList.isEmpty()){
                    tvNoFreeToday.setVisibility(View.VISIBLE);
                }else{
                    // String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
                    Collections.sort(freeMemberList, new Comparator<User>() {
                        @Override
                        public int compare(User o1, User o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    freeAdapter.notifyDataSetChanged();
                }

                if(busyMemberList.isEmpty()){
                    tvNoBusyToday.setVisibility(View.VISIBLE);
                }else{
                    Collections.sort(busyMemberList, new Comparator<User>() {
                        @Override
                        public int compare(User o1, User o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    busyAdapter.notifyDataSetChanged();
                }


            }

            // On failure both member lists stay empty and no empty-list text is shown.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
