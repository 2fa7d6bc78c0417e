package com.renterix.dotop.ddkz.fragment;

/**
 * 第三个导航页: 与第二个相同, 页面为 nav2
 */
public class ThreeFragment extends TwoFragment {

    public ThreeFragment() {
        navKey = "nav2";
    }
}
