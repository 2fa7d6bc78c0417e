// Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry): records that the SDK was initialised
// and the coordinate system, and hands the app context to the stand-in geocoder (see LocalPlaces).
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.search.core.LocalPlaces;

public final class SDKInitializer {

    private static volatile boolean initialized;
    private static volatile CoordType coordType = CoordType.BD09LL;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        initialized = true;
        LocalPlaces.setContext(context);
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
