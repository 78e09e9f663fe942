package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.startapp.android.publish.common.model.AdHtml;
import com.startapp.android.publish.common.model.AdPreferences;

/**
 * Stand-in for the ad SDK: the common part of its banners. A banner loads its ad as it is made
 * and shows the text of the ad's page.
 */
public abstract class Banner extends TextView {

    protected Banner(Context context, AdPreferences preferences, final BannerListener listener) {
        super(context);
        AdHtml.load(context, preferences, new AdHtml.Callback() {
            @Override
            public void done(AdHtml ad) {
                onLoaded(ad);
                if (ad != null) {
                    setText(Html.fromHtml(ad.getHtml()));
                }
                if (listener == null) {
                    return;
                }
                if (ad != null) {
                    listener.onReceiveAd(Banner.this);
                } else {
                    listener.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }

    protected void onLoaded(AdHtml ad) {
    }
}
