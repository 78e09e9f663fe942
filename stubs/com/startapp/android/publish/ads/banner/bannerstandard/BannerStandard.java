package com.startapp.android.publish.ads.banner.bannerstandard;

import android.content.Context;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.common.model.AdHtml;
import com.startapp.android.publish.common.model.AdPreferences;

/**
 * Stand-in for the ad SDK's standard banner; it keeps the page of its ad.
 */
public class BannerStandard extends Banner {
    private AdHtml adHtml;

    /** A banner made this way loads at once, with no listener. */
    public BannerStandard(Context context, boolean loadAtOnce, AdPreferences preferences) {
        super(context, preferences, null);
    }

    public BannerStandard(Context context, AdPreferences preferences, BannerListener listener) {
        super(context, preferences, listener);
    }

    @Override
    protected void onLoaded(AdHtml ad) {
        adHtml = ad;
    }
}
