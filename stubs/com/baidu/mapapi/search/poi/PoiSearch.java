// Stand-in for the Baidu map SDK's PoiSearch (not served by any registry): searchInCity looks the keyword up in a
// dozen built-in made-up places in Yantai and Qingdao (see LocalPlaces) and answers on the main thread: the matches,
// or RESULT_NOT_FOUND with no list; destroy() drops the listener and pending answers.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final String city = option == null ? null : option.city;
        final String keyword = option == null ? null : option.keyword;
        main.post(() -> {
            OnGetPoiSearchResultListener l = listener;
            if (l == null) {
                return;
            }
            List<PoiInfo> found = new ArrayList<>();
            for (LocalPlaces.Place p : LocalPlaces.search(city, keyword)) {
                PoiInfo info = new PoiInfo();
                info.name = p.name;
                info.address = p.shortAddress();
                info.location = new LatLng(p.lat, p.lng);
                found.add(info);
            }
            PoiResult result = new PoiResult(found.isEmpty() ? null : found);
            if (found.isEmpty()) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            }
            l.onGetPoiResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
        main.removeCallbacksAndMessages(null);
    }
}
