/*
 * Renders one row per plan with its name, location, date and time, plus Going and Can't Go buttons
 * coloured to show the signed-in user's answer. That user's profile is read once in the
 * constructor and its key is looked up in each plan's answer map during binding. Taps on the two
 * buttons or the view-plan area reach the caller through OnPlanItemsClickListener as the adapter
 * position and an action string.
 */
package com.zenvevo.lime.Adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevo.lime.R;
import com.zenvevo.lime.activities.BaseActivity;
import com.zenvevo.lime.models.Plan;
import com.zenvevo.lime.models.User;

import java.util.ArrayList;

public class PlansAdapter extends RecyclerView.Adapter<PlansAdapter.MyViewHolder> {

    private Activity mActivity;
    private ArrayList<Plan> planArrayList;
    private PlansAdapter.OnPlanItemsClickListener onPlanItemsClickListener;
    /**
     * Signed-in user's profile from the constructor; its key selects which answer in each plan
     * decides the button colours.
     */
    private User user;

    public PlansAdapter(Activity mActivity, ArrayList<Plan> planArrayList,OnPlanItemsClickListener onPlanItemsClickListener) {
        this.mActivity = mActivity;
        this.planArrayList = planArrayList;
        this.onPlanItemsClickListener = onPlanItemsClickListener;
        this.user = BaseActivity.getProfileData(mActivity);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_plans, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Plan plan = planArrayList.get(position);
        holder.tvPlanName.setText(plan.getName());
        holder.tvPlansLoc.setText(plan.getLocation());
        // Expects getDateTime to hold date and time separated by a comma, as "A,B"; the first
        // piece is shown as the date, the second as the time, and any later pieces are dropped.
        String dateTime[] = plan.getDateTime().split(",");
        String date = dateTime[0];
        String time = dateTime[1];
        holder.tvDate.setText(date);
        holder.tvTime.setText(time);
        // A null map, an empty map or a missing key all mean no answer and leave both buttons in
        // colorMainHeader.
        if (plan.getMembersRsvp() != null && !plan.getMembersRsvp().isEmpty()){
            if (plan.getMembersRsvp().containsKey(user.getKey())){
                // Only the exact string "yes" marks Going; any other recorded answer highlights
                // Can't Go in colorPrimaryDark.
                if (plan.getMembersRsvp().get(user.getKey()).equals("yes")){
                    holder.llGoing.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
                    holder.llCantGo.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorMainHeader));
                }
                else{
                    holder.llGoing.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorMainHeader));
                    holder.llCantGo.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
                }
            }
            else {
                // Both colours are set in every branch, which matters because a recycled holder
                // would otherwise keep the previous plan's highlighting.
                holder.llGoing.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorMainHeader));
                holder.llCantGo.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorMainHeader));
            }
        }
        else {
            holder.llGoing.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorMainHeader));
            holder.llCantGo.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorMainHeader));
        }
    }

    @Override
    public int getItemCount() {
        return planArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvPlanName, tvPlansLoc, tvDate, tvTime;
        LinearLayout llGoing, llCantGo,lin_view_plan;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvPlanName = itemView.findViewById(R.id.tvPlanName);
            tvPlansLoc = itemView.findViewById(R.id.tvPlansLoc);
            tvDate = itemView.findViewById(R.id.tvPlanDate);
            tvTime = itemView.findViewById(R.id.tvPlanTime);
            llGoing = itemView.findViewById(R.id.linGoing);
            llCantGo = itemView.findViewById(R.id.linCantGo);
            lin_view_plan = itemView.findViewById(R.id.lin_view_plan);

            // One listener serves all three areas, and onClick tells them apart by view id.
            llGoing.setOnClickListener(this);
            llCantGo.setOnClickListener(this);
            lin_view_plan.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The action strings "Going", "CantGo" and "ViewPlan" are the contract with the
            // listener, so renaming one here requires the same change on the receiving side.
            switch (v.getId()) {
                case R.id.linGoing:
                    onPlanItemsClickListener.onItemClick(getAdapterPosition(), "Going");
                    break;
                case R.id.linCantGo:
                    onPlanItemsClickListener.onItemClick(getAdapterPosition(), "CantGo");
                    break;
                case R.id.lin_view_plan:
                    onPlanItemsClickListener.onItemClick(getAdapterPosition(), "ViewPlan");
                    break;
            }
        }
    }
    /**
     * Callback for plan row taps: the adapter position plus one of the three action strings sent
     * from onClick.
     */
    public interface OnPlanItemsClickListener {
        void onItemClick(int position, String action);
    }
}
