// Stand-in for the youth Banner library's OnBannerListener (not served by any registry): told which page was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
