// Stand-in for the Baidu location SDK's LocationClient (not served by any registry): after start() it answers on the
// main thread from Android's LocationManager (newest last-known fix of the gps, network, fused and passive providers),
// converted from WGS-84 to the option's coordinate type, with the address when asked (see LocalPlaces); with no fix
// it reports TypeCriteriaException and coordinates 0, 0. With a scan span >= 1000 ms it repeats until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.LocalPlaces;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers listeners from the device's cached fixes, whereas the SDK's LocationClient does its own
 * positioning. The address lookup runs on the main thread, inside the posted runnable, and can be
 * a blocking android.location.Geocoder call. Fused and passive fixes are reported as
 * TypeNetWorkLocation, not as GPS. The SDK's unregisterLocationListener and isStarted are not
 * offered.
 */
public class LocationClient {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation result = locateOnce();
            for (BDLocationListener l : listeners) {
                if (!started) {
                    break;
                }
                l.onReceiveLocation(result);
            }
            if (started && option.scanSpan >= 1000) {
                main.postDelayed(this, option.scanSpan);
            } else {
                started = false;
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void start() {
        main.removeCallbacks(locate);
        started = true;
        main.post(locate);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(locate);
    }

    private BDLocation locateOnce() {
        BDLocation result = new BDLocation();
        Location fix = LocalPlaces.lastKnown(context);
        if (fix == null) {
            return result;
        }
        double[] gcj = LocalPlaces.wgs84ToGcj02(fix.getLatitude(), fix.getLongitude());
        double[] bd = LocalPlaces.gcj02ToBd09(gcj[0], gcj[1]);
        String type = option.coorType == null ? "gcj02" : option.coorType.toLowerCase();
        double[] out = type.startsWith("bd09") ? bd : type.equals("wgs84") ? new double[]{fix.getLatitude(), fix.getLongitude()} : gcj;
        result.latitude = out[0];
        result.longitude = out[1];
        result.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        if (option.isNeedAddress || option.isNeedLocationDescribe) {
            LocalPlaces.Found found = LocalPlaces.reverse(context, bd[0], bd[1]);
            if (option.isNeedAddress) {
                result.province = found.province;
                result.city = found.city;
                result.district = found.district;
                result.street = found.street;
                result.streetNumber = found.streetNumber;
            }
            if (option.isNeedLocationDescribe && found.description != null) {
                result.locationDescribe = "在" + found.description;
            }
        }
        return result;
    }
}
