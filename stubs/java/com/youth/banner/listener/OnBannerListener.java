// Stand-in for youth Banner 1.4 (not served by any registry here): called with the position of the tapped banner image.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
