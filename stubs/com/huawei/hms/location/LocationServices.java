// Stand-in for HMS Core's location LocationServices (not served by any registry): hands out the fused location client.
package com.huawei.hms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
