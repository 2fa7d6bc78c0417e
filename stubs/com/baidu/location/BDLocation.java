// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one location result; a failed
// one has getLocType() == TypeCriteriaException and coordinates 0, 0.
package com.baidu.location;

/**
 * Holds only coordinates, result type and address parts, set by LocationClient; the SDK's
 * BDLocation also gives radius, time and full address.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    double latitude;
    double longitude;
    int locType = TypeCriteriaException;
    String province, city, district, street, streetNumber, locationDescribe;

    BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
