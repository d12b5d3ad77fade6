/*
 * Renders users as checkable rows for choosing group members, each showing name, circular photo
 * and a checkbox. A row is checked when the user's key is present in the member map passed at
 * construction; the map is held by reference, so changes the caller makes show up when rows are
 * rebound. Checkbox taps go to the listener with the adapter position.
 */
package com.zenvevo.lime.Adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevo.lime.R;
import com.zenvevo.lime.core.CircleTransform;
import com.zenvevo.lime.core.OnItemClickListener;
import com.zenvevo.lime.models.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.MyViewHolder> {

    private Activity mActivity;
    public ArrayList<User> userArrayList;
    private OnItemClickListener onItemClickListener;
    /**
     * Only key presence is consulted; the Boolean values are never read, so a key mapped to false
     * still counts as a member.
     */
    private HashMap<String, Boolean> memberList;

    public GroupMemberAdapter(Activity mActivity, ArrayList<User> userArrayList, OnItemClickListener onItemClickListener, HashMap<String, Boolean> memberList) {
        this.mActivity = mActivity;
        this.userArrayList = userArrayList;
        this.onItemClickListener = onItemClickListener;
        this.memberList = memberList;
    }

    /**
     * Returns true for any key in the map whatever its value. Example: {"a": false} gives true for
     * "a" and false for "b".
     */
    private boolean isExistMember(String key) {

        return memberList.containsKey(key);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_friends, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        User user = userArrayList.get(position);
        holder.tvName.setText(user.getName());

        Picasso.get()
                .load(user.getPhotoUrl())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .transform(new CircleTransform())
                .resize(200, 200)
                .onlyScaleDown()
                .into(holder.ivProfile);
        // Reset on each bind so a recycled holder does not show the previous row's selection.
        holder.chk_select.setChecked(isExistMember(user.getKey()));

    }

    @Override
    public int getItemCount() {
        return userArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        ImageView ivProfile;
        private CheckBox chk_select;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            chk_select = itemView.findViewById(R.id.chk_select);
            // Only the checkbox tap is reported; the view passed along lets the listener read the
            // new checked state.
            chk_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
