package com.startapp.android.publish.ads.banner;

import android.view.View;

/**
 * Stand-in for the ad SDK: told how a banner's request ended, and of taps on it.
 */
public interface BannerListener {
    void onReceiveAd(View banner);

    void onFailedToReceiveAd(View banner);

    void onClick(View banner);
}
