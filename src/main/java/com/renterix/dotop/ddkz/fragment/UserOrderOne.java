/*
 * Shows the signed-in user's status-1 orders in a pull-to-refresh list, fetched three at a time.
 * getDates is the single loader for the list. With flag 1 it resets the list and page counter and
 * rebuilds the adapter; with flag 2 it appends the next page. Both pull gestures, onStart and a
 * repeating ten-second Runnable call it. The Runnable runs on one Handler: onStart and
 * onHiddenChanged remove any pending copy before re-posting it, and onStop and hiding remove it.
 * Tapping a row opens one of two screens, chosen by the order's device category, and passes the
 * order id and the order's age in seconds.
 */
package com.renterix.dotop.ddkz.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.activity.ChooseMachineryActivity;
import com.renterix.dotop.ddkz.activity.OrderConfirmActivity;
import com.renterix.dotop.ddkz.model.UserOrder;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.ImageUtil;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.UserOrderAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserOrderOne extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private PullToRefreshListView pl_order;
    private ImageView img_empty;
    private ArrayList<UserOrder>datas;
    private UserOrderAdapter adapter;
    /**
     * Orders requested per page; it is also part of the signed string, so it must stay in step
     * with the page_size query parameter.
     */
    private Integer page_size=3;
    /**
     * Next page to request. getDates resets it to 1 for flag 1 and adds 1 after each successful
     * response, so it is 2 once the first page has loaded.
     */
    private Integer current_page=1;
    private Handler handler = new Handler();
    /**
     * Reloads page 1 only while current_page is at most 2, that is, while only the first page is
     * loaded. After a pull-up fetches page 2 the counter reaches 3, and the timer stops reloading
     * so the appended rows are kept.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //要做的事情,定时任务
            //定时刷新第一页; 已上拉加载更多页时不刷新, 以免冲掉后面的页
            if (current_page <= 2) {
                getDates(1);
            }
            // Re-posts itself every 10000 ms even when it skipped the reload, so the chain keeps
            // running until removeCallbacks is called in onStop or onHiddenChanged.
            handler.postDelayed(this, 10000);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_list_fragment,container,false);
        pl_order=(PullToRefreshListView)view.findViewById(R.id.pl_order);
        img_empty=(ImageView)view.findViewById(R.id.empty_Iv);
        pl_order.setOnRefreshListener(this);
        // BOTH enables pull-down (reload from page 1) and pull-up (append the next page).
        pl_order.setMode(PullToRefreshBase.Mode.BOTH);
        pl_order.setOnItemClickListener(otc_order);
        return view;
    }

    AdapterView.OnItemClickListener otc_order=new AdapterView.OnItemClickListener(){

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            UserOrder userorder = (UserOrder)adapter.getItem(position);
            Integer order_id=userorder.getOrder_id();
            // Age of the order in seconds; it stays 0 when create_time is empty or does not parse
            // with the yyyy-MM-dd HH:mm:ss pattern.
            int time=0;
            String create_time=userorder.getCreate_time();
            if (!create_time.equals("")){
                SimpleDateFormat formatter   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate   =   new   Date(System.currentTimeMillis());//获取当前时间
                try{
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d2 = df.parse(create_time);
                    long diff = curDate.getTime() - d2.getTime();//这样得到的差值是毫秒级别
                    // The millisecond difference divided by 1000; for example, created at 10:00:00
                    // and tapped at 10:05:30 gives 330000 ms and a diff extra of 330.
                    time=(int)(diff/1000);
                }catch(Exception e){

                }

            }
            Log.v("1",create_time);
            Intent intent=new Intent();
            intent.putExtra("order_id", order_id);
            intent.putExtra("diff", time);
            // Orders whose device category name equals this fixed literal open
            // OrderConfirmActivity, and every other category opens ChooseMachineryActivity; both
            // get the same extras.
            if (userorder.getDevice_category_name().equals("货车")){
                intent.setClass(getActivity(), OrderConfirmActivity.class);
            }else{
                intent.setClass(getActivity(), ChooseMachineryActivity.class);
            }
            startActivity(intent);
        }
    };

    /**
     * Requests one page of status-1 orders for the current user and returns at once; the list
     * changes only in the success callback. Flag 1 replaces everything starting from page 1, and
     * flag 2 appends the page held in current_page.
     */
    public void getDates(final Integer flag){
        if (flag == 1){
            datas=new ArrayList<>();
            current_page=1;
        }

        final Integer user_id= MyApplication.getInstance().getUser_id();
        final Integer status=1;

        // The signature is the MD5 of URL_KEY, current_page, page_size, the endpoint path, status
        // and user_id, concatenated in this order. The same values go out as query parameters, so
        // changing one without the other makes sign disagree with the request.
        String str_sing= HttpBase.URL_KEY+current_page.toString()+page_size.toString()+HttpBase.GetOrderList+status.toString()+user_id.toString();
        String sign=MD5.md5(str_sing);
        String url=HttpBase.BASE_URL+HttpBase.GetOrderList;
        RequestParams params =new RequestParams(url);
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("status",status.toString());
        params.addQueryStringParameter("page_size", page_size.toString());
        params.addQueryStringParameter("current_page", current_page.toString());
        params.addQueryStringParameter("sign",sign);

        x.http().get(params, new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                // The response can arrive after the fragment is detached; with no activity there
                // is no context for the adapter or the Toast, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    final JSONObject data = (JSONObject)jsonObject.get("data");
                    // Only code "0" counts as success. Any other code shows the msg text and
                    // leaves the list and page counter unchanged.
                    if (data.getString("code").equals("0")){
                        final JSONArray jsoninfo =data.getJSONArray("info");
                        for (int i=0;i<jsoninfo.length();i++){
                            JSONObject infoClass = jsoninfo.getJSONObject(i);
                            UserOrder order=new UserOrder();
                            order.setOrder_id(infoClass.getInt("order_id"));
                            order.setOrder_type(infoClass.getInt("order_type"));
                            order.setDevice_category_name(infoClass.getString("device_category_name"));
                            order.setDevice_type_name(infoClass.getString("device_type_name"));
                            order.setOrder_time(infoClass.getString("order_time"));
                            int hours=infoClass.getInt("hours");
                            ImageUtil imageUtil= new ImageUtil();
                            // hours is stored both as display text from construction_period and as
                            // the raw number.
                            order.setStr_hous(imageUtil.construction_period(hours));
                            order.setHours(infoClass.getInt("hours"));
                            order.setAddress(infoClass.getString("address"));
                            order.setStatus(infoClass.getString("status"));
                            order.setStart_address(infoClass.getString("start_address"));
                            order.setCreate_time(infoClass.getString("create_time"));
                            order.setEnd_address(infoClass.getString("end_address"));
                            order.setOrder_price(infoClass.getInt("order_price"));
                            order.setOrder_tip(infoClass.getInt("order_tip"));
                            order.setStatus2(infoClass.getString("status2"));
                            // On a pull-up with an existing adapter the order goes straight into
                            // the adapter; otherwise it is collected into datas.
                            if (flag==2 && adapter != null) {
                                adapter.addItem(order);
                            }else{
                                datas.add(order);
                            }
                        }
                        // The page advances only after a successful response, so a failed request
                        // asks for the same page next time.
                        current_page+=1;
                        // A reload, or any load with no adapter yet, builds a new adapter over
                        // datas and attaches it to the inner ListView; an append only notifies the
                        // existing adapter.
                        if (flag==1 || adapter == null) {
                            adapter = new UserOrderAdapter(getActivity(), datas);
                            ListView actualListView = pl_order.getRefreshableView();
                            actualListView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        if (datas.size() > 0){
                            img_empty.setVisibility(View.GONE);
                        }else{
                            img_empty.setVisibility(View.VISIBLE);
                        }
                    }else{
                        Toast.makeText(getActivity(),data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDates(1);
        // The refresh indicator closes after a fixed 1000 ms, whether or not the request has
        // finished.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pl_order.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDates(2);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pl_order.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            handler.removeCallbacks(runnable);
            // 不在最前端显示 相当于调用了onPause();
        } else {
            // 在最前端显示 相当于调用了onResume();
            try {
                // Removing first keeps a single pending copy of the runnable, so returning to view
                // does not double the refresh rate.
                handler.removeCallbacks(runnable);
            }catch(Exception e){
                e.printStackTrace();
            }
            handler.postDelayed(runnable, 10000);
        }
    }
    @Override
    public void onStart(){
        super.onStart();
        try {
            handler.removeCallbacks(runnable);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Schedules the first timed refresh for 10 s later and then loads page 1 at once, so every
        // start shows fresh data.
        handler.postDelayed(runnable, 10000);
        getDates(1);//可改变默认的datas
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the timer chain while stopped; onStart restarts it.
        handler.removeCallbacks(runnable);
    }
}
