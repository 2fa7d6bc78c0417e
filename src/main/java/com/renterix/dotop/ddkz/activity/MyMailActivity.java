/*
 * Shows the signed-in user's messages in a pull-to-refresh list. onCreate wires the back bar and
 * title, then getDates asks the server for the user's messages, signing the query with an MD5 of
 * HttpBase.URL_KEY, the GetMessage name and the user id. The asynchronous xUtils callback parses
 * the JSON reply, fills a fresh list with Mail objects and sets a new MailAdapter on the inner
 * ListView. Pulling in either direction calls getDates again and closes the refresh indicator
 * after a fixed two-second delay.
 */
package com.renterix.dotop.ddkz.activity;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.Mail;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MailAdapter;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyMailActivity extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView lv_mail;
    private ArrayList<Mail> datas;
    private MailAdapter adapter;

    private Integer index = 0;
    private Integer index_count = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.my_mail);
        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                MyMailActivity.this.finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.user_top_txt);
        textView.setText("我的消息");
        lv_mail = (PullToRefreshListView) findViewById(R.id.lv_mail);
        // The first load runs before the refresh listener and the both-ways mode are set, so it
        // does not depend on a pull gesture.
        getDates();
        lv_mail.setOnRefreshListener(this);
        lv_mail.setMode(PullToRefreshBase.Mode.BOTH);
    }

    public void getDates() {
        // A new list is made on every call, so each load replaces the shown messages instead of
        // appending to them; the callback below fills this same list.
        datas = new ArrayList<Mail>();

        Integer user_id = MyApplication.getInstance().getUser_id();

        // The three parts are joined with no separator in this order, e.g. for user id 7 the
        // signed text is URL_KEY + GetMessage + "7", and only its MD5 goes out as sign.
        String str_sing = HttpBase.URL_KEY + HttpBase.GetMessage + user_id.toString();
        String sign = MD5.md5(str_sing);

        String url = HttpBase.BASE_URL + HttpBase.GetMessage;

        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("sign", sign);

        // The request is asynchronous: getDates returns at once, and datas stays empty until
        // onSuccess runs.
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The payload sits under a data object whose code string is "0" on success;
                    // any other code shows that object's msg text as a toast and leaves the list
                    // unchanged.
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    String code = data.getString("code");
                    if (code.equals("0")) {
                        JSONArray infos = data.getJSONArray("info");
                        // Each info element must hold all five keys, with three as integers; one
                        // bad element throws JSONException, which ends the whole parse before the
                        // adapter is replaced.
                        for (int i = 0; i < infos.length(); i++) {
                            JSONObject info = infos.getJSONObject(i);

                            Mail mail = new Mail();
                            mail.setContent(info.getString("content"));
                            mail.setMessage_type(info.getInt("message_type"));
                            mail.setType(info.getInt("type"));
                            mail.setCreate_time(info.getString("create_time"));
                            mail.setRead_flg(info.getInt("read_flg"));

                            datas.add(mail);
                        }

                        // A new adapter is built on every success to match the newly made datas
                        // list.
                        adapter = new MailAdapter(MyMailActivity.this, datas);
                        ListView actualListView = lv_mail.getRefreshableView();
                        actualListView.setAdapter(adapter);
                    } else {
                        Toast.makeText(MyMailActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void getDates2() {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The indicator closes 2000 ms after the pull whether or not the request has finished, so
        // the list may update before or after it closes.
        getDates();

        //刷新设置
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lv_mail.onRefreshComplete();
            }
        }, 2000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling up runs the same full reload as pulling down.
        getDates();
        //刷新设置
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lv_mail.onRefreshComplete();
            }
        }, 2000);
    }

    /**
     * The (true, false) proxy changes only the header labels shown for pull-down, and (false,
     * true) changes only the footer labels shown for pull-up.
     */
    public void initRefreshListView() {
        ILoadingLayout startLabels = lv_mail.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在拉");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = lv_mail.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
    }
}
