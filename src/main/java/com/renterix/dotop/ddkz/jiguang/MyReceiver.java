/*
 * Receives broadcasts from the push service and branches on the intent action. Every broadcast
 * first has its extras logged through printBundle. Only a custom-message broadcast goes on to
 * processCustomMessage. That method checks the user id stored in the dd_user preferences. For a
 * logged-in user it sets role type 2 in both preferences and MyApplication, then posts a
 * notification that opens WelcomeActivity with the push extras. An exception thrown anywhere in
 * the dispatch is caught in onReceive and dropped.
 */
package com.renterix.dotop.ddkz.jiguang;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.WelcomeActivity;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";
    private Integer is_tan, role_type, user_id, user_status;
    private Context context;
    private boolean isFist;

    /**
     * Each action is compared with the constant on the left, so a null action falls through to the
     * last else. Actions other than the custom message are only logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        try {
            // getExtras can return null; printBundle then throws, and the catch below ends the
            // call before any branch runs.
            Bundle bundle = intent.getExtras();
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else if ("cn.jpush.android.intent.ACTION_ACTIVITY_OPENDED".equals(intent.getAction())) {
                Logger.w(TAG, "123");
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one line per key and reads each key with the getter for its type. The
        // notification id is an int and the connection flag a boolean, so a plain getString would
        // return null for them.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing extra is logged and adds no line for this key.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }

                // Each top-level JSON field becomes its own line. For example, an extra of
                // {"a":"1","b":"2"} yields lines such as "key:cn.jpush.android.EXTRA, value: [a -
                // 1]" and "... [b - 2]".
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // 已登录时保存角色并弹出通知
    private void processCustomMessage(Context context, Bundle bundle) {
        // A missing userId falls back to "0", which counts as logged out. A non-numeric stored
        // value makes Integer.valueOf throw, and onReceive's catch then ends the call.
        Integer user_id = Integer.valueOf(SharedPreferencesUtil.readString(context.getApplicationContext(), "dd_user", "userId", "0"));

        // With no logged-in user the message is ignored: the role is not changed and no
        // notification is posted.
        if (user_id == null || user_id == 0) {

        } else {
            // commit writes synchronously. The value in MyApplication is set too, so both copies
            // hold role type 2.
            SharedPreferences sp = context.getSharedPreferences("dd_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor spEdit = sp.edit();
            spEdit.putInt("role_type", 2);
            MyApplication.getInstance().setRole_type(2);
            spEdit.commit();
            //1.得到NotificationManager
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android 8.0 and later, a notification only shows on an existing channel, so the
            // "message" channel used by the builder is created first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("message", "消息", NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "message");
            //2.设置通知的基本消息
            builder.setAutoCancel(true)//点击了清空通知
                    .setContentText("安达通")//通知的内容
                    .setContentTitle(bundle.getString("cn.jpush.android.MESSAGE"))//通知的标题
                    .setSmallIcon(R.mipmap.ic_launcher);//小图标
            String customContentString = bundle.getString("cn.jpush.android.MESSAGE");
            String customExtrasString = bundle.getString("cn.jpush.android.EXTRA");

            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.message));
            //3.设置通知的点击行为：跳转到WelcomeActivity
            Intent mIntent = new Intent(context, WelcomeActivity.class);
            // All push extras, including the message text and its JSON extra, are copied onto the
            // activity intent.
            mIntent.putExtras(bundle);
            // FLAG_IMMUTABLE declares the mutability that Android 12 and later require of every
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_IMMUTABLE);
            // The notification is posted under the fixed id 2, so a newer message replaces one
            // still showing instead of adding another.
            builder.setContentIntent(pendingIntent);
            //4.发起通知
            notificationManager.notify(2, builder.build());
        }
    }


}
