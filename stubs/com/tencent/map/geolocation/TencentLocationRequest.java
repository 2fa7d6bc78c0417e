// Stand-in for Tencent location SDK's TencentLocationRequest (not served with these members): request options;
// the app passes null, so it carries none.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
}
