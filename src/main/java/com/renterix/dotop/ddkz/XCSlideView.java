/*
 * Side menu drawn as a dimmed, full-screen overlay on an activity's content. create() builds the
 * overlay and attaches it, setMenuView places a menu on the left or right edge, and show() slides
 * the menu in. A tap on the dimmed area outside the menu hides it again.
 */
package com.renterix.dotop.ddkz;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: 盖在页面上的一层, 菜单从一侧滑出, 点击菜单外的暗处收起
 */
public class XCSlideView extends FrameLayout {

    public enum Positon {
        LEFT, RIGHT
    }

    private final Positon position;
    private View menuView;
    private int menuWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Private, so create() is the way to get an instance that is attached to a page.
     */
    private XCSlideView(Activity activity, Positon position) {
        super(activity);
        this.position = position;
        // Black at alpha 0x66 out of 0xFF, about 40% opacity, for the dim behind the menu.
        setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 建一个菜单层, 加在页面的内容之上
     */
    public static XCSlideView create(Activity activity, Positon position) {
        XCSlideView view = new XCSlideView(activity, position);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Fills the whole content area, so any tap outside the menu lands on this overlay and
        // dismisses it.
        content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setMenuView(Activity activity, View view) {
        // Replaces any earlier menu, so the overlay holds one menu child at a time.
        if (menuView != null) {
            removeView(menuView);
        }
        menuView = view;
        menuView.setClickable(true);//菜单内的点击不收起菜单
        addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT,
                position == Positon.LEFT ? Gravity.LEFT : Gravity.RIGHT));
    }

    public void setMenuWidth(int width) {
        menuWidth = width;
        if (menuView != null) {
            // Relies on the menu already having layout params, which setMenuView gives it.
            menuView.getLayoutParams().width = width;
            menuView.requestLayout();
        }
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Lifts the overlay above views added to the content after create().
        bringToFront();
        if (menuView != null) {
            // menuWidth is in pixels. For example, a width of 600 on LEFT starts at -600 and
            // slides to 0 in 200 ms. With the default MATCH_PARENT value of -1, LEFT starts at 1.
            int from = position == Positon.LEFT ? -menuWidth : menuWidth;
            menuView.setTranslationX(from);
            menuView.animate().translationX(0).setDuration(200).start();
        }
    }

    public void dismiss() {
        // Hides at once, with no slide-out animation.
        setVisibility(GONE);
    }
}
