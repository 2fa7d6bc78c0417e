/*
 * Shows the current user's orders with status 2 in a pull-to-refresh list, fetched three per page
 * through signed GET requests. getDates is the only loader: flag 1 resets to page 1 and rebuilds
 * the adapter, and flag 2 appends the page in current_page. current_page, datas and adapter are
 * shared by getDates, the pull callbacks and the timer. A self-reposting runnable re-fetches page
 * 1 every ten seconds between onStart and onStop while the fragment is not hidden, and tapping a
 * row opens the detail screen for that row's order id.
 */
package com.renterix.dotop.ddkz.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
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
import com.renterix.dotop.ddkz.activity.MasterOrderDetailActivity;
import com.renterix.dotop.ddkz.model.UserOrder;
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

public class MasterTwo extends Fragment implements  PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private PullToRefreshListView pl_order;
	private TextView mTextView;
	private String context;
	
	/**
	 * page_size and status are fixed and feed both the query and the signature; current_page holds
	 * the next page to request, not the last one shown.
	 */
	private Integer page_size=3;
	private Integer current_page=1;
	private Integer status = 2;
	private ArrayList<UserOrder> datas;
	private MasterOrderAdapter adapter;
	private ImageView img_empty;
	private Handler handler = new Handler();
	/**
	 * Reposts itself every ten seconds even when it skips the reload, so the cycle lasts until
	 * removeCallbacks is called.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// current_page is 2 after only page 1 has loaded and 3 or more once a pull-up has
			// appended a page, so the timer stops reloading once more than one page is on screen.
			if(current_page<=2){//加载了更多页时不刷新, 以免丢掉后面的页
				getDates(1);
			}
			handler.postDelayed(this,10*1000);
		}
	};
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.order_list_fragment, container, false);
		pl_order = (PullToRefreshListView) rootView.findViewById(R.id.pl_order);
		img_empty = (ImageView)rootView.findViewById(R.id.empty_Iv);
		pl_order.setOnRefreshListener(this);
		pl_order.setMode(PullToRefreshBase.Mode.BOTH);
		pl_order.setOnItemClickListener(otc_order);
		return rootView;
	}



	public void refresh () {
		getDates(1);
	}

	/**
	 * flag 1 reloads from page 1; flag 2 appends the page held in current_page.
	 */
	public void getDates(final Integer flag){
		if(flag==1) {
			datas = new ArrayList<UserOrder>();
			current_page=1;
		}
		Integer user_id = MyApplication.getInstance().getUser_id();
		// The signature input is URL_KEY + page + size + endpoint + status + user id; for page 1
		// and user 57 the part after URL_KEY is "1" + "3" + endpoint + "2" + "57". The same values
		// go out as query parameters below.
		String str_sing = HttpBase.URL_KEY + current_page.toString()+page_size.toString()+HttpBase.GetOrderListEx+status.toString()+user_id.toString();
		String sign = MD5.md5(str_sing);
		String url = HttpBase.BASE_URL + HttpBase.GetOrderListEx;
		RequestParams params = new RequestParams(url);
		params.addQueryStringParameter("user_id",user_id.toString());
		params.addQueryStringParameter("status",status.toString());
		params.addQueryStringParameter("page_size",page_size.toString());
		params.addQueryStringParameter("current_page",current_page.toString());
		params.addQueryStringParameter("sign",sign);

		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					// The result code and payload sit inside "data"; a code other than "0" only
					// toasts the server's msg and leaves the rows and page unchanged.
					JSONObject data = (JSONObject)jsonObject.get("data");
					if(data.getString("code").equals("0")){
						JSONArray infos = data.getJSONArray("info");
						// On a reload the old rows are dropped and an adapter over the emptied
						// list is installed before parsing.
						if(flag==1){
							datas.clear();
							adapter = new MasterOrderAdapter(getActivity(), datas);
							ListView actualListView = pl_order.getRefreshableView();
							actualListView.setAdapter(adapter);
						}
						for (int i =0;i<infos.length();i++){
							JSONObject info = infos.getJSONObject(i);
							UserOrder order = new UserOrder();
							order.setOrder_id(info.getInt("order_id"));
							order.setOrder_type(info.getInt("order_type"));
							order.setDevice_category_name(info.getString("device_category_name"));
							order.setDevice_type_name(info.getString("device_type_name"));
							order.setOrder_time(info.getString("order_time"));
							order.setCreate_time(info.getString("create_time"));
							// hours is stored both raw and as the text that
							// ImageUtil.construction_period builds from it.
							int hours = info.getInt("hours");
							ImageUtil imageUtil = new ImageUtil();
							String strs =imageUtil.construction_period(hours);
							order.setStr_hous(strs);
							order.setHours(info.getInt("hours"));
							order.setAddress(info.getString("address"));
							order.setStatus(info.getString("status"));
							order.setStart_address(info.getString("start_address"));
							order.setEnd_address(info.getString("end_address"));
							order.setOrder_price(info.getInt("order_price"));
							order.setOrder_tip(info.getInt("order_tip"));
							order.setStatus2(info.getString("status2"));
							// Appends go through the adapter; reloads fill datas, and the adapter
							// installed after the loop is built over it.
							if(flag==2){
								adapter.addItem(order);
							}else{
								datas.add(order);
							}

						}
						// Advanced only after a successful parse, so a failed request or a
						// non-zero code asks for the same page next time.
						current_page++;
						if(flag==1){
							adapter = new MasterOrderAdapter(getActivity(), datas);
							ListView actualListView = pl_order.getRefreshableView();
							actualListView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
						// The empty image follows datas only, so it shows when a reload returned
						// no rows.
						if(datas.size()>0){
							img_empty.setVisibility(View.GONE);
						}else{
							img_empty.setVisibility(View.VISIBLE);
						}

					}else{
						Toast.makeText(getActivity(), data.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network failures leave the list and page untouched.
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
	AdapterView.OnItemClickListener otc_order = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Takes the item from the adapter the list view reports, so position is resolved by
			// whichever adapter is actually attached.
			Adapter adapter = parent.getAdapter();
			UserOrder order = (UserOrder)adapter.getItem(position);
			Integer order_id = order.getOrder_id();
			Intent intent = new Intent();
			intent.putExtra("order_id",order_id);
			intent.setClass(getActivity(), MasterOrderDetailActivity.class);
			startActivity(intent);
		}
	};
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The refresh indicator closes after one second whether or not the response has arrived.
		getDates(1);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pl_order.onRefreshComplete();
			}
		},1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDates(2);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pl_order.onRefreshComplete();
			}
		},1000);
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super .onHiddenChanged(hidden);
		// Hiding stops the timer; showing removes any pending run first so only one copy is
		// queued, then restarts it ten seconds out.
		if (hidden) {
			handler.removeCallbacks(runnable);
		}else{
			try {
				handler.removeCallbacks(runnable);
			}catch (Exception e){
				e.printStackTrace();
			}

			handler.postDelayed(runnable,10*1000);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Removing first keeps a repeated onStart from queueing a second timer; the immediate
		// getDates(1) shows fresh rows without waiting ten seconds.
		try {
			handler.removeCallbacks(runnable);
		}catch (Exception e){
			e.printStackTrace();
		}
		handler.postDelayed(runnable,10*1000);
		getDates(1);
	}
	@Override
	public void onStop() {
		super.onStop();
		handler.removeCallbacks(runnable);//离开页面时停止刷新
	}
}
