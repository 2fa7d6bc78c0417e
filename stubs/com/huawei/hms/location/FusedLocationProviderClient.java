// Stand-in for HMS Core's FusedLocationProviderClient (not served by any registry): answers from Android's
// LocationManager (newest last-known fix of the gps, network, fused and passive providers, WGS-84) on the given
// looper, every interval ms up to numUpdates times until removeLocationUpdates. With a fix it calls
// onLocationAvailability(available) then onLocationResult; without one only onLocationAvailability(not available).
// The returned Task fails with a SecurityException when no location permission is granted.
package com.huawei.hms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.LocalPlaces;
import com.huawei.hmf.tasks.Task;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final Context context;
    private final Map<LocationCallback, Runnable> active = new IdentityHashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback,
                                             Looper looper) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new Task<Void>(null, new SecurityException("no location permission")) {
            };
        }
        removeLocationUpdates(callback);
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        final long interval = Math.max(1000L, request.interval);
        Runnable delivery = new Runnable() {
            private int delivered;

            @Override
            public void run() {
                if (active.get(callback) != this) {
                    return;
                }
                Location fix = LocalPlaces.lastKnown(context);
                callback.onLocationAvailability(new LocationAvailability(fix != null));
                if (fix != null) {
                    delivered++;
                    callback.onLocationResult(new LocationResult(Collections.singletonList(fix)));
                }
                if (delivered < request.numUpdates && active.get(callback) == this) {
                    handler.postDelayed(this, interval);
                } else {
                    active.remove(callback);
                }
            }
        };
        active.put(callback, delivery);
        handler.post(delivery);
        return new Task<Void>(null, null) {
        };
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        active.remove(callback);
        return new Task<Void>(null, null) {
        };
    }
}
