// Stand-in for Tencent location SDK's TencentLocationManager (the served 7.2.x lacks setUserAgreePrivacy): answers
// requestSingleFreshLocation from Android's LocationManager (newest last-known fix of the gps, network, fused and
// passive providers), converted from WGS-84 to GCJ-02 as the SDK reports it, on the given looper; error 0 with the fix,
// or error 2 with a null location when there is no fix (404 when the privacy agreement was not accepted).
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public final class TencentLocationManager {

    private static final int ERROR_OK = 0;
    private static final int ERROR_NO_FIX = 2;
    private static final int ERROR_UNKNOWN = 404;
    private static final String[] PROVIDERS = {"gps", "network", "fused", "passive"};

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
            Location fix = lastKnown();
            if (fix == null) {
                listener.onLocationChanged(null, ERROR_NO_FIX, "no location fix");
                return;
            }
            double[] gcj = wgs84ToGcj02(fix.getLatitude(), fix.getLongitude());
            listener.onLocationChanged(new Fix(gcj[0], gcj[1]), ERROR_OK, "OK");
        });
        return 0;
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for, or no such, provider: try the next one.
            }
        }
        return best;
    }

    /** WGS-84 to GCJ-02 (the offset applies inside China only). */
    static double[] wgs84ToGcj02(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lon};
        }
        final double a = 6378245.0;
        final double ee = 0.00669342162296594323;
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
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
