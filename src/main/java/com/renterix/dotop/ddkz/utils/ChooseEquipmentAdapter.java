/*
 * Binds MyDevice records to rows of one layout showing a picture, address, device number, category
 * name, model and out year. The picture is loaded from its URL through the xUtils image loader.
 * The list passed in is kept by reference. index counts only the items added through addItem and
 * starts at 0 whatever the initial list size.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.MyDevice;

import java.util.ArrayList;

import org.xutils.x;

public class ChooseEquipmentAdapter extends BaseAdapter {
    private ArrayList<MyDevice> mData;
    private LayoutInflater inflater;
    /**
     * Raised only by addItem. Example: after three addItem calls it is 3, even if the
     * constructor's list already held entries.
     */
    private Integer index=0;
    public ChooseEquipmentAdapter(Context context, ArrayList<MyDevice> data) {
        mData = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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

        // Inflate once and cache the six child views in the tag; reused rows take the holder back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.choose_che_item, null);
            holder = new ViewHolder();
            holder.img_left=(ImageView)convertView.findViewById(R.id.img_left);
            holder.address =(TextView)convertView.findViewById(R.id.address);
            holder.txt_sbbh =(TextView) convertView.findViewById(R.id.txt_sbbh);
            holder.che =(TextView)convertView.findViewById(R.id.che);
            holder.txt_sbxh =(TextView)convertView.findViewById(R.id.txt_sbxh);
            holder.txt_ccnf =(TextView)convertView.findViewById(R.id.txt_ccnf);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        String img_url = mData.get(position).getHeadpic();
        // An empty URL skips the load, so no request is made for a device without a picture.
        if (!img_url.equals("")){
            // bind loads the image from the URL and places it in this row's image view.
            x.image().bind(holder.img_left, img_url);
        }

        holder.address.setText(mData.get(position).getAddress());
        holder.txt_sbbh.setText(mData.get(position).getDevice_no());
        holder.che.setText(mData.get(position).getDevice_category_name());
        holder.txt_sbxh.setText(mData.get(position).getModel());
        // The year value is shown with the character 年 (year) appended.
        holder.txt_ccnf.setText(mData.get(position).getOut_year()+"年");
        return convertView;
    }

    /**
     * Appends without refreshing and raises index by one.
     */
    public void addItem(MyDevice choose){
        mData.add(choose);
        index++;
    }

    public int getIndex(){
        return index;
    }

    public final class ViewHolder{
        public ImageView img_left;
        public TextView address;
        public TextView txt_sbbh;
        public TextView che;
        public TextView txt_sbxh;
        public TextView txt_ccnf;
    }
}
