/*
 * Shows search results as two-line rows, with the name above the address, in the platform's
 * simple_list_item_2 layout. The adapter holds its own copy of the results.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点搜索结果: 每行显示名称和地址
 */
public class MyPoiInfoAdapter extends BaseAdapter {
    private ArrayList<PoiInfo> mData;
    private LayoutInflater inflater;

    public MyPoiInfoAdapter(Context context, ArrayList<PoiInfo> data) {
        // Copying the list lets the caller clear or refill its own list without changing what the
        // adapter shows.
        mData = new ArrayList<PoiInfo>(data);
        inflater = LayoutInflater.from(context);
    }

    /**
     * 换成新的结果 (可以传入调用方手里的同一个列表)
     */
    public void addAll(List<PoiInfo> list) {
        // Replaces the results rather than appending, and does not notify the list view, so the
        // caller must call notifyDataSetChanged afterwards.
        mData = new ArrayList<PoiInfo>(list);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused as they are, and the two text views are looked up again on
            // every bind.
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PoiInfo poi = mData.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(poi.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(poi.address);
        return convertView;
    }
}
