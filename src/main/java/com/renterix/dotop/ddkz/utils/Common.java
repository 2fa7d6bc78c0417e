package com.renterix.dotop.ddkz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;

public class Common {

    public static final String ERROR_STR = "网络异常，请稍后重试";

    /**
     * 调起百度地图导航, 没有安装时打开网页版
     */
    public static void invokingBD(double lat1, double lng1, double lat2, double lng2, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=" + lat1 + "," + lng1
                + "&destination=" + lat2 + "," + lng2 + "&coord_type=gcj02&mode=driving&src=" + activity.getPackageName()));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.map.baidu.com/direction?origin=" + lat1 + "," + lng1
                    + "&destination=" + lat2 + "," + lng2 + "&coord_type=gcj02&mode=driving&output=html&src=" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
