/*
 * Loads saved user, home-screen and reference-list data into the MyApplication singleton.
 * GetBaseMsg first makes sure the five reference lists exist in Fit storage, seeding them from a
 * bundled asset, and then reads them back. Next it copies user fields from the "dd_user"
 * preferences and location and time fields from "dd_home". Addresses stored as JSON arrays in
 * "dd_home" are turned into lists of string maps by getInfo.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renterix.dotop.ddkz.model.Bank_listBean;
import com.renterix.dotop.ddkz.model.Device_Category;
import com.renterix.dotop.ddkz.model.Device_CategoryBean;
import com.renterix.dotop.ddkz.model.Industry_List;
import com.renterix.dotop.ddkz.model.Industry_ListBean;
import com.renterix.dotop.ddkz.model.OpenBank;
import com.renterix.dotop.ddkz.model.Payment;
import com.renterix.dotop.ddkz.model.RequireList;
import com.renterix.dotop.ddkz.model.Require_listBean;
import com.renterix.dotop.ddkz.model.l_payBean;

import fit.Fit;
import fit.internal.FileObjectUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBaseMsg {
    /**
     * Must run before any code that reads these values from MyApplication. saveBaseLists runs
     * first so that the Fit.get calls below find stored lists.
     */
    public static void GetBaseMsg(Context context){
        saveBaseLists(context);
        SharedPreferences prefs = context.getSharedPreferences("dd_user",
                Context.MODE_PRIVATE);
        MyApplication application = MyApplication.getInstance();
        // Defaults apply when nothing is saved: uid 0, role_type 1, user_status 0 and empty
        // strings.
        Integer uid=prefs.getInt("uid", 0);
        Integer role_type=prefs.getInt("role_type", 1);
        String login_name=prefs.getString("login_name", "");
        String user_name= prefs.getString("user_name","");
        String headpic= prefs.getString("headpic","");
        String invite_url= prefs.getString("invite_url","");
        Integer tan=prefs.getInt("tan", 0);
        boolean isFirst = prefs.getBoolean("first", true);
        Integer user_status=prefs.getInt("user_status", 0);
        application.setUser_id(uid);
        application.setRole_type(role_type);
        application.setLogin_name(login_name);
        application.setHeadpic(headpic);
        application.setUser_name(user_name);
        application.setUser_status(user_status);
        application.setInvite_url(invite_url);
        application.setTan(tan);

        // Each list is read back under the same key that saveBaseLists wrote.
        Device_CategoryBean device_categoryBean= Fit.get(context, "dd_dcategory", Device_CategoryBean.class);
        application.setLv_dc(device_categoryBean.getL_dc());
        //需求类型
        Require_listBean require_listBean= Fit.get(context, "dd_requirelist", Require_listBean.class);
        application.setLv_req(require_listBean.getL_dl());
        //行业类型
        Industry_ListBean industry_listBean= Fit.get(context, "dd_industrylist", Industry_ListBean.class);
        application.setAl_hy(industry_listBean.getIn_rl());
        //付款方式
        l_payBean l_payBean= Fit.get(context, "dd_payment", l_payBean.class);
        application.setLv_pay(l_payBean.getL_pay());
        //开户行
        Bank_listBean bank_listBean= Fit.get(context, "dd_banklist", Bank_listBean.class);
        application.setAl_ob(bank_listBean.getL_ob());
        //地址
        SharedPreferences prefs_1 = context.getSharedPreferences("dd_home",
                Context.MODE_PRIVATE);
        Integer device_category_id=prefs_1.getInt("device_category_id", 0);
        Integer device_type_id=prefs_1.getInt("device_type_id", 0);
        String  month=prefs_1.getString("month", "0");
        String dat=prefs_1.getString("day", "0");
        String  hour=prefs_1.getString("hour", "1");
        String  address=prefs_1.getString("address", "");
        // Coordinates are stored as strings and parsed with Double.valueOf below. The default
        // "0.0" gives 0.0, and text that is not a number throws NumberFormatException.
        String latitude=prefs_1.getString("latitude", "0.0");
        String longitude=prefs_1.getString("longitude", "0.0");
        String start_address=prefs_1.getString("start_address", "");
        String start_latitude=prefs_1.getString("start_latitude", "0.0");
        String start_longitude=prefs_1.getString("start_longitude", "0.0");
        String end_address=prefs_1.getString("end_address", "");
        String end_latitude=prefs_1.getString("end_latitude", "0.0");
        String end_longitude=prefs_1.getString("end_longitude", "0.0");
        // The saved JSON array under "first_address" becomes a list of maps. It is empty when
        // nothing was stored.
        List<Map<String, String>> first_address = GetBaseMsg.getInfo(context,"first_address");
        application.setDevice_category_id(device_category_id);
        application.setDevice_type_id(device_type_id);
        application.setMonth(month);
        application.setDay(dat);
        application.setHour(hour);
        application.setAddress(address);
        application.setLatitude(Double.valueOf(latitude));
        application.setLongitude(Double.valueOf(longitude));
        application.setFirst_address(first_address);
        application.setStart_address(start_address);
        application.setStart_latitude(Double.valueOf(start_latitude));
        application.setStart_longitude(Double.valueOf(start_longitude));

    }

    /**
     * 基础列表(设备类别、用车需求、付款方式、行业、开户行)随应用发布在 assets/base_lists.json, 本地没有时存入
     */
    private static void saveBaseLists(Context context) {
        // Only the stored category list is checked. If it exists, all five lists are assumed saved
        // and the asset is not read again.
        if (FileObjectUtil.readObject(context, "dd_dcategory.l_dc") != null) {
            return;
        }
        // Each top-level key of the asset holds one JSON array. Each array is converted to model
        // objects, wrapped in its bean and saved under that key.
        try (InputStream in = context.getAssets().open("base_lists.json")) {
            JSONObject lists = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Device_CategoryBean dc = new Device_CategoryBean();
            dc.setL_dc(list(lists, "dd_dcategory", Device_Category.class));
            Fit.save(context, "dd_dcategory", dc);
            Require_listBean req = new Require_listBean();
            req.setL_dl(list(lists, "dd_requirelist", RequireList.class));
            Fit.save(context, "dd_requirelist", req);
            l_payBean pay = new l_payBean();
            pay.setL_pay(list(lists, "dd_payment", Payment.class));
            Fit.save(context, "dd_payment", pay);
            Industry_ListBean industry = new Industry_ListBean();
            industry.setIn_rl(list(lists, "dd_industrylist", Industry_List.class));
            Fit.save(context, "dd_industrylist", industry);
            Bank_listBean bank = new Bank_listBean();
            bank.setL_ob(list(lists, "dd_banklist", OpenBank.class));
            Fit.save(context, "dd_banklist", bank);
        } catch (Exception e) {
            // Any failure, such as a missing asset, bad JSON or a missing key, is rethrown
            // unchecked, so the app stops instead of running without base lists.
            throw new IllegalStateException("assets/base_lists.json", e);
        }
    }

    /**
     * Converts the array under key into objects of the given type by way of its JSON text. The
     * result is copied into a new ArrayList because the beans take ArrayList.
     */
    private static <T> ArrayList<T> list(JSONObject lists, String key, Class<T> type) throws JSONException {
        return new ArrayList<>(GsonUtils.jsonToList(lists.getJSONArray(key).toString(), type));
    }

    /**
     * Parses the stored JSON array into one map per object. Every value is read with getString, so
     * {"lat":1.5} becomes "lat" mapped to "1.5". A missing key or text that cannot be parsed ends
     * the loop silently, leaving the list empty or only partly filled.
     */
    public static List<Map<String, String>> getInfo(Context context,String key){
        List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
       SharedPreferences prefs = context.getSharedPreferences("dd_home",Context.MODE_PRIVATE);
        String json = prefs.getString(key, "");

        try {
            JSONArray array = new JSONArray(json);
            for(int i=0; i<array.length();i++){
                JSONObject itemObject = array.getJSONObject(i);
                Map<String, String> itemMap = new HashMap<String, String>();
                JSONArray names = itemObject.names();
                // An object with no fields still adds an empty map, so the output has one entry
                // per array element up to the point of any failure.
                if(names!=null){
                    for(int j=0; j<names.length();j++){
                        String name = names.getString(j);
                        String value = itemObject.getString(name);
                        itemMap.put(name, value);
                    }
                }
                datas.add(itemMap);
            }
        } catch (JSONException e) {
        }
        return datas;
    }
}
