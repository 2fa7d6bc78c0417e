/*
 * Flattens a list of groups, each with its own list of sub-items, into RecyclerView rows. A group
 * row is followed by its sub-rows only while that group is expanded. notifyNewData installs the
 * groups and resets every group to collapsed. getItemCount, getItemViewType and onBindViewHolder
 * all map a row position back to a group and sub index through locate, which walks the same
 * expanded flags. Clicking a group row flips its flag, redraws the whole list and then reports the
 * new state. Subclasses supply the view holders, the binding and the click handling.
 */
package com.renterix.dotop.ddkz.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级列表: 一级项点击展开/收起其二级项
 */
public abstract class SecondaryListAdapter<GVH extends RecyclerView.ViewHolder, SVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_SUB = 1;

    /**
     * Held as given, not copied; expanded must keep exactly one flag per entry here, and
     * notifyNewData keeps that in step.
     */
    private List<? extends DataTree<?, ? extends List<?>>> dataTrees = new ArrayList<>();
    /**
     * Parallel to dataTrees: expanded.get(g) says whether group g currently shows its sub-items.
     */
    private final List<Boolean> expanded = new ArrayList<>();

    public static class DataTree<K, V> {
        private final K groupItem;
        private final V subItems;

        public DataTree(K groupItem, V subItems) {
            this.groupItem = groupItem;
            this.subItems = subItems;
        }

        public K getGroupItem() {
            return groupItem;
        }

        public V getSubItems() {
            return subItems;
        }
    }

    public void notifyNewData(List<? extends DataTree<?, ? extends List<?>>> data) {
        dataTrees = data;
        expanded.clear();
        // Every group starts collapsed after new data, so earlier expand state is discarded even
        // when the same groups come back.
        for (int i = 0; i < data.size(); i++) {
            expanded.add(false);
        }
        notifyDataSetChanged();
    }

    public abstract GVH groupItemViewHolder(ViewGroup parent);

    public abstract SVH subItemViewHolder(ViewGroup parent);

    public abstract void onGroupItemBindViewHolder(GVH holder, int groupItemIndex);

    public abstract void onSubItemBindViewHolder(SVH holder, int groupItemIndex, int subItemIndex);

    public abstract void onGroupItemClick(boolean isExpand, GVH holder, int groupItemIndex);

    public abstract void onSubItemClick(SVH holder, int groupItemIndex, int subItemIndex);

    /** {group, sub} of a row; sub is -1 for a group row. */
    private int[] locate(int position) {
        // Subtracts one for each group row and then that group's visible sub-rows. With group 0
        // expanded with 2 subs and group 1 collapsed, positions 0, 1, 2 and 3 map to {0,-1},
        // {0,0}, {0,1} and {1,-1}.
        for (int g = 0; g < dataTrees.size(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            int subs = expanded.get(g) ? dataTrees.get(g).getSubItems().size() : 0;
            if (position < subs) {
                return new int[]{g, position};
            }
            position -= subs;
        }
        // Reached only when position is at or past getItemCount().
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        // One row per group, plus the sub-items of expanded groups only.
        int count = dataTrees.size();
        for (int g = 0; g < dataTrees.size(); g++) {
            if (expanded.get(g)) {
                count += dataTrees.get(g).getSubItems().size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_SUB;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? groupItemViewHolder(parent) : subItemViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        final int group = at[0];
        final int sub = at[1];
        if (sub < 0) {
            onGroupItemBindViewHolder((GVH) holder, group);
            holder.itemView.setOnClickListener(v -> {
                // group is captured at bind time; notifyDataSetChanged rebinds every row, so
                // listeners are replaced with fresh indices after rows shift.
                boolean open = !expanded.get(group);
                expanded.set(group, open);
                notifyDataSetChanged();
                // The callback runs after the flag is set and the refresh is requested, so
                // isExpand is the new state.
                onGroupItemClick(open, (GVH) holder, group);
            });
        } else {
            onSubItemBindViewHolder((SVH) holder, group, sub);
            // The sub-row listener reports the group and sub indices computed by locate at bind
            // time.
            holder.itemView.setOnClickListener(v -> onSubItemClick((SVH) holder, group, sub));
        }
    }
}
