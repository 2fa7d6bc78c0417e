/*
 * Shows the industries cached in the application singleton as a two-level list and saves the
 * user's choice to the server. The constructor turns each industry into a Flight group whose Seat
 * children are its sub-industries, or the industry itself when it has none. It pairs each group
 * with its seats in myDatas for the adapter. A tap on a child row sends the chosen id in a signed
 * GET request; on a zero code the activity returns the chosen name to its caller and closes.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.Industry_Child;
import com.renterix.dotop.ddkz.model.Industry_List;
import com.renterix.dotop.ddkz.utils.Flight;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.RecyclerAdapter;
import com.renterix.dotop.ddkz.utils.RvDividerItemDecoration;
import com.renterix.dotop.ddkz.utils.Seat;
import com.renterix.dotop.ddkz.utils.SecondaryListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IndustryActivity extends AppCompatActivity {
    private List<SecondaryListAdapter.DataTree<String, String>> datas = new ArrayList<>();
    private List<SecondaryListAdapter.DataTree<Flight, List<Seat>>> myDatas = new ArrayList<>();
    private List<Flight> flightList = new ArrayList<>();

    /**
     * Runs at construction, before onCreate, so MyApplication must already hold the industry list.
     * Example: an industry with id 7 and no children yields one Seat ("7", its name), so it is
     * still selectable; one with three children yields three Seats and none for itself.
     */
    public IndustryActivity() {
        MyApplication application = MyApplication.getInstance();
        List<Industry_List> industry_lists = application.getAl_hy();
        for (int i = 0; i <industry_lists.size() ; i++)
        {
            Industry_List indu = industry_lists.get(i);
            List<Industry_Child> childBeanList = indu.getChild_List();
            List<Seat> seatList = new ArrayList<>();
            if (childBeanList.size()==0)
            {
                Seat seat = new Seat(indu.getId().toString(),indu.getName());
                seatList.add(seat);
            }else
            {
                for (int j = 0; j <childBeanList.size() ; j++)
                {
                    Industry_Child childBean = childBeanList.get(j);
                    Seat seat = new Seat(childBean.getId().toString(),childBean.getName());
                    seatList.add(seat);
                }
            }
            Flight flight = new Flight(indu.getName(),indu.getId().toString(),seatList);
            flightList.add(flight);
        }
        // myDatas keeps flightList's order, so the adapter's group index also indexes flightList
        // in onItemClick.
        for (int i = 0; i < flightList.size(); i++) {
            myDatas.add(new SecondaryListAdapter.DataTree<>(flightList.get(i), flightList.get(i).getSeats()));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry);
        RelativeLayout rluser_back = (RelativeLayout) findViewById(R.id.rla_back);
        rluser_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        TextView user_top_txt = (TextView) findViewById(R.id.user_top_txt);
        user_top_txt.setText("所属行业");
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new RvDividerItemDecoration(this, RecyclerView.VERTICAL));
        RecyclerAdapter adapter = new RecyclerAdapter(this, new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int groupItemIndex, final int subItemIndex, final boolean isFirst) {
                // Taps on a group header are ignored; only child rows send an update.
                if (!isFirst) {
                    Flight flight = flightList.get(groupItemIndex);
                    List<Seat> seatList = flight.getSeats();
                    final Seat seat = seatList.get(subItemIndex);
                    final String work_id = seat.getId();
                    // A seat with an empty id sends nothing.
                    if (!work_id.equals("")) {
                        uploadWork(work_id, seat.getName());
                    }
                }
            }
        });
        adapter.setData(myDatas);
        rv.setAdapter(adapter);
    }
    public void uploadWork(String work_id, final String hy) {
        Integer user_id = MyApplication.getInstance().getUser_id();
        // The signed string is URL_KEY, the endpoint name, the user id and the work id, joined in
        // that order and hashed with MD5.
        String str_sing = HttpBase.URL_KEY + HttpBase.UpdateWork + user_id.toString() + work_id;
        String sign = MD5.md5(str_sing);
        String url = HttpBase.BASE_URL + HttpBase.UpdateWork;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("work_type", work_id);
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject reader = new JSONObject(result);
                    JSONObject data = (JSONObject) reader.get("data");
                    if (data.getString("code").equals("0")) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("hy", hy);
                        // The result code is taken from the caller's code extra; without it the
                        // code is 0, the value of RESULT_CANCELED, so the caller should pass the
                        // code it checks for.
                        int coded = getIntent().getIntExtra("code", 0);
                        setResult(coded, mIntent);
                        finish();
                    } else {
                        Toast.makeText(IndustryActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(IndustryActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
