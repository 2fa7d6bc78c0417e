// Stand-in for Tencent location SDK's TencentLocationManager (the served 7.2.x lacks setUserAgreePrivacy): answers
// requestSingleFreshLocation from Android's LocationManager (newest last-known fix of the gps, network, fused and
// passive providers), converted from WGS-84 to GCJ-02 as the SDK reports it, on the given looper; error 0 with the fix,
// or error 2 with a null location when there is no fix (404 when the privacy agreement was not accepted).
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.LocalPlaces;

public final class TencentLocationManager {

    private static final int ERROR_OK = 0;
    private static final int ERROR_NO_FIX = 2;
    private static final int ERROR_UNKNOWN = 404;

    private static volatile boolean userAgreePrivacy;
    private static TencentLocationManager instance;

    private final Context context;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void setUserAgreePrivacy(boolean agree) {
        userAgreePrivacy = agree;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) { // one per application
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /** Delivers one fix (or a failure) to listener on looper (the main looper when null); returns 0. */
    public int requestSingleFreshLocation(TencentLocationRequest request, final TencentLocationListener listener,
                                          Looper looper) {
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        handler.post(() -> {
            if (!userAgreePrivacy) {
                listener.onLocationChanged(null, ERROR_UNKNOWN, "privacy agreement not accepted");
                return;
            }
            Location fix = LocalPlaces.lastKnown(context);
            if (fix == null) {
                listener.onLocationChanged(null, ERROR_NO_FIX, "no location fix");
                return;
            }
            double[] gcj = LocalPlaces.wgs84ToGcj02(fix.getLatitude(), fix.getLongitude());
            listener.onLocationChanged(new Fix(gcj[0], gcj[1]), ERROR_OK, "OK");
        });
        return 0;
    }

    private static final class Fix implements TencentLocation {
        private final double latitude;
        private final double longitude;

        Fix(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }
    }
}
