/*
 * Shows a list of Address entries where row 0 uses an "add" layout and every later row uses a
 * layout with a delete icon. The list passed to the constructor is kept by reference, so row
 * buttons and addItem change the caller's own list. index is a counter kept beside the list: the
 * add button raises it and stops adding once it reaches 2, the delete button lowers it, and
 * addItem raises it without refreshing the view. Callers read the results back through getAllItem
 * and getIndex.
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

public class AddressAdapter2 extends BaseAdapter {
    private ArrayList<Address> mData = new ArrayList<Address>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts at the value given to the constructor. Example: built with 0, two taps on the add
     * icon take it 0→1→2 and add two entries; a third tap adds nothing until a delete brings it
     * back to 1.
     */
    private Integer index=0;

    /**
     * The two type values must stay within 0 to getViewTypeCount()-1, because the list uses them
     * to pick which pool of recycled rows to reuse.
     */
    public static final int TYPE_A = 0;//A是添加段
    public static final int TYPE_D = 1;
    @Override
    public int getViewTypeCount() {
        // Two pools mean a recycled add-row view is never handed to a delete row, so the tag casts
        // in getView match.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the add row. With 3 entries, position 0 is the add row and
        // positions 1 and 2 are delete rows.
        return (position == 0 ? TYPE_A : TYPE_D);
    }

    public AddressAdapter2(Context context,
                           ArrayList<Address> data, Integer index) {
        this.index=index;
        this.context = context;
        mData = data;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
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
            // The view is inflated and its children looked up once; the holder stored in the tag
            // lets reused rows skip findViewById.
            if (convertView == null) {
                // Because the parent is null, the row's root layout parameters from XML are not
                // resolved against the list, which is why the lint warning is suppressed.
                convertView = inflater.inflate(R.layout.address_item, null);
                holderD = new ViewHolderD();
                holderD.address_id =(TextView) convertView.findViewById(R.id.address_id);
                holderD.address =(TextView)convertView.findViewById(R.id.address);
                holderD.img_del = (ImageView) convertView.findViewById(R.id.img_del);
                holderD.img_down=(ImageView)convertView.findViewById(R.id.down_line);

                convertView.setTag(holderD);
            }else{
                holderD = (ViewHolderD) convertView.getTag();
            }
            String address = mData.get(position).getAddress();
            if (address!=null){
                holderD.address.setText(address);
            }
            // The listener is set again on every bind so it captures this bind's position; removal
            // shifts later entries up and the refresh rebinds them.
            holderD.img_del.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    mData.remove(position);
                    // Lowering the counter frees a slot for the add button's cap.
                    index--;
                    notifyDataSetChanged();
                }
            });
        }else if (type==TYPE_A){
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.address_item_add, null);
                holderA = new ViewHolderA();
                holderA.address_id =(TextView) convertView.findViewById(R.id.address_id);
                holderA.address =(TextView)convertView.findViewById(R.id.address);
                holderA.img_add = (ImageView) convertView.findViewById(R.id.img_add);

                convertView.setTag(holderA);
            }else{
                holderA = (ViewHolderA) convertView.getTag();
            }
            String address_id = mData.get(position).getAddress();
            if (address_id!=null){
                holderA.address_id.setText(address_id);
            }

            String address = mData.get(position).getAddress();
            if (address!=null){
                holderA.address.setText(address);
            }
            holderA.img_add.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The cap keeps the counter below 3, so at most two entries can be added this
                    // way from a start of 0.
                    if (index<2) {
                        Address address = new Address();
                        address.setFlag(2);//2 为目的地
                        // The new entry goes to the end of the list, so after the refresh it
                        // appears as the last delete row.
                        mData.add(address);
                        index++;
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * No refresh is triggered here, so the caller must call notifyDataSetChanged to show the new
     * entry.
     */
    public void addItem(Address choose){
        mData.add(choose);
        index++;
    }

    /**
     * Replaces an entry in place without refreshing and without changing index.
     */
    public void setData(int position,Address address){
        mData.set(position,address);
    }

    public ArrayList<Address> getAllItem(){
        return mData;
    }

    public int getIndex(){
        return index;
    }


    //A是添加段
    public final class ViewHolderA{
        public TextView address_id;
        public TextView address;
        public ImageView img_add;
        public ImageView img_del;
    }


    public final class ViewHolderD{
        public TextView address_id;
        public TextView address;
        public ImageView img_del;
        public ImageView img_down;
    }
}
