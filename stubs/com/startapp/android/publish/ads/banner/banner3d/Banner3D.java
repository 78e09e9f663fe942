package com.startapp.android.publish.ads.banner.banner3d;

import android.content.Context;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.common.model.AdPreferences;

/**
 * Stand-in for the ad SDK's 3D banner.
 */
public class Banner3D extends Banner {

    /** A banner made this way loads at once, with no listener. */
    public Banner3D(Context context, boolean loadAtOnce, AdPreferences preferences) {
        super(context, preferences, null);
    }

    public Banner3D(Context context, AdPreferences preferences, BannerListener listener) {
        super(context, preferences, listener);
    }

    public Banner3D(Context context, BannerListener listener) {
        super(context, null, listener);
    }
}
