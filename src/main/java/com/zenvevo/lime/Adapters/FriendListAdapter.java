/*
 * Renders one row per friend, showing their name, circular photo, a free or busy label, how many
 * plans include them, and a badge with how many of those plans the signed-in user has not
 * answered. Both counts come from scanning the full plan list again on every bind, so a row
 * reflects the lists as they stand when it is bound. The signed-in user's profile is read once in
 * the constructor and is the reference for the pending count. Tapping anywhere on a row hands its
 * adapter position to the click listener.
 */
package com.zenvevo.lime.Adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevo.lime.R;
import com.zenvevo.lime.activities.BaseActivity;
import com.zenvevo.lime.core.CircleTransform;
import com.zenvevo.lime.core.OnItemClickListener;
import com.zenvevo.lime.models.Plan;
import com.zenvevo.lime.models.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.MyViewHolder> {

    private Activity mActivity;
    private ArrayList<User> userArrayList;
    /**
     * Stored as the caller's list reference, so plan counts follow whatever that list holds at the
     * next bind.
     */
    private ArrayList<Plan> planArrayList;
    private OnItemClickListener clickListener;
    /**
     * Signed-in user's profile, fetched once at construction; getPendingPlanCount matches plan
     * answers against this key, not the key of the row being shown.
     */
    private User user;

    public FriendListAdapter(Activity mActivity, ArrayList<User> userArrayList, ArrayList<Plan> planArrayList,OnItemClickListener clickListener) {
        this.mActivity = mActivity;
        this.clickListener = clickListener;
        this.userArrayList = userArrayList;
        this.planArrayList = planArrayList;
        this.user = BaseActivity.getProfileData(mActivity);
    }
    /**
     * Counts every plan whose member-key map contains the key, answered or not. Example: 5 plans
     * with the friend in 3 gives 3, shown as "3 Plans".
     */
    private int getPlanCount(String key){
        int planCount = 0;
        for (int i=0;i<planArrayList.size();i++){
            if (planArrayList.get(i).getMemberKeys().containsKey(key))
                planCount++;
        }
        return planCount;
    }
    /**
     * Counts the plans that include this member and that the current user has not answered yet,
     * a plan with no answers at all among them. Example: 3 shared plans, 1 already answered,
     * gives 2.
     */
    private int getPendingPlanCount(String key){
        int count = 0;
        for (int i = 0; i < planArrayList.size(); i++) {
            if (planArrayList.get(i).getMembersRsvp() == null || !planArrayList.get(i).getMembersRsvp().containsKey(user.getKey())) {
                if (planArrayList.get(i).getMemberKeys().containsKey(key))
                    count++;
            }
        }
        return count;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_friends_main, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // This local is the row's friend and hides the field of the same name, while
        // getPendingPlanCount still reads the field, the signed-in user.
        User user = userArrayList.get(position);
        holder.tvName.setText(user.getName());

        // Shows the launcher icon while loading and on failure, crops to a circle, and shrinks
        // large photos toward 200x200 without enlarging smaller ones.
        Picasso.get()
                .load(user.getPhotoUrl())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .transform(new CircleTransform())
                .resize(200, 200)
                .onlyScaleDown()
                .into(holder.ivProfile);
        if(user.getIsAvailable())
            holder.tvFreeStatus.setText("Free Today!");
        else
            holder.tvFreeStatus.setText("Busy Today");

        holder.tvPlans.setText(getPlanCount(user.getKey())+" Plans");
        int count = getPendingPlanCount(user.getKey());
        // Both branches set visibility because holders are recycled; without the GONE branch a
        // badge from an earlier row would remain on a row with no pending plans.
        if (count > 0) {
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.tvCount.setText(String.valueOf(count));
        }else {
            holder.tvCount.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        return userArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName, tvFreeStatus, tvPlans, tvCount;
        ImageView ivProfile, ivLabel;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvFreeStatus = itemView.findViewById(R.id.tvFreeStatus);
            tvPlans = itemView.findViewById(R.id.tvPlans);
            tvCount = itemView.findViewById(R.id.tvCount);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            ivLabel = itemView.findViewById(R.id.ivLabel);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position, which can differ from the position it
            // was bound at once items have moved.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }

}
