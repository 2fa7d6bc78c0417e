/*
 * Feeds a list view with device rows. Each row shows a photo, counts, model, year and place taken
 * from an OrderDevice. Rows are recycled through a ViewHolder stored in the view tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.OrderDevice;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {

    private  LayoutInflater inflater;
    private ArrayList<OrderDevice> mData;
    private Integer index=0;
    private Context context;

    public DeviceAdapter(Context context, ArrayList<OrderDevice> data) {
        this.context = context;
        mData = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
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
     * When view is null, a new row is inflated and its child views are cached in a holder.
     * Otherwise the recycled row's holder is reused and every field is overwritten for the new
     * position.
     */
    public View getView(int postion, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.choose_machiner_item, null);
            holder = new ViewHolder();

            holder.image_left=  (ImageView)view.findViewById(R.id.image_left);
            holder.txt_cj=  (TextView)view.findViewById(R.id.txt_cj);
            holder.txt_xy=  (TextView)view.findViewById(R.id.txt_xy);
            holder.txt_che=  (TextView)view.findViewById(R.id.txt_che);
            holder.txt_bh=  (TextView)view.findViewById(R.id.txt_bh);
            holder.txt_year=  (TextView)view.findViewById(R.id.txt_year);
            holder.txt_city=  (TextView)view.findViewById(R.id.txt_city);
            holder.txt_qu=  (TextView)view.findViewById(R.id.txt_qu);
            holder.txt_ch=  (TextView)view.findViewById(R.id.txt_ch);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String headpic = mData.get(postion).getHeadpic();
        // An empty picture URL clears any pending or shown image. Without this, a recycled row
        // would keep the previous device's photo.
        if (!headpic.equals("")){
            Glide.with(context).load(headpic).asBitmap().into(holder.image_left);
        }else {
            Glide.clear(holder.image_left);//复用的行去掉上一台设备的照片
        }
        // The count and point values are converted with toString before display.
        holder.txt_cj.setText(mData.get(postion).getOrder_count().toString());
        holder.txt_xy.setText(mData.get(postion).getUser_point().toString());
        holder.txt_che.setText(mData.get(postion).getDevice_category_name());
        holder.txt_bh.setText(mData.get(postion).getModel());
        holder.txt_year.setText(mData.get(postion).getOut_year());
        holder.txt_city.setText(mData.get(postion).getProvince());
        holder.txt_qu.setText(mData.get(postion).getCity());
        holder.txt_ch.setText(mData.get(postion).getDevice_no());
        return view;
    }

    /**
     * Holds the child views of one row so that recycled rows skip the lookups.
     */
    public final class ViewHolder {
        public ImageView image_left;
        public TextView txt_cj;
        public TextView txt_xy;
        public TextView txt_che;
        public TextView txt_bh;
        public TextView txt_year;
        public TextView txt_city;
        public TextView txt_qu;
        public TextView txt_ch;

    }
}
