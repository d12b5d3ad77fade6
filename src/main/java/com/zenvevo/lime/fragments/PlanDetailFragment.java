/*
 * Shows one plan's name, place and time, and sorts the plan's members into going, can't-go and
 * pending lists by their RSVP, loaded once from the users node of the database. onCreate reads the
 * arguments packed by newInstance, and onViewCreated then binds views, layout managers and
 * adapters before starting the load. Cancel and Edit both act on the inherited mDatabase and
 * mActivity. Both also patch the static plan lists, flags and changeIndex of GroupDetailFragment
 * or FriendDetailFragment at the stored position, chosen by the from argument.
 */
package com.zenvevo.lime.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zenvevo.lime.Adapters.MembersAdapter;
import com.zenvevo.lime.R;
import com.zenvevo.lime.activities.CreatePlanActivity;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.core.OnItemClickListener;
import com.zenvevo.lime.models.Group;
import com.zenvevo.lime.models.Plan;
import com.zenvevo.lime.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PlanDetailFragment extends BaseFragment implements OnItemClickListener {
    private RecyclerView rvGoing, rvCantGo, rvPending;
    /**
     * "Group" selects the GroupDetailFragment bookkeeping on cancel and on edit result, and any
     * other value selects FriendDetailFragment. Edit, however, sends the friend only when this
     * equals "Friend".
     */
    private String from;
    /**
     * Indexes GroupDetailFragment.planArrayList when from is "Group", and otherwise
     * FriendDetailFragment.validPlanArrayList; both cancel and edit rely on this.
     */
    private int position;
    private User friend;
    private TextView tvPlanName, tvPlanPlace, tvPlanDate, tvCancel, tvEdit, tvNoGoing, tvNoCantGoing, tvNoPending;
    private LinearLayout llBack;
    private Plan plan;
    private Group group;
    /**
     * loadUserList clears and refills these same list objects rather than replacing them, then
     * notifies the adapter built from each in setAdapter.
     */
    private ArrayList<User> goMemberList = new ArrayList<>();
    private ArrayList<User> cantGoMemberList = new ArrayList<>();
    private ArrayList<User> pendingMemberList = new ArrayList<>();
    private MembersAdapter goAdapter, cantGoAdapter, pendingAdapter;

    /**
     * onCreate reads the five values back under the same keys; plan, group and friend travel as
     * Serializable.
     */
    public static PlanDetailFragment newInstance(Plan plan, String from, int position, Group group, User friend) {
        PlanDetailFragment fragment = new PlanDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("plan", plan);
        args.putString("from", from);
        args.putInt("position", position);
        args.putSerializable("group", group);
        args.putSerializable("friend", friend);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init dereferences plan, so building the fragment through newInstance is a precondition.
        if (getArguments() != null) {
            plan = (Plan) getArguments().getSerializable("plan");
            from = getArguments().getString("from");
            position = getArguments().getInt("position", 0);
            group = (Group) getArguments().getSerializable("group");
            friend = (User) getArguments().getSerializable("friend");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first because the next two steps use the RecyclerViews it looks up, and
        // the adapters must exist before the load callback calls notifyDataSetChanged on them.
        init(view);
        setRecyclerView();
        setAdapter();
        loadUserList();
    }

    private void setAdapter() {
        // The fragment is the item click listener for all three lists.
        goAdapter = new MembersAdapter(mActivity, goMemberList, this, false);
        rvGoing.setAdapter(goAdapter);
        cantGoAdapter = new MembersAdapter(mActivity, cantGoMemberList, this, false);
        rvCantGo.setAdapter(cantGoAdapter);
        pendingAdapter = new MembersAdapter(mActivity, pendingMemberList, this, false);
        rvPending.setAdapter(pendingAdapter);
    }

    private void setRecyclerView() {
        // Each RecyclerView gets its own LinearLayoutManager because a RecyclerView rejects a
        // LayoutManager already attached to another one.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rvGoing.setLayoutManager(mLayoutManager);

        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rvCantGo.setLayoutManager(mLayoutManager1);

        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rvPending.setLayoutManager(mLayoutManager2);
    }

    private void init(View view) {
        rvGoing = view.findViewById(R.id.rvGoing);
        rvCantGo = view.findViewById(R.id.rvCantGo);
        rvPending = view.findViewById(R.id.rvPending);

        tvPlanName = view.findViewById(R.id.tvPlanName);
        tvPlanPlace = view.findViewById(R.id.tvPlanPlace);
        tvPlanDate = view.findViewById(R.id.tvPlanDate);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvEdit = view.findViewById(R.id.tvEdit);
        llBack = view.findViewById(R.id.llBack);

        tvNoGoing = view.findViewById(R.id.tvNoGoing);
        tvNoCantGoing = view.findViewById(R.id.tvNoCantGoing);
        tvNoPending = view.findViewById(R.id.tvNoPending);

        // dateTime is shown exactly as stored, in the string form Plan.getDate parses.
        tvPlanName.setText(plan.getName());
        tvPlanPlace.setText(plan.getLocation());
        tvPlanDate.setText(plan.getDateTime());

        // All three clicks go to onClick below, which switches on the view id.
        llBack.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handler runs first for every click.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llBack:
                mActivity.onBackPressed();
                break;

            case R.id.tvCancel:
                CommonUtils.showIOSCommonDialog(mActivity, "Cancel Plan",
                        "Are You Sure? This cancels the plan for everyone in the group!",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Any other button index falls through the switch and leaves the
                                // plan and lists untouched.
                                switch (i) {
                                    // The common dialog reports the confirm button as 1
                                    case 1:
                                        HashMap<String, Object> cancelChild = new HashMap<>();
                                        cancelChild.put("isCanceled", true);
                                        // updateChildren writes only isCanceled, so the plan's
                                        // other database fields stay as they are. No completion
                                        // listener is attached, and the local lists change right
                                        // away.
                                        mDatabase.child(Constant.PLANS).child(plan.getId()).updateChildren(cancelChild);
                                        // On the group side, position indexes planArrayList
                                        // directly, and isCancelPlan with changeIndex records what
                                        // was removed.
                                        if (from.equals("Group")) {
                                            GroupDetailFragment.planArrayList.remove(position);
                                            GroupDetailFragment.isCancelPlan = true;
                                            GroupDetailFragment.changeIndex = position;
                                        } else {
                                            // On the friend side, position refers to
                                            // validPlanArrayList, so that Plan is first found in
                                            // planArrayList. Plan does not override equals, so
                                            // indexOf matches by reference. This lookup must
                                            // happen before validPlanArrayList.remove changes what
                                            // get(position) returns. For example, with valid [B,
                                            // D], all [A, B, C, D] and position 1, D is removed at
                                            // index 3 and then at valid index 1.
                                            int index = FriendDetailFragment.planArrayList.indexOf(FriendDetailFragment.validPlanArrayList.get(position));
                                            FriendDetailFragment.planArrayList.remove(index);
                                            FriendDetailFragment.validPlanArrayList.remove(position);
                                            FriendDetailFragment.isCancelPlan = true;
                                            FriendDetailFragment.changeIndex = position;
                                        }

                                        mActivity.onBackPressed();

                                        break;
                                }
                            }
                        });
                break;

            case R.id.tvEdit:
                // Request code 101 is matched in onActivityResult to apply the edited plan.
                Intent intent = new Intent(mActivity, CreatePlanActivity.class);
                intent.putExtra("from", from);
                intent.putExtra("plan", plan);
                // Only "Friend" sends the friend; every other value of from sends the group.
                if (from.equals("Friend")) {
                    intent.putExtra("friend", friend);
                } else {
                    intent.putExtra("group", group);
                }
                startActivityForResult(intent, 101);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    private void loadUserList() {
        // A single-value read of the whole users node, so later database changes do not refresh
        // these lists.
        mDatabase.child(Constant.USERS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                goMemberList.clear();
                cantGoMemberList.clear();
                pendingMemberList.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Users whose key is not in the plan's memberKeys are skipped. Kept users
                    // arrive in snapshot order and are sorted by name below.
                    if (plan.getMemberKeys().containsKey(snapshot.getKey())) {
                        User user = snapshot.getValue(User.class);
                        user.setKey(snapshot.getKey());

                        // A member is pending when the RSVP map is null, empty or lacks their key.
                        // Otherwise "yes" means going and any other value means can't go. For
                        // example, with RSVPs {u1: "yes", u2: "no"} and members u1, u2 and u3, u1
                        // is going, u2 can't go and u3 is pending.
                        if (plan.getMembersRsvp() == null || plan.getMembersRsvp().isEmpty()
                                || !plan.getMembersRsvp().containsKey(user.getKey())) {
                            pendingMemberList.add(user);
                        } else {
                            if(plan.getMembersRsvp().get(user.getKey()).equals("yes")) {
                                goMemberList.add(user);
                            } else {
                                cantGoMemberList.add(user);
                            }
                        }
                    }
                }

                // An empty list shows its placeholder text, which this code only ever makes
                // visible. A non-empty list is sorted with case-sensitive String.compareTo, so
                // "Zoe" sorts before "adam".
                if(goMemberList.isEmpty()) {
                    tvNoGoing.setVisibility(View.VISIBLE);
                } else {
                    Collections.sort(goMemberList, new Comparator<User>() {
                        @Override
                        public int compare(User usr1, User usr2) {
                            return usr1.getName().compareTo(usr2.getName());
                        }
                    });
                    goAdapter.notifyDataSetChanged();
                }

                if(cantGoMemberList.isEmpty()) {
                    tvNoCantGoing.setVisibility(View.VISIBLE);
                } else {
                    Collections.sort(cantGoMemberList, new Comparator<User>() {
                        @Override
                        public int compare(User usr1, User usr2) {
                            return usr1.getName().compareTo(usr2.getName());
                        }
                    });
                    cantGoAdapter.notifyDataSetChanged();
                }

                if(pendingMemberList.isEmpty()) {
                    tvNoPending.setVisibility(View.VISIBLE);
                } else {
                    Collections.sort(pendingMemberList, new Comparator<User>() {
                        @Override
                        public int compare(User usr1, User usr2) {
                            return usr1.getName().compareTo(usr2.getName());
                        }
                    });
                    pendingAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                tvNoGoing.setVisibility(View.VISIBLE);
                tvNoCantGoing.setVisibility(View.VISIBLE);
                tvNoPending.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 101 is applied. The returned plan replaces the field
        // and the header text.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
            plan = (Plan) data.getSerializableExtra("plan");

            tvPlanName.setText(plan.getName());
            tvPlanPlace.setText(plan.getLocation());
            tvPlanDate.setText(plan.getDateTime());

            // The positions follow the same rules as cancel, but set replaces the entry in place.
            // On the friend side the index is found before validPlanArrayList.set, because indexOf
            // looks for the old object.
            if(from.equals("Group")) {
                GroupDetailFragment.planArrayList.set(position, plan);
                GroupDetailFragment.isUpdatePlan = true;
                GroupDetailFragment.changeIndex = position;
            } else {
                int index = FriendDetailFragment.planArrayList.indexOf(FriendDetailFragment.validPlanArrayList.get(position));
                FriendDetailFragment.planArrayList.set(index, plan);
                FriendDetailFragment.validPlanArrayList.set(position, plan);
                FriendDetailFragment.isUpdatePlan = true;
                FriendDetailFragment.changeIndex = position;
            }
        }
    }
}
