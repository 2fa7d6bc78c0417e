/*
 * Collects equipment details for a listing form and passes them on to a follow-up screen. Category
 * and specification are picked from lists cached in MyApplication, the factory year comes from a
 * 31-entry picker, and one or more work areas are chosen through a three-level province/city/area
 * picker. That picker's data is parsed from an assets JSON file on a background thread, started by
 * posting MSG_LOAD_DATA from onCreate. Choosing a category rebuilds the specification picker and
 * shows or hides fields depending on whether the category number is "HC". The next button
 * validates the form, joins the chosen areas into one string and starts one of two activities with
 * the values as extras.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.AreaBean;
import com.renterix.dotop.ddkz.model.Device_Category;
import com.renterix.dotop.ddkz.model.Device_Type;
import com.renterix.dotop.ddkz.model.MyCityBean;
import com.renterix.dotop.ddkz.model.ProvinceBean;
import com.renterix.dotop.ddkz.utils.Address;
import com.renterix.dotop.ddkz.utils.AddressAdapter2;
import com.renterix.dotop.ddkz.utils.GetJsonDataUtil;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/**
 * Holds form state in fields shared by the picker callbacks, the list click listener and the
 * next-button listener, all of which run on the main thread.
 */
public class EquipmentMsgActivity extends AppCompatActivity{
    //当前点击的施工区域列表位置
    private Integer lv_positon;
    private OptionsPickerView pvNoLinkOptions, pvTime, pvNoLinkOptionsType;
    private AddressAdapter2 adapter;
    /**
     * Points at the most recently created instance, assigned in onCreate, so other code can reach
     * the running form.
     */
    public  static  EquipmentMsgActivity pp;
    private ListView lv_address;
    private LinearLayout rl_year,ll_lx,rl_gg,rl_xh,rl_cph,rl_pp,ll_sgfw;
    private RelativeLayout rl_lx,rl_jg;

    private TextView txt_lx,txt_guige,txt_year;
    private EditText edt_price,edt_xh,edt_pp,edt_cph;
    private String number;
    private Thread thread;
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    private Button btn_xyb;
    /**
     * Parallel picker data: options2Items.get(i) holds the cities of province i, and
     * options3Items.get(i).get(c) holds the areas of city c in that province.
     */
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<MyCityBean>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AreaBean>>> options3Items = new ArrayList<>();
    /**
     * Filled by getYear with the current year followed by the 30 years before it, newest first.
     */
    private ArrayList<String> ls_year =new ArrayList<>();


