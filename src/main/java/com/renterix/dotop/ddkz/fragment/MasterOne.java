/*
 * Shows the master's orders with status 1 in a pull-to-refresh list, loaded page by page from the
 * order-list endpoint, and opens an order's detail screen on tap. getDates is the single loader.
 * Flag 1 resets to page 1 and rebuilds the adapter, and flag 2 appends the next page. Pull-down,
 * pull-up, refresh(), onStart and a 10-second poll all call it, and current_page carries the next
 * page to request between those calls. The poll is scheduled in onStart and when the fragment is
 * shown, and it is removed in onStop and when the fragment is hidden. getUserMsg separately
 * fetches the user's verification status, caches it, and then either shows one of two dialogs or
 * launches the intent the caller passed in.
 */
package com.renterix.dotop.ddkz.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.activity.ConfirmIdActivity;
import com.renterix.dotop.ddkz.activity.MasterOrderDetailActivity;
import com.renterix.dotop.ddkz.model.UserOrder;
import com.renterix.dotop.ddkz.utils.AlertDialog;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.ImageUtil;
import com.renterix.dotop.ddkz.utils.MasterOrderAdapter;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements OnRefreshListener2 so the list calls back here for both pull directions. Both are
 * enabled by Mode.BOTH in onCreateView.
 */
