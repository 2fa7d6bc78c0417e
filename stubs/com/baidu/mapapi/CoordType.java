// Stand-in for the Baidu map SDK's CoordType (not served by any registry): the coordinate system used by the map APIs.
package com.baidu.mapapi;

public enum CoordType {
    /** Baidu's own latitude/longitude system. */
    BD09LL
}
