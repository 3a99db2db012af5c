/*
 * Small working replacement for the youth Banner library (not served by any registry), built on
 * the real ViewPager: only the members the project calls.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
