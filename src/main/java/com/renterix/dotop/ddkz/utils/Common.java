/*
 * Static helpers that keep no state: distance on a sphere, formatting timestamps given in seconds,
 * JPEG Base64 encoding, location and notification checks, and opening route planning in an
 * installed map app with a browser fallback. toAvilibleNav hands off to invokingBD when nothing
 * handles its own URI, and genAppSign builds its digest from HttpBase.WxKey through MD5.md5.
 */
package com.renterix.dotop.ddkz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Base64;

import androidx.core.app.NotificationManagerCompat;

import com.renterix.dotop.ddkz.model.WXModel;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Common {

    /**
     * Shared message text shown when a request fails.
     */
    public static final String ERROR_STR = "网络异常，请稍后重试";

    //车牌省份简称
    public static final String[] carCardData = {"京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁", "新", "苏",
            "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼"};

    /**
     * 两点间距离, 单位米
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lon1) - Math.toRadians(lon2);
        // Haversine central angle in radians: for two points one degree of latitude apart on the
        // same meridian, a is 0.017453 and s comes out equal to it.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // Sphere radius in meters, so the one-degree example gives about 111319 m.
        return s * 6378137.0;
    }

    /**
     * 时间戳(秒)转 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateToString(String seconds) {
        // Input is whole seconds as a decimal string, multiplied by 1000 for Date's milliseconds.
        // Non-numeric text throws NumberFormatException, and the output uses the device's default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
    }

    public static String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 80 of 100. NO_WRAP keeps the Base64 text on one line, which fits the JPEG
        // data prefix in HttpBase.base64.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 定位服务是否打开
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either satellite or network positioning is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 导航: 优先高德地图, 其次百度地图
     */
    public static void toAvilibleNav(double lat1, double lng1, double lat2, double lng2, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?sourceApplication=" + activity.getPackageName()
                + "&slat=" + lat1 + "&slon=" + lng1 + "&dlat=" + lat2 + "&dlon=" + lng2 + "&dev=0&t=0"));
        // resolveActivity returns null when no installed app handles this URI scheme; lat1/lng1 is
        // the start and lat2/lng2 the destination.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            invokingBD(lat1, lng1, lat2, lng2, activity);
        }
    }

    /**
     * 调起百度地图导航, 没有安装时打开网页版
     */
    public static void invokingBD(double lat1, double lng1, double lat2, double lng2, Activity activity) {
        // Both this URL and the web one declare GCJ-02 coordinates, the system that
        // GPSUtil.gps84_To_Gcj02 produces.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=" + lat1 + "," + lng1
                + "&destination=" + lat2 + "," + lng2 + "&coord_type=gcj02&mode=driving&src=" + activity.getPackageName()));
        // The web URL is used only when no app claims the app scheme, so startActivity below gets
        // one of the two intents.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.map.baidu.com/direction?origin=" + lat1 + "," + lng1
                    + "&destination=" + lat2 + "," + lng2 + "&coord_type=gcj02&mode=driving&output=html&src=" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    /**
     * 是否安装了支付宝
     */
    public static boolean checkAliPayInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        // Only checks whether an app is registered for this scheme; nothing is launched.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * 微信支付客户端签名: 按给定顺序拼接 key=value&, 最后加商户密钥, 取 MD5
     */
    public static String genAppSign(List<WXModel> params) {
        // Parameters are joined in list order with no sorting, so callers must supply them in the
        // order the server signs. For example, [a=1, b=2] hashes a=1&b=2&key= followed by WxKey.
        StringBuilder sb = new StringBuilder();
        for (WXModel param : params) {
            sb.append(param.key).append('=').append(param.value).append('&');
        }
        sb.append("key=").append(HttpBase.WxKey);
        return MD5.md5(sb.toString());
    }

    public static boolean isNotificationEnabled(Context context) {
        // Reflects the app-wide notification switch, not any single channel.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
