/*
 * Shows one friend's profile and the plans shared only between that friend and the current user,
 * and lets the user answer, open or create plans, or remove the friend. newInstance passes in the
 * friend, and onViewCreated binds the views, attaches a PlansAdapter over the static
 * validPlanArrayList and starts loadPlanList. RSVP answers are written to the database, applied to
 * the local plan objects and copied into FriendsFragment's static planList, with isChanged set.
 * The public static flags isUpdatePlan and isCancelPlan, together with changeIndex, are read and
 * reset in onHiddenChanged when this screen is shown again.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zenvevo.lime.Adapters.PlansAdapter;
import com.zenvevo.lime.R;
import com.zenvevo.lime.activities.BaseActivity;
import com.zenvevo.lime.activities.CreatePlanActivity;
import com.zenvevo.lime.activities.MainActivity;
import com.zenvevo.lime.core.CircleTransform;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.models.Plan;
import com.zenvevo.lime.models.User;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendDetailFragment extends BaseFragment implements PlansAdapter.OnPlanItemsClickListener {

    private LinearLayout llBack;
    private TextView tvRemoveFriend;
    private CircleImageView ivProfile;
    private TextView tv_friendName;
    private TextView tv_status;
    private RecyclerView rv_plans;
    private Button btnCreatePlan;
    private PlansAdapter plansAdapter;
    private User friend,user;
    /**
     * Public static, so other classes can mark the plan at changeIndex as edited or cancelled
     * before this screen reappears.
     */
    public static boolean isUpdatePlan;
    public static int changeIndex=-1;
    /**
     * planArrayList holds every two-member plan shared by friend and user, valid or not.
     * validPlanArrayList holds only those whose isValid is true, and it is the list the adapter
     * shows. Both are static and shared by all instances.
     */
    public static ArrayList<Plan> planArrayList=new ArrayList<>();
    public static ArrayList<Plan> validPlanArrayList=new ArrayList<Plan>();
    public static boolean isCancelPlan;
    private TextView tvNoPlans,tvPlanCount;
    /**
     * Counts the per-plan replies in loadPlanList so that the last reply triggers the refresh.
     */
    int index=0 ;
    private int position=0;

    /**
     * The friend travels as a Serializable in the arguments bundle along with the position, and
     * onCreate reads both back.
     */
    public static FriendDetailFragment newInstance(User friend, int position){
        FriendDetailFragment friendDetailFragment = new FriendDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("friend",friend);
        args.putInt("position",position);
        friendDetailFragment.setArguments(args);
        return friendDetailFragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the screen becomes visible and onViewCreated has already built the
        // adapter. If both flags are set, the update wins. Either branch resets changeIndex to -1,
        // so a later show does nothing.
        if(!hidden && plansAdapter!=null){
            if (isUpdatePlan){
                plansAdapter.notifyItemChanged(changeIndex);
                isUpdatePlan=false;
                changeIndex=-1;
            }else if (isCancelPlan){
                plansAdapter.notifyItemRemoved(changeIndex);
                isCancelPlan=false;
                changeIndex=-1;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Cleared so a new instance does not show plans left in the shared static list by an
       // earlier friend screen.
       validPlanArrayList.clear();
        if (getArguments() !=null){
            friend = (User) getArguments().getSerializable("friend");
            position=getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_friend_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llBack =view.findViewById(R.id.llBack);
        tvRemoveFriend =view.findViewById(R.id.tvRemoveFriend);
        ivProfile =view.findViewById(R.id.ivProfile);
        tv_friendName =view.findViewById(R.id.tv_friendName);
        tv_status =view.findViewById(R.id.tv_status);
        btnCreatePlan =view.findViewById(R.id.btnCreatePlan);
        rv_plans =view.findViewById(R.id.rv_plans);
        tvNoPlans =view.findViewById(R.id.tvNoPlans);
        tvPlanCount =view.findViewById(R.id.tvPlanCount);
        // The stored profile supplies the user key needed by the plan filter, the RSVP writes and
        // removeFriend.
        user = BaseActivity.getProfileData(mActivity);
        // The adapter exists before loading starts, so the asynchronous replies in loadPlanList
        // can notify it.
        setAdapter();
        setRecyclerView();

        if (friend.getPhotoUrl()!=null && !friend.getPhotoUrl().isEmpty()) {
            Picasso.get()
                    .load(friend.getPhotoUrl())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .transform(new CircleTransform())
                    .resize(200,200)
                    .onlyScaleDown()
                    .into(ivProfile);
        }
        tv_friendName.setText(friend.getName());
        if (friend.getIsAvailable()){
            tv_status.setText("Free Today!");
        }else
            tv_status.setText("Busy Today");

        llBack.setOnClickListener(this);
        tvRemoveFriend.setOnClickListener(this);
        btnCreatePlan.setOnClickListener(this);

        loadPlanList();
    }

    /**
     * Loads in two stages. It reads the friend's plan keys under USER_PLANS, then fetches each
     * plan under PLANS with its own one-shot listener. Replies can arrive in any order, so index
     * counts them, and only when index equals count are the adapter, the empty text and the plan
     * count updated. Example: the friend has 3 plan keys, one of them shared and valid; after the
     * third reply tvNoPlans is hidden and tvPlanCount reads "Individual Plans (1)".
     */
    private void loadPlanList() {
        mDatabase.child(Constant.USER_PLANS).child(friend.getKey())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        planArrayList.clear();
                        validPlanArrayList.clear();
                        // count is taken once, before any per-plan request is made.
                        long count = dataSnapshot.getChildrenCount();
                        index = 0;
                        if (count > 0) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                mDatabase.child(Constant.PLANS).child(snapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Plan plan=dataSnapshot.getValue(Plan.class);
                                        // Exactly two members, and both keys present, means the
                                        // plan is between friend and user alone; larger plans that
                                        // include the friend are skipped.
                                        if (plan!=null && plan.getMemberKeys()!=null && plan.getMemberKeys().size() == 2
                                                && plan.getMemberKeys().containsKey(friend.getKey())
                                                && plan.getMemberKeys().containsKey(user.getKey())) {
                                            // Invalid shared plans still go into planArrayList, so
                                            // removeFriend can delete their links, but they are
                                            // not shown.
                                            if (plan.isValid()) {
                                                validPlanArrayList.add(plan);
                                            }
                                             planArrayList.add(plan);
                                        }

                                        // Every reply advances index, whether kept or skipped, so
                                        // count==index marks the last one.
                                        index++;
                                        if (count==index) {
                                            plansAdapter.notifyDataSetChanged();
                                            if (validPlanArrayList.isEmpty()){
                                                tvNoPlans.setVisibility(View.VISIBLE);
                                            }else {
                                                tvNoPlans.setVisibility(View.GONE);
                                                tvPlanCount.setText("Individual Plans (" + validPlanArrayList.size() + ")");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // A failed single-plan read only shows the empty text and
                                        // does not advance index.
                                        tvNoPlans.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                        } else {
                            // With no plan keys the lists were just cleared, so the adapter is
                            // refreshed to an empty list and the empty text shown.
                            tvNoPlans.setVisibility(View.VISIBLE);
                            plansAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed key read only shows the empty text and leaves the lists as they
                        // were.
                        tvNoPlans.setVisibility(View.VISIBLE);
                    }
                });
    }


    private void setAdapter(){
        // Passing this fragment as the listener routes row taps back to onItemClick.
        plansAdapter = new PlansAdapter(mActivity,validPlanArrayList,this);
        rv_plans.setAdapter(plansAdapter);
    }

    private void setRecyclerView(){
        LinearLayoutManager llm = new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false);
        rv_plans.setLayoutManager(llm);
    }

    /**
     * Puts this friend's valid plans in place of the same plans (by id) in FriendsFragment's static
     * plan list, keeping the other friends' plans, and marks it changed, so that screen redraws
     * when it is shown again.
     */
    private void updateFriendList(){
        // Matching is by plan id only, so plans missing from planList are not added. Example:
        // planList holds A, B and C, and this friend's valid list holds B with a new answer; slot
        // B is replaced by this screen's object.
        if (FriendsFragment.planList==null)
            FriendsFragment.planList=new ArrayList<>();
        for (Plan plan : validPlanArrayList) {
            for (int i = 0; i < FriendsFragment.planList.size(); i++) {
                if (FriendsFragment.planList.get(i).getId().equals(plan.getId()))
                    FriendsFragment.planList.set(i, plan);
            }
        }
        // Makes FriendsFragment redraw in onHiddenChanged next time it is shown.
        FriendsFragment.isChanged=true;
    }

    @Override
    public void onItemClick(int pos, String action) {
        switch (action) {
            case "Going":
                HashMap<String, Object> childUpdates1 = new HashMap<>();
                childUpdates1.put(user.getKey(), "yes");
                // updateChildren sets only this user's entry, so other members' answers stay. The
                // write is not awaited; the local change follows at once.
                mDatabase.child(Constant.PLANS).child(validPlanArrayList.get(pos).getId()).child("membersRsvp").updateChildren(new HashMap<String, Object>(childUpdates1));

                // A plan with no answers yet gets the new map. Otherwise putAll overwrites any
                // earlier answer by this user.
                if (validPlanArrayList.get(pos).getMembersRsvp() == null) {
                    validPlanArrayList.get(pos).setMembersRsvp(childUpdates1);
                } else {
                    validPlanArrayList.get(pos).getMembersRsvp().putAll(childUpdates1);
                }
                plansAdapter.notifyItemChanged(pos);
                updateFriendList();
                break;
            case "CantGo":
                HashMap<String, Object> childUpdates2 = new HashMap<>();
                childUpdates2.put(user.getKey(), "no");
                mDatabase.child(Constant.PLANS).child(validPlanArrayList.get(pos).getId()).child("membersRsvp").updateChildren(new HashMap<String, Object>(childUpdates2));

                if (validPlanArrayList.get(pos).getMembersRsvp() == null) {
                    validPlanArrayList.get(pos).setMembersRsvp(childUpdates2);
                } else {
                    validPlanArrayList.get(pos).getMembersRsvp().putAll(childUpdates2);
                }
                plansAdapter.notifyItemChanged(pos);
                updateFriendList();
                break;
            case "ViewPlan":
                ((MainActivity) getActivity()).pushFragmentIgnoreCurrent(PlanDetailFragment.newInstance(validPlanArrayList.get(pos), "Friend", pos, null,friend), Constant.FRAGMENT_ADD_TO_BACKSTACK_AND_ADD);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.llBack:
                getActivity().onBackPressed();
                break;
            case R.id.tvRemoveFriend:
                // removeFriend runs only when the dialog callback reports which == 1; any other
                // value does nothing.
                CommonUtils.showIOSCommonDialog(mActivity, "Remove friend", "Are you sure to remove from friend?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            removeFriend();
                        }
                    }
                });
                break;
            case R.id.btnCreatePlan:
                Intent i=new Intent(mActivity,CreatePlanActivity.class);
                i.putExtra("from","Friend");
                i.putExtra("friend",friend);
                // Request code 103 is the one onActivityResult matches.
                startActivityForResult(i,103);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==103){
            if (resultCode== Activity.RESULT_OK &&  data!=null){
                // The new plan arrives as the Serializable "plan" extra. It is appended to both
                // lists without the shared-member filter and shown as the last row.
                Plan plan= (Plan) data.getSerializableExtra("plan");
                planArrayList.add(plan);
                validPlanArrayList.add(plan);
                 plansAdapter.notifyItemInserted(validPlanArrayList.size()-1);
                 tvNoPlans.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Deletes the friendship in both directions under USER_FRIENDS, and each planArrayList entry
     * from both users' USER_PLANS; the plans under PLANS are left in place. It then drops the
     * friend from FriendsFragment's list and goes back.
     */
    private void removeFriend() {
        mDatabase.child(Constant.USER_FRIENDS).child(user.getKey()).child(friend.getKey()).removeValue();
        mDatabase.child(Constant.USER_FRIENDS).child(friend.getKey()).child(user.getKey()).removeValue();

        // planArrayList also holds invalid shared plans, so their links are removed as well.
        for (int i=0;i<planArrayList.size();i++){
            mDatabase.child(Constant.USER_PLANS).child(user.getKey()).child(planArrayList.get(i).getId()).removeValue();
            mDatabase.child(Constant.USER_PLANS).child(friend.getKey()).child(planArrayList.get(i).getId()).removeValue();
        }

        // The friend must be found through User equality; remove(-1) would throw
        // IndexOutOfBoundsException.
        FriendsFragment.friendList.remove(FriendsFragment.friendList.indexOf(friend));
        FriendsFragment.isChanged=true;
        getActivity().onBackPressed();
    }
}
