/*
 * Feeds a ListView with coupon rows from a list of CouponInfo, filling the item_coupons layout
 * with amount, name, minimum spend and validity period, and reusing row views through a ViewHolder
 * kept in each view's tag.
 */
package com.renterix.dotop.ddkz.adapter;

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
    private LayoutInflater inflater;
    private Integer index = 0;
    private Context context;
    /**
     * The constructor stores the caller's list itself, not a copy, so changes the caller makes
     * show up after the list view refreshes.
     */
    private ArrayList<CouponInfo> mData;

    public CouponInfoAdapter(Context context,ArrayList<CouponInfo> data){
        this.context = context;
        this.mData = data;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // A null list is treated as empty, giving zero rows.
        if(mData!=null){
            return mData.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        // Reads straight from the list, so i must be within 0..getCount()-1.
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids are not stable if the list is reordered.
        return i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflate and look up the four TextViews only for a new row; a recycled row gets its
        // cached holder back from the tag.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_coupons,null);
            holder = new ViewHolder();
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.coupon_name = (TextView) convertView.findViewById(R.id.coupon_name);
            holder.use_price = (TextView) convertView.findViewById(R.id.use_price);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        String s1 = mData.get(position).getAmount().toString();
        if(s1!=null){
            holder.amount.setText(s1);
        }
        String s2 = mData.get(position).getCoupon_name();
        if(s2!=null){
            holder.coupon_name.setText(s2);
        }
        String s3 = mData.get(position).getUse_price().toString();
        if(s3!=null){
            // The minimum spend is wrapped in a label; for example, a use price of 100 shows as
            // 满100元可用.
            holder.use_price.setText("满"+s3+"元可用");
        }
        // Start and end times are joined with "~" into a single period label.
        String s4 = mData.get(position).getStart_time() + "~" + mData.get(position).getEnd_time();
        if(s4!=null){
            holder.txt_time.setText(s4);
        }
        return convertView;
    }
    /**
     * Caches a row's TextViews so getView does not call findViewById again for recycled rows.
     */
    public final class ViewHolder{
        public TextView amount;
        public TextView coupon_name;
        public TextView use_price;
        public TextView txt_time;
    }
}
