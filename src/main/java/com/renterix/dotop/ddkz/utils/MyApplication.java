/*
 * Application subclass that serves as the app-wide store. One object holds the signed-in user's
 * details, the reference lists, and a set of order fields such as device category and type, time
 * parts, address and coordinates; other classes read and write each of these through plain getters
 * and setters. onCreate records the object in the static instance, then starts xUtils, GetBaseMsg,
 * the Baidu map SDK and JPush in that order, and registers lifecycle callbacks. Activities enter
 * activityList through addActivity, leave it when destroyed, and exit() finishes whatever remains.
 * The user id is read from SharedPreferences.
 */
package com.renterix.dotop.ddkz.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.renterix.dotop.ddkz.model.Device_Category;
import com.renterix.dotop.ddkz.model.Industry_List;
import com.renterix.dotop.ddkz.model.OpenBank;
import com.renterix.dotop.ddkz.model.OrderPrice;
import com.renterix.dotop.ddkz.model.Payment;
import com.renterix.dotop.ddkz.model.RequireList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class MyApplication extends Application {

    /**
     * Holds the activities registered with addActivity. The destroy callback set up in onCreate
     * drops each entry, so the list holds only registered activities that have not yet been
     * destroyed.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    private String top_number;

    private Integer user_id = 0;
    private String login_name = "";
    private String headpic = "";
    private String user_name;
    private Integer role_type;
    /**
     * Reference lists start empty rather than null, so callers can iterate them before any setter
     * runs; the setters replace the whole list object.
     */
    private ArrayList<Device_Category> lv_dc = new ArrayList<Device_Category>();


    private Integer user_status;
    private String wxzf_type;
    private String invite_url;
    private ArrayList<OpenBank> al_ob = new ArrayList<OpenBank>();
    private ArrayList<Industry_List> al_hy = new ArrayList<Industry_List>();

    private Integer is_login = 0;

    private Boolean change_head = false;

    //小费上限 (元)
    private Integer max_tip = 10;

    /**
     * Set in onCreate and returned by getInstance, so code without a Context can reach this shared
     * state.
     */
    private static MyApplication instance;

    private String download_url = "";

    private Boolean is_upload = false;

    private Integer tan = 0;

    private HashMap<Integer, String> tab_map = new HashMap<Integer, String>();
    private Integer tab_size = 0;
    private Integer device_category_id = 0;
    private Integer device_type_id = 0;

    /**
     * Time parts are held as strings and start as "0", "0" and "1".
     */
    private String month = "0";
    private String day = "0";
    private String hour = "1";
    private String address = "";
    /**
     * Coordinates start at 0.0 until a setter stores real values.
     */
    private Double latitude = 0d;
    private Double longitude = 0d;
    private OrderPrice orderPrice;
    private Integer order_id;
    private ArrayList<RequireList> lv_req = new ArrayList<RequireList>();
    private ArrayList<Payment> lv_pay = new ArrayList<Payment>();

    /**
     * A second address and coordinate set, kept apart from address, latitude and longitude, so
     * setting one set leaves the other unchanged.
     */
    private String start_address = "";
    private Double start_latitude = 0d;
    private Double start_longitude = 0d;

    /**
     * Has no initial value, so getFirst_address returns null until setFirst_address has been
     * called.
     */
    private List<Map<String, String>> first_address;


    public List<Map<String, String>> getFirst_address() {
        return first_address;
    }



    public String getStart_address() {
        return start_address;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public Double getStart_latitude() {
        return start_latitude;
    }

    public void setStart_latitude(Double start_latitude) {
        this.start_latitude = start_latitude;
    }

    public Double getStart_longitude() {
        return start_longitude;
    }

    public void setStart_longitude(Double start_longitude) {
        this.start_longitude = start_longitude;
    }

    public void setFirst_address(List<Map<String, String>> first_address) {
        this.first_address = first_address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public Integer getDevice_category_id() {
        return device_category_id;
    }

    public void setDevice_category_id(Integer device_category_id) {
        this.device_category_id = device_category_id;
    }

    public Integer getDevice_type_id() {
        return device_type_id;
    }

    public void setDevice_type_id(Integer device_type_id) {
        this.device_type_id = device_type_id;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned before the initializers below run, so any code they reach already
        // gets this object from getInstance.
        instance = this;
        //初始化
        x.Ext.init(this);
        // Runs after x.Ext.init, so any xUtils use inside it finds the library already
        // initialized.
        GetBaseMsg.GetBaseMsg(this);
        initMap();

        // 设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(false);

        // 初始化 JPush
        JPushInterface.init(this);

        //页面销毁时移出列表
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            // Removing each destroyed activity keeps exit() from calling finish() on it and keeps
            // the list from holding a reference to it.
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }
        });

    }

    private void initMap(){
        // The Baidu map SDK is initialized with the application context before any map view is
        // used; BD09LL selects the Baidu latitude/longitude coordinate system for the SDK.
        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    public Integer getTan() {
        return tan;
    }

    public void setTan(Integer tan) {
        this.tan = tan;
    }

    public Integer getOrder_id() {
        return order_id;
    }

    public void setOrder_id(Integer order_id) {
        this.order_id = order_id;
    }

    public Boolean getIs_upload() {
        return is_upload;
    }

    public void setIs_upload(Boolean is_upload) {
        this.is_upload = is_upload;
    }

    /**
     * Returns the stored list object itself, so any change a caller makes to it is seen by every
     * other reader of the application.
     */
    public ArrayList<Payment> getLv_pay() {
        return lv_pay;
    }

    public void setLv_pay(ArrayList<Payment> lv_pay) {
        this.lv_pay = lv_pay;
    }

    public ArrayList<RequireList> getLv_req() {
        return lv_req;
    }

    public void setLv_req(ArrayList<RequireList> lv_req) {
        this.lv_req = lv_req;
    }

    public OrderPrice getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(OrderPrice orderPrice) {
        this.orderPrice = orderPrice;
    }

    public HashMap<Integer, String> getTab_map() {
        return tab_map;
    }

    public void setTab_map(HashMap<Integer, String> tab_map) {
        this.tab_map = tab_map;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setRole_type(Integer role_type) {
        this.role_type = role_type;
    }

    public Integer getRole_type() {
        return role_type;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }
    /**
     * The result comes from the "userId" string in the private "dd_user" preferences, with "0"
     * when the key is absent, not from the field that setUser_id writes. Integer.valueOf throws
     * NumberFormatException if the stored string is not a decimal integer.
     */
    public Integer getUser_id() {
        //登录用户: 当前版本存在 dd_user/userId
        return Integer.valueOf(getSharedPreferences("dd_user", MODE_PRIVATE).getString("userId", "0"));
    }

    public ArrayList<Device_Category> getLv_dc() {
        return lv_dc;
    }

    public void setLv_dc(ArrayList<Device_Category> lv_dc) {
        this.lv_dc = lv_dc;
    }

    public Integer getUser_status() {
        return user_status;
    }

    public void setUser_status(Integer user_status) {
        this.user_status = user_status;
    }

    public String getWxzf_type() {
        return wxzf_type;
    }

    public void setWxzf_type(String wxzf_type) {
        this.wxzf_type = wxzf_type;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public void setInvite_url(String invite_url) {
        this.invite_url = invite_url;
    }

    public ArrayList<OpenBank> getAl_ob() {
        return al_ob;
    }

    public void setAl_ob(ArrayList<OpenBank> al_ob) {
        this.al_ob = al_ob;
    }

    public ArrayList<Industry_List> getAl_hy() {
        return al_hy;
    }

    public void setAl_hy(ArrayList<Industry_List> al_hy) {
        this.al_hy = al_hy;
    }

    public Integer getIs_login() {
        return is_login;
    }

    public void setIs_login(Integer is_login) {
        this.is_login = is_login;
    }

    public Boolean getChange_head() {
        return change_head;
    }

    public void setChange_head(Boolean change_head) {
        this.change_head = change_head;
    }

    public Integer getMax_tip() {
        return max_tip;
    }

    public void setMax_tip(Integer max_tip) {
        this.max_tip = max_tip;
    }

    /**
     * After onCreate has run, this returns the system-created application. If it is called
     * earlier, it constructs a new MyApplication here and keeps it as the instance.
     */
    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getTop_number() {
        return top_number;
    }

    public void setTop_number(String top_number) {
        this.top_number = top_number;
    }

    public Integer getTab_size() {
        return tab_size;
    }

    public void setTab_size(Integer tab_size) {
        this.tab_size = tab_size;
    }

    /**
     * exit() finishes only the activities passed here. The list allows duplicates, so adding the
     * same activity twice makes exit() call finish() on it twice.
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Calls finish() on each listed activity without clearing the list; entries leave one by one
     * as the destroy callback fires.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }
}
