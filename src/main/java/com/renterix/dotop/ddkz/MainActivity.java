/*
 * Hosts a four-tab home screen whose tab labels, icons and visibility come from a JSON navigation
 * list cached in SharedPreferences, with four fragments stacked in one container and switched by
 * hiding all and showing one. onCreate runs a fixed sequence: it starts an asynchronous update
 * check, binds views, builds tabs and fragments, wires click listeners, prompts about disabled
 * notifications and registers the push alias, tag and receiver. Tab switches arrive from
 * bottom-bar clicks or from fragments through onTypeClick, and both paths reset every tab with
 * hideFragment before highlighting the chosen one. The update check compares server and installed
 * version names segment by segment, then offers an optional or forced download and install. A
 * second back press within two seconds broadcasts a close request.
 */
package com.renterix.dotop.ddkz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.renterix.dotop.ddkz.fragment.FourFragment;
import com.renterix.dotop.ddkz.fragment.OneFragment;
import com.renterix.dotop.ddkz.fragment.ThreeFragment;
import com.renterix.dotop.ddkz.fragment.TwoFragment;
import com.renterix.dotop.ddkz.interface_define.ToFragmentListener;
import com.renterix.dotop.ddkz.model.BaseNavModel;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.GsonUtils;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MD5;
import com.renterix.dotop.ddkz.utils.MemoryUtils;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;
import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;
import com.maning.updatelibrary.InstallUtils;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

//首页 四个大区
public class MainActivity extends BaseActivity implements View.OnClickListener, ToFragmentListener {
    /**
     * The activity itself, used inside anonymous callbacks where a Context is needed without
     * writing MainActivity.this.
     */
    Context mContext = this;

    ImageView iv_one_img;
    TextView tv_two_text;
    ImageView iv_four_img;
    LinearLayout ll_one;
    LinearLayout ll_two;
    LinearLayout ll_three;
    LinearLayout ll_four;
    View ve_line;
    /**
     * Holds only the initial transaction built in initData; chanFragment and hideFragment work
     * with their own local transactions instead.
     */
    FragmentTransaction transaction;
    ImageView iv_two_img;
    ImageView iv_three_img;
    TextView tv_three_text;
    TextView tv_four_text;
    TextView tv_one_text;
    /**
     * Navigation entries parsed in initData, where indexes 0 to 3 map to tabs one to four;
     * onClick, onTypeClick and hideFragment read those four indexes directly.
     */
    List<BaseNavModel> table;
    /**
     * Created once in initData and added to the same container; afterwards only their hidden state
     * changes, so each fragment keeps its view and state across tab switches.
     */
    OneFragment oneFragment;
    TwoFragment twoFragment;
    ThreeFragment threeFragment;
    FourFragment fourFragment;

    /**
     * Replaced on each showDownloadDialog call; the download and install callbacks show, update
     * and dismiss whichever instance is current.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The update request is asynchronous, so its dialog appears whenever the response arrives,
        // independent of the setup steps that follow.
        getUpgrade();

        // initView must run before initData and setListener, which both use the view fields it
        // fills.
        initView();
        initData();
        setListener();
        excuteNotifyPerMission();
        inItMobPush();
    }


    /**
     * MobPush 配置
     */
    private void inItMobPush() {
        //设置别名(每个用户一个)和标签
        MobPush.setAlias(userId);
        // The alias set just above is the userId inherited from BaseActivity, one per user, so
        // pushes can target a single account; every install also joins this one fixed tag.
        MobPush.addTags(new String[]{"钉铛"});
        //设置角标显示
        MobPush.setShowBadge(true);


        // The receiver only prints each callback to standard output; no message, click, tag or
        // alias result changes app state here.
        MobPush.addPushReceiver(new MobPushReceiver() {

            // 接收自定义消息回调
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage
                    mobPushCustomMessage) {
                System.out.println("onCustomMessageReceive:" + mobPushCustomMessage.toString());
            }


            // 接收通知消息回调
            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage
                    mobPushNotifyMessage) {
                System.out.println("MobPush 接收通知消息:" + mobPushNotifyMessage.toString());
            }


            // 接收通知消息被点击事件回调
            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage
                    mobPushNotifyMessage) {
                System.out.println("MobPush 接收通知消息被点击事件:" + mobPushNotifyMessage.toString());
            }


