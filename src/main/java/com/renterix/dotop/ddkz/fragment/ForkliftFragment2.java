/*
 * Builds a page for a fragment with arrow buttons, two text links and two option pickers. The
 * arrows cycle an index over two drawable ids, and the links open PriceDetailsActivity and
 * UserOrderComfirmActivity. One picker writes a size label from list into tvValue. The other
 * offers three independent wheels of months, days and hours and joins the chosen labels into
 * id_ident. onCreateView fills list and the three wheel lists before it builds the pickers and the
 * spinner popup on them.
 */
package com.renterix.dotop.ddkz.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.activity.PriceDetailsActivity;
import com.renterix.dotop.ddkz.activity.UserOrderComfirmActivity;
import com.renterix.dotop.ddkz.utils.BaseFragment;
import com.renterix.dotop.ddkz.utils.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 转运搬运
 */
public class ForkliftFragment2 extends BaseFragment implements View.OnClickListener {


    private float downX;

    /**
     * Position in resId, changed by the arrow buttons; wrapping keeps it between 0 and
     * resId.length - 1.
     */
    int index = 0;

    /**
     * initResources fills this with two drawable ids.
     */
    int[] resId = new int[2];
    ImageView btn1, btn2;
    private TextView id_ident;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forklift_layout2, container, false);
        btn1 = (ImageView) v.findViewById(R.id.back);
        btn2 = (ImageView) v.findViewById(R.id.forward);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        TextView jjmx =(TextView) v.findViewById(R.id.jjmx);
        jjmx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(),PriceDetailsActivity.class);
                startActivity(intent);
            }
        });

        initResources();

        TextView txt_ljxd =(TextView) v.findViewById(R.id.txt_ljxd);
        txt_ljxd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(),UserOrderComfirmActivity.class);
                startActivity(intent);
            }
        });

        // list must exist before initlx and the SpinerPopWindow constructor below read it.
        initData();
        initlx();
        tvValue = (TextView) v.findViewById(R.id.tv_value);
        Drawable drawable2 = getResources().getDrawable(R.drawable.up);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to 40
        // by 40 pixels first; a drawable left with empty bounds draws nothing.
        drawable2.setBounds(0, 0, 40, 40);
        tvValue.setCompoundDrawables(null
                , null, drawable2, null);
        tvValue.setOnClickListener(clickListener);


        // itemClickListener is a field initializer, so it is already assigned when onCreateView
        // passes it here together with list.
        mSpinerPopWindow = new SpinerPopWindow<String>(getContext(), list, itemClickListener);
        //不联动的三级联动
        getNoLinkData();
        // The three wheel lists are filled just before this picker is built on them.
        initNoLinkOptionsPicker();
        id_ident = (TextView) v.findViewById(R.id.id_ident);
        //绑定用车时间选择
        id_ident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the three-wheel picker; its selection callback writes into id_ident.
                pvNoLinkOptions.show();
            }
        });

        return v;
    }

    public void initResources() {
        resId[0] = R.drawable.forklift;
        resId[1] = R.drawable.errors;
    }

    @Override
    public void onClick(View v) {
        // With two entries, going back from 0 wraps to index 1, and going forward from 1 wraps to
        // 0.
        switch (v.getId()) {
            case R.id.back:
                index--;
                if (index < 0) {
                    index = resId.length - 1;
                }
                break;
            case R.id.forward:
                index++;
                if (index > resId.length - 1) {
                    index = 0;
                }
                break;
        }
    }

    private List<String> list;
    private SpinerPopWindow<String> mSpinerPopWindow;
    private TextView tvValue;

    private void initData() {
        list = new ArrayList<String>();
        list.add("中型");
        list.add("小型");
        list.add("大型");
    }

    /**
     * Hides the popup and shows the chosen label; position indexes list directly.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSpinerPopWindow.dismiss();
            tvValue.setText(list.get(position));
        }
    };
    /**
     * Clicking tvValue opens the single-wheel size picker, not the spinner popup.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pvNoLinkOptionslx.show();
        }
    };
    private OptionsPickerView pvNoLinkOptionslx;
    private void initlx() {
        //条件选择器
        pvNoLinkOptionslx = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Only the first wheel is set, so options1 alone indexes list; for example, 2
                // selects the third entry.
                String str = list.get(options1);

                tvValue.setText(str);

            }
        }).build();
        pvNoLinkOptionslx.setPicker(list);//一级选择器
    }
    private ArrayList<String> list_month = new ArrayList<>();
    private ArrayList<String> list_days = new ArrayList<>();
    private ArrayList<String> list_hours = new ArrayList<>();
    private OptionsPickerView pvNoLinkOptions;
    //三级联动
    private void initNoLinkOptionsPicker() {
        pvNoLinkOptions = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                // The wheels are independent, so each index maps straight into its own list;
                // indexes 1, 2 and 3 give "1月", "2天" and "3小时" joined with no separator.
                String tx = list_month.get(options1) + list_days.get(options2) + list_hours.get(options3);
                id_ident.setText(tx);
            }
        })
                .setTitleText("用车时间")
                .setSubmitColor(getResources().getColor(R.color.grey_txt_order))
                .setCancelColor(getResources().getColor(R.color.yellow_order))
                .setTitleColor(Color.BLACK)
                .build();
        // setNPicker takes unlinked lists, so any month can pair with any day and hour.
        pvNoLinkOptions.setNPicker(list_month, list_days, list_hours);//三级选择器
    }
    //不联动的三级联动数据
    private void getNoLinkData() {
        list_month.clear();//重建视图时不重复添加
        list_days.clear();
        list_hours.clear();
        // Labels run from 0 to 12 months, 0 to 8 days and 0 to 8 hours, so each wheel index equals
        // the number in its label.
        list_month.add("0月");
        list_month.add("1月");
        list_month.add("2月");
        list_month.add("3月");
        list_month.add("4月");
        list_month.add("5月");
        list_month.add("6月");
        list_month.add("7月");
        list_month.add("8月");
        list_month.add("9月");
        list_month.add("10月");
        list_month.add("11月");
        list_month.add("12月");
        list_days.add("0天");
        list_days.add("1天");
        list_days.add("2天");
        list_days.add("3天");
        list_days.add("4天");
        list_days.add("5天");
        list_days.add("6天");
        list_days.add("7天");
        list_days.add("8天");
        list_hours.add("0小时");
        list_hours.add("1小时");
        list_hours.add("2小时");
        list_hours.add("3小时");
        list_hours.add("4小时");
        list_hours.add("5小时");
        list_hours.add("6小时");
        list_hours.add("7小时");
        list_hours.add("8小时");

    }
}
