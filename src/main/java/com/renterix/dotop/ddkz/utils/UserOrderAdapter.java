/*
 * Turns a list of UserOrder records into list rows, using one row layout for orders whose device
 * category name equals "货车" and another for all other orders. getItemViewType and getViewTypeCount
 * tell the list which recycled rows can be reused for which position. getView then inflates or
 * reuses a row, caches its child views in a ViewHolder stored as the row's tag, and fills it.
 * Truck rows show a start address split on "|" and a stack of stop rows built from the end
 * address, while other rows show hours and a single address. The adapter keeps the caller's list
 * by reference, and addItem appends to that same list.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.UserOrder;

import java.util.ArrayList;

public class UserOrderAdapter extends BaseAdapter {
    /**
     * getCount reports 0 when this is null; the other methods index into it directly.
     */
    private ArrayList<UserOrder> mData;
    private Context context;
    private LayoutInflater inflater;
    private Integer index=0;

    public UserOrderAdapter(Context context, ArrayList<UserOrder>  data) {
        this.context=context;
        this.mData = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted ahead of a row.
        return position;
    }

    /**
     * This must use the same category test as getView, so the list only hands back a recycled row
     * built from the matching layout; results must stay within 0 to getViewTypeCount() - 1.
     */
    @Override
    public  int getItemViewType(int position) {
        //货车订单为0，其他订单为1
        return  mData.get(position).getDevice_category_name().equals("货车") ? TYPE_A : TYPE_D;
    }
    /**
     * TYPE_A marks truck orders and TYPE_D all others.
     */
    public static final int TYPE_A=0,TYPE_D=1;

    @Override
    public  int getViewTypeCount() {
        // There are two types, matching the two values getItemViewType returns.
        return   2;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
          ViewHolder holder=null;
        // Rows are recycled per view type, so a non-null convertView here came from the same
        // layout and already carries a ViewHolder tag.
        if (mData.get(position).getDevice_category_name().equals("货车")) {
            if (convertView == null) {
                convertView=inflater.inflate(R.layout.order_itemb,null);
                holder = new ViewHolder();
                holder.txt_bt = (TextView) convertView.findViewById(R.id.t1);
                holder.txt_che = (TextView) convertView.findViewById(R.id.txt_che);
                holder.txt_che_jt = (TextView) convertView.findViewById(R.id.txt_che_jt);
                holder.time_title = (TextView) convertView.findViewById(R.id.time_title);
                holder.time_qt = (TextView) convertView.findViewById(R.id.time_qt);
                holder.time_gq = (TextView) convertView.findViewById(R.id.time_gq);
                holder.sgdd = (TextView) convertView.findViewById(R.id.sgdd);
                holder.qd = (TextView) convertView.findViewById(R.id.qd);
                // qd2 is bound only for the truck layout; in the other branch it stays null, so
                // only truck rows may touch it.
                holder.qd2 = (TextView) convertView.findViewById(R.id.qd2);
                holder.ddts = (TextView) convertView.findViewById(R.id.ddts);
                holder.ddts2 = (TextView) convertView.findViewById(R.id.t2);
                holder.txt_je = (TextView) convertView.findViewById(R.id.txt_je);
                holder.txt_xf = (TextView) convertView.findViewById(R.id.t5);
                holder.ll_hc = (RelativeLayout) convertView.findViewById(R.id.ll_hc);
                holder.ll_hc2 = (LinearLayout) convertView.findViewById(R.id.ll_hc2);
                holder.ll_qt = (LinearLayout) convertView.findViewById(R.id.ll_qt);
                holder.ll_qt2 = (LinearLayout) convertView.findViewById(R.id.ll_qt2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }
        else {
            if (convertView == null) {
                convertView=inflater.inflate(R.layout.order_item,null);
                holder = new ViewHolder();
                holder.txt_bt = (TextView) convertView.findViewById(R.id.t1);
                holder.txt_che = (TextView) convertView.findViewById(R.id.txt_che);
                holder.txt_che_jt = (TextView) convertView.findViewById(R.id.txt_che_jt);
                holder.time_title = (TextView) convertView.findViewById(R.id.time_title);
                holder.time_qt = (TextView) convertView.findViewById(R.id.time_qt);
                holder.time_gq = (TextView) convertView.findViewById(R.id.time_gq);
                holder.sgdd = (TextView) convertView.findViewById(R.id.sgdd);
                holder.qd = (TextView) convertView.findViewById(R.id.qd);
                holder.ddts = (TextView) convertView.findViewById(R.id.ddts);
                holder.ddts2 = (TextView) convertView.findViewById(R.id.t2);
                holder.txt_je = (TextView) convertView.findViewById(R.id.txt_je);
                holder.txt_xf = (TextView) convertView.findViewById(R.id.t5);
                holder.ll_hc = (RelativeLayout) convertView.findViewById(R.id.ll_hc);
                holder.ll_hc2 = (LinearLayout) convertView.findViewById(R.id.ll_hc2);
                holder.ll_qt = (LinearLayout) convertView.findViewById(R.id.ll_qt);
                holder.ll_qt2 = (LinearLayout) convertView.findViewById(R.id.ll_qt2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }

        if (mData.get(position).getDevice_category_name().equals("货车")) {
            //适用在装货地点和卸货地点都有多地点的情况
            String s1=   mData.get(position).getStart_address();
            // The "|" is escaped because split takes a regex; "A|B" sets qd to "A" and shows "B"
            // in qd2, while "A|" splits to just ["A"] because trailing empty strings are dropped.
            String s2[]=  s1.split("\\|");
            // qd2 is hidden first because the row may be reused from an order that showed a second
            // start line.
            holder.qd2.setVisibility(View.GONE);
            for (int i=0;i<s2.length;i++)
            {
                if (i==0)
                {
                    holder.qd.setText(s2[i]);
                }
                if (i==1)
                {
                    // An empty second segment, as in "A||C", leaves qd2 hidden, and segments after
                    // the second are ignored.
                    if(!s2[i].equals(""))
                    {
                        holder.qd2.setText(s2[i]);
                        holder.qd2.setVisibility(View.VISIBLE);
                    }
                }
            }
            s1=   mData.get(position).getEnd_address();
            // Stops are separated by commas, and each stop is split again on "|" into a main and a
            // secondary line; "X|x,Y" builds two rows, "X" over "x", then "Y".
            s2=  s1.split(",");
            // Stop rows left from a previous binding of this recycled row are cleared before fresh
            // ones are added.
            holder.ll_hc2.removeAllViews();
            for (int i=0;i<s2.length;i++)
            {


                View   view=   inflater.inflate(R.layout.lv_item,null);
                TextView      address=( TextView) view.findViewById(R.id.address);
                TextView      address2=( TextView) view.findViewById(R.id.address2);
                ImageView      img_b=( ImageView) view.findViewById(R.id.b_img);
                String[] s2a=s2[i].split("\\|");
                for (int b=0;b<s2a.length;b++)
                {
                    if (b==0)
                    {
                        address.setText(s2a[b]);
                    }
                    if (b==1) {
                        if (!s2a[b].equals(""))
                        {
                            address2.setText(s2a[b]);
                            address2.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Every stop shows b_img except the last.
                if (i==s2.length-1)
                {
                    img_b.setVisibility(View.GONE);
                }
                holder.ll_hc2.addView(view);
            }
        }
        else
        {
            // Non-truck rows show hours and one address instead of the stop list.
            holder.time_gq.setText(mData.get(position).getStr_hous());
            holder.sgdd.setText(mData.get(position).getAddress());
        }
        Integer types=mData.get(position).getOrder_type();
        // Order type 1 gets the "即时" label and the creation time, and any other value is treated
        // as a reservation that shows order_time.
        if (types==1) {
            holder.txt_bt.setText("即时");
            holder.txt_bt.setBackgroundResource(R.drawable.shape_round_textview2);
            holder.time_title.setText("下单时间：");
            holder.time_qt.setText(mData.get(position).getCreate_time());
        }
        else
        {
            holder.txt_bt.setText("预约");
            holder.txt_bt.setBackgroundResource(R.drawable.shape_round_textview);
            holder.time_title.setText("预约时间：");
            holder.time_qt.setText(mData.get(position).getOrder_time());
        }
        holder.txt_che.setText(mData.get(position).getDevice_category_name());

        holder.ddts.setText(mData.get(position).getStatus2());
        holder.ddts2.setText(mData.get(position).getStatus());
        // The price is shown as its toString() followed by "元".
        holder.txt_je.setText(mData.get(position).getOrder_price().toString()+"元");
        // A tip of 5 shows "+5"; a tip whose intValue is zero or negative clears the text, which
        // also resets a recycled row.
        if (mData.get(position).getOrder_tip().intValue()>0) {holder.txt_xf.setText("+"+mData.get(position).getOrder_tip().toString()); }
        else { holder.txt_xf.setText(""); }

        holder.txt_che_jt.setText(mData.get(position).getDevice_type_name());
        return convertView;
    }
    /**
     * This appends to the list the caller passed in, so the caller's list grows too.
     */
    public void addItem(UserOrder userOrders) {
        mData.add(userOrders);

    }

    /**
     * Holds each row's child views, found once at inflation, so rebinding skips findViewById;
     * which fields are filled depends on the layout branch.
     */
    public final class ViewHolder{

        public RelativeLayout ll_hc;
        public LinearLayout ll_hc2;
        public LinearLayout ll_qt;
        public LinearLayout ll_qt2;
        public    TextView txt_bt;//主题
        public    TextView txt_che;//车辆信息
        public    TextView txt_che_jt;
        public    TextView time_title;
        public    TextView time_qt;
        public    TextView time_hc;
        public    TextView time_gq;
        public    TextView sgdd;
        public    TextView qd;
        public    TextView qd2;
        public    TextView ddts;
        public    TextView ddts2;
        public    TextView txt_je;
        public    TextView txt_xf;
    }
}
