/*
 * Turns a list of UserOrder objects into rows for a list view on the master side. Orders whose
 * device category name is "货车" use the order_item_masterb layout, which shows a start address and
 * a chain of stop addresses; all other orders use order_item_master, which shows a duration and
 * one site address. getItemViewType and getView apply the same category test, so every recycled
 * view passed to getView has the matching layout and ViewHolder tag. Both layouts then get the
 * order kind, time, status, price, tip and device type.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.graphics.Color;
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

public class MasterOrderAdapter extends BaseAdapter{
    /**
     * TYPE_A is for "货车" orders and TYPE_D for all others. Both values must stay within 0 to
     * getViewTypeCount() - 1.
     */
    public static final int TYPE_A = 0;
    public static final int TYPE_D = 1;
    private Context context;
    /**
     * Holds the caller's list itself, so addItem and outside changes affect the same list.
     */
    private ArrayList<UserOrder> mData;
    private LayoutInflater inflater;
    private Integer index=0;

    public MasterOrderAdapter(Context context,ArrayList<UserOrder> mData){
        this.context=context;
        this.mData=mData;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        int n=mData!=null?mData.size():0;

        return n;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        //货车订单使用单独的布局
        String d_n=mData.get(position).getDevice_category_name();

        // The category name must be non-null. The comparison is exact, so any other spelling gets
        // the general layout.
        if(d_n.equals("货车")){
            return TYPE_A;
        }else{
            return TYPE_D;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return.
        return 2;
    }

    @Override
    public View getView(int postion, View contentView, ViewGroup parent) {
        String d_n=mData.get(postion).getDevice_category_name();
        ViewHolder viewHolder = null;
        if(d_n.equals("货车")){
            if(contentView == null){
                contentView = inflater.inflate(R.layout.order_item_masterb,null);
                viewHolder=new ViewHolder();
                viewHolder.txt_bt=(TextView) contentView.findViewById(R.id.t1);
                viewHolder.txt_che=(TextView)contentView.findViewById(R.id.txt_che);
                viewHolder.txt_che_jt=(TextView)contentView.findViewById(R.id.txt_che_jt);
                viewHolder.time_title=(TextView)contentView.findViewById(R.id.time_title);
                viewHolder.time_qt=(TextView)contentView.findViewById(R.id.time_qt);
                viewHolder.time_gq=(TextView)contentView.findViewById(R.id.time_gq);
                viewHolder.sgdd=(TextView) contentView.findViewById(R.id.sgdd);
                viewHolder.qd=(TextView)contentView.findViewById(R.id.qd);
                viewHolder.qd2=(TextView)contentView.findViewById(R.id.qd2);
                viewHolder.ddts=(TextView)contentView.findViewById(R.id.ddts);
                viewHolder.ddts2=(TextView)contentView.findViewById(R.id.t2);
                viewHolder.txt_je=(TextView)contentView.findViewById(R.id.txt_je);
                viewHolder.txt_xf=(TextView)contentView.findViewById(R.id.t5);
                viewHolder.ll_hc=(RelativeLayout)contentView.findViewById(R.id.ll_hc);
                viewHolder.ll_hc2=(LinearLayout) contentView.findViewById(R.id.ll_hc2);
                viewHolder.ll_qt=(LinearLayout)contentView.findViewById(R.id.ll_qt);
                viewHolder.ll_qt2=(LinearLayout)contentView.findViewById(R.id.ll_qt2);
                contentView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) contentView.getTag();
            }

        }else{
            // This holder never looks up qd2, so that field stays null; only the "货车" branch uses
            // it.
            if(contentView == null){
                contentView = inflater.inflate(R.layout.order_item_master,null);
                viewHolder=new ViewHolder();
                viewHolder.txt_bt=(TextView) contentView.findViewById(R.id.t1);
                viewHolder.txt_che=(TextView)contentView.findViewById(R.id.txt_che);
                viewHolder.txt_che_jt=(TextView)contentView.findViewById(R.id.txt_che_jt);
                viewHolder.time_title=(TextView)contentView.findViewById(R.id.time_title);
                viewHolder.time_qt=(TextView)contentView.findViewById(R.id.time_qt);
                viewHolder.time_gq=(TextView)contentView.findViewById(R.id.time_gq);
                viewHolder.sgdd=(TextView) contentView.findViewById(R.id.sgdd);
                viewHolder.qd=(TextView)contentView.findViewById(R.id.qd);
                viewHolder.ddts=(TextView)contentView.findViewById(R.id.ddts);
                viewHolder.ddts2=(TextView)contentView.findViewById(R.id.t2);
                viewHolder.txt_je=(TextView)contentView.findViewById(R.id.txt_je);
                viewHolder.txt_xf=(TextView)contentView.findViewById(R.id.t5);
                viewHolder.ll_hc=(RelativeLayout)contentView.findViewById(R.id.ll_hc);
                viewHolder.ll_hc2=(LinearLayout) contentView.findViewById(R.id.ll_hc2);
                viewHolder.ll_qt=(LinearLayout)contentView.findViewById(R.id.ll_qt);
                viewHolder.ll_qt2=(LinearLayout)contentView.findViewById(R.id.ll_qt2);
                contentView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) contentView.getTag();
            }
        }

        if(d_n.equals("货车")){
            String s = mData.get(postion).getStart_address();
            // The pipe is escaped because split takes a regex, where a bare | matches the empty
            // string.
            String[] s_as=s.split("\\|");
            viewHolder.qd2.setVisibility(View.GONE);//复用的行先隐藏第二行起点
            for(int i=0;i<s_as.length;i++){
                if(i==0){
                    viewHolder.qd.setText(s_as[i]);
                }
                // For example, "A|B" shows A on qd and B on a visible qd2. "A|" splits to just
                // ["A"] because trailing empty parts are dropped, so qd2 stays hidden.
                if(i==1&&!s_as[i].equals("")){
                    viewHolder.qd2.setText(s_as[i]);
                    viewHolder.qd2.setVisibility(View.VISIBLE);
                }

            }
            String end_adress= mData.get(postion).getEnd_address();
            // Stops are separated by commas, and each stop uses the same "line one|line two" form
            // as the start address. For example, "X|x1,Y" gives two stop rows.
            String[] end_as=end_adress.split(",");
            // A recycled row still holds the stop views from its previous order, so they are
            // removed before the new ones are added.
            viewHolder.ll_hc2.removeAllViews();
            for (int i=0;i<end_as.length;i++){
                // Each stop gets a freshly inflated lv_item, so address2 starts in its layout
                // state and needs no reset.
                View view=inflater.inflate(R.layout.lv_item,null);
                TextView address=(TextView)view.findViewById(R.id.address);
                TextView address2=(TextView)view.findViewById(R.id.address2);
                String[] ss=end_as[i].split("\\|");
                for(int j=0;j<ss.length;j++){
                    if(j==0){
                        address.setText(ss[j]);
                    }
                    if(j==1&&!ss[j].equals("")){
                        address2.setText(ss[j]);
                        address2.setVisibility(View.VISIBLE);
                    }
                }
                // Only the last stop hides b_img. With three stops, the first two keep it.
                if(i==end_as.length-1){
                    ImageView b_img=(ImageView)view.findViewById(R.id.b_img);
                    b_img.setVisibility(View.GONE);
                }
                viewHolder.ll_hc2.addView(view);
            }

        }else{
            // Only the general layout fills the duration and site address. The "货车" layout shows
            // addresses instead.
            viewHolder.time_gq.setText(mData.get(postion).getStr_hous());
            viewHolder.sgdd.setText(mData.get(postion).getAddress());
        }
        Integer order_type=mData.get(postion).getOrder_type();
        // order_type 1 is labelled "即时" and shows the creation time. Any other value is labelled
        // "预约" and shows the booked order time.
        if(order_type==1){
            viewHolder.txt_bt.setText("即时");
            viewHolder.txt_bt.setBackgroundResource(R.drawable.shape_round_textview2);
            viewHolder.time_title.setText("下单时间：");
            viewHolder.time_qt.setText(mData.get(postion).getCreate_time());
        }else{
            viewHolder.txt_bt.setText("预约");
            viewHolder.txt_bt.setBackgroundResource(R.drawable.shape_round_textview);
            viewHolder.time_title.setText("预约时间：");
            viewHolder.time_qt.setText(mData.get(postion).getOrder_time());
        }

        viewHolder.txt_che.setText(d_n);

        viewHolder.ddts.setText(mData.get(postion).getStatus2());
        viewHolder.ddts2.setText(mData.get(postion).getStatus());

        // Status "已被抢" gets a grey background. Every other status gets a transparent one.
        if(mData.get(postion).getStatus().equals("已被抢")){
            viewHolder.ddts2.setBackgroundColor(Color.GRAY);
        }else{
            viewHolder.ddts2.setBackgroundColor(Color.TRANSPARENT);//复用的行去掉灰底
        }

        // The price is shown with the "元" suffix, so a price of 120 reads "120元".
        viewHolder.txt_je.setText(mData.get(postion).getOrder_price().toString()+"元");

        // A tip of 5 shows "+5". Zero or a negative value clears the text, so a reused row does
        // not keep an earlier tip.
        if(mData.get(postion).getOrder_tip()>0){
            viewHolder.txt_xf.setText("+"+mData.get(postion).getOrder_tip().toString());
        }else{
            viewHolder.txt_xf.setText("");
        }
        String device_type = mData.get(postion).getDevice_type_name();
        viewHolder.txt_che_jt.setText(device_type);
        return contentView;
    }

    /**
     * Appends to the shared list without notifying. The list view shows the new row after
     * notifyDataSetChanged is called.
     */
    public void addItem(UserOrder itemBean) {
        this.mData.add(itemBean);
    }

    /**
     * Caches the looked-up child views of one row and is stored as the row's tag. A row inflated
     * from either layout gets the same holder type.
     */
    public final class ViewHolder {
        public TextView txt_bt;
        public TextView txt_che;
        public TextView txt_che_jt;
        public TextView time_title;
        public TextView time_qt;
        public TextView time_hc;
        public TextView time_gq;
        public TextView sgdd;
        public TextView qd;
        public TextView qd2;
        public TextView zd;
        public TextView ddts;
        public TextView ddts2;
        public TextView txt_je;
        public TextView txt_xf;
        public RelativeLayout ll_hc;
        public LinearLayout ll_hc2;
        public LinearLayout ll_qt;
        public LinearLayout ll_qt2;
    }
}
