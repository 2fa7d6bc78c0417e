/*
 * Reads a whole asset file as UTF-8 text; any failure, such as a missing file, is printed and
 * returned as an empty string.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取 assets 下的 json 文件
 */
public class GetJsonDataUtil {

    public String getJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
