/*
 * Renders selectable rows of users, each showing a name, circular photo and a checkbox that is
 * checked when the user's key appears in the static friend list held by FriendsFragment. Checked
 * state is derived anew on every bind, not stored in the adapter, so it follows changes to that
 * shared list once rows are rebound. A checkbox tap passes the view and adapter position to the
 * listener, which decides what the tap means.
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
import com.zenvevo.lime.fragments.FriendsFragment;
import com.zenvevo.lime.models.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.MyViewHolder> {

    private Activity mActivity;
    /**
     * Public so the caller can replace or refilter the rows; call a notify method afterwards so
     * the view picks up the change.
     */
    public ArrayList<User> userArrayList;
    private OnItemClickListener onItemClickListener;

    public FriendsAdapter(Activity mActivity, ArrayList<User> userArrayList,OnItemClickListener onItemClickListener) {
        this.mActivity = mActivity;
        this.userArrayList = userArrayList;
        this.onItemClickListener = onItemClickListener;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_friends,parent,false);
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

        // Set on every bind because recycled rows keep the previous user's checkbox state
        // otherwise.
        holder.chk_select.setChecked(isFriend(user.getKey()));


    }

    /**
     * Linear scan over FriendsFragment.friendList comparing keys with equals, so each listed
     * friend needs a non-null key; an empty list makes every row unchecked.
     */
    private boolean isFriend(String userKey){
        for (int i = 0 ;i < FriendsFragment.friendList.size() ; i++){
            if (FriendsFragment.friendList.get(i).getKey().equals(userKey)){
                return true;
            }
        }
        return false;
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
            // Only the checkbox reports taps, not the whole row; the CheckBox toggles itself, and
            // the next bind resets it from the friend list.
            chk_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v,getAdapterPosition());
                }
            });
        }
    }
}
