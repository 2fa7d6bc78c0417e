/*
 * Adapter that shows a list of MyDevice records as rows built from the equipment_item layout. For
 * a new row, getView inflates the layout and caches its views in a ViewHolder stored as the row
 * tag; for a recycled row, it reuses the row and its holder. It then copies the item's fields into
 * the text views, picks the status icons from the item's status code, and loads the head picture
 * through xUtils. addItem appends to the same list the adapter reads.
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

public class MyEquipmentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy, so items added here or by the caller are both
     * seen by this adapter.
     */
    private ArrayList<MyDevice> mData;
    private Integer index = 0;

    public MyEquipmentAdapter(Context context, ArrayList<MyDevice> data) {
        this.context = context;
        this.mData = data;

        inflater = LayoutInflater.from(context);
    }


    public int getCount() {
        // A null list counts as empty rather than failing.
        return mData != null ? mData.size() : 0;
    }


    public Object getItem(int arg0) {
        return mData.get(arg0);
    }


    public long getItemId(int arg0) {
        return arg0;
    }


    public View getView(int postion, View convertView, ViewGroup arg2) {
        View view = null;
        ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.equipment_item, null);
            holder = new ViewHolder();
            holder.txt_cj = (TextView) view.findViewById(R.id.txt_cj);
            holder.txt_xy = (TextView) view.findViewById(R.id.txt_xy);
            holder.txt_che = (TextView) view.findViewById(R.id.txt_che);
            holder.txt_sbxh = (TextView) view.findViewById(R.id.txt_sbxh);
            holder.txt_sbnf = (TextView) view.findViewById(R.id.txt_sbnf);
            holder.txt_address = (TextView) view.findViewById(R.id.txt_address);
            holder.txt_sbbh = (TextView) view.findViewById(R.id.txt_sbbh);
            holder.img_state = (ImageView) view.findViewById(R.id.img_state);
            holder.img_left = (ImageView) view.findViewById(R.id.img_left);

            holder.not_confirm = (ImageView) view.findViewById(R.id.not_confirm);


            view.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so the findViewById lookups
            // are not repeated.
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        String che = mData.get(postion).getDevice_category_name();
        holder.txt_che.setText(che);

        String xh = mData.get(postion).getModel();
        holder.txt_sbxh.setText(xh);

        String nf = mData.get(postion).getOut_year();
        holder.txt_sbnf.setText(nf);

        String ad = mData.get(postion).getAddress();
        holder.txt_address.setText(ad);

        String bh = mData.get(postion).getDevice_no();
        holder.txt_sbbh.setText(bh);

        Integer st = mData.get(postion).getStatus();

        // Status 0 shows img_state only, 1 hides both icons, and 2 shows not_confirm only. Any
        // other value touches neither icon, so a recycled row keeps the visibility set for its
        // earlier item.
        switch (st){
            case 0:
                holder.img_state.setVisibility(View.VISIBLE);
                holder.not_confirm.setVisibility(View.GONE);
            break;

            case 1:
                holder.img_state.setVisibility(View.GONE);
                holder.not_confirm.setVisibility(View.GONE);
                break;

            case 2:
                holder.img_state.setVisibility(View.GONE);
                holder.not_confirm.setVisibility(View.VISIBLE);
                break;
        }





        String url = mData.get(postion).getHeadpic();
        // An empty URL sets the default drawable explicitly; otherwise a recycled row would still
        // show the previous item's picture.
        if (!url.equals("")) {
            x.image().bind(holder.img_left, url);
        } else {
            holder.img_left.setImageResource(R.drawable.owner_photo);//复用的行换回默认图
        }




        // The counts are turned into text with toString(), because setText with an int argument
        // would be read as a string resource id.
        holder.txt_cj.setText(mData.get(postion).getOrder_count().toString());
        holder.txt_xy.setText(mData.get(postion).getUser_point().toString());
        // Replaces the text set from getAddress() earlier, so the address view ends up showing the
        // position value.
        holder.txt_address.setText(mData.get(postion).getPosition());
        return view;
    }


    /**
     * Only appends to the shared list; the caller has to call notifyDataSetChanged for the new row
     * to appear.
     */
    public void addItem(MyDevice yz) {
        mData.add(yz);
    }


    public final class ViewHolder {
        public TextView txt_cj;
        public TextView txt_xy;
        public TextView txt_che;
        public TextView txt_sbxh;
        public TextView txt_sbnf;
        public TextView txt_address;
        public TextView txt_sbbh;
        public ImageView img_state;
        private ImageView img_left;
        private ImageView not_confirm;
    }


}
