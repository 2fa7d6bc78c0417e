/*
 * Shows the user's balance history as a paged list with pull-to-refresh at both ends. getData asks
 * the GetBalanceDetailList endpoint for one page at a time and turns each entry into a
 * BalanceDetail with a signed amount and an event title. current_page, datas and adapter are
 * shared between the pull handlers and the async callback. A reload (flag 1) resets the page and
 * builds a fresh adapter, while an append (flag 2) adds rows to the existing adapter and needs
 * that adapter to exist already.
 */
package com.renterix.dotop.ddkz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.BalanceDetail;
import com.renterix.dotop.ddkz.utils.BalanceDetailAdapter;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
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

public class BalanceDetailsActivty extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Fixed page length sent with every request; it is also part of the signed string.
     */
    private Integer page_size = 10;

    /**
     * Next page to request: reset to 1 by a reload and advanced by one after each response whose
     * code is "0".
     */
    private Integer current_page = 1;

    /**
     * Stays null until the first successful reload builds it, which is why onPullUpToRefresh
     * checks for null.
     */
    private BalanceDetailAdapter adapter;

    /**
     * Backing list for a reload; it is replaced on each flag 1 call, and appended rows go through
     * adapter.addItem instead.
     */
    private ArrayList<BalanceDetail> datas;

    private PullToRefreshListView pl_order;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.balance_details);


        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });

        TextView tv_top = (TextView) findViewById(R.id.user_top_txt);
        tv_top.setText("余额明细");

        pl_order = (PullToRefreshListView) findViewById(R.id.pl_order);
        //设置监听
        pl_order.setOnRefreshListener(this);
        // BOTH turns on the pull-down and pull-up callbacks, so this activity gets
        // onPullDownToRefresh and onPullUpToRefresh.
        pl_order.setMode(PullToRefreshBase.Mode.BOTH);
        // First load, as a full reload from page 1.
        getData(1);

    }

    /**
     * flag 1 reloads from the first page and flag 2 appends the next page; the callers here pass
     * only 1 or 2.
     */
    public void getData(final Integer flag) {

        if (flag == 1)
        {
            datas = new ArrayList<BalanceDetail>();
            current_page = 1;
        }
        Integer user_id = MyApplication.getInstance().getUser_id();
        // The order must match the server's signing order: key, page, size, endpoint, user. For
        // example, user 7 on page 3 with size 10 signs URL_KEY + "3" + "10" + endpoint + "7".
        String str_sing = HttpBase.URL_KEY + this.current_page.toString() + this.page_size.toString() + HttpBase.GetBalanceDetailList + user_id.toString();
        String sign = MD5.md5(str_sing);
        final String url = HttpBase.BASE_URL + HttpBase.GetBalanceDetailList;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("page_size", this.page_size.toString());
        params.addQueryStringParameter("current_page", this.current_page.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    String code = data.getString("code");
                    // Any code other than "0" is ignored without a message, and the page number
                    // does not move.
                    if (code.equals("0"))
                    {
                        JSONArray infos = data.getJSONArray("info");

                        for (int i = 0; i < infos.length(); ++i)
                        {
                            JSONObject info = infos.getJSONObject(i);
                            BalanceDetail balanceDetail = new BalanceDetail();
                            balanceDetail.setId(info.getInt("id"));
                            Integer event = info.getInt("event");
                            String amount_1 = "+";
                            String title = "";
                            // Events 1 and 3 are income and keep the "+" prefix, while event 2 is
                            // a withdrawal and gets "-". Any other event keeps "+" and an empty
                            // title.
                            switch (event)
                            {
                                case 1:
                                    title = "订单收入";
                                    break;
                                case 2:
                                    amount_1 = "-";
                                    title = "提现支出";
                                    break;
                                case 3:
                                    title = "广告费收入";
                                    break;
                            }
                            Double amount = info.getDouble("amount");
                            // For example, event 2 with amount 12.5 gives "-12.5", and event 1
                            // with amount 100 gives "+100.0", because of Double.toString.
                            String str_amount = amount_1 + amount.toString();

                            balanceDetail.setAmount(str_amount);
                            balanceDetail.setEvent(title);
                            balanceDetail.setCreate_time(info.getString("create_time"));
                            balanceDetail.setNote(info.getString("note"));

                            // On append, rows go straight into the existing adapter. On reload
                            // they go into datas, which the new adapter wraps below.
                            if (flag == 2)
                            {
                                adapter.addItem(balanceDetail);
                            } else {
                                datas.add(balanceDetail);
                            }

                        }
                        // Advanced only after every row has parsed. If a JSONException is thrown
                        // part-way, the rows added so far stay but the page is not advanced.
                        current_page = current_page + 1;
                        if (flag == 1)
                        {
                            // Each reload builds a new adapter over the fresh list and swaps it
                            // into the inner ListView.
                            adapter = new BalanceDetailAdapter(BalanceDetailsActivty.this,datas);
                            ListView actualListView = pl_order.getRefreshableView();
                            actualListView.setAdapter(adapter);
                        } else {
                            //数据更新。
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }
            @Override
            public void onCancelled(CancelledException e) {

            }
            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //下拉刷新业务
        getData(1);
        // The refresh indicator is closed after a fixed 1000 ms, whether or not the response has
        // arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pl_order.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Until a first reload has built the adapter, a pull-up does a full reload instead of an
        // append, because flag 2 would call addItem on the adapter.
        getData(adapter == null ? 1 : 2);
        //上拉加载更多
        //上拉刷新业务
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pl_order.onRefreshComplete();
            }
        }, 1000);
    }
}
