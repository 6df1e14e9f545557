/*
 * Shows the values of an insertion-ordered id-to-name map as a RecyclerView list with one
 * highlighted row. The RecyclerView overrides hand off to createHolder and bindItem. bindItem
 * finds each row's entry by walking the map with getEntry, and shows the row's background only at
 * selectedPosition. setSelectedPosition changes that index and then redraws every row.
 */
package com.lorletor.doctor.patient.patient;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.doctor.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GroupNameAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference, not copied; row order is the map's insertion order, and getItemCount
     * follows its size.
     */
    private LinkedHashMap<Long, String> groups;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    public GroupNameAdapter(LinkedHashMap<Long, String> groups){
        this.groups = groups;
    }

    public GroupNameViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_name, parent, false);
        return new GroupNameViewHolder(v);
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
        // A full refresh rebinds both the previously highlighted row and the new one.
        notifyDataSetChanged();
    }

    public void bindItem(GroupNameViewHolder holder, int position) {
        if (position == selectedPosition){
            //选中
            holder.background.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the background's space in the row layout.
            holder.background.setVisibility(View.INVISIBLE);
        }
        holder.nameView.setText(getEntry(position).getValue());
    }

    /**
     * Linear walk: for position 2 it skips two entries and returns the third; a position at or
     * past the map's size leaves entry null.
     */
    public Map.Entry<Long, String> getEntry(int position){
        Map.Entry<Long, String> entry = null;
        Iterator<Map.Entry<Long, String>> iterator = groups.entrySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            if (position == i) {
                entry = iterator.next();
                break;
            }else {
                iterator.next();
                i++;
            }
        }
        return entry;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GroupNameViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class GroupNameViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        View background;

        public GroupNameViewHolder(View v) {
            super(v);
            background = v.findViewById(R.id.rel_bg);
            nameView = (TextView) v.findViewById(R.id.tv_name);
        }
    }
}
