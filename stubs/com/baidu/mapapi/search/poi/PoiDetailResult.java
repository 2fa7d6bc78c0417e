// Stand-in for the Baidu map SDK's PoiDetailResult (not served by any registry): details of one POI (never produced).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
