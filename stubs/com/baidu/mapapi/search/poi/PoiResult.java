// Stand-in for the Baidu map SDK's PoiResult (not served by any registry): the places a POI search found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
    }

    /** The places found; null when none was. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
