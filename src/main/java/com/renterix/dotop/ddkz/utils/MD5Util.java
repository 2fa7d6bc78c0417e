/*
 * Signs request parameters by hashing the URL key followed by the parameter values in ascending
 * key order.
 */
package com.renterix.dotop.ddkz.utils;

import java.util.Map;
import java.util.TreeMap;

public class MD5Util {

    /**
     * 签名: md5(密钥 + 按参数名升序排列的参数值)
     */
    public static String getSign(TreeMap<String, String> map) {
        StringBuilder sb = new StringBuilder(HttpBase.URL_KEY);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The sign entry and null values are left out, and keys are not included, so {a=1,
            // b=2} hashes URL_KEY followed by 12.
            if (!"sign".equals(entry.getKey()) && entry.getValue() != null) {
                sb.append(entry.getValue());
            }
        }
        return MD5.md5(sb.toString());
    }
}
