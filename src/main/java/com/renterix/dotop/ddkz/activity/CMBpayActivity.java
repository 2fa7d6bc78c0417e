/*
 * Payment screen that starts a CMB payment for a pending order and handles its result. Order id,
 * number and price are read from the zfMsg preferences. When launched with an isPay extra, it asks
 * the server for signed request data and sends a pay request through CMBApi. Results reach onResp
 * through handleIntent, which is called from onCreate, onNewIntent and onActivityResult. onResp
 * tears down the API and finishes this screen; on success it also opens the order-success screen
 * and closes the commit-order screen.
 */
package com.renterix.dotop.ddkz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cmbapi.CMBApi;
import cmbapi.CMBApiFactory;
import cmbapi.CMBConstants;
import cmbapi.CMBEventHandler;
import cmbapi.CMBRequest;
import cmbapi.CMBResponse;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MD5;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;
import com.huawei.hms.framework.common.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CMBpayActivity extends Activity implements CMBEventHandler {
	CMBApi cmbApi = null;
	String order_id;
	/**
	 * Static reference to the live instance so onResp can finish it. It is set in onCreate and
	 * cleared in onResp.
	 */
	public static CMBpayActivity cmBpayActivity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		cmBpayActivity= this;
		cmbApi = CMBApiFactory.createCMBAPI(this, "YOUR_CMB_APP_ID");
		// Every incoming intent goes through handleIntent, here and in onNewIntent and
		// onActivityResult, so a payment result carried by any of them can reach onResp.
		cmbApi.handleIntent(getIntent(), this);
		SharedPreferences preferences = getSharedPreferences("zfMsg", Context.MODE_PRIVATE);
		order_id = preferences.getString("order_id", "");
		String order_no = preferences.getString("order_no", "");
		String orderPrice = preferences.getString("orderPrice", "");
		// Payment starts only when isPay is present. Without it, the screen only hands intents to
		// the SDK.
		if(getIntent().getStringExtra("isPay")!=null){
			jumpToCMBApp(orderPrice, order_no);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		cmbApi.handleIntent(intent, this);
	}

	/**
	 * respCode 0 means success: the order id is read again from zfMsg and passed to the success
	 * screen. Any other code logs and toasts the SDK message. The API and this screen are torn
	 * down first in both cases, so one onResp ends the whole payment.
	 */
	@Override
	public void onResp(final CMBResponse resp) {
		CMBApiFactory.destroyCMBAPI();
		cmBpayActivity.finish();
		cmBpayActivity = null;
		if (resp.respCode == 0) {
			SharedPreferences preferences = getSharedPreferences("zfMsg", Context.MODE_PRIVATE);
			Intent intent = new Intent();
			intent.putExtra("order_id", preferences.getString("order_id", ""));
			intent.setClass(CMBpayActivity.this, GasStationOrderSuccessActivity.class);
			startActivity(intent);

			// Null-checked because the commit-order screen's static reference is cleared once that
			// screen is closed.
			if (GasStationCommitOrderActivity.greaseOrderOkActivity != null) {
				GasStationCommitOrderActivity.greaseOrderOkActivity.finish();
				GasStationCommitOrderActivity.greaseOrderOkActivity = null;
			}
		} else {
			Log.e(CMBConstants.TAG, "MainActivity-onResp 调用失败:");
			Toast.makeText(this, resp.respMsg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The sign is the MD5 of the URL key, order number, price and endpoint path concatenated in
	 * that order. The same number and price go in the query, so changing either one or the
	 * concatenation order changes the signature.
	 */
	private void jumpToCMBApp(String order_price, String order_no) {

		String sign = MD5.md5(HttpBase.URL_KEY + order_no + order_price + HttpBase.GetCMBAppPayReqInfo);
		OkHttpUtils.doGet(HttpBase.BASE_URL+HttpBase.GetCMBAppPayReqInfo+"&order_price="+order_price+"&order_no="+order_no+"&sign="+sign, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(() -> Toast.makeText(CMBpayActivity.this, Common.ERROR_STR, Toast.LENGTH_SHORT).show());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read on the OkHttp thread, while parsing and sendReq run on the UI
				// thread. data.info must hold requestData, mCMBH5Url and mCMBJumpUrl; a missing
				// key raises JSONException, which is only printed. An IllegalArgumentException
				// from sendReq is ignored without a message.
				final String json = response.body().string();
				runOnUiThread(()->{
					try {
						JSONObject json_info = (JSONObject) new JSONObject(json).get("data");
						String requestData = json_info.getJSONObject("info").getString("requestData");
						String mCMBH5Url = json_info.getJSONObject("info").getString("mCMBH5Url");
						String mCMBJumpUrl = json_info.getJSONObject("info").getString("mCMBJumpUrl");

						CMBRequest request = new CMBRequest();
						request.requestData = requestData;
						request.CMBJumpAppUrl = mCMBJumpUrl;
						request.CMBH5Url = mCMBH5Url;
						request.method = "pay";
						request.isShowNavigationBar = true;
						try {
							cmbApi.sendReq(request);
						} catch (IllegalArgumentException E) {

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				});

			}
		});
	}


	/**
	 * Results returned to this activity are handed to the SDK, and a null data intent is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) return;
		Logger.d(CMBConstants.TAG, "MainActivity-onActivityResult data:" + data.getDataString());
		cmbApi.handleIntent(data, this);
	}

}
