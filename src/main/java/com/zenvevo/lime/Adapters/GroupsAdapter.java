/*
 * Renders one row per group, showing its name, circular photo, a plan count, a count of members
 * free today and a badge of plans awaiting the signed-in user's answer. That user's profile is
 * read once in the constructor, and the badge count is recomputed from the group's plans on every
 * bind. Tapping a row passes its adapter position to the click listener.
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
import com.zenvevo.lime.models.Group;
import com.zenvevo.lime.models.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.MyViewHolder> {

    private Activity mActivity;
    private ArrayList<Group> groupArrayList;
    private OnItemClickListener clickListener;
    /**
     * Signed-in user's profile, read once at construction; its key decides which plans count as
     * unanswered.
     */
    private User user;

    public GroupsAdapter(Activity mActivity, ArrayList<Group> groupArrayList, OnItemClickListener clickListener) {
        this.mActivity = mActivity;
        this.clickListener = clickListener;
        this.groupArrayList = groupArrayList;
        this.user = BaseActivity.getProfileData(mActivity);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_groups, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Group group = groupArrayList.get(position);
        holder.tvName.setText(group.getName());
        // Hidden first on every bind so a recycled holder never keeps a badge from an earlier
        // group; it is shown again only when count is positive.
        holder.tvBadge.setVisibility(View.GONE);
        // A null or empty plan list both fall through to the "0 Plans" text.
        if (group.groupPlans != null && !group.groupPlans.isEmpty()) {
            holder.tvPlans.setText(group.groupPlans.size() + " Plans");
            int count = 0;
            for (int i = 0; i < group.groupPlans.size(); i++) {
                // A plan is counted only when its answer map exists and lacks the signed-in user's
                // key; a plan with a null map is skipped. Example: 4 plans, one with a null map
                // and one already answered, gives a badge of 2.
                if (group.groupPlans.get(i).getMembersRsvp() != null) {
                    if (!group.groupPlans.get(i).getMembersRsvp().containsKey(user.getKey())) {
                        count++;
                    }
                }

            }
            if (count > 0){
                holder.tvBadge.setVisibility(View.VISIBLE);
                holder.tvBadge.setText(String.valueOf(count));
            }


        } else {
            holder.tvPlans.setText("0 Plans");
        }

        // groupMembers holds only the members free today (see Group), so its size is the free
        // count.
        if (group.groupMembers != null && !group.groupMembers.isEmpty())
            holder.tvMemberFree.setText(group.groupMembers.size() + " Members Free!");
        else
            holder.tvMemberFree.setText("0 Members Free!");

        // Same image request as the member rows: launcher icon as placeholder and error image,
        // circle crop, large photos shrunk toward 200x200 without enlarging small ones.
        Picasso.get()
                .load(group.getPhotoUrl())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .transform(new CircleTransform())
                .resize(200, 200)
                .onlyScaleDown()
                .into(holder.ivProfile);


    }

    @Override
    public int getItemCount() {
        return groupArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivProfile;
        TextView tvName, tvMemberFree, tvPlans, tvBadge;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvName = itemView.findViewById(R.id.tvName);
            tvMemberFree = itemView.findViewById(R.id.tvMemberFree);
            tvPlans = itemView.findViewById(R.id.tvPlans);
            tvBadge = itemView.findViewById(R.id.tvBadge);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The whole row is the click target, and the listener receives the current adapter
            // position.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
