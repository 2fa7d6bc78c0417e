/*
 * Binds a list of BalanceDetail records to rows of a single layout showing amount, event, creation
 * time and note. The list passed in is kept by reference, and addItem appends to it without
 * refreshing, so callers must call notifyDataSetChanged afterwards.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.BalanceDetail;

import java.util.ArrayList;

public class BalanceDetailAdapter extends BaseAdapter {
    private ArrayList<BalanceDetail> mData;
    private LayoutInflater inflater;
    private Context context;

    public BalanceDetailAdapter(Context context, ArrayList<BalanceDetail> data) {
        this.context = context;
        mData = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return mData!=null?mData.size():0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // The view is inflated once and its four text views are cached in the tag; recycled rows
        // reuse the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.balance_item, null);
            holder = new ViewHolder();
            holder.txt_event =(TextView) convertView.findViewById(R.id.txt_event);
            holder.txt_create_time =(TextView)convertView.findViewById(R.id.txt_create_time);
            holder.txt_note =(TextView)convertView.findViewById(R.id.txt_note);
            holder.txt_amount =(TextView)convertView.findViewById(R.id.txt_amount);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // All four fields are set on every bind, so a recycled row never keeps text from its
        // previous record.
        holder.txt_amount.setText(mData.get(position).getAmount());
        holder.txt_event.setText(mData.get(position).getEvent());
        holder.txt_create_time.setText(mData.get(position).getCreate_time());
        holder.txt_note.setText(mData.get(position).getNote());


        return convertView;
    }
    /**
     * Appends only; the view does not update until the caller refreshes the adapter.
     */
    public void addItem(BalanceDetail balanceDetail){
        mData.add(balanceDetail);
    }

    public class ViewHolder{
        public TextView txt_event;
        public TextView txt_create_time;
        public TextView txt_note;
        public TextView txt_amount;
    }
}
