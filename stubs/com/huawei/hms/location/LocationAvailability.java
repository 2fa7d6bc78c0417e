// Stand-in for HMS Core's location LocationAvailability (not served by any registry): whether a fix can be had now.
package com.huawei.hms.location;

public class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
