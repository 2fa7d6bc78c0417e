/*
 * Binds CouponInfo records to rows of one layout showing the amount, the coupon name, a
 * minimum-spend line and a validity range joined from the start and end times. The list passed in
 * is kept by reference, and getCount treats a null list as empty.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.CouponInfo;

import java.util.ArrayList;

public class CouponInfoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CouponInfo> mData;
    private LayoutInflater inflater;
    private Integer index=0;

    public CouponInfoAdapter(Context context,
                             ArrayList<CouponInfo> data) {
        this.context = context;
        mData = data;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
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

        // Inflate once and cache the four text views in the tag; recycled rows reuse the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.coupons_item, null);
            holder = new ViewHolder();
            holder.amount =(TextView) convertView.findViewById(R.id.amount);
            holder.coupon_name =(TextView)convertView.findViewById(R.id.coupon_name);
            holder.use_price =(TextView)convertView.findViewById(R.id.use_price);
            holder.txt_time=(TextView)convertView.findViewById(R.id.txt_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The amount is turned into text with toString before it is shown.
        String amount = mData.get(position).getAmount().toString();
        if (amount!=null){
            holder.amount.setText(amount);
        }

        String coupon_name = mData.get(position).getCoupon_name();
        if (coupon_name!=null){
            holder.coupon_name.setText(coupon_name);
        }

        String use_price = mData.get(position).getUse_price().toString();
        if (use_price!=null){
            // The minimum spend is wrapped as 满…元可用. Example: a use price of 100 shows 满100元可用,
            // meaning the coupon applies once spending reaches 100 yuan.
            holder.use_price.setText("满"+use_price+"元可用");
        }
        // Start and end are joined with a tilde, so start A and end B display as A~B.
        String txt_time = mData.get(position).getStart_time()
                + "~" + mData.get(position).getEnd_time();
        if (txt_time!=null){
            holder.txt_time.setText(txt_time);
        }
        return convertView;
    }

    public final class ViewHolder{
        public TextView amount;
        public TextView coupon_name;
        public TextView use_price;
        public TextView txt_time;
    }
}
