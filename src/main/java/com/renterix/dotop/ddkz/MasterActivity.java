/*
 * Main screen for role 2: it stores that role in shared preferences and the application object,
 * wires a left slide menu and a mail button, and switches among three tab fragments held in one
 * container. Fragments are created lazily under the tags "one", "two" and "three". Each switch
 * hides every existing fragment before showing or adding the chosen one in a single transaction.
 * After the first tab is placed, getUpgrade asks the server for the latest version. If it differs,
 * a dialog offers a download, and the APK is installed only when its package name and signatures
 * match this app.
 */
package com.renterix.dotop.ddkz;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renterix.dotop.ddkz.activity.MyMailActivity;
import com.renterix.dotop.ddkz.fragment.MasterOne;
import com.renterix.dotop.ddkz.fragment.MasterThree;
import com.renterix.dotop.ddkz.fragment.MasterTwo;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.LeftMenu;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.maning.updatelibrary.InstallUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Arrays;

public class MasterActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout rl_deal1;
    private TabLayout mTab;
    private TextView tab1, tab2, tab3;
    private ImageView img_d;
    private ViewPager mViewPager;
    /**
     * Set in onCreate, so it points at whichever MasterActivity instance was created last.
     */
    public static MasterActivity m;
    /**
     * Each tab fragment stays null until its tab is first shown or it is found by tag after
     * recreation; hideAllFragment skips the null ones.
     */
    private MasterOne masterOneFragment;
    private MasterTwo masterTwoFragment;
    private MasterThree masterThreeFragment;
    private Context mContext;
    private LeftMenu leftMenu;// 左面菜单
    /**
     * Assigned from LeftMenu.initSlideView2 in onCreate before the user button and onBackPressed
     * can use it.
     */
    private XCSlideView mSlideViewLeft;
    private XCSlideView mSlideViewTop;
    private Integer user_id = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        // 允许在主线程中请求网络
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build());

        setContentView(R.layout.order_bottom);
        mContext = this;
        m = this;
        // 车主端: 与 LeftMenu 切换到车主时一样, 身份记为 2
        getSharedPreferences("dd_user", MODE_PRIVATE).edit().putInt("role_type", 2).commit();
        MyApplication.getInstance().setRole_type(2);

        leftMenu = new LeftMenu(mContext, this);

        // The field is still null when passed in; the panel that is returned replaces it.
        mSlideViewLeft = leftMenu.initSlideView2(mContext, this, 0, 0, mSlideViewLeft);
        RelativeLayout left = (RelativeLayout) findViewById(R.id.rl_user);
        // 点击左按钮箭头显示菜单
        left.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!mSlideViewLeft.isShow()) {
                    mSlideViewLeft.show();
                }
            }
        });

        // 点击提醒按钮显示我的提醒
        ImageView img_remind = (ImageView) findViewById(R.id.img_remind);
        img_remind.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MasterActivity.this, MyMailActivity.class);
                startActivity(intent);
            }
        });

        // Views must be bound before selected() and the tab listeners touch tab1 to tab3.
        bindView();
        FragmentManager fragmentManager = getFragmentManager();
        // 旋转或进程恢复后, 系统已重建原来的页面, 取回它们而不再另加
        masterOneFragment = (MasterOne) fragmentManager.findFragmentByTag("one");
        masterTwoFragment = (MasterTwo) fragmentManager.findFragmentByTag("two");
        masterThreeFragment = (MasterThree) fragmentManager.findFragmentByTag("three");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hides any restored fragments so that only the first tab is visible after this
        // transaction commits.
        hideAllFragment(transaction);

        // Always reopens on the first tab, even if another tab was active before the activity was
        // recreated.
        selected();
        tab1.setSelected(true);

        // On a fresh start nothing was restored, so the first fragment is added under tag "one",
        // which is the tag findFragmentByTag looks up after recreation.
        if (masterOneFragment == null) {
            masterOneFragment = new MasterOne();
            transaction.add(R.id.fragment_container, masterOneFragment, "one");
        } else {
            transaction.show(masterOneFragment);
        }

        transaction.commit();

        // 获取最新版本
        this.getUpgrade();
    }

    private void bindView() {
        rl_deal1 = (RelativeLayout) this.findViewById(R.id.rl_deal1);
        tab1 = (TextView) this.findViewById(R.id.txt_deal1);
        tab2 = (TextView) this.findViewById(R.id.txt_deal2);
        tab3 = (TextView) this.findViewById(R.id.txt_deal3);
        img_d = (ImageView) this.findViewById(R.id.img_d);

        // The first tab listens on its surrounding layout and the other two on their text views;
        // onClick matches exactly these view ids.
        rl_deal1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
    }

    /**
     * Clears all three highlights; callers then select exactly one tab.
     */
    public void selected() {
        tab1.setSelected(false);
        tab2.setSelected(false);
        tab3.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        // An open slide menu is closed first, so Back leaves the activity only when the menu is
        // hidden.
        if (mSlideViewLeft.isShow()) {
            mSlideViewLeft.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 隐藏所有的
     *
     * @param transaction
     */
    public void hideAllFragment(FragmentTransaction transaction) {
        // Null checks let this run before any fragment exists, as on a fresh start.
        if (masterOneFragment != null) {
            transaction.hide(masterOneFragment);
        }
        if (masterTwoFragment != null) {
            transaction.hide(masterTwoFragment);
        }
        if (masterThreeFragment != null) {
            transaction.hide(masterThreeFragment);
        }
    }

    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transation = fragmentManager.beginTransaction();
        // Every tap hides all fragments in this transaction and then shows or adds only the tapped
        // one, so at most one tab is visible after commit.
        hideAllFragment(transation);
        switch (v.getId()) {
            case R.id.rl_deal1:
                selected();
                tab1.setSelected(true);
                if (masterOneFragment == null) {
                    masterOneFragment = new MasterOne();
                    transation.add(R.id.fragment_container, masterOneFragment, "one");
                } else {
                    transation.show(masterOneFragment);
                }
                // The first tab uses ui1289 for img_d, and the other two tabs share ui1289_.
                img_d.setImageResource(R.drawable.ui1289);
                // refresh runs on every tap, including a tap on the tab that is already showing.
                masterOneFragment.refresh();
                break;
            case R.id.txt_deal2:
                selected();
                tab2.setSelected(true);
                if (masterTwoFragment == null) {
                    masterTwoFragment = new MasterTwo();
                    transation.add(R.id.fragment_container, masterTwoFragment, "two");
                } else {
                    transation.show(masterTwoFragment);
                }
                img_d.setImageResource(R.drawable.ui1289_);
                masterTwoFragment.refresh();
                break;
            case R.id.txt_deal3:
                selected();
                tab3.setSelected(true);
                if (masterThreeFragment == null) {
                    masterThreeFragment = new MasterThree();
                    transation.add(R.id.fragment_container, masterThreeFragment, "three");
                } else {
                    transation.show(masterThreeFragment);
                }
                img_d.setImageResource(R.drawable.ui1289_);
                masterThreeFragment.refresh();
                break;
            // Any other view id leaves every fragment hidden, because hideAllFragment has already
            // run on this transaction.
            default:
                break;
        }
        transation.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //修改头像后刷新界面
        Boolean change_head = MyApplication.getInstance().getChange_head();
        // The flag is cleared only when a non-empty picture URL is loaded; with an empty URL it
        // stays set and is checked again on the next start.
        if (change_head) {
            if (leftMenu != null) {
                if (!MyApplication.getInstance().getHeadpic().equals("")) {
                    Glide.with(this).load(MyApplication.getInstance().getHeadpic()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The bitmap arrives asynchronously after onStart returns and replaces
                            // the menu's top image.
                            leftMenu.img_top.setImageBitmap(bitmap);
                        }
                    });
                    MyApplication.getInstance().setChange_head(false);
                }
            }
        }
    }

    /**
     * Replaced on each showDownloadDialog call; the download callbacks read the field, so they
     * update whichever dialog is current when they run.
     */
    private ProgressDialog progressDialog;

    // 升级
    public void getUpgrade() {
        MyApplication.getInstance().getUser_id();

        // 与 MainActivity 相同, 带上当前版本号
        String user_version = "";
        // If the package lookup fails, user_version stays empty and is still sent and signed.
        try {
            user_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The sign is the MD5 of URL_KEY, client type "2", the GetUpdate path and the version,
        // joined in that order. Any change to the query values needs the same change here.
        String str_sing = HttpBase.URL_KEY + "2" + HttpBase.GetUpdate + user_version;
        String sign = MD5.md5(str_sing);

        final String url = HttpBase.BASE_URL + HttpBase.GetUpdate;
        RequestParams params = new RequestParams(url);

        params.addQueryStringParameter("client_type", "2");
        params.addQueryStringParameter("user_version", user_version);
        params.addQueryStringParameter("sign", sign);

        // The request is asynchronous, and errors, cancellation and parse failures are all
        // ignored, so a failed check shows nothing to the user.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    // Status is read from data.code: "0" means info holds version and
                    // download_url, and any other code shows data.msg as a toast.
                    String code = data.getString("code");

                    //成功
                    if (code.equals("0")) {
                        JSONObject info = data.getJSONObject("info");
                        String version = info.getString("version");

                        PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String version_code = pi.versionName;

                        // Versions are compared as exact strings, not by order: a server version
                        // of 1.2 against an installed 1.3 still counts as different and prompts.
                        if (version_code.equals(version)) {

                        } else {
                            // 弹出升级提示框
                            String downloadurl = info.getString("download_url");
                            // The URL is stored even when the prompt below is suppressed.
                            MyApplication.getInstance().setDownload_url(downloadurl);
                            // Is_upload is set once the user chooses to update, so later checks
                            // still store the URL but skip the dialog.
                            if (!MyApplication.getInstance().getIs_upload()) {
                                // 升级
                                show_update_version(info.getString("download_url"));
                            }
                        }
                    } else {
                        Toast.makeText(MasterActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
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

    /**
     * Only the positive button sets Is_upload and starts the download; Cancel leaves the flag
     * clear, so the next check prompts again.
     */
    public void show_update_version(final String downloadurl) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("软件升级")
                .setMessage("发现新版本,请去更新.")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.getInstance().setIs_upload(true);
                        showDownloadDialog(downloadurl);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * 显示下载进度对话框
     *
     * @param downloadurl
     */
    public void showDownloadDialog(final String downloadurl) {
        // A new dialog is made for each call and shown only when the download starts; touching
        // outside it can cancel the dialog itself.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("正在下载...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        InstallUtils installUtils = new InstallUtils(mContext, downloadurl, "示例应用", new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
                progressDialog.show();
                progressDialog.setProgress(0);
            }

            @Override
            public void onComplete(String path) {
                progressDialog.setProgress(100);
                // The downloaded file goes to the installer only if isSameSigner accepts it;
                // otherwise the dialog closes and an install failure toast is shown.
                if (!isSameSigner(path)) {
                    progressDialog.dismiss();
                    Toast.makeText(MasterActivity.this, "安装失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                InstallUtils.installAPK(mContext, path, new InstallUtils.InstallCallBack() {
                    @Override
                    public void onSuccess() {
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "正在安装程序", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(MasterActivity.this, "安装失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onLoading(long total, long current) {
                // Multiplying before dividing keeps the percentage exact in long arithmetic: 512
                // of 2048 bytes gives 51200 / 2048 = 25.
                int progress = (int) ((current * 100) / total);
                progressDialog.setProgress(progress);
            }

            @Override
            public void onFail(Exception e) {
                Toast.makeText(MasterActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
        //开始下载
        installUtils.downloadAPK();
    }

    /**
     * Returns true only when the archive at path parses, has at least one signature, declares this
     * app's package name, and has a signature array equal to the installed one element by element
     * in the same order. Any exception also gives false.
     */
    private boolean isSameSigner(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }
}
