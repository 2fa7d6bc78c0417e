/*
 * Shows the invite-reward screen. On creation it asks the server for the user's total reward and
 * invite link, shows the total, and stores the link in the MyApplication singleton. A bottom share
 * dialog, built once in initShareDialog, sends that stored link to a WeChat chat, the WeChat
 * timeline or QQ; the share methods read the link only when tapped. Three other controls open
 * separate activities. QQ results come back through onActivityResult, and onStart relaunches this
 * activity when the QQ SDK's helper activity is found on top of the task.
 */
package com.renterix.dotop.ddkz.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InvitePrizesActivity extends AppCompatActivity {

    private Dialog mShareDialog;


    private IWXAPI api;
    private Tencent mTencent;
    /**
     * Public and static, so every instance shares it; it is read once, when qq_fx first creates
     * the QQ client.
     */
    public static String mAppid = HttpBase.MAppid; // QQ分享id
    private TextView jiangli_tv;
    private LinearLayout jiangli_layout;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);


        setContentView(R.layout.invite_prizes);
        RelativeLayout rla_back = (RelativeLayout) this
                .findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
              finish();
            }
        });

        TextView user_top_txt = (TextView) this
                .findViewById(R.id.user_top_txt);
        user_top_txt.setText("邀请有奖");



        Button btn = (Button) this
                .findViewById(R.id.btn_msyq);
        btn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // mShareDialog is created by initShareDialog at the end of onCreate, and clicks
                // only arrive after onCreate returns, so the dialog exists here.
                mShareDialog.show();
            }
        });

        Button yqBtn = (Button) this
                .findViewById(R.id.btn_fx);
        yqBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(InvitePrizesActivity.this, AgreementShareActivity.class);
                startActivity(intent);

            }
        });

        TextView txt_hdgz = (TextView) this
                .findViewById(R.id.txt_hdgz);
        txt_hdgz.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(InvitePrizesActivity.this, AgreementShare_1Activity.class);
                startActivity(intent);

            }
        });

        jiangli_tv = (TextView) this
                .findViewById(R.id.jiangli_tv);
        jiangli_layout = (LinearLayout) this
                .findViewById(R.id.jiangli_layout);
        jiangli_layout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(InvitePrizesActivity.this, AgreementShare_2Activity.class);
                startActivity(intent);
            }
        });
        initShareDialog();
        // Runs asynchronously; until the response arrives the reward text keeps its layout value
        // and the application keeps whatever invite link it held before.
        getData();

    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.i("---share----", "-----start");

        // Checked each time the activity becomes visible, including on return from a QQ share.
        if (isNeedRestart()) {
            Intent intent = new Intent(InvitePrizesActivity.this,
                    getClass());
            // CLEAR_TOP brings an existing instance of this activity forward and closes the
            // activities above it in the task, such as the SDK helper; NO_ANIMATION hides the
            // switch.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    public void initShareDialog() {
        // Built once per activity instance; all three share rows and the cancel text live in this
        // one dialog.
        mShareDialog = new Dialog(this, R.style.my_dialog);

        // 实例化dialog
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.share_layout, null);

        LinearLayout ll_wx = (LinearLayout) root.findViewById(R.id.ll_wx);
        LinearLayout ll_pyq = (LinearLayout) root.findViewById(R.id.ll_pyq);
        LinearLayout ll_qq = (LinearLayout) root.findViewById(R.id.ll_qq);

        TextView txt_qx = (TextView) root.findViewById(R.id.txt_qx);
        txt_qx.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                mShareDialog.dismiss();
            }
        });
        // btnlistener is a field initialised when the object is constructed, before onCreate runs,
        // so it is non-null here; it tells the three rows apart by view id.
        ll_wx.setOnClickListener(btnlistener);
        ll_pyq.setOnClickListener(btnlistener);
        ll_qq.setOnClickListener(btnlistener);

        mShareDialog.setCanceledOnTouchOutside(true);
        mShareDialog.setContentView(root);
        Window dialogWindow = mShareDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 改为底部显示
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = -20; // 新位置Y坐标
        // Screen width in pixels, so the sheet spans edge to edge.
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // A measure spec of 0 means UNSPECIFIED with size 0, so the layout reports its natural
        // content height, which becomes the window height below.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the QQ SDK; BaseUiListener1 ignores every outcome, so success, error
        // and cancel all end silently.
        Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener1());
    }

    /**
     * 判断qq是否在后台
     */
    private boolean isNeedRestart() {
        // getRunningTasks(1) returns at most the most recent task, and only its top activity is
        // checked. A match needs both this app's package name and the SDK helper class name.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am
                .getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName top = tasks.get(0).topActivity;
            if (top.getPackageName().equals(getPackageName())
                    && top.getClassName().equals(
                    "com.tencent.connect.common.AssistActivity")  ) {
                return true;
            }
        }

        return false;
    }

    private View.OnClickListener btnlistener = new NoDoubleClickListener() {
        public void onNoDoubleClick(View v) {
            // Each row closes the dialog before sharing; any other id matches no case and does
            // nothing.
            switch (v.getId()) {
                case R.id.ll_wx:
                    // 微信
                    mShareDialog.dismiss();
                    wx_fx(0);
                    break;
                case R.id.ll_pyq:
                    // 朋友圈
                    mShareDialog.dismiss();
                    wx_fx(1);
                    break;
                case R.id.ll_qq:
                    // QQ
                    mShareDialog.dismiss();
                    qq_fx();
                    break;
            }
        }
    };
    /**
     * Used both for the QQ share call and for the forwarded activity result; onComplete passes to
     * doComplete, which is empty like the other two callbacks.
     */
    private class BaseUiListener1 implements IUiListener {

        public void onComplete(Object response) {
            doComplete(response);
        }

        protected void doComplete(Object values) {

        }

        public void onError(UiError e) {

        }

        public void onCancel() {

        }
    }

    /**
     * 微信分享
     *
     * @param flag 0 分享给好友，否则分享到朋友圈
     */
    public void wx_fx(int flag) {
        // A new API object is created and registered with the WeChat app id on every call rather
        // than kept in a field.
        api = WXAPIFactory.createWXAPI(InvitePrizesActivity.this, HttpBase.WxAppid);
        api.registerApp(HttpBase.WxAppid);
        WXWebpageObject webpage = new WXWebpageObject();
        // Reads the link stored by getData, so a share made before that response arrives sends the
        // value the application held earlier.
        webpage.webpageUrl = MyApplication.getInstance().getInvite_url();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "分享有奖";
        msg.description = "分享好友，获取奖励！";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag, so calls made in
        // different milliseconds get different tags.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only 0 selects a chat; any other value, such as the 1 passed by the timeline row,
        // selects the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);

    }

    /**
     * qq分享
     */
    public void qq_fx() {
        // The QQ client is created on the first QQ share and reused for later shares from this
        // activity instance.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(mAppid, getApplicationContext());
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "分享有奖");
        params.putString(
                QQShare.SHARE_TO_QQ_SUMMARY,
                "Hi，送你50元优惠券，为首次用车买单。我都在钉铛快租上找车，车多，价低，服务好！你快来试试吧。");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, MyApplication.getInstance().getInvite_url());

        mTencent.shareToQQ(InvitePrizesActivity.this, params, new BaseUiListener1());


    }

    public void getData() {

        Integer user_id = MyApplication.getInstance().getUser_id();
        // The signed string is the shared key, the endpoint path and the user id joined without
        // separators, and its MD5 digest is sent as sign; changing the order changes the digest.
        // toString on the Integer id throws on null before any request is sent.
        String str_sing = HttpBase.URL_KEY + HttpBase.UserInvite + user_id.toString();

        String sign = MD5.md5(str_sing);

        String url = HttpBase.BASE_URL + HttpBase.UserInvite;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {

                try {

                    //  获取根节点
                    JSONObject object = new JSONObject(s);

                    // The reply is nested: code and msg sit under data, and the result fields
                    // under data.info. The code is compared as a string, so only "0" counts as
                    // success.
                    JSONObject data = (JSONObject) object.get("data");
                    String code = data.getString("code");
                    if (code.equals("0")) {
                        JSONObject info = data.getJSONObject("info");
                        // getInt coerces any number to int, so a reward of 12.5 would show as 12.
                        Integer sum_reward = info.getInt("sum_reward");
                        jiangli_tv.setText(sum_reward.toString());
                        // Stored in the application singleton, where wx_fx and qq_fx read it.
                        MyApplication.getInstance().setInvite_url(info.getString("invite_url"));
                    } else {
                        Toast.makeText(InvitePrizesActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {

                    // A missing or malformed field only logs the stack trace; the screen keeps its
                    // previous values.
                    e.printStackTrace();
                }

            }

            // Network errors, cancellation and completion have no handling, so a failed request
            // leaves the screen unchanged without any notice.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

}
