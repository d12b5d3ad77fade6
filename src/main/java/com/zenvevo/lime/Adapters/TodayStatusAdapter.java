/*
 * Renders a fixed seven-row list split into two sections, each introduced by a header row.
 * getItemViewType makes positions 0 and 3 headers and every other position a friend row,
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder titles the headers
 * and hides the checkbox on friend rows. No data source is consulted, so the rows stay the same
 * however the adapter is used.
 */
package com.zenvevo.lime.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvevo.lime.R;

public class TodayStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context c;
    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder; the two
     * must stay in step.
     */
    public final static int HEADER = 0;
    public final static int ITEM = 1;

    public TodayStatusAdapter( Context c) {
        this.c= c;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType only yields HEADER or ITEM, so one of these cases always matches and the
        // trailing null return is never reached.
        switch (viewType) {
            case ITEM:
                View v = inflater.inflate(R.layout.list_friends, parent, false);
                return new VHItem(v);
            case HEADER:
                View v1 = inflater.inflate(R.layout.header_recycler, parent, false);
                return new VHHeader(v1);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VHHeader){
            // Position 0 gets "Free Today!"; the only other header position, 3, gets "Busy
            // Today!".
            if (position == 0)
                ((VHHeader) holder).title.setText("Free Today!");
            else
                ((VHHeader) holder).title.setText("Busy Today!");
        }else if (holder instanceof VHItem){
            ((VHItem) holder).chk.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed count: headers at 0 and 3 leave friend rows at 1, 2, 4, 5 and 6.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // Changing the header positions here also means updating the title choice in
        // onBindViewHolder, which tests for position 0.
        if ((position == 0) || (position == 3))
            return HEADER;
        else
            return ITEM;

    }

    class VHItem extends RecyclerView.ViewHolder {

        CheckBox chk;

        public VHItem(View itemView) {
            super(itemView);

            chk = itemView.findViewById(R.id.chk_select);
        }
    }

    class VHHeader extends RecyclerView.ViewHolder {

        TextView title;

        public VHHeader(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_status);
        }
    }
}
