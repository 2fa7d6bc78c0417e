/*
 * Builds one tab page of a device-category pager: the page's code top_number picks a category from
 * MyApplication's list, that category's device types become labels for a one-column picker, and
 * the chosen type is reported to the host activity. The arguments from newInstance are read once,
 * in onAttach or onCreateView, whichever first finds top_number null. The host, cast to
 * OnChangeMainActivityDatas in onAttach, receives the code, category id and type id when the page
 * becomes visible, when the first type loads on the "HC" page, and when the user picks a type. The
 * back and forward arrows ask it to move to the neighbouring tab, and the inflated view is cached
 * and reused when the view is recreated.
 */
package com.renterix.dotop.ddkz.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.Device_Category;
import com.renterix.dotop.ddkz.model.Device_Type;
import com.renterix.dotop.ddkz.utils.BaseFragment;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.OnChangeMainActivityDatas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabFragment extends BaseFragment{

    private String top_number;
    private TextView tvValue, txt_left, txt_left_value, txt_right, txt_right_value;
    private ImageView img_top,back,forward;
    private List<String> lv_option;
    private List<Device_Type> list;
    private HashMap<String, Device_Type> map = new HashMap<>();
    private OptionsPickerView pvNoLinkOptions;
    /**
     * The host callback is set in onAttach and stays null until then, which is why the visibility
     * paths check it.
     */
    public OnChangeMainActivityDatas changeData;
    private Integer position;
    /**
     * Holds the last value passed to setUserVisibleHint, so onCreateView can push the page's ids
     * once the host is known.
     */
    private boolean isVisibleF = false;
    private Integer device_type_id = 0;
    private Integer device_category_id = 0;
    /**
     * A null category or type id is stored as 1, so later reads of these keys always get a number;
     * position is unboxed by putInt and must not be null.
     */
    public static TabFragment newInstance(String top_number, Integer position, Integer device_category_id, Integer device_type_id) {
        TabFragment tabFragmen = new TabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("top_number", top_number);
        bundle.putInt("position", position);
        bundle.putInt("device_category_id",device_category_id==null?1:device_category_id);
        bundle.putInt("device_type_id",device_type_id!=null ? device_type_id:1);
        tabFragmen.setArguments(bundle);
        return tabFragmen;
    }

    private View rootView;
    public void refresh () {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach may already have filled these fields; the null check keeps the arguments from
        // being read a second time.
        if (top_number == null) {

            Bundle bundle = getArguments();
            if (bundle != null) {
                top_number = bundle.getString("top_number");
                position = bundle.getInt("position");
                device_category_id = bundle.getInt("device_category_id");
                device_type_id = bundle.getInt("device_type_id");
            }
        }
        // The first call builds the view and its data; later calls reuse it, so the labels, map
        // and picker are built once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.forklift_layout, container, false);
            back = (ImageView) rootView.findViewById(R.id.back);
            forward = (ImageView) rootView.findViewById(R.id.forward);
            tvValue = (TextView) rootView.findViewById(R.id.tv_value);
            lv_option = new ArrayList<String>();
            Drawable drawable = getResources().getDrawable(R.drawable.up);//获取要设置的图片
            drawable.setBounds(0, 0, 40, 40);
            tvValue.setCompoundDrawables(null, null, drawable, null);
            tvValue.setOnClickListener(ocl_tvValue);
            img_top = (ImageView) rootView.findViewById(R.id.img_top);
            MyApplication myApplication = MyApplication.getInstance();
            ArrayList<Device_Category> lv_dc = myApplication.getLv_dc();
            // Only the first category whose number equals top_number is used. With no match the
            // label list stays empty, the type id keeps its argument value and onload is never
            // called.
            for (int i = 0; i < lv_dc.size(); i ++) {
                Device_Category dc = lv_dc.get(i);
                String number = dc.getNumber();
                if ( number.equals(top_number)) {
                    device_category_id = dc.getId();
                    list = dc.getDevice_type();
                    for (int j = 0; j < list.size(); j ++) {
                        // Each label is capacity + load + name, so "3" + "t" + "X" gives "3tX".
                        // Duplicate labels keep both list entries, but the map holds only the last
                        // type, so both entries resolve to it.
                        map.put(list.get(j).getCapacity() + list.get(j).getLoad() + list.get(j).getName(), list.get(j));
                        lv_option.add(list.get(j).getCapacity() + list.get(j).getLoad() + list.get(j).getName());
                        // The first type becomes the initial selection shown in tvValue.
                        if(j ==0) {
                            onload(list.get(j));
                        }
                    }
                    break;
                }
            }
            initNoLinkOptionsPicker();
            getTabView();
        } else {
            //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {

                parent.removeView(rootView);
            }
        }

        // Covers a page that became visible before its view existed: setUserVisibleHint recorded
        // that, and the ids are pushed here.
        if (isVisibleF && changeData !=null) {
            changeData.ChangeView(top_number);
            changeData.ChangeDeviceType(device_type_id);
            changeData.ChangeDeviceCategory(device_category_id);
        }

        refresh();
        return rootView;
    }
    /**
     * Applies a device type as the current selection: its label goes to tvValue, its id to
     * device_type_id, and top_number picks the header image. Codes outside the switch leave the
     * image unchanged.
     */
    private void onload(Device_Type d) {

        String load = d.getLoad();
        String load_name = d.getLoad_name();
        String capacity = d.getCapacity();
        String capacity_name = d.getCapacity_name();
        String type_name = d.getName();
        device_type_id = d.getId();
        tvValue.setText(capacity + load + type_name);

        if (top_number.equals("HC")) {
            img_top.setImageResource(R.drawable.hc);
        }
        switch (top_number) {
            case "HC":
                img_top.setImageResource(R.drawable.hc);
                break;
            case "CC":
                img_top.setImageResource(R.drawable.cc);
                break;
            case "DC":
                img_top.setImageResource(R.drawable.dc);
                break;
            case "WJ":
                img_top.setImageResource(R.drawable.wa1);
                break;
            case "ZZ":
                img_top.setImageResource(R.drawable.zzj);
                break;
            case "GC":
                img_top.setImageResource(R.drawable.gc);
                break;
            case "GT":
                img_top.setImageResource(R.drawable.gt);
                break;
            case "SC":
                img_top.setImageResource(R.drawable.sc);
                break;
            default:
                break;
        }
        // Only the "HC" page reports its initial type and category here; other pages report them
        // through the visibility paths. changeData has to be set already, which holds when
        // onAttach ran before onCreateView.
        if (top_number.equals("HC")) {
            changeData.ChangeDeviceType(device_type_id);
            changeData.ChangeDeviceCategory(device_category_id);
        }
    }
    /**
     * Position 0 hides back and tab_size - 1 hides forward, so with a single tab both are hidden.
     * The listeners are attached even to hidden arrows.
     */
    public void getTabView() {
        if (position == 0) {
            back.setVisibility(View.INVISIBLE);
        }
        if (position == MyApplication.getInstance().getTab_size() - 1) {
            forward.setVisibility(View.INVISIBLE);
        }

        back.setOnClickListener(ocl_back);

        forward.setOnClickListener(ocl_forward);
    }
    View.OnClickListener ocl_back = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Asks the host to switch to the previous tab index.
            changeData.ChangeViewImage(position - 1);

        }
    };
    View.OnClickListener ocl_forward = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Asks the host to switch to the next tab index.
            changeData.ChangeViewImage(position + 1);
        }
    };

    View.OnClickListener ocl_tvValue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pvNoLinkOptions.show();
        }
    };

    /**
     * The picker's rows are the labels in lv_option, so it is built after they are filled. A
     * selection maps its row index back to a label and then, through map, to the Device_Type.
     */
    private void initNoLinkOptionsPicker() {
        pvNoLinkOptions = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String opt = lv_option.get(options1);
                Device_Type dt = map.get(opt);
                String load = dt.getLoad();
                String load_name = dt.getLoad_name();
                String capacity = dt.getCapacity();
                String capacity_name = dt.getCapacity_name();
                tvValue.setText(opt);
                // Only the type id is reported; the category stays as set for this page.
                device_type_id = dt.getId();
                changeData.ChangeDeviceType(dt.getId());
            }
        }).build();
        pvNoLinkOptions.setPicker(lv_option);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * This can run before attach, while changeData is still null; the stored flag lets onAttach
     * and onCreateView repeat the push later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisibleF = isVisibleToUser;
        if (isVisibleToUser && changeData != null) {
            changeData.ChangeView(top_number);
            changeData.ChangeDeviceType(device_type_id);
            changeData.ChangeDeviceCategory(device_category_id);
        }
    }

    /**
     * The host activity must implement OnChangeMainActivityDatas, or the cast throws
     * ClassCastException. A visible page reports only its code here; the ids follow from
     * onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (top_number == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                top_number = bundle.getString("top_number");
                position = bundle.getInt("position");
                device_category_id = bundle.getInt("device_category_id");
                device_type_id = bundle.getInt("device_type_id");
            }
        }
        changeData = (OnChangeMainActivityDatas) context;
        if (isVisibleF) {
            changeData.ChangeView(top_number);
        }
    }

    /**
     * Does the same setup for the Activity-based attach callback; the top_number check keeps the
     * arguments from being read again if both variants run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (top_number == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                top_number = bundle.getString("top_number");
                position = bundle.getInt("position");
                device_category_id = bundle.getInt("device_category_id");
                device_type_id = bundle.getInt("device_type_id");
            }
        }
        changeData = (OnChangeMainActivityDatas) activity;
        if (isVisibleF) {
            changeData.ChangeView(top_number);
        }
    }
}
