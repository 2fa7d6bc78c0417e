// Stand-in for the Baidu map SDK's GeoCoder (not served by any registry): reverseGeoCode answers on the main thread
// with the address of the point from android.location.Geocoder, else from the nearest built-in place, else from
// the coordinates (see LocalPlaces); a missing point answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option == null ? null : option.location;
        main.post(() -> {
            OnGetGeoCoderResultListener l = listener;
            if (l == null) {
                return;
            }
            ReverseGeoCodeResult result = new ReverseGeoCodeResult();
            if (point == null) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } else {
                LocalPlaces.Found found = LocalPlaces.reverse(LocalPlaces.context(), point.latitude, point.longitude);
                ReverseGeoCodeResult.AddressComponent a = result.getAddressDetail();
                a.province = found.province;
                a.city = found.city;
                a.district = found.district;
                a.street = found.street;
                a.streetNumber = found.streetNumber;
                result.set(point, found.businessCircle, found.description);
            }
            l.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
        main.removeCallbacksAndMessages(null);
    }
}