    /**
     * Set to true by the handler once initJsonData has posted MSG_LOAD_SUCCESS.
     */
    private boolean isLoaded = false;
    private ArrayList<Device_Category> ls_dc = new ArrayList<>();
    private ArrayList<Device_Type> ls_dt = new ArrayList<>();
    private  Integer index =0;
    /**
     * Zero means nothing has been chosen, and ocl_xyb refuses to continue while either id is zero.
     */
    private  Integer device_category_id=0;
    private  Integer device_type_id=0;
    /**
     * Stays empty until a year is picked; the HC path in ocl_xyb overwrites it with a fixed value.
     */
    private  String out_year="";
    //上次选择的省市区索引
    private  Integer item_option1=0;
    private  Integer item_option2=0;
    private  Integer item_option3=0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.equipment_msg);
        pp=this;

        RelativeLayout rla_back=(RelativeLayout)findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) { finish(); }
        });
        TextView user_top_txt=(TextView)findViewById(R.id.user_top_txt);
        user_top_txt.setText("填写资料");

        btn_xyb=(Button)findViewById(R.id.btn_xyb);
        btn_xyb.setOnClickListener(ocl_xyb);

        // Must run before getNoLinkData, which changes the visibility of rl_jg, rl_xh, rl_cph,
        // rl_pp and ll_sgfw; unassigned views would throw there.
        initView();
        //listView
        lv_address=(ListView)findViewById(R.id.lv_address);
        txt_lx=findViewById(R.id.txt_lx);
        txt_year=findViewById(R.id.txt_year);

        rl_year=findViewById(R.id.rl_year);
        rl_year.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                pvTime.show();
            }
        });
        // Builds ls_year and pvTime here, so the rl_year listener above always finds a built
        // picker.
        getTime();


        rl_lx=findViewById(R.id.rl_lx);
        rl_gg=findViewById(R.id.rl_gg);
        txt_guige=findViewById(R.id.txt_guige);
        // Reads ls_dc.get(0) and that category's first type, so the cached category list and its
        // first type list must both be non-empty. It also needs txt_lx and rl_year, which are
        // assigned above.
        getNoLinkData();
        // Built after getNoLinkData so the picker receives the loaded ls_dc list.
        initNoLinkOptionsPicker();
        rl_gg.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The specification picker only opens once a category id is set; getNoLinkData
                // already sets it from the first category.
                if(device_category_id==0){
                    Toast.makeText(EquipmentMsgActivity.this,"请选择类型",Toast.LENGTH_SHORT).show();
                }else {
                    pvNoLinkOptionsType.show();
                }
            }
        });
        rl_lx.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                pvNoLinkOptions.show();
            }
        });
        // Parsing is started through the handler rather than directly, so the worker thread is
        // created from the main looper and only once.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        //初始化listView
        ArrayList<Address> l=new ArrayList<>();
        Address address=new Address();
        address.setFlag(1);
        l.add(address);
        initAdapter(l);
        //加载listview的点击监听
        lv_address.setOnItemClickListener(otl_lv);
    }


    public void initView(){
        rl_xh=(LinearLayout)findViewById(R.id.rl_xh);
        rl_jg=(RelativeLayout)findViewById(R.id.rl_jg);
        rl_cph=(LinearLayout)findViewById(R.id.rl_cph);
        edt_pp=findViewById(R.id.edt_pp);
        edt_xh=findViewById(R.id.edt_xh);
        edt_cph=findViewById(R.id.edt_cph);
        edt_price=findViewById(R.id.edt_price);
        ll_sgfw=findViewById(R.id.ll_sgfw);
        rl_pp=findViewById(R.id.rl_pp);
    }


    /**
     * Created with the no-argument constructor on the main thread, so messages posted from the
     * worker thread are handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // The null check keeps a repeated MSG_LOAD_DATA from parsing again, which
                    // would append duplicate city and area lists.
                    if (thread == null) {//如果已创建就不再重新创建子线程了

                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 子线程中解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;

            }
        }
    };

    /**
     * Builds a new picker on every call, loading the three lists and the last selection. On
     * confirm it joins the three names without a separator and stores the province, city and area
     * values in a new Address, which replaces row lv_positon. For example, choosing indices (2, 0,
     * 3) reads options1Items[2], options2Items[2][0] and options3Items[2][0][3].
     */
    private void ShowPickerView() {// 弹出选择器

        final OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2).getPickerViewText()
                        + options3Items.get(options1).get(options2).get(options3).getPickerViewText();
                // Remembered so the next call to setSelectOptions restores this choice.
                item_option1=options1;
                item_option2=options2;
                item_option3=options3;
                Address address=new Address();
                address.setAddress(tx);
                address.setId(1);
                address.setProvince_number(options1Items.get(options1).getValue());
                address.setCity_number(options2Items.get(options1).get(options2).getValue());
                address.setArea_number(options3Items.get(options1).get(options2).get(options3).getValue());

                adapter.setData(lv_positon,address);
                adapter.notifyDataSetChanged();
            }
        })

                .setTitleText("城市选择")

                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.setSelectOptions(item_option1,item_option2,item_option3);
        pvOptions.show();
    }

    /**
     * Single-level picker over ls_dc. On confirm it repeats what getNoLinkData does for index 0,
     * but for the chosen index: it sets the label, id and number, toggles the fields, and resets
     * the specification to that category's first type.
     */
    private void initNoLinkOptionsPicker(){

        //不联动的多级选项
        pvNoLinkOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String str = ls_dc.get(options1).getName();
                txt_lx.setText(str);
                device_category_id =ls_dc.get(options1).getId();
                number=ls_dc.get(options1).getNumber();
                // For number "HC" the price, model, year, brand and work-area sections are hidden.
                // Any other number shows them and hides rl_cph.
                if(number.equals("HC")){
                    rl_jg.setVisibility(View.GONE);
                    rl_xh.setVisibility(View.GONE);
                    rl_year.setVisibility(View.GONE);
                    rl_pp.setVisibility(View.GONE);
                    ll_sgfw.setVisibility(View.GONE);
                }else {
                    rl_jg.setVisibility(View.VISIBLE);
                    rl_xh.setVisibility(View.VISIBLE);
                    rl_cph.setVisibility(View.GONE);
                    ll_sgfw.setVisibility(View.VISIBLE);
                    rl_year.setVisibility(View.VISIBLE);
                    rl_pp.setVisibility(View.VISIBLE);
                }
                // The specification picker is rebuilt so it lists the new category's types. The
                // first type becomes the default, so an empty type list throws at get(0).
                ls_dt=ls_dc.get(options1).getDevice_type();
                initOptionsTypePicker();
                device_type_id =ls_dt.get(0).getId();
                // Label format is name, space, capacity_name plus capacity, space, load_name plus
                // load; for example, name "A", capacity_name "C", capacity 5, load_name "L" and
                // load 2 give "A C5 L2".
                String str1 = ls_dt.get(0).getName()+" "+ls_dt.get(0).getCapacity_name()+ls_dt.get(0).getCapacity()+" "+ls_dt.get(0).getLoad_name()+ls_dt.get(0).getLoad();
                txt_guige.setText(str1);
            }
        }).build();

        pvNoLinkOptions.setPicker(ls_dc);//一级选择器
    }

    /**
     * The listener reads the ls_dt field when a choice is confirmed, so it always indexes the list
     * that this picker was built with, because both are replaced together.
     */
    private void initOptionsTypePicker() {

        pvNoLinkOptionsType = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                Device_Type device_type=ls_dt.get(options1);
                String str1 = device_type.getName()+" "+device_type.getCapacity_name()+device_type.getCapacity()+" "+device_type.getLoad_name()+device_type.getLoad();
                txt_guige.setText(str1);
                device_type_id=ls_dt.get(options1).getId();
            }
        }).build();

        pvNoLinkOptionsType.setPicker(ls_dt);//一级选择器
    }


    /**
     * Initial defaults for the form: the first cached category and its first specification, with
     * fields shown or hidden by the same "HC" rule as the category picker.
     */
    private void getNoLinkData() {

        ls_dc=MyApplication.getInstance().getLv_dc();
        String str = ls_dc.get(0).getName();
        txt_lx.setText(str);
        device_category_id =ls_dc.get(0).getId();
        number=ls_dc.get(0).getNumber();
        if(number.equals("HC")){
            rl_jg.setVisibility(View.GONE);
            rl_xh.setVisibility(View.GONE);
            rl_year.setVisibility(View.GONE);
            rl_pp.setVisibility(View.GONE);
            ll_sgfw.setVisibility(View.GONE);
        }else {
            rl_jg.setVisibility(View.VISIBLE);
            rl_xh.setVisibility(View.VISIBLE);
            rl_cph.setVisibility(View.GONE);
            ll_sgfw.setVisibility(View.VISIBLE);
            rl_year.setVisibility(View.VISIBLE);
            rl_pp.setVisibility(View.VISIBLE);
        }
        ls_dt=ls_dc.get(0).getDevice_type();
        initOptionsTypePicker();
        device_type_id =ls_dt.get(0).getId();
        String str1 = ls_dt.get(0).getName()+" "+ls_dt.get(0).getCapacity_name()+ls_dt.get(0).getCapacity()+" "+ls_dt.get(0).getLoad_name()+ls_dt.get(0).getLoad();
        txt_guige.setText(str1);
    }



    private void initAdapter(ArrayList<Address> list){
        adapter=new AddressAdapter2(this,list,0);
        lv_address.setAdapter(adapter);
    }


    /**
     * Runs on the worker thread started by the handler. options1Items is replaced by assignment,
     * while options2Items and options3Items are appended to, so the code relies on running only
     * once to keep the three lists aligned.
     */
    public void initJsonData() {//解析数据

        // parseData returns an empty list on a parse failure at the first element; the loops below
        // then add nothing and success is still posted.
        String JsonData = new GetJsonDataUtil().getJson(this,"my_province.json");//获取assets目录下的json文件数据

        ArrayList<ProvinceBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<MyCityBean> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<AreaBean>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                MyCityBean City = jsonBean.get(i).getChildren().get(c);
                CityList.add(City);//添加城市
                ArrayList<AreaBean> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，添加一个空地区，防止三个选项长度不匹配
                if (jsonBean.get(i).getChildren().get(c).getChildren() == null
                        || jsonBean.get(i).getChildren().get(c).getChildren().size() == 0) {
                    // A placeholder AreaBean keeps every city at one or more areas, so
                    // options3Items.get(i).get(c).get(0) exists even when the JSON lists none.
                    City_AreaList.add(new AreaBean());
                } else {

                    for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {//该城市对应地区所有数据
                        AreaBean AreaName = jsonBean.get(i).getChildren().get(c).getChildren().get(d);

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

        // Hands completion back to the main thread, since the handler is bound to the main looper.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);


    }

    /**
     * Converts each JSON array element to a ProvinceBean with Gson. On any exception it posts
     * MSG_LOAD_FAILED and returns the provinces parsed before the failure.
     */
    public ArrayList<ProvinceBean> parseData(String result) {//Gson 解析
        ArrayList<ProvinceBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                ProvinceBean entity = gson.fromJson(data.optJSONObject(i).toString(), ProvinceBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * Records which row was tapped so the area picker's callback knows which Address to replace.
     * The picker opens only once isLoaded is set, so it never reads lists the worker is still filling.
     */
    AdapterView.OnItemClickListener otl_lv=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            lv_positon=position;
            if (isLoaded) {
                ShowPickerView();
            }
        }
    };

    /**
     * Checks run in order: category, specification, then, for non-HC categories, at least one work
     * area and a chosen year. Each failure shows a toast and stops without starting anything.
     */
    View.OnClickListener ocl_xyb=new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            //点击下一步的时候跳转
            String brand=edt_pp.getText().toString();
            String price=edt_price.getText().toString();
            String some_position="";
            if(device_category_id==0){
                Toast.makeText(EquipmentMsgActivity.this,"请选择类型",Toast.LENGTH_SHORT).show();
            }else if(device_type_id==0){
                Toast.makeText(EquipmentMsgActivity.this,"请选择规格",Toast.LENGTH_SHORT).show();
            }else {//选好规格以后
                String model="";
                // HC categories skip the model, brand and area inputs and send fixed values
                // instead.
                if(number.equals("HC")){//HC类型
                    model="暂无";
                    brand="暂无";
                    out_year="2017";
                }else {//非HC类型
                    model=edt_xh.getText().toString();
                    if(model.length()==0){
                        model="";
                    }
                    // Rows still holding the prompt address are skipped. Each remaining row
                    // contributes "province,city,area", joined with "|"; for example, rows
                    // (11,1101,110101) and (31,3101,310101) give "11,1101,110101|31,3101,310101".
                    ArrayList<Address> adddress=adapter.getAllItem();
                    int index=0;
                    for(int i=0;i<adddress.size();i++){
                        if(!adddress.get(i).getAddress().equals("点击添加施工区域")){
                            if(index==0){
                                index++;
                                some_position=adddress.get(i).getProvince_number()+","+adddress.get(i).getCity_number()+","+adddress.get(i).getArea_number();
                            }else {
                                some_position=some_position+"|"+adddress.get(i).getProvince_number()+","+adddress.get(i).getCity_number()+","+adddress.get(i).getArea_number();
                            }
                        }
                    }
                    if(some_position.length()==0){
                        Toast.makeText(EquipmentMsgActivity.this,"请添加施工区域",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //不是HC类型的话需要选择一下出厂年份
                if(!number.equals("HC") && out_year.length()==0){
                    Toast.makeText(EquipmentMsgActivity.this,"请输入出厂年份",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent=new Intent();
                intent.putExtra("device_category_id",device_category_id);
                intent.putExtra("device_type_id",device_type_id);
                intent.putExtra("brand",brand);
                intent.putExtra("model",model);
                intent.putExtra("price",price);
                intent.putExtra("some_position",some_position);
                intent.putExtra("out_year",out_year);

                // HC categories continue to EquipmentTruckActivity and all others to
                // EquipmentForkliftActivity; both receive the same extras.
                if(number.equals("HC")){
                    intent.setClass(EquipmentMsgActivity.this,EquipmentTruckActivity.class);
                } else {
                    intent.setClass(EquipmentMsgActivity.this,EquipmentForkliftActivity.class);
                }
                startActivity(intent);
            }
        }
    };

    /**
     * Fills ls_year first, because setPicker takes the list as it is at build time.
     */
    public void getTime(){
        getYear();
        pvTime = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String str = ls_year.get(options1);
                out_year=str;
                txt_year.setText(str);
            }
        }).build();
        pvTime.setPicker(ls_year);
    }
    /**
     * Appends to ls_year without clearing it, so it is called once from getTime. If the current
     * year formats as Y, the list becomes Y, Y-1, …, Y-30, and picker index 0 is the current year.
     */
    public void getYear(){
        SimpleDateFormat formatdate=new SimpleDateFormat("yyyy");
        Date curDate =new Date(System.currentTimeMillis());// 获取当前时间
        String one_date =formatdate.format(curDate);
        Integer int_date=Integer.parseInt(one_date);
        ls_year.add(int_date.toString());
        // Thirty decrements after the first add give 31 entries in all.
        for(int i=0;i<30;i++){
            int_date--;
            ls_year.add(int_date.toString());
        }
    }


}
