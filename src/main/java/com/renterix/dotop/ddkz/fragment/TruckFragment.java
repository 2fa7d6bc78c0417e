/*
 * Lays out a truck order screen from fixed local data: a three-entry size picker opened from
 * tvValue, links to the order confirmation and price detail screens, and an address list that
 * starts with one entry. No requests are made; the picked size is only written into tvValue. The
 * back and forward arrows step index through resId, wrapping at both ends.
 */
package com.renterix.dotop.ddkz.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.activity.PriceDetailsActivity;
import com.renterix.dotop.ddkz.activity.UserOrderComfirmActivity;
import com.renterix.dotop.ddkz.utils.Address;
import com.renterix.dotop.ddkz.utils.AddressAdapter3;
import com.renterix.dotop.ddkz.utils.BaseFragment;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;

public class TruckFragment extends BaseFragment implements View.OnClickListener{
    ImageView btn1,btn2;
    //当前选择的图片索引
    int index = 0;
    //创建资源ID数组，用于保存要显示的图片的资源ID
    int[] resId = new int[2];
    private ListView lv_address;
    private SpinerPopWindow<String> mSpinerPopWindow;
    private List<String> list;
    private TextView tvValue;
    private float downX;
    private AddressAdapter3 adapter;
    private  Integer lv_positon;

    /**
     * Handles a choice in the spinner popup: it closes the popup, copies the chosen label into
     * tvValue and toasts it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            mSpinerPopWindow.dismiss();
            tvValue.setText(list.get(position));
            Toast.makeText(getContext(), "点击了:" + list.get(position), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Opens the size picker, which is built in onCreateView before tvValue gets this listener.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            pvNoLinkOptions.show();
        }
    };
    private OptionsPickerView pvNoLinkOptions;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.truck_layout, container, false);
        //获取控件
        btn1 = (ImageView)rootView.findViewById(R.id.back);
        btn2 = (ImageView)rootView.findViewById(R.id.forward);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        // initData must run before initNoLinkOptionsPicker, which hands list to the picker. The
        // picker writes to tvValue only on a later selection, so tvValue can be looked up
        // afterwards.
        initData();

        initNoLinkOptionsPicker();
        tvValue = (TextView) rootView.findViewById(R.id.tv_value);
        Drawable drawable = getResources().getDrawable(R.drawable.up);//获取要设置的图片
        drawable.setBounds(0, 0, 50, 50);
        tvValue.setCompoundDrawables(null, null, drawable, null);
        tvValue.setOnClickListener(clickListener);
        TextView txt_ljxd = (TextView)rootView.findViewById(R.id.txt_ljxd);

        txt_ljxd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), UserOrderComfirmActivity.class);
                startActivity(intent);
            }
        });

        TextView jjmx = (TextView)rootView.findViewById(R.id.jjmx);
        jjmx.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), PriceDetailsActivity.class);
                startActivity(intent);
            }
        });

        lv_address = (ListView)rootView.findViewById(R.id.lv_address);
        // The address list starts with a single Address whose flag is 1.
        ArrayList<Address> l = new ArrayList<Address>();
        Address address = new Address();
        address.setFlag(1);
        l.add(address);
        initAdapter(l);
        return rootView;
    }
    /**
     * Fills the two slots of resId that onClick steps through.
     */
    public void initResources(){
        resId[0]=R.drawable.forklift;
        resId[1]=R.drawable.errors;
    }
    @Override
    public void onClick(View v) {
        // index wraps at both ends of resId: with two slots, back from 0 gives 1 and forward from
        // 1 gives 0.
        switch (v.getId()) {
            case R.id.back:
                index--;
                if (index<0) {
                    index=resId.length-1;
                }
                break;
            case R.id.forward:
                index++;
                if (index > resId.length - 1) {
                    index=0;
                }
                break;
        }

    }

    /**
     * The three fixed size labels; their order is the picker's row order.
     */
    private void initData(){
        list = new ArrayList<>();
        list.add("中型");
        list.add("小型");
        list.add("大型");
    }

    private void initNoLinkOptionsPicker() {
        pvNoLinkOptions = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The row index points straight into list, because the picker was given that same
                // list.
                String tex = list.get(options1);
                tvValue.setText(tex);
            }
        }).build();
        pvNoLinkOptions.setPicker(list);
    }
    private void initAdapter(ArrayList<Address> list)
    {
         adapter = new AddressAdapter3(getContext(), list);
        lv_address.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
