/*
 * Attaches a global-layout listener to the first child of a content view. Whenever the bottom edge
 * of the window's visible frame changes, that child's height is reset to it. assistActivity is the
 * only entry point, and the listener registration, not a field, keeps the instance it creates
 * alive.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * 有虚拟导航栏的设备上, 让页面内容只占导航栏以上的可见区域
 */
public class AndroidWorkaround {

    private final View mChildOfContent;
    private final ViewGroup.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    public static void assistActivity(View content) {
        new AndroidWorkaround(content);
    }

    private AndroidWorkaround(View content) {
        // content must be a ViewGroup with at least one child; otherwise the cast throws, or
        // getChildAt returns null and the next line throws.
        mChildOfContent = ((ViewGroup) content).getChildAt(0);
        frameLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // r.bottom is a coordinate, not a height. Zero or unchanged values are skipped, so the
        // layout pass that requestLayout triggers does not resize again. Example: 1920 then 1776
        // sets the height to 1776 once.
        if (usableHeightNow > 0 && usableHeightNow != usableHeightPrevious) {
            frameLayoutParams.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 是否有虚拟导航栏
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the resource is missing, giving false; otherwise the
        // platform's boolean is returned.
        return id > 0 && rs.getBoolean(id);
    }
}