public class MasterOne extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private TextView mTextView;
    private ImageView img_empty;
    /**
     * Number of orders asked for per request. It is also part of the signed string, so the request
     * and the signature must use the same value.
     */
    private Integer page_size = 3;
    /**
     * Next page to request. It is set to 1 by every flag-1 load and incremented only after a page
     * parses, so it reads 2 right after a full reload.
     */
    private Integer current_page = 1;
    /**
     * Order status sent as the list filter and included in the signature.
     */
    private Integer status = 1;
    private MasterOrderAdapter adapter;
    /**
     * Backing list for the adapter built on a full reload. Each flag-1 call replaces it with a new
     * list.
     */
    private ArrayList<UserOrder> datas;
    private String  context;
    /**
     * This Handler is bound to the Looper of the thread that constructs the fragment, and it is
     * used only to drive the poll runnable.
     */
    private Handler handler = new Handler();
    private PullToRefreshListView  pl_order;
    /**
     * Poll body, run every 10 seconds. After a reload current_page is 2, so the poll reloads page
     * 1. After one pull-up current_page is 3, so the poll skips the reload but keeps rescheduling
     * until a pull-down resets the page.
     */
    private Runnable runnable=new Runnable(){
        @Override
        public void run() {
            if(current_page<=2){//加载了更多页时不刷新, 以免丢掉后面的页
                getDates(1);
            }
            // Reposts itself whether or not it reloaded, so polling continues until
            // removeCallbacks is called.
            handler.postDelayed(this,10000);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.order_list_fragment, container,
                false);

        pl_order = (PullToRefreshListView) view.findViewById(R.id.pl_order);
        img_empty = (ImageView) view.findViewById(R.id.empty_Iv);
        pl_order.setOnRefreshListener(this);
        pl_order.setMode(PullToRefreshBase.Mode.BOTH);
        pl_order.setOnItemClickListener(otc_order);

        return view;
    }

    /**
     * Public entry that reloads from page 1, the same as a pull-down but without driving the
     * refresh spinner.
     */
    public  void  refresh(){
        getDates(1);
    }
    /**
     * Callers pass 1 to reload from the first page or 2 to append the page in current_page. The
     * request is asynchronous, so this method returns before the list changes, and the callback
     * captures flag to decide between replacing and appending.
     */
    public void getDates(final Integer flag){
        if(flag == 1)
        {
            // A fresh list is created before the request so that the adapter built on success
            // holds only the newly fetched page.
            datas = new ArrayList<>();
            current_page =1;
        }

        Integer user_id = MyApplication.getInstance().getUser_id();
        // The signature covers key, page, size, endpoint, status and user id, concatenated in that
        // order with no separators. For page 1, size 3, status 1 and user 42 the string is URL_KEY
        // + "1" + "3" + GetOrderListEx + "1" + "42".
        String str_sing = HttpBase.URL_KEY+current_page.toString()+page_size.toString()+HttpBase.GetOrderListEx+status.toString()+user_id.toString();
        String sign =  MD5.md5(str_sing);
        String url =HttpBase.BASE_URL+HttpBase.GetOrderListEx;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("user_id",user_id.toString());
        params.addQueryStringParameter("status",status.toString());
        params.addQueryStringParameter("page_size",page_size.toString());
        params.addQueryStringParameter("current_page",current_page.toString());
        params.addQueryStringParameter("sign",sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String arg0) {

                JSONObject jobj_data = null;
                try {
                    jobj_data = new JSONObject(arg0);
                    // The response wraps everything in a "data" object. Its "code" of "0" selects
                    // the success path, "info" holds the order array and "msg" holds the error
                    // text.
                    JSONObject jobj = (JSONObject) jobj_data.get("data");

                    if(jobj.getString("code").equals("0")){

                        JSONArray jobj_Array = jobj.getJSONArray("info");
                        // On a reload, the list is emptied and a new adapter is attached before
                        // the orders are parsed.
                        if(flag == 1)
                        {
                            datas.clear();
                        adapter = new MasterOrderAdapter(getActivity() ,datas);
                            ListView actualListView = pl_order.getRefreshableView();
                            actualListView.setAdapter(adapter);
                    }

                        // Each array entry becomes one UserOrder. A missing or mistyped key throws
                        // JSONException, which skips the remaining entries and the page increment,
                        // and it is only printed.
                        for(int i = 0;i<jobj_Array.length();i++){
                            JSONObject  jsobj =  jobj_Array.getJSONObject(i);
                            UserOrder userOrder = new UserOrder();
                            userOrder.setOrder_id(jsobj.getInt("order_id"));
                            userOrder.setOrder_type(jsobj.getInt("order_type"));
                            userOrder.setDevice_category_name(jsobj.getString("device_category_name"));
                            userOrder.setDevice_type_name(jsobj.getString("device_type_name"));
                            userOrder.setOrder_time(jsobj.getString("order_time"));
                            userOrder.setCreate_time(jsobj.getString("create_time"));
                            int  hours = jsobj.getInt("hours");
                            ImageUtil util = new ImageUtil();
                            // The raw hours are turned into a display string by
                            // ImageUtil.construction_period. Both the string and the raw number
                            // are stored on the order.
                            String str_hous = util.construction_period(hours);
                            userOrder.setStr_hous(str_hous);
                            userOrder.setHours(jsobj.getInt("hours"));
                            userOrder.setAddress(jsobj.getString("address"));
                            userOrder.setStatus(jsobj.getString("status"));
                            userOrder.setStart_address(jsobj.getString("start_address"));
                            userOrder.setEnd_address(jsobj.getString("end_address"));
                            userOrder.setOrder_price(jsobj.getInt("order_price"));
                            userOrder.setOrder_tip(jsobj.getInt("order_tip"));
                            userOrder.setStatus2(jsobj.getString("status2"));
                            // Appended pages go through the adapter, while a reload fills datas
                            // directly and attaches it afterwards.
                            if(flag == 2){
                                adapter.addItem(userOrder);
                            }else {
                                datas.add(userOrder);
                            }
                        }
                        // Advancing only after a successful parse keeps paging in step. For
                        // example, a reload fetches page 1 and leaves 2, and the next pull-up
                        // fetches page 2 and leaves 3.
                        current_page = current_page+1;

                        // A reload attaches an adapter over the filled datas, and an append only
                        // notifies the existing adapter.
                        if(flag == 1)
                        {
                            adapter = new MasterOrderAdapter(getActivity() ,datas);
                            ListView actualListView = pl_order.getRefreshableView();
                            actualListView.setAdapter(adapter);
                        }
                        else {
                            adapter.notifyDataSetChanged();
                        }


                        // The empty-state image is shown when datas holds no orders and hidden
                        // otherwise.
                        if(datas.size()>0){
                            img_empty.setVisibility(View.GONE);
                        }else {
                            img_empty.setVisibility(View.VISIBLE);
                        }

                    }else{
                        // A non-zero code shows the server's msg as a toast and leaves the list as
                        // it was.
                        Toast.makeText(getActivity(),jobj.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Network errors and cancellations are ignored, so the list keeps its previous
            // contents and no message appears.
            @Override
            public void onError(Throwable arg0, boolean arg1) { }
            @Override
            public void onCancelled(CancelledException arg0) { }
            @Override
            public void onFinished() { }
        });

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDates(1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pl_order.onRefreshComplete();
            }
        }, 1000);


    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDates(2);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pl_order.onRefreshComplete();
            }
        }, 1000);

    }
    /**
     * Reads the tapped UserOrder from the list's adapter at the clicked position and passes its
     * order_id as an Integer extra to MasterOrderDetailActivity.
     */
    AdapterView.OnItemClickListener otc_order = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, int index, long id) {
            Adapter adapter=adapterView.getAdapter();
            UserOrder userOrder = (UserOrder) adapter.getItem(index);
            Integer order_id = userOrder.getOrder_id();
            Intent intent = new Intent();
            intent.putExtra("order_id",order_id);
            intent.setClass(getActivity(), MasterOrderDetailActivity.class);
            startActivity(intent);
        }
    };
    /**
     * Dialog for a user who has not completed real-name verification. Its positive button opens
     * ConfirmIdActivity, and its negative handler does nothing further.
     */
    public void showWRZ(){
        new AlertDialog(getActivity()).builder().setTitle("实名认证")
                .setMsg("您还没有进行实名认证，认证后可进行抢单").setPositiveButton("立即认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ConfirmIdActivity.class);
                startActivity(intent);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();

    }

    /**
     * Dialog saying verification has been submitted and is pending. Both button handlers are
     * empty.
     */
    public void showZZRZ(){
        new AlertDialog(getActivity()).builder().setTitle("实名认证")
                .setMsg("正常实名认证资料已提交，认证中").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();


    }

    /**
     * Fetches the user's basic info, signed over key + endpoint + uid. The verification status it
     * returns decides whether the caller's intent is started.
     */
    public void getUserMsg(final  Integer uid,Intent intent){
        String str_sign = HttpBase.URL_KEY+HttpBase.GetBasiceInfo+uid.toString();
        String sign =  MD5.md5(str_sign);
        String url = HttpBase.BASE_URL+HttpBase.GetBasiceInfo;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("user_id",uid.toString());
        params.addQueryStringParameter("sign",sign);
        // Captured by the callback and started only when the returned status is 3.
        final  Intent  finalIntent = intent;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String arg0) {
                JSONObject jobj_data = null;
                try {
                    jobj_data = new JSONObject(arg0);
                    JSONObject jobj = (JSONObject) jobj_data.get("data");
                    if(jobj.getString("code").equals("0")){
                        JSONObject jobj_item =(JSONObject)jobj.get("info");
                        // The status is stored in the "dd_user" preferences under "user_status"
                        // with commit, which writes synchronously, and is mirrored onto
                        // MyApplication so both copies agree.
                        SharedPreferences sp = getActivity().getSharedPreferences("dd_user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=sp.edit();
                        Integer user_status =jobj_item.getInt("status");
                        editor.putInt("user_status", user_status);
                        editor.commit();
                        MyApplication myapp = MyApplication.getInstance();
                        myapp.setUser_status(user_status);
                        // Status 0 prompts for verification, 1 reports verification pending and 3
                        // proceeds to the intent. Any other value, such as 2, only updates the
                        // cached status.
                        switch (user_status){
                            case  0:
                                showWRZ();
                                break;
                            case  1:
                                showZZRZ();
                                break;
                            case  3:
                                startActivity(finalIntent);
                                break;
                        }
                    }else{
                        Toast.makeText(getActivity(),jobj.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onCancelled(CancelledException arg0) {


            }

            @Override
            public void onFinished() {

            }
        });

    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(hidden){
            handler.removeCallbacks(runnable);
        }else {
            try{
                // Removing before posting keeps at most one poll pending. Posting the same
                // Runnable twice would queue two copies and double the poll rate.
                handler.removeCallbacks(runnable);
            }catch(Exception e){
                e.printStackTrace();
            }

            handler.postDelayed(runnable,10000);
        }

    }
    @Override
    public void onStart() {
        super.onStart();
        try{
            handler.removeCallbacks(runnable);
        }catch(Exception e){
            e.printStackTrace();
        }

        handler.postDelayed(runnable,10000);
        getDates(1);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Removing the runnable here stops polling while the fragment is not started, which also
        // stops requests whose callbacks touch the view.
        handler.removeCallbacks(runnable);//离开页面时停止刷新
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.v("","");

    }

}
