/*
 * Shows a list of Address entries where row 0 uses an add layout and later rows use a delete
 * layout. Each row shows a shortened title and an optional detail line, and draws a divider below
 * every row except the last. The constructor casts the Context to OnAdapterChange, so it must be
 * given a context that implements it; deletes made from a row report back through ChangeItem. The
 * add icon appends a placeholder destination with no limit on count. addItem, updateItem, delItem
 * and setData change the shared list without refreshing, so callers must call notifyDataSetChanged
 * afterwards.
 */
package com.renterix.dotop.ddkz.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;

import java.util.ArrayList;

public class AddressAdapter3 extends BaseAdapter {
    private ArrayList<Address> mData = new ArrayList<Address>();
    private LayoutInflater inflater;
    private Context context;
    public static final int TYPE_A = 0;//A是添加段
    public static final int TYPE_D = 1;
    /**
     * Public, so the host may replace the callback after construction.
     */
    public OnAdapterChange onAdapterChange;//接口操作
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the add row; every other position uses the delete layout.
        return (position == 0 ? TYPE_A : TYPE_D);
    }

    public AddressAdapter3(Context context, ArrayList<Address> data) {
        // A context that does not implement OnAdapterChange makes this cast throw
        // ClassCastException when the adapter is built.
        this.onAdapterChange = (OnAdapterChange)context;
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
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderD holderD = null;
        ViewHolderA holderA = null;
        int type = getItemViewType(position);
        if (type== TYPE_D){
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.address_menu_item, null);
                holderD = new ViewHolderD();
                holderD.address_id =(TextView) convertView.findViewById(R.id.address_id);
                holderD.address =(TextView)convertView.findViewById(R.id.address);
                holderD.detail =(TextView)convertView.findViewById(R.id.detail);
                holderD.img_del = (ImageView) convertView.findViewById(R.id.img_del);
                holderD.img_down=(ImageView)convertView.findViewById(R.id.down_line);

                convertView.setTag(holderD);
            }else{
                holderD = (ViewHolderD) convertView.getTag();
            }
            // The title comes from getDetail, trimmed by stringToSplit; the second line comes from
            // getAddress.
            String address_id = mData.get(position).getDetail();
            if (address_id!=null){
                holderD.address.setText(stringToSplit(address_id));
            }
            String detail = mData.get(position).getAddress();
            // A null detail hides the line. An empty string sets empty text but leaves the
            // visibility as it was, so a recycled view keeps whatever state its last row left.
            if (detail==null){
                holderD.detail.setVisibility(View.GONE);
            }else{
                holderD.detail.setText(detail);
                if (!detail.equals("")){
                    holderD.detail.setVisibility(View.VISIBLE);
                }
            }

            holderD.img_del.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Remove first, then refresh, then tell the host; the host receives 1 after
                    // the list already holds the new size.
                    mData.remove(position);
                    notifyDataSetChanged();
                    onAdapterChange.ChangeItem(1);
                }
            });
            // Logs the position and the last index at verbose level with an empty tag, to trace
            // the divider choice below.
            Log.v("",position+"||"+(mData.size()-1));
            // The last row hides its divider. With 3 entries, rows 0 and 1 show it and row 2 does
            // not; after a delete the refresh moves it.
            if (position==mData.size()-1){
                holderD.img_down.setVisibility(View.GONE);
            }else {
                holderD.img_down.setVisibility(View.VISIBLE);
            }
        }else if (type==TYPE_A){
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.address_item_menu_add, null);
                holderA = new ViewHolderA();
                holderA.address_id =(TextView) convertView.findViewById(R.id.address_id);
                holderA.address =(TextView)convertView.findViewById(R.id.address);
                holderA.detail =(TextView)convertView.findViewById(R.id.detail);
                holderA.img_add = (ImageView) convertView.findViewById(R.id.img_add);
                holderA.img_down=(ImageView)convertView.findViewById(R.id.down_line);

                convertView.setTag(holderA);
            }else{
                holderA = (ViewHolderA) convertView.getTag();
            }
            String address_id = mData.get(position).getDetail();
            if (address_id!=null){
                holderA.address.setText(stringToSplit(address_id));
            }
            String detail = mData.get(position).getAddress();
            if (detail==null){
                holderA.detail.setVisibility(View.GONE);
            }else{
                holderA.detail.setText(detail);
                if (!detail.equals("")){
                    holderA.detail.setVisibility(View.VISIBLE);
                }
            }

            holderA.img_add.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The placeholder fills both lines with the same prompt text until updateItem
                    // or setData replaces the entry.
                    Address address = new Address();
                    address.setFlag(2);
                    address.setAddress("按此输入目的地");
                    address.setDetail("按此输入目的地");
                    mData.add(address);
                    notifyDataSetChanged();
                }
            });

            // When the list holds only the add row, that row is also the last one and shows no
            // divider.
            if (position==mData.size()-1){
                holderA.img_down.setVisibility(View.GONE);
            }else {
                holderA.img_down.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public void addItem(Address address){
        mData.add(address);
    }

    public ArrayList<Address> getmData() {
        return mData;
    }

    public void updateItem(Integer position,Address address){
        mData.set(position,address);
    }
    /**
     * Null or out-of-range positions are ignored, and no refresh or ChangeItem call follows a
     * removal.
     */
    public void delItem(Integer position){
        // remove by index, not by object equality
        if (position != null && position >= 0 && position < mData.size()) {
            mData.remove(position.intValue());
        }
    }
    public void setData(int position,Address address){
        mData.set(position,address);
    }
    //A是添加段
    public final class ViewHolderA{
        public TextView address_id;
        public TextView address;
        public TextView detail;
        public ImageView img_add;
        public ImageView img_down;
    }


    public final class ViewHolderD{
        public TextView address_id;
        public TextView address;
        public TextView detail;
        public ImageView img_del;
        public ImageView img_down;
    }

    /**
     * Keeps the text before the first occurrence of the marker 附近. Example: "A附近B" gives "A", and
     * text without the marker is returned whole. If the input is exactly the marker, split returns
     * an empty array, so the original string is returned unchanged.
     */
    private String stringToSplit(String address){
        String[] str1 = address.split("附近");
        if (str1.length > 0) {
            address = str1[0];
        }
        return address;
    }
}
