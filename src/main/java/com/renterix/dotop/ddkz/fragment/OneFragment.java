/*
 * Drives a fuel-station home screen. It gets location permission, then obtains a position from
 * either the Tencent single-shot locator or the Huawei fused provider, chosen by a stored flag.
 * With that position it asks GasstionIndexPresenter for navigation items, banners, the fuel-grade
 * list and nearby stations, and the results come back through the GasstionIndexView callbacks
 * below. The shared lat and lon fields feed the banner, activity and station requests and every
 * distance calculation, so stations are requested only after a position exists. The grade callback
 * picks the current grade from preferences or the first grade row and only then requests stations,
 * whose distances are computed and sorted locally. Inner adapters render the activity grid, the
 * grade picker and the station list straight from the fragment's lists, and clicks route to
 * detail, order and web-wrapper screens.
 */
package com.renterix.dotop.ddkz.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renterix.dotop.ddkz.BaseFragment;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.activity.ActivityWrapActivity;
import com.renterix.dotop.ddkz.activity.GasStationCommitOrderActivity;
import com.renterix.dotop.ddkz.activity.GasStationDetailActivity;
import com.renterix.dotop.ddkz.model.BannerModel;
import com.renterix.dotop.ddkz.model.GreaseListModel;
import com.renterix.dotop.ddkz.model.GreaseNumModel;
import com.renterix.dotop.ddkz.model.GreaseOrderListModel;
import com.renterix.dotop.ddkz.model.IndexNavigationBar;
import com.renterix.dotop.ddkz.mvp.gas_station_index.presenter.GasstionIndexPresenter;
import com.renterix.dotop.ddkz.mvp.gas_station_index.view.GasstionIndexView;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.GPSUtil;
import com.renterix.dotop.ddkz.utils.NotificationUtils;
import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;
import com.renterix.dotop.ddkz.utils.ToastUtil;
import com.renterix.dotop.ddkz.widget.CustomPopupWindow;
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.renterix.dotop.ddkz.widget.RoundImageView;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationAvailability;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the presenter's view and as the Tencent location listener at once: the presenter is
 * built with this instance, so its results land in the overridden callbacks here, and the same
 * instance receives onLocationChanged from the single-shot Tencent request.
 */
public class OneFragment extends BaseFragment implements View.OnClickListener, OnBannerListener, GasstionIndexView, TencentLocationListener {
    private LinearLayout ll_cutMap, ll_distance, ll_activity, ll_greaseNum;
    private View ve_cut1, ve_cut2, ve_cut3;
    private TextView tv_greaseNum, tv_cutTxt, tv_greaseMesName, tv_greaseMesAddr, tv_greaseMsgjuLi, tv_dingDangJia, tv_dingDangJiaMsg, tv_biShiChangJia, tv_biYouZhanJia;
    private ImageView iv_activityGif;
    private LinearLayout ll_bottomGreaseMsg, ll_greasMsgClose, ll_daoHang, ll_price, ll_noPer;
    private RelativeLayout rl_topWrap;

    /**
     * The visibility of this list doubles as the list/map mode flag: VISIBLE means list mode and
     * GONE means map mode, and the sort and cut-map clicks test it before acting.
     */
    private RecyclerView lv_greaseList;
    private RecyclerView rv_activity;
    /**
     * Most recent grade picker popup; a new one is built on each open, and the close button and
     * grade clicks dismiss whichever was built last through this field.
     */
    CustomPopupWindow popGreaseNum;
    /**
     * Fragment root view from onCreateView; getActivity(String) also uses it as the anchor for the
     * full-screen activity popup.
     */
    View contentView;
    private Banner banner;
    /**
     * Image URLs handed to the carousel, rebuilt from bannerList in getBanner so that index i of
     * both lists refers to the same banner, which OnBannerClick relies on.
     */
    private ArrayList<String> list_path;
    /**
     * Banner items in carousel order, replaced by the list passed to getBanner.
     */
    List<BannerModel.DataBean.InfoBean> bannerList;

    ActivityAdapter activityAdapter;
    /**
     * Backing list of ActivityAdapter; getNavigationBar clears and refills it in place, so the
     * adapter keeps reading the same object.
     */
    List<IndexNavigationBar.DataBean.InfoBean.ListBean> activityList;

    //自定义列表
    GasStationListAdapter gasStationListAdapter;
    //加油站数据
    List<GreaseListModel.DataBean.InfoBean> greaseDataList, greaseDataListAll;
    //汽柴数据
    List<GreaseNumModel.DataBean.InfoBean> greaseNumList;

    /**
     * Selected fuel-grade id sent with every station request; it starts as "1" until
     * getGasolinemodelList replaces it with the stored or default grade, and the picker persists
     * each new choice under the "grease_num" preferences.
     */
    String greaseNumID = "1";
    /**
     * Request code compared in onActivityResult to recognise a scan result; results for any other
     * request code are ignored there.
     */
    int scanPayCode = 1002;
    /**
     * Fields for the pop-up activity that getActivity(String) may show; the set ending in 2
     * belongs to the home entry button ll_activity, whose click treats an empty activity_url2 as
     * data not loaded yet.
     */
    String activity_url = "", image_url = "", share_name = "", share_desc = "", share_url = "";
    String activity_url2 = "", image_url2 = "", share_name2 = "", share_desc2 = "", share_url2 = "";
    GasstionIndexPresenter presenter;
    /**
     * Two-decimal formatter for prices, distances and savings; initDate switches it to HALF_UP, so
     * 2.125 formats as "2.13" instead of the half-even "2.12".
     */
    DecimalFormat format = new DecimalFormat("0.00");
    /**
     * Current list ordering marker: set to 0 after a distance sort or grade change and to 1 after
     * a price sort.
     */
    int nowGasGationSoft = 0;
    /**
     * Pattern used by computeTime to parse end times; an input that does not match makes parse
     * throw, and computeTime then returns an empty string.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    String greaseNumName;
    /**
     * Market price of the selected grade, parsed from its sc_price; forwarded to the detail screen
     * and used by setGreaseMsgData to work out the saving.
     */
    double greaseNumMarket;
    /**
     * Full-screen activity popup created in getActivity(String); its image and close clicks
     * dismiss it through this field.
     */
    PopupWindow popPage;
    /**
     * Index into greaseDataListAll of the station shown in the bottom card; the card click opens
     * that station's details.
     */
    int markerClickIndex;

