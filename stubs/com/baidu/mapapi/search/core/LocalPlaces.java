// Part of the Baidu map SDK stand-in (no such class in the SDK): the small built-in place book (made-up places in
// Yantai and Qingdao, BD09LL) behind the stand-in POI search, and the address lookup and coordinate conversions
// shared by the stand-in GeoCoder and the location stand-ins (Baidu, Tencent, Huawei: the newest last-known fix).
// Addresses come from android.location.Geocoder when it has an answer, else from the nearest built-in place, else
// from the coordinates themselves.
package com.baidu.mapapi.search.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Matches keywords only against the twelve built-in places, while the SDK's search uses Baidu's
 * own place data; "市" is dropped from the city, so "青岛" and "青岛市" match alike. When Geocoder has
 * no answer, reverse fills province, city and district only within 30 km of a built-in place. It
 * adds the street and description within 2 km, and the street number within 300 m. Anywhere else
 * the street is just the formatted coordinates, unlike the SDK, whose reverse lookup covers any
 * address in China.
 */
public final class LocalPlaces {

    /** A built-in place. */
    public static final class Place {
        public final String name, province, city, district, street, streetNumber;
        public final double lat, lng;

        Place(String name, String province, String city, String district, String street, String streetNumber,
              double lat, double lng) {
            this.name = name;
            this.province = province;
            this.city = city;
            this.district = district;
            this.street = street;
            this.streetNumber = streetNumber;
            this.lat = lat;
            this.lng = lng;
        }

        /** District, street and number, e.g. "芝罘区幸福南路18号". */
        public String shortAddress() {
            return district + street + streetNumber;
        }
    }

    /** An address found for a point; any part may be null. */
    public static final class Found {
        public String province, city, district, street, streetNumber;
        /** The nearby area, or null when the point is not close to a known place. */
        public String businessCircle;
        /** e.g. "港城工程机械租赁中心附近120米". */
        public String description;
    }

    private static final List<Place> PLACES = Arrays.asList(
            new Place("港城工程机械租赁中心", "山东省", "烟台市", "芝罘区", "幸福南路", "18号", 37.5430, 121.3650),
            new Place("滨海路加油站", "山东省", "烟台市", "莱山区", "滨海中路", "66号", 37.4700, 121.4420),
            new Place("福山建材物流园", "山东省", "烟台市", "福山区", "永达街", "120号", 37.4980, 121.2650),
            new Place("开发区设备服务站", "山东省", "烟台市", "福山区", "长江路", "88号", 37.5610, 121.2440),
            new Place("黄海叉车维修中心", "山东省", "烟台市", "芝罘区", "南大街", "35号", 37.5330, 121.3900),
            new Place("莱山货运停车场", "山东省", "烟台市", "莱山区", "港城东大街", "201号", 37.4620, 121.4100),
            new Place("胶州湾设备租赁站", "山东省", "青岛市", "黄岛区", "长江中路", "300号", 35.9690, 120.2000),
            new Place("崂山工程车辆中心", "山东省", "青岛市", "崂山区", "海尔路", "52号", 36.1000, 120.4650),
            new Place("市北物流加油站", "山东省", "青岛市", "市北区", "重庆南路", "77号", 36.1120, 120.3700),
            new Place("城阳挖掘机服务中心", "山东省", "青岛市", "城阳区", "正阳路", "150号", 36.3060, 120.3950),
            new Place("李沧建材市场", "山东省", "青岛市", "李沧区", "九水东路", "9号", 36.1650, 120.4300),
            new Place("市南港口停车场", "山东省", "青岛市", "市南区", "新疆路", "12号", 36.0800, 120.3250));

    private static volatile Context appContext;

    private LocalPlaces() {
    }

    /** Given by SDKInitializer.initialize; lets the geocoder use android.location.Geocoder. */
    public static void setContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static Context context() {
        return appContext;
    }

    /** Places in city (any city when empty) whose name or address contains keyword. */
    public static List<Place> search(String city, String keyword) {
        String c = city == null ? "" : city.trim().replace("市", "");
        String k = keyword == null ? "" : keyword.trim();
        List<Place> found = new ArrayList<>();
        if (k.isEmpty()) {
            return found;
        }
        for (Place p : PLACES) {
            boolean inCity = c.isEmpty() || p.city.contains(c) || p.province.contains(c);
            boolean matches = p.name.contains(k) || p.shortAddress().contains(k) || p.city.contains(k);
            if (inCity && matches) {
                found.add(p);
            }
        }
        return found;
    }

    /** The address of a BD09LL point (never null). */
    public static Found reverse(Context context, double bdLat, double bdLng) {
        Found found = fromGeocoder(context, bdLat, bdLng);
        if (found != null) {
            return found;
        }
        found = new Found();
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place p : PLACES) {
            double d = distanceMetres(bdLat, bdLng, p.lat, p.lng);
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        if (nearest != null && best <= 30000) {
            found.province = nearest.province;
            found.city = nearest.city;
            found.district = nearest.district;
            if (best <= 2000) {
                found.street = nearest.street;
                found.businessCircle = nearest.district;
                found.description = nearest.name + "附近" + Math.round(best) + "米";
                if (best <= 300) {
                    found.streetNumber = nearest.streetNumber;
                }
            }
        }
        if (found.street == null) {
            found.street = String.format(Locale.US, "北纬%.5f 东经%.5f", bdLat, bdLng);
        }
        return found;
    }

    private static Found fromGeocoder(Context context, double bdLat, double bdLng) {
        if (context == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            double[] wgs = bd09ToWgs84(bdLat, bdLng);
            @SuppressWarnings("deprecation")
            List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(wgs[0], wgs[1], 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address a = list.get(0);
            Found found = new Found();
            found.province = a.getAdminArea();
            found.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
            found.district = a.getSubLocality();
            found.street = a.getThoroughfare();
            found.streetNumber = a.getSubThoroughfare();
            if (a.getFeatureName() != null) {
                found.businessCircle = a.getSubLocality();
                found.description = a.getFeatureName();
            }
            if (found.province == null && found.city == null && found.district == null && found.street == null) {
                return null;
            }
            return found;
        } catch (Exception e) {
            return null;
        }
    }

    public static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** The newest last-known fix of any provider (the location stand-ins answer from it), or null. */
    public static Location lastKnown(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{"gps", "network", "fused", "passive"}) {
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
    public static double[] wgs84ToGcj02(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double[] d = gcjOffset(lat, lng);
        return new double[]{lat + d[0], lng + d[1]};
    }

    /** GCJ-02 to BD09LL. */
    public static double[] gcj02ToBd09(double lat, double lng) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    /** BD09LL to WGS-84 (approximate inverse, within a few metres). */
    public static double[] bd09ToWgs84(double lat, double lng) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double gLat = z * Math.sin(theta), gLng = z * Math.cos(theta);
        if (gLng < 72.004 || gLng > 137.8347 || gLat < 0.8293 || gLat > 55.8271) {
            return new double[]{gLat, gLng};
        }
        double[] d = gcjOffset(gLat, gLng);
        return new double[]{gLat - d[0], gLng - d[1]};
    }

    private static double[] gcjOffset(double lat, double lng) {
        final double a = 6378245.0;
        final double ee = 0.00669342162296594323;
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }
}
