/*
 * Shows one plan opened from PlanListActivity: its name, place and date, with its members split
 * into Going, Can't Go and Pending lists. onCreate reads the plan and its index in
 * PlanListActivity.planArrayList from the intent. It then binds the views, sets up three
 * RecyclerViews and their adapters, and reads the users once from the database to fill the lists.
 * Cancelling marks the plan canceled in the database and removes it from the shared list. Editing
 * opens CreatePlanActivity and, on success, writes the edited plan back into the shared list at
 * the same index. isUpdates records either change so that onBackPressed returns RESULT_OK and the
 * list screen redraws.
 */
package com.zenvevo.lime.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zenvevo.lime.Adapters.MembersAdapter;
import com.zenvevo.lime.R;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.core.OnItemClickListener;
import com.zenvevo.lime.models.Plan;
import com.zenvevo.lime.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PlanDetailActivity extends BaseActivity implements OnItemClickListener {

    private RecyclerView rvGoing;
    private RecyclerView rvCantGo;
    private RecyclerView rvPending;
    private LinearLayout llBack;
    private TextView tvPlanName;
    private TextView tvPlanPlace;
    private TextView tvPlanDate;
    private TextView tvCancel;
    private TextView tvEdit;
    private TextView tvNoGoing;
    private TextView tvNoCantGoing;
    private TextView tvNoPending;

    private MembersAdapter goAdapter;
    private MembersAdapter cantGoAdapter;
    private MembersAdapter pendingAdapter;

    private Plan plan;
    private ArrayList<User> goMemberList = new ArrayList<>();
    private ArrayList<User> cantGoMemberList = new ArrayList<>();
    private ArrayList<User> pendingMemberList = new ArrayList<>();
    /**
     * Index of this plan in PlanListActivity.planArrayList. Both cancel and edit write to that
     * list at this index, so it must still point at this plan when they run.
     */
    private int position;
    /**
     * Set by a cancel or a successful edit, and turned into the result code in onBackPressed.
     */
    boolean isUpdates = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.fragment_plan_detail);
        if (getIntent() != null) {
            position = getIntent().getIntExtra("position", 0);
            // The "plan" extra is required, since init reads its name, place and date straight
            // away; position falls back to 0 when absent.
            plan = (Plan) getIntent().getExtras().getSerializable("plan");

        }
        isUpdates = false;
        // The order matters: init binds the RecyclerViews that setRecyclerView and setAdapter use,
        // and the adapters must exist before loadUserList's callback notifies them.
        init();
        setRecyclerView();
        setAdapter();
        loadUserList();
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    private void setAdapter() {
        // The adapters are given the list fields themselves. loadUserList clears and refills those
        // same lists and then only notifies, so the fields are never reassigned.
        goAdapter = new MembersAdapter(mActivity, goMemberList, this, false);
        rvGoing.setAdapter(goAdapter);
        cantGoAdapter = new MembersAdapter(mActivity, cantGoMemberList, this, false);
        rvCantGo.setAdapter(cantGoAdapter);
        pendingAdapter = new MembersAdapter(mActivity, pendingMemberList, this, false);
        rvPending.setAdapter(pendingAdapter);
    }

    private void setRecyclerView() {
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rvGoing.setLayoutManager(mLayoutManager);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rvCantGo.setLayoutManager(mLayoutManager2);
        LinearLayoutManager mLayoutManager3 = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rvPending.setLayoutManager(mLayoutManager3);
    }

    private void init() {
        rvGoing = (RecyclerView) findViewById(R.id.rvGoing);
        rvCantGo = (RecyclerView) findViewById(R.id.rvCantGo);
        rvPending = (RecyclerView) findViewById(R.id.rvPending);
        tvPlanName = (TextView) findViewById(R.id.tvPlanName);
        tvPlanPlace = (TextView) findViewById(R.id.tvPlanPlace);
        tvPlanDate = (TextView) findViewById(R.id.tvPlanDate);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvNoGoing = (TextView) findViewById(R.id.tvNoGoing);
        tvNoCantGoing = (TextView) findViewById(R.id.tvNoCantGoing);
        tvNoPending = (TextView) findViewById(R.id.tvNoPending);

        tvPlanName.setText(plan.getName());
        tvPlanPlace.setText(plan.getLocation());
        tvPlanDate.setText(plan.getDateTime());

        llBack.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * The result code tells PlanListActivity whether the plan was canceled or edited while this
     * screen was open; the screen then finishes.
     */
    public void onBackPressed() {
        if (isUpdates)
            setResult(Activity.RESULT_OK);
        else
            setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.llBack:
                onBackPressed();
                break;
            case R.id.tvCancel:
                CommonUtils.showIOSCommonDialog(mActivity, "Cancel Plan", "Are You Sure? This cancels the plan for everyone in the group!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel goes ahead only when the dialog reports which equal to 1; any
                        // other button leaves the plan untouched.
                        if (which == 1) {
                            HashMap<String, Object> childUpdates = new HashMap<>();
                            // Only the isCanceled child is written, so the plan's other fields in
                            // the database stay as they are.
                            childUpdates.put("isCanceled", true);

                            mDatabase.child(Constant.PLANS).child(plan.getId()).updateChildren(childUpdates);
                            isUpdates = true;
                            // The plan is removed from the shared list at its index right away, so
                            // the list screen no longer shows it once it redraws on RESULT_OK.
                            PlanListActivity.planArrayList.remove(position);
                            onBackPressed();
                        }
                    }
                });
                break;
            case R.id.tvEdit:
                Intent intent = new Intent(mActivity, CreatePlanActivity.class);
                intent.putExtra("from", "MyPlan");
                intent.putExtra("plan", plan);
                // Request code 101 is matched in onActivityResult to pick up the edited plan.
                startActivityForResult(intent, 101);
                break;
        }
    }

    private void loadUserList() {
        mDatabase.child(Constant.USERS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The lists are cleared first so each read rebuilds them from the snapshot rather
                // than adding to earlier entries.
                goMemberList.clear();
                cantGoMemberList.clear();
                pendingMemberList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Every user under USERS is read. A user is kept only if their key is present
                    // in the plan's memberKeys, whatever value that key maps to.
                    if (plan.getMemberKeys() != null && plan.getMemberKeys().containsKey(snapshot.getKey())) {
                        User user = snapshot.getValue(User.class);
                        user.setKey(snapshot.getKey());
                        // A member goes to Pending when the plan has no RSVP map or no entry for
                        // them, to Going when their entry equals "yes", and to Can't Go for any
                        // other value. For example, with members a, b and c and RSVPs {a: "yes",
                        // b: "no"}, a is going, b can't go and c is pending.
                        if (plan.getMembersRsvp() == null || plan.getMembersRsvp().isEmpty() || !plan.getMembersRsvp().containsKey(user.getKey())) {
                            pendingMemberList.add(user);
                        } else if (plan.getMembersRsvp().get(user.getKey()).equals("yes")) {
                            goMemberList.add(user);
                        } else {
                            cantGoMemberList.add(user);
                        }
                    }
                }
                if (goMemberList.isEmpty()) {
                    tvNoGoing.setVisibility(View.VISIBLE);
                } else {
                    // A non-empty list is sorted by name with String.compareTo, which is
                    // case-sensitive, so "Zoe" sorts before "adam". An empty list shows its
                    // placeholder text instead.
                    Collections.sort(goMemberList, new Comparator<User>() {
                        @Override
                        public int compare(User user, User user2) {

                            return user.getName().compareTo(user2.getName());
                        }
                    });
                    goAdapter.notifyDataSetChanged();
                }
                if (cantGoMemberList.isEmpty()) {
                    tvNoCantGoing.setVisibility(View.VISIBLE);
                } else {
                    Collections.sort(cantGoMemberList, new Comparator<User>() {
                        @Override
                        public int compare(User user, User user2) {

                            return user.getName().compareTo(user2.getName());
                        }
                    });
                    cantGoAdapter.notifyDataSetChanged();
                }
                if (pendingMemberList.isEmpty()) {
                    tvNoPending.setVisibility(View.VISIBLE);
                } else {
                    Collections.sort(pendingMemberList, new Comparator<User>() {
                        @Override
                        public int compare(User user, User user2) {

                            return user.getName().compareTo(user2.getName());
                        }
                    });
                    pendingAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // If the read fails, all three placeholders are shown and the lists stay empty.
                tvNoGoing.setVisibility(View.VISIBLE);
                tvNoCantGoing.setVisibility(View.VISIBLE);
                tvNoPending.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101, the edit started from tvEdit, is handled; an edit that returns
        // any result other than RESULT_OK changes nothing.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // The edited plan replaces both the local copy and the shared list entry at the
                // same position, so both screens show the new name, place and date.
                plan = (Plan) data.getSerializableExtra("plan");
                tvPlanName.setText(plan.getName());
                tvPlanPlace.setText(plan.getLocation());
                tvPlanDate.setText(plan.getDateTime());
                isUpdates = true;
                PlanListActivity.planArrayList.set(position, plan);
            }
        }
    }
}