    /**
     * Current position; set by either location path or parsed from the cached "lat,lon" string,
     * and read by the location-based requests, the distance computations and the navigation
     * clicks.
     */
    double lat, lon;
    /**
     * Bound to the looper of the thread constructing the fragment and used only to run the
     * location timeout; its callbacks are cleared when a fix arrives, when the user says data has
     * loaded, and in onDestroy.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable;
    int countLocation = 0;
    /**
     * App version name sent with station requests; initDate fills it from the package info and
     * keeps a fixed fallback string if the lookup fails.
     */
    String version = "";
    /**
     * Set when the user is sent to permission settings from ll_noPer, so the next onResume shows a
     * loading dialog and retries getPermissions once.
     */
    boolean isClickPermissionSetting = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_grease, container, false);

        // Order matters: initView fills the view fields setListener wires up, initDate creates the
        // lists and adapters the callbacks write to, and the presenter must exist before
        // getPermissions because its callbacks issue presenter requests.
        initView(contentView);
        setListener();
        initDate();
        presenter = new GasstionIndexPresenter(this);
        // The navigation bar request takes no coordinates, so it goes out at once instead of
        // waiting for a position.
        presenter.getNavigationBar(userId, "android");
        getPermissions();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a return from the settings screen opened via ll_noPer triggers a new permission
        // check; the flag is cleared first so later resumes do nothing.
        if (isClickPermissionSetting) {
            isClickPermissionSetting = false;
            LoadingView.showLoading(getActivity(), "定位中");
            getPermissions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops any pending location timeout so it cannot show a dialog after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Requests fine and coarse location and branches on the outcome: with both granted and the
     * device location switch on it locates, with the switch off it shows the retry dialog, and
     * with any permission refused it shows the no-permission bar and loads banners only, at fixed
     * fallback coordinates.
     */
    public void getPermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        XXPermissions.with(getActivity())
                .permission(permissionList)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // isAll is true only when both permissions were granted; a partial grant
                        // falls to the else branch and is handled like a refusal.
                        if (isAll) {
                            if (Common.isLocServiceEnable(getContext())) {
                                // A stored "1" under dd_map/locationMap selects the Tencent
                                // locator; any other value uses the Huawei fused provider in
                                // getLoction.
                                String isMap = SharedPreferencesUtil.readString(getContext().getApplicationContext(), "dd_map", "locationMap", "");
                                if (isMap.equals("1")) {
                                    String dd_location = SharedPreferencesUtil.readString(getActivity(), "dd_user_location", "saveUserLocation", "0");
                                    // "0" means no position has been cached, so a fresh Tencent
                                    // fix is requested and the data requests wait for
                                    // onLocationChanged.
                                    if (dd_location.equals("0")) {
                                        getTencentLoction();
                                    } else {
                                        // The cached string written by onLocationChanged is split
                                        // at its first comma, so "12.5,34.25" gives lat 12.5 and
                                        // lon 34.25, and the data requests start straight from
                                        // those values.
                                        lat = Double.parseDouble(dd_location.substring(0, dd_location.indexOf(",")));
                                        lon = Double.parseDouble(dd_location.substring(dd_location.indexOf(",") + 1));
                                        presenter.getActivity(lon, lat, userId, "android");
                                        presenter.getBanner(lon, lat, userId, "android");
                                        // After this cached start, getGasolinemodelList sees the
                                        // cache is not "0" and calls getTencentLoction, so the
                                        // cached position is refreshed once the grade list has
                                        // arrived.
                                        presenter.getGasolinemodelList();
                                    }
                                } else {
                                    getLoction();
                                }
                            } else {
                                // Permissions are granted but the device location switch is off;
                                // the dialog's retry button reruns this whole check.
                                showDialog("位置信息开关未打开,请打开后再试");
                            }
                        } else {
                            // Fallback without full permission: the loading dialog closes,
                            // ll_noPer offers a jump to settings, and only banners are fetched,
                            // with fixed coordinates in the presenter's (lon, lat) argument order.
                            LoadingView.dismisDialog();
                            ll_noPer.setVisibility(View.VISIBLE);
                            presenter.getBanner(121.405414, 37.458793, userId, "android");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // Same fallback as the partial grant above.
                        LoadingView.dismisDialog();
                        ll_noPer.setVisibility(View.VISIBLE);
                        presenter.getBanner(121.405414, 37.458793, userId, "android");
                    }
                });
    }

    /**
     * Non-cancellable prompt whose positive button restarts the whole permission and location
     * sequence; used for every location failure, including the timeout and rejected requests.
     */
    public void showDialog(String wenXin) {
        new AlertDialog.Builder(getContext()).setTitle("温馨提示").setMessage(wenXin)
                .setPositiveButton("重新定位", (dialog, which) -> {
                    getPermissions();
                    dialog.dismiss();
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setCancelable(false).create().show();
    }

    /**
     * Prompt for a stalled location: the restart button broadcasts the close-all action only when
     * no station has loaded, otherwise it just reports that location already succeeded, and the
     * other button cancels the pending timeout.
     */
    public void showDialogQuet() {
        new AlertDialog.Builder(getContext()).setTitle("温馨提示").setMessage("获取定位信息异常,可尝试重新打开app")
                .setPositiveButton("退出重进", (dialog, which) -> {
                    dialog.dismiss();
                    if (greaseDataList.size() > 0) {
                        ToastUtil.showLong(getContext(), "检测到已定位成功");
                    } else {
                        // Broadcast sent through the host activity with the BaseActivity action
                        // name and closeAll set to 1.
                        Intent intent = new Intent("com.renterix.dotop.ddkz.BaseActivity");
                        intent.putExtra("closeAll", 1);
                        getActivity().sendBroadcast(intent);
                    }
                })
                .setNegativeButton("已加载出来", (dialog, which) -> {
                    dialog.dismiss();
                    mHandler.removeCallbacksAndMessages(null);
                }).setCancelable(false).create().show();
    }

    /**
     * Must run after initView, since every view registered here is looked up there; ll_greaseNum
     * gets its listener inside initView instead.
     */
    private void setListener() {
        ll_activity.setOnClickListener(this);
        ll_cutMap.setOnClickListener(this);
        ll_distance.setOnClickListener(this);
        ll_greasMsgClose.setOnClickListener(this);
        ll_bottomGreaseMsg.setOnClickListener(this);
        ll_price.setOnClickListener(this);
        ll_noPer.setOnClickListener(this);
    }

    private void initView(View view) {
        ll_greaseNum = view.findViewById(R.id.ll_greaseNum);
        ll_distance = view.findViewById(R.id.ll_distance);
        ll_cutMap = view.findViewById(R.id.ll_cutMap);
        tv_cutTxt = view.findViewById(R.id.tv_cutTxt);
        ll_daoHang = view.findViewById(R.id.ll_daoHang);
        iv_activityGif = view.findViewById(R.id.iv_activityGif);
        rv_activity = view.findViewById(R.id.rv_activity);

        ll_greaseNum.setOnClickListener(this);
        tv_greaseNum = view.findViewById(R.id.tv_greaseNum);

        lv_greaseList = view.findViewById(R.id.lv_greaseList);
        ll_activity = view.findViewById(R.id.ll_activity);
        tv_greaseMesName = view.findViewById(R.id.tv_greaseMesName);
        tv_greaseMesAddr = view.findViewById(R.id.tv_greaseMesAddr);
        tv_greaseMsgjuLi = view.findViewById(R.id.tv_greaseMsgjuLi);

        tv_dingDangJia = view.findViewById(R.id.tv_dingDangJia);
        tv_dingDangJiaMsg = view.findViewById(R.id.tv_dingDangJiaMsg);
        tv_biShiChangJia = view.findViewById(R.id.tv_biShiChangJia);
        tv_biYouZhanJia = view.findViewById(R.id.tv_biYouZhanJia);
        ll_bottomGreaseMsg = view.findViewById(R.id.ll_bottomGreaseMsg);
        ll_greasMsgClose = view.findViewById(R.id.ll_greasMsgClose);

        banner = view.findViewById(R.id.banner);

        ve_cut1 = view.findViewById(R.id.ve_cut1);
        ve_cut2 = view.findViewById(R.id.ve_cut2);
        ve_cut3 = view.findViewById(R.id.ve_cut3);
        ll_price = view.findViewById(R.id.ll_price);
        rl_topWrap = view.findViewById(R.id.rl_topWrap);
        ll_noPer = view.findViewById(R.id.ll_noPer);
    }

    /**
     * Creates the lists the adapters read before either adapter is attached, so getItemCount never
     * sees them unset; greaseDataListAll is not created here and is first assigned by a map-mode
     * response.
     */
    private void initDate() {
        format.setRoundingMode(RoundingMode.HALF_UP);

        greaseNumList = new ArrayList<>();
        greaseDataList = new ArrayList<>();
        activityList = new ArrayList<>();
        activityAdapter = new ActivityAdapter();
        // Five columns per row for the navigation items.
        rv_activity.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        rv_activity.setAdapter(activityAdapter);

        gasStationListAdapter = new GasStationListAdapter();
        lv_greaseList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        lv_greaseList.setAdapter(gasStationListAdapter);
        try {
            // The fallback version is used only if the package manager cannot find this app's own
            // package.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "1.8.6";
        }

    }

    /**
     * 腾讯定位
     */
    final void getTencentLoction() {
        // Sets the SDK privacy-consent flag before getting the manager, then asks for one fresh
        // fix delivered to onLocationChanged on the main looper; unlike getLoction, this path
        // posts no timeout.
        TencentLocationManager.setUserAgreePrivacy(true);
        final TencentLocationManager tencentLocationManager = TencentLocationManager.getInstance(getContext());
        tencentLocationManager.requestSingleFreshLocation(null, this, Looper.getMainLooper());
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
        // Error code 0 is success; every other code opens the retry dialog with the code prefixed
        // to its message and makes none of the data requests.
        if (i == 0) {
            lat = tencentLocation.getLatitude();
            lon = tencentLocation.getLongitude();
            // Caches the fix as "lat,lon" so later runs take the cached branch in getPermissions
            // and request data before a fresh fix arrives.
            SharedPreferencesUtil.write(Objects.requireNonNull(getActivity()), "dd_user_location", "saveUserLocation", lat + "," + lon);
            mHandler.removeCallbacksAndMessages(null);
            LoadingView.dismisDialog();
            // An empty grade list means this is the first fix, so activity, banner and grades are
            // requested and the grade callback then requests stations; with grades already loaded,
            // only the station list is refreshed at the new position with radius argument 50000.
            if (greaseNumList.size() == 0) {
                presenter.getActivity(lon, lat, userId, "android");
                presenter.getBanner(lon, lat, userId, "android");
                presenter.getGasolinemodelList();
            } else {
                presenter.getGasstionData(lon, lat, greaseNumID, 50000, userId, version);
            }
            // A pending page URL stored under isWxOpenPage/openUrl opens once in the web wrapper,
            // then the whole preferences file is cleared so it does not open again; the default
            // "no" means nothing is pending.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("isWxOpenPage", Context.MODE_PRIVATE);
            String wxOpenUrl = sharedPreferences.getString("openUrl", "no");
            if (!wxOpenUrl.equals("no")) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActivityWrapActivity.class);
                intent.putExtra("openUrl", wxOpenUrl);
                intent.putExtra("tittle", "叮当加油,加油省钱");
                intent.putExtra("description", "叮当加油,加油省钱");
                intent.putExtra("shareOutUrl", "叮当加油,加油省钱");
                startActivity(intent);
                sharedPreferences.edit().clear().apply();
            }
            // A successful fix hides the no-permission bar that an earlier refusal may have shown.
            ll_noPer.setVisibility(View.GONE);
        } else if (i == 1) {
            showDialog(i + " 网络问题引起的定位失败");
        } else if (i == 2) {
            showDialog(i + " GPS, Wi-Fi 或基站错误引起的定位失败");
        } else if (i == 4) {
            showDialog(i + " 无法将WGS84坐标转换成GCJ-02坐标时的定位失败");
        } else if (i == 404) {
            showDialog(i + " 未知原因引起的定位失败");
        } else {
            showDialog(i + " 其他原因引起的定位失败");
        }
    }

    /**
     * 定位函数
     */
    final void getLoction() {
        // Requests one high-accuracy fix from the Huawei fused provider; the 10-second timeout is
        // armed only once the request is accepted, and a result both cancels it and starts the
        // data requests.
        final FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(6000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setCountryCode("CN");
        // setNumUpdates(1) limits delivery to one result, so the 6000 ms interval only bounds how
        // soon that first fix may come.
        mLocationRequest.setNumUpdates(1);
        LocationCallback mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the first location in the result is used; its coordinates pass through
                // GPSUtil.gps84_To_Gcj02, whose array holds latitude at index 0 and longitude at
                // index 1.
                if (locationResult != null) {
                    List<Location> locations = locationResult.getLocations();
                    Log.e("wr位置", "位置__" + locations.get(0).getLatitude());
                    double[] coor = GPSUtil.gps84_To_Gcj02(locations.get(0).getLatitude(), locations.get(0).getLongitude());
                    lat = coor[0];
                    lon = coor[1];
                    mHandler.removeCallbacksAndMessages(null);
                    LoadingView.dismisDialog();
                    // Unlike the Tencent path, activity and banner are fetched on every fix and
                    // the position is not cached; stations come from the grade callback when
                    // grades are still missing.
                    presenter.getActivity(lon, lat, userId, "android");
                    presenter.getBanner(lon, lat, userId, "android");
                    if (greaseNumList.size() == 0) {
                        presenter.getGasolinemodelList();
                    }
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("isWxOpenPage", Context.MODE_PRIVATE);
                    String wxOpenUrl = sharedPreferences.getString("openUrl", "no");
                    if (!wxOpenUrl.equals("no")) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ActivityWrapActivity.class);
                        intent.putExtra("openUrl", wxOpenUrl);
                        intent.putExtra("tittle", "叮当加油,加油省钱");
                        intent.putExtra("description", "叮当加油,加油省钱");
                        intent.putExtra("shareOutUrl", "叮当加油,加油省钱");
                        startActivity(intent);
                        sharedPreferences.edit().clear().apply();
                    }
                    ll_noPer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability availability) {
                super.onLocationAvailability(availability);
            }
        };
        // Results arrive on the main looper, so the callback can update views and fields directly.
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest,
                mLocationCallback, Looper.getMainLooper())
                .addOnSuccessListener(aVoid -> {
                    Log.e("wr位置", "定位发起成功");
                    // Timeout: if no result has cleared the handler after 10000 ms, updates stop,
                    // the loading dialog closes and the retry dialog appears; mRunnable keeps the
                    // latest runnable.
                    mRunnable = () -> {
                        fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
                        Log.e("wr位置", "超时");
                        LoadingView.dismisDialog();
                        showDialog("定位超时");
                    };
                    mHandler.postDelayed(mRunnable, 10000);
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("wr位置", "定位发起失败" + e.getLocalizedMessage() + "---" + e.getMessage());
                        showDialog("定位发起失败");
                    }
                });
    }

    private void setBanner() {
        // Configures the carousel and starts it with list_path; getBanner calls this only when
        // list_path is non-empty, and slides change every 3000 ms.
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置指示器位置
        banner.setIndicatorGravity(6);
        banner.setImages(list_path)
                .setOnBannerListener(this)
                .start();
    }

    /**
     * Static, so it holds no reference to the fragment; images load through the application
     * context with Glide's disk cache turned off, into rounded views made by createImageView.
     */
    private static class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context.getApplicationContext())
                    .load((String) path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        }

        @Override
        public ImageView createImageView(Context context) {
            RoundImageView imageView = new RoundImageView(context);
            return imageView;
        }
    }

    @Override
    public void onClick(View v) {
        // Single handler for every view registered in setListener and initView, dispatched on view
        // id.
        switch (v.getId()) {
            case R.id.ll_activity://进入活动 地址
                // An empty activity_url2 means getActivity(String) has not filled the entry fields
                // yet, so a toast is shown instead of opening the page.
                if (activity_url2.equals("")) {
                    ToastUtil.showShort(getActivity(), "数据加载中，请稍后重试");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActivityWrapActivity.class);
                    intent.putExtra("openUrl", activity_url2);
                    intent.putExtra("tittle", share_name2);
                    intent.putExtra("description", share_desc2);
                    intent.putExtra("shareOutUrl", share_url2);
                    startActivity(intent);
                }
                break;
            case R.id.ll_price://点击看价格排序
                // Sorting from map mode first switches back to list mode so that the sorted list
                // is visible.
                if (lv_greaseList.getVisibility() == View.GONE) {
                    tv_cutTxt.setText("切换地图");
                    lv_greaseList.setVisibility(View.VISIBLE);
                    ll_bottomGreaseMsg.setVisibility(View.GONE);

                    rl_topWrap.setVisibility(View.VISIBLE);
                }
                if (greaseDataList != null) {
                    nowGasGationSoft = 1;
                    // Ascending by dd_price; Collections.sort is stable, so stations with equal
                    // prices keep their previous relative order.
                    Collections.sort(greaseDataList, new Comparator<GreaseListModel.DataBean.InfoBean>() {
                        @Override
                        public int compare(GreaseListModel.DataBean.InfoBean o1, GreaseListModel.DataBean.InfoBean o2) {
                            return new Double(o1.getDd_price()).compareTo(new Double(o2.getDd_price()));
                        }
                    });
                    //优先展示有时间限制的
                    int greaseDataListSize = greaseDataList.size();
                    // Each time-limited station found is moved to index 0, and since removal plus
                    // insertion keeps the size, later ones overtake earlier ones: sorted A, B*, C,
                    // D* becomes D*, B*, A, C.
                    for (int i = 0; i < greaseDataListSize; i++) {
                        if (greaseDataList.get(i).getIsShowTimeLimit() == 1) {
                            GreaseListModel.DataBean.InfoBean xianShiInfo = greaseDataList.get(i);
                            greaseDataList.remove(i);
                            greaseDataList.add(0, xianShiInfo);
                            greaseDataList.get(0).setIsShowTimeLimit(1);
                        }
                    }
                    gasStationListAdapter.notifyDataSetChanged();
                    // The three underline views mark the active tab: ve_cut1 is map, ve_cut2
                    // distance and ve_cut3 price.
                    ve_cut1.setVisibility(View.INVISIBLE);
                    ve_cut2.setVisibility(View.INVISIBLE);
                    ve_cut3.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_distance://点击看距离排序
                if (lv_greaseList.getVisibility() == View.GONE) {
                    tv_cutTxt.setText("切换地图");
                    lv_greaseList.setVisibility(View.VISIBLE);
                    ll_bottomGreaseMsg.setVisibility(View.GONE);

                    rl_topWrap.setVisibility(View.VISIBLE);
                }
                if (greaseDataList != null) {
                    ve_cut1.setVisibility(View.INVISIBLE);
                    ve_cut2.setVisibility(View.VISIBLE);
                    ve_cut3.setVisibility(View.INVISIBLE);
                    nowGasGationSoft = 0;
                    Collections.sort(greaseDataList, new Comparator<GreaseListModel.DataBean.InfoBean>() {
                        @Override
                        public int compare(GreaseListModel.DataBean.InfoBean o1, GreaseListModel.DataBean.InfoBean o2) {
                            // Ascending by the distance stored on each station by the data
                            // callbacks.
                            return Double.compare(o1.getJuLi(), (o2.getJuLi()));
                        }
                    });
                    //优先展示有时间限制的
                    int greaseDataListSize = greaseDataList.size();
                    // Same time-limited promotion as in the price sort, so those stations lead the
                    // list here too.
                    for (int i = 0; i < greaseDataListSize; i++) {
                        if (greaseDataList.get(i).getIsShowTimeLimit() == 1) {
                            GreaseListModel.DataBean.InfoBean xianShiInfo = greaseDataList.get(i);
                            greaseDataList.remove(i);
                            greaseDataList.add(0, xianShiInfo);
                            greaseDataList.get(0).setIsShowTimeLimit(1);
                        }
                    }
                    gasStationListAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.ll_greasMsgClose://点击关闭加油站信息
                ll_bottomGreaseMsg.setVisibility(View.GONE);
                break;
            case R.id.ll_bottomGreaseMsg://点击加油站信息

                // markerClickIndex indexes greaseDataListAll, the map-mode list, not the sorted
                // greaseDataList, so the detail screen gets the station from the all-stations
                // response.
                GreaseListModel.DataBean.InfoBean infoBean = greaseDataListAll.get(markerClickIndex);
                Intent intent_gasStation = new Intent(getActivity(), GasStationDetailActivity.class);
                intent_gasStation.putExtra("gasStationData", infoBean);
                intent_gasStation.putExtra("scPrice", greaseNumMarket);
                intent_gasStation.putExtra("oilGunName", greaseNumName);
                intent_gasStation.putExtra("oil_id", greaseNumID);
                intent_gasStation.putExtra("myLat", lat);
                intent_gasStation.putExtra("myLon", lon);
                startActivity(intent_gasStation);
                break;
            case R.id.ll_greaseNum://点击进入切换汽油车型
                initGreaseNumQueryPopupWindow();
                break;
            case R.id.ll_cutMap://切换地图/列表
                // From list mode this enters map mode: the underline moves to ve_cut1, the list
                // and header hide, and all stations are requested with radius argument 50, while
                // the loading dialog opened here is closed in getGasstionDataAll's finally block;
                // from map mode it returns to list mode with the distance underline, without
                // re-sorting.
                if (lv_greaseList.getVisibility() != View.GONE) {
                    ve_cut1.setVisibility(View.VISIBLE);
                    ve_cut2.setVisibility(View.INVISIBLE);
                    ve_cut3.setVisibility(View.INVISIBLE);
                    lv_greaseList.setVisibility(View.GONE);
                    tv_cutTxt.setText("切换列表");

                    rl_topWrap.setVisibility(View.GONE);
                    LoadingView.showLoading(getActivity(), "加载数据中");
                    presenter.getGasstionDataAll(lon, lat, greaseNumID, 50, userId, version);
                } else {
                    tv_cutTxt.setText("切换地图");
                    lv_greaseList.setVisibility(View.VISIBLE);
                    ll_bottomGreaseMsg.setVisibility(View.GONE);
                    rl_topWrap.setVisibility(View.VISIBLE);
                    ve_cut1.setVisibility(View.INVISIBLE);
                    ve_cut2.setVisibility(View.VISIBLE);
                    ve_cut3.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.ll_noPer://点击进入权限设置
                XXPermissions.gotoPermissionSettings(getContext());
                // The flag is read in onResume to retry permissions once the user comes back from
                // settings.
                isClickPermissionSetting = true;
                break;
        }
    }

    private void initGreaseNumQueryPopupWindow() {
        // Builds a fresh picker popup on each tap, with a new adapter over greaseNumList, and
        // shows it anchored below ll_greaseNum.
        View contentView = getLayoutInflater().inflate(R.layout.popup_grease_oil_num, null);
        LinearLayout ll_close = contentView.findViewById(R.id.ll_close);
        RecyclerView rv_oilNum = contentView.findViewById(R.id.rv_oil_num);
        OilNumListAdapter oilNumListAdapter = new OilNumListAdapter();
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 3);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return greaseNumList.get(position).getTittle_type() == 1 ? 3 : 1;  //标题项占满一行
            }
        });
        rv_oilNum.setLayoutManager(glm);
        rv_oilNum.setAdapter(oilNumListAdapter);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popGreaseNum.dismiss();
            }
        });
        popGreaseNum = new CustomPopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popGreaseNum.setOutsideTouchable(false);
        popGreaseNum.setBackgroundDrawable(new BitmapDrawable());
        popGreaseNum.showAsDropDown(ll_greaseNum);
    }

    /**
     * 时间倒计时
     */
    public String computeTime(String startTimeStr) {
        try {
            //开始时间
            long startT = System.currentTimeMillis();//当前时间
            //结束时间
            long endT = simpleDateFormat.parse(startTimeStr).getTime();
            long ms = endT - startT;//时间差（毫秒数）
            if (ms <= 0) {//倒计时结束
                return "";
            } else {
                //获得两个时间的毫秒时间差异
                long diff = endT - startT;
                long day = diff / (24 * 60 * 60 * 1000);
                long hour = (diff / (60 * 60 * 1000) - day * 24);
                long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
                long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
                // Each part is zero-padded to two digits, so 5 minutes becomes "05".
                String strHour = hour < 10 ? "0" + hour : hour + "";//时
                String strMin = min < 10 ? "0" + min : min + "";//分
                String strS = s < 10 ? "0" + s : s + "";//秒
                return strHour + ":" + strMin + ":" + strS;
            }
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // An empty list shows a retry toast; otherwise position indexes bannerList, which matches
        // the list_path order built in getBanner.
        if (bannerList.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActivityWrapActivity.class);
            intent.putExtra("openUrl", bannerList.get(position).getUrl());
            intent.putExtra("tittle", bannerList.get(position).getShare_name());
            intent.putExtra("description", bannerList.get(position).getShare_desc());
            intent.putExtra("shareOutUrl", bannerList.get(position).getShare_url());
            startActivity(intent);
        } else {
            ToastUtil.showLong(getActivity(), "加载中,请稍后重试");
        }
    }

    @Override
    public void getActivity(String json) {
        try {
            JSONObject dateObj = new JSONObject(json);
            JSONObject dataObj = dateObj.getJSONObject("data");
            if (dataObj.getString("code").equals("0")) {
                JSONArray infoArray = dataObj.getJSONArray("info");
                if (infoArray.length() > 0) {
                    JSONObject infoObj = infoArray.getJSONObject(0);
                    activity_url = infoObj.getString("activity_url");
                    image_url = infoObj.getString("image_url");
                    share_name = infoObj.getString("share_name");
                    share_desc = infoObj.getString("share_desc");
                    share_url = infoObj.getString("share_url");

                    JSONObject infoObj2 = infoObj.getJSONObject("home_activity_info");
                    activity_url2 = infoObj2.getString("activity_url");
                    image_url2 = infoObj2.getString("image_url");
                    share_name2 = infoObj2.getString("share_name");
                    share_desc2 = infoObj2.getString("share_desc");
                    share_url2 = infoObj2.getString("share_url");
                    // A non-empty icon URL reveals ll_activity and loads the icon into it;
                    // otherwise the entry keeps its layout visibility.
                    if (!infoObj2.getString("icon_image_url").equals("")) {
                        ll_activity.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(infoObj2.getString("icon_image_url")).into(iv_activityGif);
                    }

                    // A non-empty image_url shows a full-screen popup centred on the fragment
                    // root; tapping the image opens activity_url in the web wrapper and dismisses
                    // it, and the close image only dismisses it.
                    if (!infoObj.getString("image_url").equals("")) {
                        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_activity, null);
                        ImageView iv_clickActivity = contentView.findViewById(R.id.iv_clickActivity);
                        Glide.with(getActivity()).load(image_url).into(iv_clickActivity);
                        iv_clickActivity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ActivityWrapActivity.class);
                                intent.putExtra("openUrl", activity_url);
                                intent.putExtra("tittle", share_name);
                                intent.putExtra("description", share_desc);
                                intent.putExtra("shareOutUrl", share_url);
                                startActivity(intent);
                                popPage.dismiss();
                            }
                        });
                        ImageView iv_close = contentView.findViewById(R.id.iv_close);
                        iv_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popPage.dismiss();
                            }
                        });
                        popPage = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        popPage.setFocusable(true);
                        popPage.setOutsideTouchable(false);
                        popPage.setBackgroundDrawable(new BitmapDrawable());
                        // OneFragment.this.contentView is the fragment root, not the popup layout
                        // held in the local variable of the same name.
                        popPage.showAtLocation(OneFragment.this.contentView, Gravity.CENTER, 0, 0);
                        popPage.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    }
                }
            } else {
                ToastUtil.showLong(getActivity(), dataObj.getString("msg"));
            }
        } catch (Exception e) {
            ToastUtil.showLong(getActivity(), "活动加载数据异常");
        }

    }

    @Override
    public void getBanner(List<BannerModel.DataBean.InfoBean> bannerListStr) {
        // Rebuilds list_path from the received images in the same order; bannerList ends up as the
        // passed list itself, and the carousel is started only when that list has items.
        list_path = new ArrayList<>();
        bannerList = new ArrayList<>();
        this.bannerList = bannerListStr;
        int bannerListSize = bannerList.size();
        if (bannerListSize > 0) {
            for (int i = 0; i < bannerListSize; i++) {
                list_path.add(i, bannerList.get(i).getImage());
            }
            setBanner();
        }
    }

    @Override
    public void getNotification(String tittle, String message, int id) {
        // Passes the presenter's title, text and id straight to NotificationUtils.
        NotificationUtils notificationUtils = new NotificationUtils(getActivity());

        notificationUtils.sendNotification(tittle, message, id);
    }

    @Override
    public void getGasstionData(GreaseListModel greaseListModel) {
        try {
            // Replaces greaseDataList with the response list, which the adapter reads from now on,
            // then fills each station's distance and sorts by it. A value of 1234.5 from
            // Common.getDistance becomes 1.2345, formats as "1.23" and is stored as 1.23f, shown
            // with "km"; a non-numeric coordinate stops the loop and skips the refresh.
            greaseDataList = greaseListModel.getData().getInfo();
            int size = greaseDataList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Double d = Common.getDistance(lat, lon, Double.parseDouble(greaseDataList.get(i).getQq_latitude()), Double.parseDouble(greaseDataList.get(i).getQq_longitude())) / 1000;
                    greaseDataList.get(i).setJuLi(Float.parseFloat(format.format(d)));
                }
            }
            // Each response is re-sorted by distance, whatever sort tab was chosen before.
            Collections.sort(greaseDataList, (o1, o2) -> Double.compare(o1.getJuLi(), (o2.getJuLi())));
            gasStationListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void getGasstionDataMove(GreaseListModel greaseListModel, double myLat, double myLon) {
        try {
            // Stores the all-stations list for map mode, with distances from the fragment's lat
            // and lon and each station's response position saved through setIndex; an empty
            // response is cleared, and the list view is not refreshed.
            greaseDataListAll = greaseListModel.getData().getInfo();
            int size = greaseDataListAll.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Double d = Common.getDistance(lat, lon, Double.parseDouble(greaseDataListAll.get(i).getQq_latitude()), Double.parseDouble(greaseDataListAll.get(i).getQq_longitude())) / 1000;
                    String s_distance = format.format(d);
                    greaseDataListAll.get(i).setJuLi(Float.parseFloat(s_distance));
                    greaseDataListAll.get(i).setIndex(i);
                }
            } else {
                greaseDataListAll.clear();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void getGasstionDataAll(GreaseListModel greaseListModel) {
        try {
            // Same preparation as getGasstionDataMove for the map-mode request sent from
            // ll_cutMap; the finally block closes the loading dialog that request opened, even
            // when parsing fails.
            greaseDataListAll = greaseListModel.getData().getInfo();
            int size = greaseDataListAll.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Double d = Common.getDistance(lat, lon, Double.parseDouble(greaseDataListAll.get(i).getQq_latitude()), Double.parseDouble(greaseDataListAll.get(i).getQq_longitude())) / 1000;
                    String s_distance = format.format(d);
                    greaseDataListAll.get(i).setJuLi(Float.parseFloat(s_distance));
                    greaseDataListAll.get(i).setIndex(i);
                }
            } else {
                greaseDataListAll.clear();
            }
        } catch (Exception e) {
        } finally {
            LoadingView.dismisDialog();
        }
    }

    @Override
    public void getGreaseOrderList(GreaseOrderListModel greaseOrderListModel) {
    }

    @Override
    public void getGasolinemodelList(GreaseNumModel greaseNumModel) {
        try {
            // Builds the picker list: a gasoline header goes in at index 0 and a diesel header
            // before the first item with classify 2, both with tittle_type 1 so the adapter draws
            // them as titles. Example: [G1, G2, D1 (classify 2)] becomes [gasoline header, G1, G2,
            // diesel header, D1].
            if (greaseNumModel.getData().getCode().equals("0")) {
                List<GreaseNumModel.DataBean.InfoBean> greaseNumListTem = greaseNumModel.getData().getInfo();
                GreaseNumModel.DataBean.InfoBean qiPlus = new GreaseNumModel.DataBean.InfoBean();
                qiPlus.setTittle("汽油");
                qiPlus.setTittle_type(1);
                qiPlus.setClassify(1);
                qiPlus.setFlag(0);
                greaseNumListTem.add(0, qiPlus);
                // The break stops after the first diesel item; the inserted header pushes that
                // item to i+1, where the loop would otherwise meet it again and insert another
                // header.
                for (int i = 0; i < greaseNumListTem.size(); i++) {
                    if (greaseNumListTem.get(i).getClassify() == 2) {
                        GreaseNumModel.DataBean.InfoBean chaiPlus = new GreaseNumModel.DataBean.InfoBean();
                        chaiPlus.setTittle("柴油");
                        chaiPlus.setTittle_type(1);
                        chaiPlus.setClassify(1);
                        chaiPlus.setFlag(0);
                        greaseNumListTem.add(i, chaiPlus);
                        break;
                    }
                }
                // Copied into the existing list object rather than replacing the field, so readers
                // holding greaseNumList keep seeing current data.
                greaseNumList.clear();
                greaseNumList.addAll(greaseNumListTem);
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("grease_num", Context.MODE_PRIVATE); // 实例化SharedPreferences对象
                // A stored id marks the matching grade with flag 1 and takes its name and market
                // price; with none stored, index 1, the first grade after the gasoline header,
                // becomes the default. If the stored id matches no grade, name and price keep
                // their earlier values.
                String isFirtIn = sharedPreferences.getString("greaseNumID", null);
                if (isFirtIn != null) {
                    greaseNumID = isFirtIn;
                    for (int i = 0; i < greaseNumList.size(); i++) {
                        if (greaseNumID.equals(greaseNumList.get(i).getId())) {
                            greaseNumMarket = Double.parseDouble(greaseNumList.get(i).getSc_price());
                            greaseNumName = greaseNumList.get(i).getGlmodel_name();
                            greaseNumList.get(i).setFlag(1);
                        }
                    }
                } else {
                    greaseNumName = greaseNumList.get(1).getGlmodel_name();
                    greaseNumID = greaseNumList.get(1).getId();
                    greaseNumMarket = Double.parseDouble(greaseNumList.get(1).getSc_price());
                    greaseNumList.get(1).setFlag(1);
                }
                tv_greaseNum.setText(greaseNumName);
                // Stations are requested only here, once a grade is known, at the current lat/lon
                // with radius argument 50000.
                presenter.getGasstionData(lon, lat, greaseNumID, 50000, userId, version);
                // A cached position means the request above used cached coordinates, so a fresh
                // Tencent fix is requested; its callback refreshes stations because greaseNumList
                // is now non-empty.
                String isMap = SharedPreferencesUtil.readString(getActivity(), "dd_user_location", "saveUserLocation", "0");
                if (!isMap.equals("0")) {
                    getTencentLoction();
                }
            } else {
                ToastUtil.showLong(Objects.requireNonNull(getActivity()), greaseNumModel.getMsg());
            }
        } catch (Exception e) {
            // Any exception above, such as a non-numeric sc_price or a grade list too short for
            // index 1 on first use, shows this fixed toast instead.
            ToastUtil.showLong(Objects.requireNonNull(getActivity()), "油品进入:catch");
        }
    }

    @Override
    public void getNavigationBar(List<IndexNavigationBar.DataBean.InfoBean.ListBean> list) {
        try {
            // Refills activityList in place and refreshes the grid; a failure is reported with a
            // fixed toast.
            activityList.clear();
            activityList.addAll(list);
            activityAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ToastUtil.showLong(getActivity(), "getNavigationBar  :catch");
        }
    }

    @Override
    public void getUpdateUserCity(boolean isSuc) {

    }

    @Override
    public void showLoading() {
        LoadingView.showLoading(getContext(), "加载数据中");
    }

    @Override
    public void showLoading(String msg) {
        LoadingView.showLoading(getContext(), msg);
    }

    @Override
    public void showLoading(String msg, int type) {

    }

    @Override
    public void hideLoading() {
        LoadingView.dismisDialog();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showShort(getActivity(), msg);
    }


    @Override
    public void showErrorMsg(String msg, String code) {
        ToastUtil.showShort(getActivity(), msg);
    }

    @Override
    public void onStatusUpdate(String status_type, int status_code, String status_msg) {

    }

    /**
     * 底部加油站信息
     */
    private void setGreaseMsgData(GreaseListModel.DataBean.InfoBean infoBean) {
        // Fills the bottom station card; both savings subtract the app price, from the market
        // price and from the station's pre-discount price, so market 7.50 and price 6.98 show
        // "降0.52元". The navigation button is rebound each time with the current position and this
        // station's coordinates.
        tv_greaseMesName.setText(infoBean.getGasstation_name());
        tv_greaseMesAddr.setText(infoBean.getAddress());
        tv_greaseMsgjuLi.setText(infoBean.getJuLi() + "km");
        tv_dingDangJia.setText(tv_greaseNum.getText().toString() + "叮当价");
        tv_dingDangJiaMsg.setText("?" + infoBean.getDd_price());
        double biShiChangJia = greaseNumMarket - infoBean.getDd_price();
        tv_biShiChangJia.setText("降" + format.format(biShiChangJia) + "元");
        double biYouZhanJia = infoBean.getYz_before_price() - infoBean.getDd_price();
        tv_biYouZhanJia.setText("降" + format.format(biYouZhanJia) + "元");
        double latitude = Double.parseDouble(infoBean.getQq_latitude());
        double longitude = Double.parseDouble(infoBean.getQq_longitude());
        ll_daoHang.setOnClickListener(view -> Common.invokingBD(lat, lon, latitude, longitude, getActivity()));
    }


    /**
     * 活动列表
     */
    class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {

        @NonNull
        @Override
        public ActivityAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //设置布局，并通过布局生成一个ViewHolder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index_activity, parent, false);
            return new ActivityAdapter.ViewHolder(view);
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView iv_img;
            TextView tv_txt, tv_nav;
            LinearLayout ll_wrap;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                //定义UI组件
                ll_wrap = itemView.findViewById(R.id.ll_wrap);
                iv_img = itemView.findViewById(R.id.iv_img);
                tv_txt = itemView.findViewById(R.id.tv_txt);
                tv_nav = itemView.findViewById(R.id.tv_nav);
            }
        }

        /**
         * Binds one navigation item: an empty nav_txt hides the badge with INVISIBLE, which keeps
         * its space in the row, and a tap opens the item's url in the web wrapper with its share
         * fields.
         */
        @Override
        public void onBindViewHolder(@NonNull ActivityAdapter.ViewHolder holder, int position) {
            //对RecyclerView子项数据进行赋值
            IndexNavigationBar.DataBean.InfoBean.ListBean model = activityList.get(position);
            holder.tv_txt.setText(model.getTxt());
            if (model.getNav_txt().equals("")) {
                holder.tv_nav.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_nav.setText(model.getNav_txt());
                holder.tv_nav.setVisibility(View.VISIBLE);
            }
            Glide.with(getActivity()).load(model.getImg()).into(holder.iv_img);
            holder.ll_wrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActivityWrapActivity.class);
                    intent.putExtra("openUrl", model.getUrl());
                    intent.putExtra("tittle", model.getShare_name());
                    intent.putExtra("description", model.getShare_desc());
                    intent.putExtra("shareOutUrl", model.getShare_url());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return activityList.size();
        }

    }

    /**
     * 油加燃油车
     */
    class OilNumNameType extends RecyclerView.ViewHolder {

        TextView tv_greaseNumType;

        /**
         * Holder for header rows, those whose tittle_type is 1.
         */
        public OilNumNameType(@NonNull View itemView) {
            super(itemView);
            //定义UI组件
            tv_greaseNumType = itemView.findViewById(R.id.tv_greaseNumType);
        }
    }

    /**
     * 油加燃油车
     */
    class OilNumName extends RecyclerView.ViewHolder {

        TextView tv_greaseNum;

        /**
         * Holder for selectable grade rows.
         */
        public OilNumName(@NonNull View itemView) {
            super(itemView);
            //定义UI组件
            tv_greaseNum = itemView.findViewById(R.id.tv_greaseNum);
        }
    }

    /**
     * 油加燃油车型
     */
    class OilNumListAdapter extends RecyclerView.Adapter {

        /**
         * View types keyed on tittle_type: 1 is a header and every other value a grade button.
         */
        private static final int VIEW_TYPE_ONE = 1;
        private static final int VIEW_TYPE_TWO = 2;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // VIEW_TYPE_ONE inflates the header layout; every other type gets a grade button
            // layout.
            if (viewType == VIEW_TYPE_ONE) {
                //加载布局 生成一个viewholder
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_grease_num_type, parent, false);
                return new OilNumNameType(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_grease_num, parent, false);
                return new OilNumName(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return greaseNumList.get(position).getTittle_type() == 1 ? VIEW_TYPE_ONE : VIEW_TYPE_TWO;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            //对RecyclerView子项数据进行赋值
            if (getItemViewType(position) == VIEW_TYPE_ONE) {
                OilNumNameType oilNumNameType = (OilNumNameType) holder;
                oilNumNameType.tv_greaseNumType.setText(greaseNumList.get(position).getTittle());
            } else {
                // flag 1 marks the selected grade; both branches set background and colour, so a
                // recycled view never keeps the state of the row it showed before.
                if (greaseNumList.get(position).getFlag() == 1) {
                    ((OilNumName) holder).tv_greaseNum.setBackgroundResource(R.drawable.grease_num_yes);
                    ((OilNumName) holder).tv_greaseNum.setTextColor(getResources().getColor(R.color.menu));
                } else {
                    ((OilNumName) holder).tv_greaseNum.setBackgroundResource(R.drawable.grease_num_no);
                    ((OilNumName) holder).tv_greaseNum.setTextColor(getResources().getColor(R.color.color_grease_gray));
                }
                ((OilNumName) holder).tv_greaseNum.setText(greaseNumList.get(position).getGlmodel_name());

                ((OilNumName) holder).tv_greaseNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every flag, then marks the clicked row by its current adapter
                        // position, so exactly one grade stays selected; the final
                        // notifyDataSetChanged repaints the old selection as unselected.
                        for (int i = 0; i < greaseNumList.size(); i++) {
                            greaseNumList.get(i).setFlag(0);
                        }
                        greaseNumList.get(holder.getAdapterPosition()).setFlag(1);
                        ((OilNumName) holder).tv_greaseNum.setBackgroundResource(R.drawable.grease_num_yes);
                        ((OilNumName) holder).tv_greaseNum.setTextColor(getResources().getColor(R.color.menu));

                        greaseNumName = greaseNumList.get(holder.getAdapterPosition()).getGlmodel_name();
                        greaseNumID = greaseNumList.get(holder.getAdapterPosition()).getId();
                        greaseNumMarket = Double.parseDouble(greaseNumList.get(holder.getAdapterPosition()).getSc_price());
                        tv_greaseNum.setText(greaseNumName);
                        /**
                         * 提交存储greaseNumID
                         */
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("grease_num", Context.MODE_PRIVATE).edit();
                        editor.putString("greaseNumID", greaseNumID);
                        editor.commit();
                        popGreaseNum.dismiss();
                        // Reloads stations for the new grade and resets the tabs to distance
                        // order, which matches how getGasstionData sorts the response.
                        presenter.getGasstionData(lon, lat, greaseNumID, 50000, userId, version);
                        ve_cut1.setVisibility(View.INVISIBLE);
                        ve_cut2.setVisibility(View.VISIBLE);
                        ve_cut3.setVisibility(View.INVISIBLE);
                        nowGasGationSoft = 0;
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return greaseNumList.size();
        }
    }

    /**
     * 加油站列表
     */
    class GasStationListAdapter extends RecyclerView.Adapter<GasStationListAdapter.ViewHolder> {

        @NonNull
        @Override
        public GasStationListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //设置布局，并通过布局生成一个ViewHolder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_grease, parent, false);
            return new GasStationListAdapter.ViewHolder(view);
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_greaseName, tv_greaseAddr, tv_greasePrice, tv_greaseRange, tv_descText1, tv_descText2, tv_dereciate1;
            ImageView tv_dereciate2, iv_dereciate3, iv_jinTie;
            LinearLayout ll_goPay, ll_dingWei;
            RelativeLayout ll_row, rl_descText;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                //定义UI组件
                tv_greaseName = itemView.findViewById(R.id.tv_greaseName);
                tv_greaseAddr = itemView.findViewById(R.id.tv_greaseAddr);
                tv_greasePrice = itemView.findViewById(R.id.tv_greasePrice);
                tv_greaseRange = itemView.findViewById(R.id.tv_greaseRange);
                ll_dingWei = itemView.findViewById(R.id.ll_dingWei);
                ll_row = itemView.findViewById(R.id.ll_row);
                ll_goPay = itemView.findViewById(R.id.ll_goPay);

                rl_descText = itemView.findViewById(R.id.rl_descText);
                tv_descText1 = itemView.findViewById(R.id.tv_descText1);
                tv_descText2 = itemView.findViewById(R.id.tv_descText2);
                tv_dereciate1 = itemView.findViewById(R.id.tv_dereciate1);
                tv_dereciate2 = itemView.findViewById(R.id.tv_dereciate2);
                iv_dereciate3 = itemView.findViewById(R.id.iv_dereciate3);
                iv_jinTie = itemView.findViewById(R.id.iv_jinTie);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GasStationListAdapter.ViewHolder holder, int position) {
            //对RecyclerView子项数据进行赋值
            GreaseListModel.DataBean.InfoBean model = greaseDataList.get(holder.getAdapterPosition());
            holder.tv_greaseName.setText(model.getGasstation_name());
            holder.tv_greaseAddr.setText(model.getAddress());
            holder.tv_greasePrice.setText(format.format(model.getDd_price()));
            holder.tv_greaseRange.setText(model.getJuLi() + "km");
            /**
             * 描述文本
             */
            String activity_text = model.getActivity_text();
            // Non-empty text must contain "·": the part before the first one goes to the first
            // view and the rest to the second, so "A·B·C" shows "A" and "B·C".
            if (!activity_text.equals("")) {
                holder.rl_descText.setVisibility(View.VISIBLE);
                holder.tv_descText1.setText(activity_text.substring(0, activity_text.indexOf("·")));
                holder.tv_descText2.setText(activity_text.substring(activity_text.indexOf("·") + 1));
            } else {
                holder.rl_descText.setVisibility(View.GONE);
            }
            /**
             * 进入下单页
             */
            holder.ll_goPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), GasStationCommitOrderActivity.class);
                    // Only the station id, as a string, is passed here; the scan path in
                    // onActivityResult also passes a grade id.
                    intent.putExtra("gasStationId", model.getId() + "");
                    startActivity(intent);
                }
            });
            /**
             * 导航到加油站
             */
            holder.ll_dingWei.setOnClickListener((view) -> {
                // Coordinates are parsed when the button is tapped, then handed with the current
                // position to Common.toAvilibleNav.
                double latitude = Double.parseDouble(model.getQq_latitude());
                double longitude = Double.parseDouble(model.getQq_longitude());
                Common.toAvilibleNav(lat, lon, latitude, longitude, getActivity());
            });

            // discount_display picks the price badge: "0" or "1" shows the struck-through station
            // price, "2" or "4" shows tv_dereciate2, and "3" shows iv_dereciate3.
            if (model.getDiscount_display().equals("0") || model.getDiscount_display().equals("1")) {
                holder.tv_dereciate1.setVisibility(View.VISIBLE);
                holder.tv_dereciate1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tv_dereciate1.setText("油站价￥" + model.getYz_before_price());
                holder.tv_dereciate2.setVisibility(View.GONE);
                holder.iv_dereciate3.setVisibility(View.GONE);
                holder.iv_jinTie.setVisibility(View.GONE);
            }
            if (model.getDiscount_display().equals("2") || model.getDiscount_display().equals("4")) {
                holder.tv_dereciate1.setVisibility(View.GONE);
                holder.tv_dereciate2.setVisibility(View.VISIBLE);
                holder.iv_dereciate3.setVisibility(View.GONE);
                holder.iv_jinTie.setVisibility(View.GONE);
            }
            if (model.getDiscount_display().equals("3")) {
                holder.tv_dereciate1.setVisibility(View.GONE);
                holder.tv_dereciate2.setVisibility(View.GONE);
                holder.iv_dereciate3.setVisibility(View.VISIBLE);
                holder.iv_jinTie.setVisibility(View.GONE);
            }
            // Runs after the blocks above, so "3" and "4" end with iv_jinTie shown even though
            // those blocks hid it; any value outside "0" to "4" changes no visibility in this
            // method.
            if (model.getDiscount_display().equals("3") || model.getDiscount_display().equals("4")) {
                holder.iv_jinTie.setVisibility(View.VISIBLE);
            }
            holder.ll_row.setOnClickListener(v -> {
                // If the row is detached, getAdapterPosition returns -1 and get throws
                // IndexOutOfBoundsException, so the tap opens nothing and only the refresh below
                // runs.
                try {
                    GreaseListModel.DataBean.InfoBean infoBean = greaseDataList.get(holder.getAdapterPosition());
                    Intent intent_gasStation = new Intent(getActivity(), GasStationDetailActivity.class);
                    intent_gasStation.putExtra("gasStationData", infoBean);
                    intent_gasStation.putExtra("scPrice", greaseNumMarket);
                    intent_gasStation.putExtra("oilGunName", greaseNumName);
                    intent_gasStation.putExtra("oil_id", greaseNumID);
                    intent_gasStation.putExtra("myLat", lat);
                    intent_gasStation.putExtra("myLon", lon);
                    startActivity(intent_gasStation);
                } catch (IndexOutOfBoundsException e) {
                }
                // The list is refreshed after every row tap, whether or not the detail screen
                // opened.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return greaseDataList.size();
        }
    }

    /**
     * 扫码回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on scanPayCode results with RESULT_OK. The text is split on "&&" into station
        // code, status and grade, each taking what follows its first "=", so "a=15&&b=0&&c=3"
        // gives station "15", status "0" and grade "3"; fewer than three parts or a missing result
        // falls into the catch and asks for a correct code.
        super.onActivityResult(requestCode, resultCode, data);

        // 扫描二维码/条码回传
        if (requestCode == scanPayCode) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                try {
                    String[] s = result.split("&&");
                    int index_gasStationCode = s[0].indexOf("=");
                    String gasStationCode = s[0].substring(index_gasStationCode + 1, s[0].length());

                    int index_status = s[1].indexOf("=");
                    String status = s[1].substring(index_status + 1, s[1].length());

                    int index_oilCode = s[2].indexOf("=");
                    String oilCode = s[2].substring(index_oilCode + 1, s[2].length());

                    // When status and grade are both "0", grade id "0" is sent; otherwise the
                    // parsed grade code goes with the station id.
                    if (status.equals("0") && oilCode.equals("0")) {
                        Intent intent = new Intent(getActivity(), GasStationCommitOrderActivity.class);
                        intent.putExtra("gasStationId", gasStationCode);
                        intent.putExtra("greaseNumID", "0");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), GasStationCommitOrderActivity.class);
                        intent.putExtra("gasStationId", gasStationCode);
                        intent.putExtra("greaseNumID", oilCode);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "请扫描正确的二维码", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
