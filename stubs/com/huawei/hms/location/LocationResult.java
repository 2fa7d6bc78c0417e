// Stand-in for HMS Core's location LocationResult (not served by any registry): the fixes of one delivery (WGS-84).
package com.huawei.hms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
