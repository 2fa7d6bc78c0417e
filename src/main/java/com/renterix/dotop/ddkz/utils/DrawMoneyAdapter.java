/*
 * Shows withdrawal records in a list view: the amount, the serial number with a fixed prefix, the
 * start and end times, and the status. Rows are recycled through a ViewHolder kept in the view
 * tag. Items can be appended with addItem.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.DrawMoney;

import java.util.ArrayList;

public class DrawMoneyAdapter extends BaseAdapter {

    private  LayoutInflater inflater;
    private ArrayList<DrawMoney> mData;

    private Context context;

    public DrawMoneyAdapter(Context context, ArrayList<DrawMoney> data) {
        this.context = context;
        mData = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Inflates wallet_item and caches its five text views only for a new row. Reused rows take the
     * cached holder, and all fields are reset for the current item.
     */
    public View getView(int postion, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.wallet_item, null);
            holder = new ViewHolder();

            holder.txt_amount=  (TextView)view.findViewById(R.id.txt_amount);
            holder.txt_number=  (TextView)view.findViewById(R.id.txt_number);
            holder.start_time=  (TextView)view.findViewById(R.id.start_time);
            holder.end_time=  (TextView)view.findViewById(R.id.end_time);
            holder.txt_state=  (TextView)view.findViewById(R.id.txt_state);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.txt_amount.setText(mData.get(postion).getAmount().toString());
        // The withdrawal number is shown after a fixed label prefix.
        holder.txt_number.setText("流水号"+mData.get(postion).getWithdraw_no().toString());
        holder.start_time.setText(mData.get(postion).getCreate_time());
        holder.end_time.setText(mData.get(postion).getEnd_time());
        holder.txt_state.setText(mData.get(postion).getStatus());
        return view;
    }

    /**
     * Appends to the same list the adapter reads. The list view only shows the new row after
     * notifyDataSetChanged is called.
     */
    public void addItem(DrawMoney  drawMoney){
        mData.add(drawMoney);
    }
    public class ViewHolder {
        public TextView txt_amount;
        public TextView txt_number;
        public TextView start_time;
        public TextView end_time;
        public TextView txt_state;

    }
}
