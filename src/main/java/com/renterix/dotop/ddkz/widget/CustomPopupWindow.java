/*
 * Popup that, each time it is shown as a drop-down, resizes itself to span from the anchor's
 * visible bottom edge to the bottom of the display.
 */
package com.renterix.dotop.ddkz.widget;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 在锚点下方弹出, 高度铺满锚点以下的屏幕
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor) {
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        // If the anchor's visible bottom is at or below the screen bottom, the height set at
        // construction is kept.
        int height = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
        if (height > 0) {
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }
}
