// Stand-in for youth Banner 1.x, written for this app: told which image was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
