/*
 * Lists the plans the signed-in user belongs to and lets them RSVP to a plan or open it. onCreate
 * loads the profile through BaseActivity, attaches a PlansAdapter over the static planArrayList
 * and reads all plans once through loadPlans. The adapter reports row actions to onItemClick,
 * which either writes an RSVP to the database and to the local plan or opens PlanDetailActivity.
 * The detail screen edits planArrayList by index, so when it returns RESULT_OK this screen redraws
 * the list and marks itself changed for its own caller.
 */
package com.zenvevo.lime.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zenvevo.lime.Adapters.PlansAdapter;
import com.zenvevo.lime.R;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.models.Plan;
import com.zenvevo.lime.models.User;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PlanListActivity extends BaseActivity implements PlansAdapter.OnPlanItemsClickListener {

    private ImageView ivBack;
    private RecyclerView rvPlanList;
    private PlansAdapter plansAdapter;
    private TextView tvNoPlans;
    private User user;
    /**
     * Static so PlanDetailActivity can remove or replace entries by index. The adapter is built
     * over this same list, so those edits appear after notifyDataSetChanged.
     */
    public static ArrayList<Plan> planArrayList = new ArrayList<>();
    /**
     * Becomes true after any RESULT_OK from the detail screen, and sets this screen's own result
     * in onBackPressed.
     */
    private boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_plan_list);
        // The user's key is used both to filter plans in loadPlans and as the key for this user's
        // RSVP.
        user = BaseActivity.getProfileData(mActivity);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rvPlanList = (RecyclerView) findViewById(R.id.rvPlanList);
        tvNoPlans = (TextView) findViewById(R.id.tvNoPlans);
        ivBack.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        rvPlanList.setLayoutManager(linearLayoutManager);
        plansAdapter = new PlansAdapter(mActivity, planArrayList, this);
        rvPlanList.setAdapter(plansAdapter);
        isChanged = false;
        loadPlans();
    }

    public void onBackPressed() {
        if (isChanged)
            setResult(Activity.RESULT_OK);
        else
            setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    /**
     * action is "Going", "CantGo" or "ViewPlan"; any other value does nothing.
     */
    @Override
    public void onItemClick(int position, String action) {
        switch (action) {
            case "Going":
                try {
                    HashMap<String, Object> childUpdates = new HashMap<>();
                    // The answer "yes" is stored under the user's key. updateChildren on
                    // plans/<id>/membersRsvp changes only that child, so other members' answers
                    // stay in place.
                    childUpdates.put(user.getKey(), "yes");
                    mDatabase.child(Constant.PLANS).child(planArrayList.get(position).getId()).child("membersRsvp").updateChildren(new HashMap<>(childUpdates));
                    // The in-memory plan is updated too, creating its RSVP map if it has none, so
                    // the row can redraw through notifyItemChanged without a reload.
                    if (planArrayList.get(position).getMembersRsvp() == null)
                        planArrayList.get(position).setMembersRsvp(childUpdates);
                    else
                        planArrayList.get(position).getMembersRsvp().putAll(childUpdates);
                    plansAdapter.notifyItemChanged(position);
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case "CantGo":
                try {
                    HashMap<String, Object> childUpdates = new HashMap<>();
                    // Same steps as the Going case, but the stored answer is "no".
                    childUpdates.put(user.getKey(), "no");
                    mDatabase.child(Constant.PLANS).child(planArrayList.get(position).getId()).child("membersRsvp").updateChildren(new HashMap<>(childUpdates));
                    if (planArrayList.get(position).getMembersRsvp() == null)
                        planArrayList.get(position).setMembersRsvp(childUpdates);
                    else
                        planArrayList.get(position).getMembersRsvp().putAll(childUpdates);
                    plansAdapter.notifyItemChanged(position);
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case "ViewPlan":
                Intent intent = new Intent(mActivity, PlanDetailActivity.class);
                intent.putExtra("plan", planArrayList.get(position));
                // The position goes along with the plan so the detail screen can edit
                // planArrayList at the same index; its result comes back in onActivityResult.
                intent.putExtra("position", position);
                startActivityForResult(intent, 101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is handled, whatever the request code. The detail screen has already
        // edited the shared list, so only a redraw is needed here.
        if (resultCode == Activity.RESULT_OK) {
            isChanged = true;
            if (plansAdapter != null) {
                plansAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadPlans() {
        mDatabase.child(Constant.PLANS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The static list is cleared first so each load rebuilds it from the snapshot.
                planArrayList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Plan plan = snapshot.getValue(Plan.class);
                    Log.d("Data", plan.getName() + " , " + plan.getIsCanceled());
                    // A plan is shown only when the user's key maps to true in memberKeys and
                    // isValid() holds.
                    if (plan.getMemberKeys() != null && plan.getMemberKeys().containsKey(user.getKey()) && plan.getMemberKeys().get(user.getKey()) && plan.isValid()) {
                        planArrayList.add(plan);
                    }
                }
                if (planArrayList.isEmpty()) {
                    tvNoPlans.setVisibility(View.VISIBLE);
                } else {
                    tvNoPlans.setVisibility(View.GONE);
                    // Plans are sorted by dateTime, parsed with Constant.simpleDateFormat3,
                    // earliest first. If either value in a pair fails to parse, that pair compares
                    // as equal.
                    Collections.sort(planArrayList, new Comparator<Plan>() {
                        public int compare(Plan o1, Plan o2) {
                            int order = 0;
                            try {
                                order = Constant.simpleDateFormat3.parse(o1.getDateTime()).compareTo(Constant.simpleDateFormat3.parse(o2.getDateTime()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return order;
                        }
                    });
                }
                // The adapter is notified in both branches, so an empty result also clears any
                // rows shown before.
                plansAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read only the placeholder is shown; planArrayList keeps whatever it
                // already held.
                tvNoPlans.setVisibility(View.VISIBLE);
            }
        });
    }
}
