/*
 * Splash screen that decides how the app starts. On first launch it shows a full-screen consent
 * popup after a 100 ms delay. Accepting it reports policy consent to MobSDK and requests base
 * configuration; on later launches that request is made at once. When the configuration arrives it
 * is cached in shared preferences, and 200 ms later excuteIntent either fetches the stored user's
 * info (nonzero userId) or runs SecVerify one-tap login, whose token goes through freeLogin and
 * then loginByMobile. A successful login response stores id and phone, opens MainActivity and
 * finishes, and a broadcast with this class's action also finishes the screen.
 */
package com.renterix.dotop.ddkz;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renterix.dotop.ddkz.activity.AgreementActivity;
import com.renterix.dotop.ddkz.activity.LoginActivity;
import com.renterix.dotop.ddkz.model.BaseDataModel;
import com.renterix.dotop.ddkz.model.UserInfoModel;
import com.renterix.dotop.ddkz.mvp.gas_station_login.presenter.GasStationLoginPresenter;
import com.renterix.dotop.ddkz.mvp.gas_station_login.view.GasStationLoginView;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.GsonUtils;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;
import com.renterix.dotop.ddkz.utils.ToastUtil;
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.mob.MobSDK;
import com.mob.secverify.OperationCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;

import org.json.JSONObject;

/**
 * 欢迎界面
 *
 */
public class WelcomeActivity extends AppCompatActivity implements GasStationLoginView{
	MyApplication application;
	GasStationLoginPresenter presenter;
	PopupWindow popPage;