            /**
             * 标签增改的注册回调
             */
            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
                System.out.println("onTagsCallback:" + operation + "  " + errorCode);

            }


            /**
             * 别名设置的回调
             */
            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
                System.out.println("onAliasCallback:" + alias + "  " + operation + "  " + errorCode);

            }
        });
    }


    private void excuteNotifyPerMission() {

        // Notification status is only checked from KitKat on; on older systems the prompt is never
        // shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        // Returns silently when notifications are already allowed, so the dialog appears only
        // while they are off, and again on each creation of this activity while that holds.
        if (Common.isNotificationEnabled(this)) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("检测到您已关闭系统通知,想要及时收到通知,请在系统中打开叮当加油通知。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leads to the notification settings screen; the dialog closes on its own
                        // after the button press.
                        openNotificationSettings();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 权限设置
     */
    private void openNotificationSettings() {

        // 跳转到应用通知设置页面
        try {
            Intent intent = new Intent();
            // Targets the per-app notification settings screen and names this package through the
            // standard extra.
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);

            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra("android.media.tv.extra.CHANNEL_ID", getApplicationInfo().uid);

            // The same package and uid are also put under the keys app_package and app_uid, which
            // some settings screens read instead of the standard extra.
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);

            // If no activity handles this intent, startActivity throws and the catch below falls
            // back to another screen.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 出现异常则跳转到应用设置界面
            Intent intent = new Intent();

            //下面这种方案是直接跳转到当前应用的设置界面。
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The fallback opens the general app details screen, identified by a package URI built
            // from this package name.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MemoryUtils.releaseInputMethodManagerFocus(this);
        super.onDestroy();
    }

    private void initData() {

        // Reads the cached navigation JSON from the dd_nav preferences file under key base_nav,
        // with an empty string as the default when nothing was stored.
        String s = SharedPreferencesUtil.readString(getApplicationContext(), "dd_nav", "base_nav", "");

        table = GsonUtils.jsonToList(s, BaseNavModel.class);

        // Everything below runs only for a non-empty list; otherwise no fragments are created and
        // the container stays empty.
        if (table.size() > 0) {
            for (int i = 0; i < table.size(); i++) {
                // Only the i == 0 branch uses on_path, so taking it from entry 0 matches the tab
                // it is applied to.
                String on_path = table.get(0).getIcon_on();
                String off_path = table.get(i).getIcon_off();
                String name = table.get(i).getName();
                // is_show is read as a double; exactly 0 hides that tab, and any other value
                // leaves its visibility as set in the layout.
                double state = table.get(i).getIs_show();


                if (i == 0) {
                    if (state == 0) {
                        ll_one.setVisibility(View.GONE);
                    }
                    // Tab one starts with its selected icon and the other tabs with their
                    // unselected icons, matching the fragment shown below.
                    Glide.with(this).load(on_path).into(iv_one_img);
                    tv_one_text.setText(name);
                } else if (i == 1) {
                    if (state == 0) {
                        ll_two.setVisibility(View.GONE);
                    }
                    Glide.with(this).load(off_path).into(iv_two_img);
                    tv_two_text.setText(name);
                } else if (i == 2) {
                    if (state == 0) {
                        ll_three.setVisibility(View.GONE);
                    }
                    Glide.with(this).load(off_path).into(iv_three_img);
                    tv_three_text.setText(name);
                } else if (i == 3) {
                    if (state == 0) {
                        ll_four.setVisibility(View.GONE);
                    }
                    Glide.with(this).load(off_path).into(iv_four_img);
                    tv_four_text.setText(name);
                }
            }

            // The four fragments exist only from here on; every later tab switch works on these
            // same instances.
            oneFragment = new OneFragment();

            threeFragment = new ThreeFragment();

            fourFragment = new FourFragment();

            twoFragment = new TwoFragment();

            // All four fragments go into the ll_fraMain container in one transaction, so they
            // overlap and their hidden state alone decides which one is seen.
            transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(R.id.ll_fraMain, oneFragment);
            transaction.add(R.id.ll_fraMain, twoFragment);
            transaction.add(R.id.ll_fraMain, threeFragment);
            transaction.add(R.id.ll_fraMain, fourFragment);
            transaction.commit();

            // chanFragment hides all four, resets every tab to its unselected look, then shows
            // oneFragment.
            chanFragment(oneFragment);

            // This second pass must come after chanFragment: hideFragment loaded the off icon into
            // iv_one_img and set the neutral label color, and the later Glide load and color set
            // here replace both, so tab one ends up looking selected.
            for (int i = 0; i < table.size(); i++) {
                String on_path = table.get(0).getIcon_on();
                String off_path = table.get(i).getIcon_off();
                String name = table.get(i).getName();
                double state = table.get(i).getIs_show();


                if (i == 0) {
                    if (state == 0) {
                        ll_one.setVisibility(View.GONE);
                    }
                    Glide.with(this).load(on_path).into(iv_one_img);
                    tv_one_text.setText(name);
                    tv_one_text.setTextColor(getResources().getColor(R.color.color_FF514E));
                } else if (i == 1) {
                    if (state == 0) {
                        ll_two.setVisibility(View.GONE);
                    }
                    Glide.with(this).load(off_path).into(iv_two_img);
                    tv_two_text.setText(name);
                } else if (i == 2) {
                    if (state == 0) {
                        ll_three.setVisibility(View.GONE);
                    }
                    Glide.with(this).load(off_path).into(iv_three_img);
                    tv_three_text.setText(name);
                } else if (i == 3) {
                    if (state == 0) {
                        ll_four.setVisibility(View.GONE);
                    }
                    Glide.with(this).load(off_path).into(iv_four_img);
                    tv_four_text.setText(name);
                }
            }
        }
    }

    /**
     * Looks up every bottom-bar view from activity_main; it depends on setContentView having run
     * first.
     */
    private void initView() {
        iv_one_img = (ImageView) findViewById(R.id.iv_one_img);
        iv_two_img = (ImageView) findViewById(R.id.iv_two_img);
        iv_three_img = (ImageView) findViewById(R.id.iv_three_img);
        iv_four_img = (ImageView) findViewById(R.id.iv_four_img);
        tv_one_text = (TextView) findViewById(R.id.tv_one_text);
        tv_two_text = (TextView) findViewById(R.id.tv_two_text);
        tv_three_text = (TextView) findViewById(R.id.tv_three_text);
        tv_four_text = (TextView) findViewById(R.id.tv_four_text);
        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        ll_two = (LinearLayout) findViewById(R.id.ll_two);
        ll_three = (LinearLayout) findViewById(R.id.ll_three);
        ll_four = (LinearLayout) findViewById(R.id.ll_four);
        ve_line = findViewById(R.id.ve_line);
    }

    /**
     * All four tab containers share this activity as their listener; onClick tells them apart by
     * view id.
     */
    private void setListener() {
        ll_one.setOnClickListener(this);
        ll_two.setOnClickListener(this);
        ll_three.setOnClickListener(this);
        ll_four.setOnClickListener(this);
    }


    /**
     * Only ever makes ve_line visible; nothing in this class hides it again.
     */
    public void showLine() {
        ve_line.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Each branch resets all tabs, shows the chosen fragment, loads that tab's selected icon
        // from entry n-1 of table, colors its label with color_FF514E and, for tabs two to four,
        // calls the fragment's isClick; tab one skips that call. Clicking the tab already selected
        // repeats the same steps.
        switch (view.getId()) {
            case R.id.ll_four:
                hideFragment();
                chanFragment(fourFragment);
                String on_path_3 = table.get(3).getIcon_on();
                Glide.with(this).load(on_path_3).into(iv_four_img);
                tv_four_text.setTextColor(getResources().getColor(R.color.color_FF514E));
                fourFragment.isClick();
                break;
            case R.id.ll_one:
                hideFragment();
                chanFragment(oneFragment);
                String on_path = table.get(0).getIcon_on();
                Glide.with(this).load(on_path).into(iv_one_img);
                tv_one_text.setTextColor(getResources().getColor(R.color.color_FF514E));

                break;
            case R.id.ll_three:
                hideFragment();
                chanFragment(threeFragment);
                String on_path_2 = table.get(2).getIcon_on();
                Glide.with(this).load(on_path_2).into(iv_three_img);
                tv_three_text.setTextColor(getResources().getColor(R.color.color_FF514E));
                threeFragment.isClick();
                break;
            case R.id.ll_two:
                hideFragment();
                chanFragment(twoFragment);
                String on_path_1 = table.get(1).getIcon_on();
                Glide.with(this).load(on_path_1).into(iv_two_img);
                tv_two_text.setTextColor(getResources().getColor(R.color.color_FF514E));
                twoFragment.isClick();
                break;
        }
    }

    /**
     * Hides everything through hideFragment in its own committed transaction, then shows the given
     * fragment in a second one; commits on the same manager run in order, so the show applies
     * after the hides.
     */
    void chanFragment(Fragment fragment) {
        hideFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(fragment);
        transaction.commit();
    }

    /**
     * Resets the bar: hides all four fragments, sets every label to color_bottom_nab2 and, once
     * table exists, loads each tab's unselected icon. Callers then restyle the one tab they
     * select.
     */
    void hideFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding a fragment that is already hidden has no visible effect, so all four are hidden
        // without checking which one was showing.
        transaction.hide(oneFragment);
        transaction.hide(threeFragment);
        transaction.hide(twoFragment);
        transaction.hide(fourFragment);
        transaction.commit();
        tv_one_text.setTextColor(getResources().getColor(R.color.color_bottom_nab2));
        tv_two_text.setTextColor(getResources().getColor(R.color.color_bottom_nab2));
        tv_three_text.setTextColor(getResources().getColor(R.color.color_bottom_nab2));
        tv_four_text.setTextColor(getResources().getColor(R.color.color_bottom_nab2));

        // Entries 0 through 3 are read unconditionally once table is set, so the list must hold
        // four entries here.
        if (table != null) {
            String off_path_0 = table.get(0).getIcon_off();
            String off_path_1 = table.get(1).getIcon_off();
            String off_path_2 = table.get(2).getIcon_off();
            String off_path_3 = table.get(3).getIcon_off();

            Glide.with(this).load(off_path_0).into(iv_one_img);
            Glide.with(this).load(off_path_1).into(iv_two_img);
            Glide.with(this).load(off_path_2).into(iv_three_img);
            Glide.with(this).load(off_path_3).into(iv_four_img);
        }
    }


    //检查版本更新
    public void getUpgrade() {
        // Installed version name, used both in the query and in the signature; if the package
        // lookup fails, a fixed fallback version string is used instead.
        String currentVname;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            currentVname = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            currentVname = "1.9.4";
        }

        // The signature is the MD5 of URL_KEY, the client type 2, the GetUpdate path and the
        // version, concatenated in that order; the same 2 and version also appear as client_type
        // and user_version in the query.
        String sign = MD5.md5(HttpBase.URL_KEY + "2" + HttpBase.GetUpdate + currentVname);
        String url = HttpBase.BASE_URL + HttpBase.GetUpdate + "&client_type=2&user_version=" + currentVname + "&sign=" + sign;
        // Request failures are ignored: no message is shown and no retry is made.
        OkHttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on OkHttp's callback thread, and only the resulting string
                // is passed to the UI thread, where dialogs and toasts can be created.
                final String result = response.body().string();
                runOnUiThread(() -> {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        JSONObject jsonObject;
                        // Expects data.code as a string; code 0 means info holds version,
                        // need_update and download_url, and any other code shows data.msg as a
                        // toast.
                        JSONObject jsonObject1 = (JSONObject) object.get("data");
                        String strCode = jsonObject1.getString("code"); // 状态码
                        if (strCode.equals("0")) {

                            jsonObject = jsonObject1.getJSONObject("info");
                            String need_update = jsonObject.getString("need_update");

                            PackageManager manager = MainActivity.this.getPackageManager();
                            PackageInfo info = manager.getPackageInfo(MainActivity.this.getPackageName(), 0);
                            // The installed version is read again here; if this lookup fails, the
                            // exception is caught below and no dialog appears.
                            String currentVname = info.versionName;

                            // Only a strictly newer server version prompts: server 2.0 against
                            // installed 1.9.4 gives 1 and shows the dialog, while an equal version
                            // gives 0 and nothing is shown.
                            if (compareVersion(jsonObject.getString("version"), currentVname) > 0) {
                                // need_update equal to 1 makes the update forced; any other value
                                // makes it optional.
                                if (need_update.equals("1")) {
                                    show_update_version(jsonObject.getString("download_url"), true);
                                } else {
                                    show_update_version(jsonObject.getString("download_url"), false);
                                }
                            }
                        } else {
                            Toast.makeText(MainActivity.this, jsonObject1.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Malformed JSON, missing keys or a non-numeric version segment all end
                        // here, printed and otherwise ignored.
                        e.printStackTrace();
                    }
                });
            }
        });

    }

    //逐段比较版本号: "2.0" > "1.9.4"
    static int compareVersion(String a, String b) {
        // Splits on dots and compares segment by segment as integers, treating a missing segment
        // as 0: 1.9 against 1.9.0 compares 1 with 1, 9 with 9, 0 with 0 and returns 0, while 1.10
        // against 1.9 returns a positive value because 10 > 9 numerically. A segment that is not
        // an integer makes parseInt throw NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * 显示升级提示
     *
     * @param downloadurl
     * @param isNeedUpdate
     */
    public void show_update_version(String downloadurl, boolean isNeedUpdate) {
        //先声明一个弹框的对象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Tapping update always starts the download and passes the forced flag along, so the
        // progress dialog gets the same cancel rules.
        builder.setTitle("软件升级").setMessage("发现新版本,请去更新.").setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showDownloadDialog(downloadurl, isNeedUpdate);
            }
        });

        // A forced update gets no cancel button and ignores back presses, so the update button is
        // the only way out of the dialog.
        if (isNeedUpdate) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        //显示
        builder.create().show();
    }


    /**
     * 显示下载的进度条
     */
    public void showDownloadDialog(final String path, boolean isNeedUpdate) {
        //声明进度条对话框
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("正在下载...");
        // Forced updates keep the progress dialog open against back presses and outside touches;
        // optional ones allow both.
        if (isNeedUpdate == true) {
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setCancelable(true);

        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // InstallUtils downloads the APK from path and reports through the callbacks below; the
        // progress dialog is only shown once onStart fires.
        InstallUtils.with(this)
                //必须-下载地址
                .setApkUrl(path)
                //下载回调
                .setCallBack(new InstallUtils.DownloadCallBack() {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                        progressDialog.setProgress(0);

                    }

                    @Override
                    public void onComplete(String path) {
                        // After the download, installing needs the install permission; when it is
                        // granted, the APK at the downloaded path is installed at once.
                        InstallUtils.checkInstallPermission(MainActivity.this, new InstallUtils.InstallPermissionCallBack() {
                            @Override
                            public void onGranted() {

                                InstallUtils.installAPK(MainActivity.this, path, new InstallUtils.InstallCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        progressDialog.dismiss();
                                        Toast.makeText(mContext, "正在安装程序", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                        progressDialog.dismiss();
                                        Toast.makeText(MainActivity.this, "安装失败", Toast.LENGTH_SHORT).show();
                                    }
                                });


                            }

                            @Override
                            public void onDenied() {

                                // When permission is denied, a dialog offers the settings screen;
                                // returning with permission granted installs the same file, and a
                                // second denial only shows a toast.
                                new AlertDialog.Builder(mContext)
                                        .setTitle("温馨提示")
                                        .setMessage("必须授权才能安装 APK，请设置允许安装")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //打开设置
                                                InstallUtils.openInstallPermissionSetting(MainActivity.this, new InstallUtils.InstallPermissionCallBack() {
                                                    @Override
                                                    public void onGranted() {

                                                        InstallUtils.installAPK(MainActivity.this, path, new InstallUtils.InstallCallBack() {
                                                            @Override
                                                            public void onSuccess() {
                                                                progressDialog.dismiss();
                                                                Toast.makeText(mContext, "正在安装程序", Toast.LENGTH_SHORT).show();
                                                            }

                                                            @Override
                                                            public void onFail(Exception e) {
                                                                progressDialog.dismiss();
                                                                Toast.makeText(MainActivity.this, "安装失败", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });


                                                    }

                                                    @Override
                                                    public void onDenied() {
                                                        Toast.makeText(mContext, " 必须授权才能安装 APK!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                            }
                                        })
                                        .create()
                                        .show();

                            }
                        });


                    }


                    @Override
                    public void onLoading(long total, long current) {
                        //更新下载进度
                        int progress = (int) ((current * 100) / total);
                        // Progress is the downloaded share as a whole percentage: current 512 of
                        // total 2048 gives 512*100/2048 = 25. Multiplying before dividing keeps
                        // the integer result from dropping to 0 for partial downloads.
                        progressDialog.setProgress(progress);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Failure and cancellation both dismiss the dialog and only show a toast;
                        // no new download is started.
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void cancle() {
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this, "下载取消", Toast.LENGTH_SHORT).show();

                    }
                })
                //开始下载
                .startDownload();

    }


    /**
     * Time of the last back press that showed the exit hint; it is 0 until the first one, so the
     * first press always shows the hint.
     */
    private long mExitTime;   //用于实现点击两次退出的时间变量

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the initial back-press event counts; repeats from holding the key go to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用户双击退出应用
     */
    public void exit() {
        // A press more than 2000 ms after the last hint shows the hint again and restarts the
        // window: presses at 10.0 s and 11.5 s close the app, while presses at 10.0 s and 12.5 s
        // just show the hint twice.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出叮当加油", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();

        } else {
            // The second press does not finish this activity directly; it broadcasts ACTION_CLOSE
            // with closeAll set to 1 for whichever receivers are registered for that action.
            Intent intent = new Intent(ACTION_CLOSE);
            intent.putExtra("closeAll", 1);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onTypeClick(int type) {
        // Lets fragments switch tabs: type 1 to 4 selects tab 1 to 4 with the same steps as
        // onClick, including no isClick call for tab one; any other type is ignored.
        switch (type) {
            case 1:
                hideFragment();
                chanFragment(oneFragment);
                String on_path = table.get(0).getIcon_on();
                Glide.with(this).load(on_path).into(iv_one_img);
                tv_one_text.setTextColor(getResources().getColor(R.color.color_FF514E));
                break;
            case 2:
                hideFragment();
                chanFragment(twoFragment);
                String on_path_1 = table.get(1).getIcon_on();
                Glide.with(this).load(on_path_1).into(iv_two_img);
                tv_two_text.setTextColor(getResources().getColor(R.color.color_FF514E));
                twoFragment.isClick();
                break;
            case 3:
                hideFragment();
                chanFragment(threeFragment);
                String on_path_2 = table.get(2).getIcon_on();
                Glide.with(this).load(on_path_2).into(iv_three_img);
                tv_three_text.setTextColor(getResources().getColor(R.color.color_FF514E));
                threeFragment.isClick();
                break;
            case 4:
                hideFragment();
                chanFragment(fourFragment);
                String on_path_3 = table.get(3).getIcon_on();
                Glide.with(this).load(on_path_3).into(iv_four_img);
                tv_four_text.setTextColor(getResources().getColor(R.color.color_FF514E));
                fourFragment.isClick();
                break;
        }
    }

}
