// Stand-in for HMS Core's location LocationRequest (not served by any registry): how often and how many fixes to deliver.
package com.huawei.hms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000L;
    int priority = 102;
    String countryCode;
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
