/*
 * Returns the current display's width and height in pixels, read from the context's resource
 * metrics, as a two-element array.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class DensityUtil {

    /**
     * @return {宽, 高} 像素
     */
    public static int[] getScreenWidthAndHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
