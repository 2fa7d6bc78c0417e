/*
 * Uses reflection to clear InputMethodManager's private view fields when they still point at the
 * given activity's views, so the destroyed page can be released.
 */
package com.renterix.dotop.ddkz.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class MemoryUtils {

    /**
     * 页面销毁时解除输入法对本页面视图的引用, 避免内存泄漏
     */
    public static void releaseInputMethodManagerFocus(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Each field is tried separately, so one absent or blocked field does not stop the rest.
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(imm);
                // Only views from this activity are cleared; focus held by another window stays.
                if (view instanceof View && ((View) view).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // 该系统版本没有这个字段
            }
        }
    }
}
