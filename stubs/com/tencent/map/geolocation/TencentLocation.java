// Stand-in for Tencent location SDK's TencentLocation (not served with these members): one position fix (GCJ-02).
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();
}
