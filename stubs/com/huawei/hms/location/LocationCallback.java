// Stand-in for HMS Core's location LocationCallback (not served by any registry): receives fixes and availability.
package com.huawei.hms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
