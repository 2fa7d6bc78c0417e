/*
 * Shows the user's withdrawal records in a pull-to-refresh list, fetched page by page with signed
 * GET requests. getData(1) restarts from page 1 with a fresh list and a new adapter, while
 * getData(2) appends the next page to the existing adapter. current_page advances only after a
 * page parses with a success code. Pulling down reloads from the start and pulling up loads the
 * next page; both close the refresh indicator after a fixed one-second delay rather than on
 * response. Each row's timestamps are shortened and its numeric status becomes a display label
 * before it reaches DrawMoneyAdapter.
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
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.DrawMoney;
import com.renterix.dotop.ddkz.utils.DrawMoneyAdapter;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.x;

public class WalletStartMsgActivty extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView pl_order;

    /**
     * Number of records per request; it is both signed and sent, so both uses must stay the same
     * value.
     */
    private Integer page_size = 3;
    /**
     * Next page to request; a full reload resets it to 1, and each successful page advances it by
     * one.
     */
    private Integer current_page = 1;
    /**
     * Backing list for a full reload; each call with flag 1 replaces it with a new list.
     */
    private ArrayList<DrawMoney> datas;
    /**
     * Null until the first successful full load; onPullUpToRefresh checks for this.
     */
    private DrawMoneyAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.wallet_start_msg);
        pl_order = (PullToRefreshListView) findViewById(R.id.pl_order);
        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });
        TextView user_top_txt = (TextView) findViewById(R.id.user_top_txt);
        user_top_txt.setText("提现记录");

        pl_order.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up, which call the two OnRefreshListener2 methods below.
        pl_order.setMode(PullToRefreshBase.Mode.BOTH);
        getData(1);
    }

    /**
     * A flag of 1 means restart and rebuild the adapter; 2 means append to the current adapter. It
     * is final because the callback reads it after the response arrives.
     */
    public void getData(final Integer flag) {
        if (flag == 1) {
            datas = new ArrayList<>();
            current_page = 1;
        }
        Integer user_id = MyApplication.getInstance().getUser_id();
        // The sign input joins the key, current page, page size, endpoint path and user id with no
        // separators, so page 1 with size 3 contributes "13". The query values must match these
        // strings.
        String str_sing = HttpBase.URL_KEY + current_page.toString() + page_size.toString() + HttpBase.GetDrawMoneyList+user_id.toString();
        String sign = MD5.md5(str_sing);
        String url = HttpBase.BASE_URL + HttpBase.GetDrawMoneyList;
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(url);
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("page_size", page_size.toString());
        params.addQueryStringParameter("current_page", current_page.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    String code = data.getString("code");
                    if (code.equals("0")) {
                        JSONArray infos = data.getJSONArray("info");
                        // Rows are added in server order. When appending they go straight into the
                        // adapter; on a reload they go into datas, which reaches the list only
                        // when the new adapter is set below.
                        for (int i = 0; i < infos.length(); i++) {
                            JSONObject info = infos.getJSONObject(i);
                            DrawMoney drawMoney = new DrawMoney();
                            drawMoney.setId(info.getInt("id"));
                            drawMoney.setAmount(info.getDouble("amount"));
                            drawMoney.setWithdraw_no(info.getInt("withdraw_no"));
                            String create_time = info.getString("create_time");
                            String end_time = info.getString("end_time");
                            drawMoney.setEnd_time(info.getString("end_time"));
                            String p = "yyyy-MM-dd HH:mm:ss";
                            String p1 = "MM-dd HH:mm";
                            // The "yyyy-MM-dd HH:mm:ss" text is parsed and reformatted as
                            // month-day hour:minute, dropping the year and seconds. A string in
                            // another shape throws ParseException, which stops the rest of the
                            // page.
                            SimpleDateFormat format = new SimpleDateFormat(p);
                            SimpleDateFormat format1 = new SimpleDateFormat(p1);
                            Date d_c = format.parse(create_time);
                            create_time = format1.format(d_c);
                            // An empty end_time is kept as it is instead of being parsed.
                            if (!end_time.equals("")) {
                                Date d_e = format.parse(end_time);
                                end_time = format1.format(d_e);
                            }
                            drawMoney.setCreate_time(create_time);
                            drawMoney.setEnd_time(end_time);


                            /**
                             * 状态：0=待审核，1=审核通过，2=审核拒绝并退还提现，3=审核拒绝不退还提现,4=已打款
                             */
                            String state = "";
                            Integer status = Integer.parseInt(info.getString("status"));
                            // A status outside 0 to 4 leaves the label empty.
                            switch (status) {
                                case 0:
                                    state = "等待审核";
                                    break;
                                case 1:
                                    state = "审核成功";
                                    break;
                                case 2:
                                    state = "拒绝并退还资金";
                                    break;
                                case 3:
                                    state = "审核拒绝不退还资金";
                                    break;
                                case 4:
                                    state = "已打款";
                                    break;
                            }
                            drawMoney.setStatus(state);
                            if (flag == 2) {
                                adapter.addItem(drawMoney);
                            } else {
                                datas.add(drawMoney);
                            }
                        }
                        // Reached only when every row parsed; an exception above skips both the
                        // page increment and the adapter update, so the same page is requested
                        // next time.
                        current_page++;
                        if (flag == 1) {
                            // A full reload swaps in a new adapter over the fresh list instead of
                            // changing the old one.
                            adapter = new DrawMoneyAdapter(WalletStartMsgActivty.this, datas);
                            ListView actualListView = pl_order.getRefreshableView();
                            actualListView.setAdapter(adapter);
                        } else {
                            // The appended rows were already added through addItem; this call
                            // redraws the list.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-zero code shows the server message and leaves current_page and the
                        // adapter unchanged.
                        Toast.makeText(WalletStartMsgActivty.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(1);
        // The indicator closes after one second, whether or not the response has arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pl_order.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Until a first full load succeeds there is no adapter to append to, so pulling up does a
        // full load instead.
        getData(adapter == null ? 1 : 2);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pl_order.onRefreshComplete();
            }
        }, 1000);
    }

}
