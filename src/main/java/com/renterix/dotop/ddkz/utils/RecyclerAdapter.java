/*
 * Feeds a two-level expandable list in which each DataTree pairs a Flight group with its Seat
 * sub-items. setData keeps the list and passes it to notifyNewData. The bind callbacks later index
 * into that same list by group and sub-item position, so both must describe the same data. Clicks
 * on either level go to one listener; a group click reports sub-item index -1 and isFirst true.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renterix.dotop.ddkz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 所属行业二级列表: 一级为行业, 二级为子行业
 */
public class RecyclerAdapter extends SecondaryListAdapter<RecyclerAdapter.GroupItemViewHolder, RecyclerAdapter.SubItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int groupItemIndex, int subItemIndex, boolean isFirst);
    }

    private final Context context;
    private final OnItemClickListener listener;
    private List<DataTree<Flight, List<Seat>>> dts = new ArrayList<>();

    public RecyclerAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<DataTree<Flight, List<Seat>>> datas) {
        // The caller's list is kept by reference, not copied.
        dts = datas;
        notifyNewData(datas);
    }

    @Override
    public GroupItemViewHolder groupItemViewHolder(ViewGroup parent) {
        return new GroupItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_industry_group, parent, false));
    }

    @Override
    public SubItemViewHolder subItemViewHolder(ViewGroup parent) {
        return new SubItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_industry_child, parent, false));
    }

    @Override
    public void onGroupItemBindViewHolder(GroupItemViewHolder holder, int groupItemIndex) {
        holder.tvGroup.setText(dts.get(groupItemIndex).getGroupItem().getName());
    }

    @Override
    public void onSubItemBindViewHolder(SubItemViewHolder holder, int groupItemIndex, int subItemIndex) {
        // Sub-item rows show the name of the Seat at subItemIndex in the group's list.
        holder.tvSub.setText(dts.get(groupItemIndex).getSubItems().get(subItemIndex).getName());
    }

    @Override
    public void onGroupItemClick(boolean isExpand, GroupItemViewHolder holder, int groupItemIndex) {
        // isExpand is not passed on, so the listener learns only which group was tapped.
        listener.onItemClick(groupItemIndex, -1, true);
    }

    @Override
    public void onSubItemClick(SubItemViewHolder holder, int groupItemIndex, int subItemIndex) {
        listener.onItemClick(groupItemIndex, subItemIndex, false);
    }

    public static class GroupItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once when the holder is created, then reused on every bind.
         */
        final TextView tvGroup;

        GroupItemViewHolder(View itemView) {
            super(itemView);
            tvGroup = (TextView) itemView.findViewById(R.id.tv_group);
        }
    }

    public static class SubItemViewHolder extends RecyclerView.ViewHolder {
        final TextView tvSub;

        SubItemViewHolder(View itemView) {
            super(itemView);
            tvSub = (TextView) itemView.findViewById(R.id.tv_sub);
        }
    }
}
