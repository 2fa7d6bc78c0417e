// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (not served by any registry): the address of a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    private final AddressComponent addressDetail = new AddressComponent();
    private String businessCircle;
    private String sematicDescription;
    private LatLng location;

    ReverseGeoCodeResult() {
    }

    void set(LatLng location, String businessCircle, String sematicDescription) {
        this.location = location;
        this.businessCircle = businessCircle;
        this.sematicDescription = sematicDescription;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public String getBusinessCircle() {
        return businessCircle;
    }

    public String getSematicDescription() {
        return sematicDescription;
    }

    public LatLng getLocation() {
        return location;
    }
}
