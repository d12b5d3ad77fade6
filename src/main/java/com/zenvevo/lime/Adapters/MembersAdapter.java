/*
 * Renders users as rows with name and circular photo, used both as a plain list and as a
 * selectable one. The isShowCheckBox flag, fixed at construction, decides for each holder when it
 * is created whether the checkbox reports taps to the listener or is hidden. Binding fills in only
 * the name and photo.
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

public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MyViewHolder> {

    private Activity mActivity;
    public ArrayList<User> userArrayList;
    private OnItemClickListener onItemClickListener;
    /**
     * Read only in the holder constructor, so changing it later would not affect holders that
     * already exist.
     */
    private boolean isShowCheckBox;
    public MembersAdapter(Activity mActivity, ArrayList<User> userArrayList,OnItemClickListener onItemClickListener,boolean isShowCheckBox) {
        this.mActivity = mActivity;
        this.userArrayList = userArrayList;
        this.onItemClickListener = onItemClickListener;
        this.isShowCheckBox = isShowCheckBox;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_friends,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Only name and photo are bound; the checkbox is never set here.
        User user = userArrayList.get(position);
        holder.tvName.setText(user.getName());

        // Launcher icon stands in while loading and on failure; the photo is circle-cropped and
        // large images are shrunk toward 200x200, smaller ones left as they are.
        Picasso.get()
                .load(user.getPhotoUrl())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .transform(new CircleTransform())
                .resize(200, 200)
                .onlyScaleDown()
                .into(holder.ivProfile);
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
            // Decided once per holder because holders are created before any binding and this flag
            // never changes for the adapter's lifetime.
            if (isShowCheckBox){
                chk_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(v,getAdapterPosition());
                    }
                });
            } else {
                // GONE rather than INVISIBLE, so the hidden checkbox takes up no space in the row.
                chk_select.setVisibility(View.GONE);
            }

        }
    }
}