	CloseActivityReceiver closeReceiver;
	/**
	 * Stored user id read in onCreate. 0 means no known user and sends excuteIntent to one-tap
	 * verification instead of fetching user info.
	 */
	Integer userId = 0;
	/**
	 * Runs the delayed popup and navigation steps. excuteIntent clears its queue and sets it to
	 * null.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		application = MyApplication.getInstance();
		presenter = new GasStationLoginPresenter(this);

		// Defaults to showing the consent popup. The stored flag is assigned only after userId
		// parses, so a failed read or a non-numeric stored id resets userId to 0 and still shows
		// the popup.
		boolean fistLogin = true;
		try{
			boolean storedFistLogin = SharedPreferencesUtil.readBoolean(getApplicationContext(),"dd_user", "isFistLogin", true);
			userId = Integer.parseInt(SharedPreferencesUtil.readString(getApplicationContext(),"dd_user","userId","0"));
			fistLogin = storedFistLogin;
		}catch (Exception e){
			userId= 0;
		}

		// Registered here and unregistered in onDestroy, keeping the pair balanced. Any broadcast
		// with this action finishes the screen.
		closeReceiver = new CloseActivityReceiver();
		IntentFilter filter = new IntentFilter("com.renterix.dotop.ddkz.WelcomeActivity");
		registerReceiver(closeReceiver,filter);

		if (fistLogin){

			// showAtLocation needs the decor view attached to a window, which it is not yet during
			// onCreate, so the popup is built in a 100 ms delayed post.
			handler.postDelayed(()->{
				LayoutInflater inflater = getLayoutInflater();
				View parent = getWindow().getDecorView();
				@SuppressLint("InflateParams")
				View popView = inflater.inflate(R.layout.popup_agreement, null);
				TextView tv_cannel = (TextView) popView.findViewById(R.id.tv_no);
				TextView tv_confirm = (TextView) popView.findViewById(R.id.tv_yes);
				TextView tv_privacy = (TextView) popView.findViewById(R.id.tv_privacy);
				TextView tv_user = (TextView) popView.findViewById(R.id.tv_user);

				// Declining finishes the screen without saving consent or requesting data, so
				// isFistLogin stays true and the popup returns on the next launch.
				tv_cannel.setOnClickListener(v -> finish());

				// Consent is reported to MobSDK before any data request. popPage is assigned
				// below, before the popup is shown, so it is set by the time this listener can
				// fire.
				tv_confirm.setOnClickListener(v -> {
					MobSDK.submitPolicyGrantResult(true);
					presenter.getBasicData("android","1");
					popPage.dismiss();

				});

				// Both agreement links open AgreementActivity and differ only in the isType extra:
				// "1" here and "0" for tv_user.
				tv_privacy.setOnClickListener(v -> {
					Intent intentAgreement = new Intent();
					intentAgreement.setClass(WelcomeActivity.this, AgreementActivity.class);
					intentAgreement.putExtra("isType","1");
					startActivity(intentAgreement);
				});

				tv_user.setOnClickListener(v -> {
					Intent intentAgreement = new Intent();
					intentAgreement.setClass(WelcomeActivity.this, AgreementActivity.class);
					intentAgreement.putExtra("isType","0");
					startActivity(intentAgreement);
				});

				popPage = new PopupWindow(popView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				// Focusable so the popup takes input focus while it covers the whole window.
				popPage.setFocusable(true);
				popPage.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			}, 100);
		}else{
			presenter.getBasicData("android","1");

		}

	}
	/**
	 * Handles the base-data response. On code "0" it caches the table list and payments as JSON,
	 * each table URL under nav keys, and the map value. It then clears the first-launch flag so
	 * the popup is not shown again and schedules excuteIntent after 200 ms. Any other code only
	 * shows the generic error toast and leaves this screen open.
	 */
	@Override
	public void getBasicData(BaseDataModel basicModel) {
		if(basicModel.getData().getCode().equals("0")){
			SharedPreferencesUtil.write(getApplicationContext(),"dd_nav", "base_nav", GsonUtils.toJson(basicModel.getData().getInfo().getTable()));
			SharedPreferencesUtil.write(getApplicationContext(),"dd_paymeny", "base_payment", GsonUtils.toJson(basicModel.getData().getInfo().getPayment()));
			SharedPreferences sharedPreferences = getSharedPreferences("nav_url", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sharedPreferences.edit();
			// Starts at index 1, so entry 0 gets no key. Example: a table of 4 entries writes
			// nav1, nav2 and nav3 from entries 1, 2 and 3.
			for(int i = 1;i<basicModel.getData().getInfo().getTable().size();i++){
				editor.putString("nav"+i, basicModel.getData().getInfo().getTable().get(i).getUrl());
			}
			// apply writes to disk asynchronously, but the values are visible to later reads in
			// this process at once.
			editor.apply();
			SharedPreferencesUtil.write(getApplicationContext(),"dd_user","isFistLogin",false);
			SharedPreferencesUtil.write(getApplicationContext(),"dd_map", "locationMap", basicModel.getData().getInfo().getMap());
			handler.postDelayed(()->excuteIntent(),200);
		}else{
			ToastUtil.showLong(this,Common.ERROR_STR);
		}
	}

	@Override
	public void hideLoading() {

	}

	@Override
	public void showLoading() {

	}

	@Override
	public void showLoading(String message) {

	}

	@Override
	public void showLoading(String message, int num) {

	}

	@Override
	public void showMsg(String message) {

	}

	/**
	 * Receives the server's answer to the one-tap verification. On code "0" the info string is a
	 * token passed to loginByMobile with the fixed second argument "97". Otherwise data.msg is
	 * toasted, and any JSON error shows the generic toast.
	 */
	@Override
	public void freeLogin(String json) {
		try{
			JSONObject resultJson = new JSONObject(json).getJSONObject("data");
			if (resultJson.getString("code").equals("0")){
				String token = resultJson.getString("info");
				presenter.loginByMobile(token,"97");
			}else {
				ToastUtil.showLong(this,resultJson.getString("msg"));
			}
		}catch (Exception e){
			Toast.makeText(this,Common.ERROR_STR, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On code "0" it stores id and phone under dd_user, which the next launch reads back as
	 * userId. It then opens MainActivity, dismisses the loading dialog and finishes. Otherwise it
	 * toasts the server message.
	 */
	@Override
	public void loginByMobile(String json) {
		try{
			UserInfoModel userInfoModel = GsonUtils.deserialize(json,UserInfoModel.class);
			if(userInfoModel.getData().getCode().equals("0")){
				SharedPreferencesUtil.write(getApplicationContext(),"dd_user","userId",userInfoModel.getData().getInfo().getId());
				SharedPreferencesUtil.write(getApplicationContext(),"dd_user","userPhone",userInfoModel.getData().getInfo().getUser_phone());
				Intent mIntent = new Intent();
				mIntent.setClass(this,MainActivity.class);
				startActivity(mIntent);
				LoadingView.dismisDialog();
				finish();
			}else {
				Toast.makeText(this,userInfoModel.getData().getMsg(), Toast.LENGTH_SHORT).show();
			}

		}catch (Exception e){
			Toast.makeText(this,Common.ERROR_STR, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flow as loginByMobile for a user whose id was already stored: it re-saves id and phone
	 * and opens MainActivity. It does not dismiss the loading dialog.
	 */
	@Override
	public void getBasiceInfo(String json) {
		try{
			UserInfoModel userInfoModel = GsonUtils.deserialize(json,UserInfoModel.class);
			if(userInfoModel.getData().getCode().equals("0")){
				SharedPreferencesUtil.write(getApplicationContext(),"dd_user","userId",userInfoModel.getData().getInfo().getId());
				SharedPreferencesUtil.write(getApplicationContext(),"dd_user","userPhone",userInfoModel.getData().getInfo().getUser_phone());
				Intent mIntent = new Intent();
				mIntent.setClass(this,MainActivity.class);
				startActivity(mIntent);
				finish();
			}else {
				Toast.makeText(this,userInfoModel.getData().getMsg(), Toast.LENGTH_SHORT).show();
			}

		}catch (Exception e){
			Toast.makeText(this,Common.ERROR_STR, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Logs tag and message under "wr" and shows only the generic error text to the user.
	 */
	@Override
	public void showErrorMsg(String tag, String msg) {
		Log.e("wr",tag+"  "+msg);
		Toast.makeText(this,Common.ERROR_STR, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clearing and nulling the handler drops any pending posts once navigation starts. A stored
	 * user goes straight to getBasiceInfo. Otherwise preVerify must complete before verify is
	 * called. Every failure, cancel or other-login path opens LoginActivity without finishing this
	 * screen.
	 */
	private void excuteIntent() {
		handler.removeCallbacksAndMessages(null);
		handler = null;
		if(userId!=0){
			presenter.getBasiceInfo(userId);
		}else {
			SecVerify.preVerify(new OperationCallback<Void>() {
				@Override
				public void onComplete(Void aVoid) {
					// Adds a custom second agreement name and URL to the verification page. It is
					// applied before verify so the page shows it.
					UiSettings loginPageUiSettings = new UiSettings.Builder().setCusAgreementNameId2(R.string.AgreementName3).setCusAgreementUrl2(HttpBase.userAgreement1).build();
					SecVerify.setUiSettings(loginPageUiSettings);
					SecVerify.verify(new VerifyCallback() {
						@Override
						public void onOtherLogin() {
							Intent mIntent = new Intent();
							mIntent.setClass(WelcomeActivity.this, LoginActivity.class);
							startActivity(mIntent);
						}

						@Override
						public void onUserCanceled() {
							Intent mIntent = new Intent();
							mIntent.setClass(WelcomeActivity.this, LoginActivity.class);
							startActivity(mIntent);
						}

						@Override
						public void onComplete(VerifyResult verifyResult) {
							// The three values from the carrier verification go to the server
							// through presenter.freeLogin, and its reply returns to freeLogin
							// above.
							String opToken = verifyResult.getOpToken();
							String token = verifyResult.getToken();
							String operator = verifyResult.getOperator();
							presenter.freeLogin(opToken, token, operator);
						}

						@Override
						public void onFailure(VerifyException e) {
							Intent mIntent = new Intent();
							mIntent.setClass(WelcomeActivity.this, LoginActivity.class);
							startActivity(mIntent);
						}
					});
				}

				@Override
				public void onFailure(VerifyException e) {
					Intent mIntent = new Intent();
					mIntent.setClass(WelcomeActivity.this,LoginActivity.class);
					startActivity(mIntent);
				}
			});

		}
	}



	/**
	 * Unregisters the receiver registered in onCreate before the superclass tears the activity
	 * down.
	 */
	@Override
	protected void onDestroy() {
		application = null;
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	/**
	 * Declared as an inner class so onReceive can call finish on the enclosing activity.
	 */
	public class CloseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
