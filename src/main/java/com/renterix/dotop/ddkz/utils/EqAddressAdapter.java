/*
 * Shows a list of addresses with two row layouts. Position 0 uses the add-address layout, and
 * every later position uses the plain address layout. getItemViewType and getViewTypeCount tell
 * the list which recycled views can be reused for which rows. An index counter starts at the
 * constructor value and grows by one with each addItem. The data can be read back through
 * getAllItem or replaced by position through setData.
 */
package com.renterix.dotop.ddkz.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;

import java.util.ArrayList;

public class EqAddressAdapter extends BaseAdapter {

    private  LayoutInflater inflater;
    private ArrayList<Address> mData =new ArrayList<Address>();
    /**
     * A counter seeded by the constructor and raised by addItem. setData and direct changes to the
     * list do not touch it.
     */
    private Integer index=0;
    private Context context;


    public EqAddressAdapter(Context context, ArrayList<Address> data,Integer index) {
        this.index=index;
        this.context = context;
        mData = data;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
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


    public final static int TYPE_A = 0;
    public final static int TYPE_D = 1;


    /**
     * Only the first row gets TYPE_A. This must match the position==0 branch in getView, because
     * each branch casts the recycled view's tag to its own holder class.
     */
    @Override
    public int getItemViewType(int position) {
        if(position==0){
            return TYPE_A;
        }else{
            return TYPE_D;
        }
    }
    /**
     * Two types let the list keep separate recycle pools, so a TYPE_A view is never handed to a
     * TYPE_D row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {

        // The first row inflates address_item_add and hides its add icon. Other rows inflate
        // address_item and hide the delete icon.
        if (position==0){
        ViewHolderA holder;
        if (view == null) {
            view = inflater.inflate(R.layout.address_item_add, null);
            holder = new ViewHolderA();
            holder.address_id = (TextView) view.findViewById(R.id.address_id);
            holder.address = (TextView) view.findViewById(R.id.address);
            holder.img_add=(ImageView) view.findViewById(R.id.img_add);
            view.setTag(holder);
        } else {
            holder = (ViewHolderA) view.getTag();
        }
        String address_id=mData.get(position).getAddress();
            // Text is only set when the value is non-null. Otherwise the view keeps whatever text
            // it already holds.
            if(address_id!=null){
                holder.address_id.setText(address_id);
            }
            String address=mData.get(position).getAddress();
            if(address!=null){
                holder.address.setText(address);
            }

            holder.img_add.setVisibility(View.GONE);

        }else{
            ViewHolderD holder;
            if (view == null) {
                view = inflater.inflate(R.layout.address_item, null);
                holder = new ViewHolderD();
                holder.address_id = (TextView) view.findViewById(R.id.address_id);
                holder.address = (TextView) view.findViewById(R.id.address);
                holder.img_del=(ImageView) view.findViewById(R.id.img_del);

                view.setTag(holder);
            } else {
                holder = (ViewHolderD) view.getTag();
            }
            String address_id=mData.get(position).getAddress();
            if(address_id!=null){
                holder.address_id.setText(address_id);
            }
            String address=mData.get(position).getAddress();
            if(address!=null){
                holder.address.setText(address);
            }
            holder.img_del.setVisibility(View.GONE);
        }


        return view;
    }
    public void addItem(Address address){
        mData.add(address);
        index=index+1;
    }
    /**
     * Returns the adapter's own list, so changes made by the caller change what the adapter shows.
     */
    public ArrayList<Address> getAllItem(){
        return mData;
    }
    public final class ViewHolderD {
        public TextView address_id;
        public TextView address;

        public ImageView img_del;

    }

    public final class ViewHolderA {
        public TextView address_id;
        public TextView address;
        public ImageView img_add;
        public ImageView img_del;
    }
    public int getIndex(){
        return index;
    }

    /**
     * Replaces the item in place without changing the index counter. The position must already
     * exist in the list.
     */
    public void setData(int position,Address address){
        mData.set(position,address);
    }
}
