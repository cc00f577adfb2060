// Stand-in for Banner 1.4 OnBannerListener (tap on a page, 0-based index).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
