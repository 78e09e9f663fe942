/*
 * loadAd asks AdHtml for a page and keeps it, and isReady reports whether one is kept. showAd puts
 * that page's text in a full-screen dialog whose Close button dismisses it and fires adHidden.
 * showSplash shows the theme in the same kind of dialog and dismisses it after three seconds on
 * the calling thread's looper.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.ads.splash.SplashHideListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdHtml;
import com.startapp.android.publish.common.model.AdPreferences;

/**
 * Stand-in for the ad SDK's full-screen ad: loads a page from the stand-in's ad server
 * (AdHtml) and shows it in a plain full-screen dialog with a close button.
 */
public class StartAppAd extends Ad {

    public enum AdMode {
        AUTOMATIC, FULLPAGE, OFFERWALL, OVERLAY
    }

    private static final long SPLASH_DURATION = 3000;

    private final Context context;
    private AdHtml adHtml;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdMode mode, AdPreferences preferences) {
        loadAd(mode, preferences, null);
    }

    /**
     * mode goes unused in this stub, whereas the SDK picks the kind of ad from it.
     */
    public void loadAd(AdMode mode, AdPreferences preferences, final AdEventListener listener) {
        AdHtml.load(context, preferences, new AdHtml.Callback() {
            @Override
            public void done(AdHtml ad) {
                adHtml = ad;
                if (listener == null) {
                    return;
                }
                if (ad != null) {
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public void loadSplash(AdPreferences preferences, AdEventListener listener) {
        loadAd(null, preferences, listener);
    }

    public boolean isReady() {
        return adHtml != null;
    }

    public boolean showAd() {
        return showAd(null);
    }

    /** listener may be null. */
    public boolean showAd(final AdDisplayListener listener) {
        if (adHtml == null) {
            if (listener != null) listener.adNotDisplayed(this);
            return false;
        }
        showFullScreen(context, Html.fromHtml(adHtml.getHtml()), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.adHidden(StartAppAd.this);
            }
        });
        if (listener != null) listener.adDisplayed(this);
        return true;
    }

    /** The stand-in shows no splash of its own, so there is nothing to switch off. */
    public static void disableSplash() {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config,
                                  AdPreferences preferences, final SplashHideListener listener) {
        final Dialog splash = showFullScreen(activity, "Splash: " + config.getTheme(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.splashHidden();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splash.dismiss();
            }
        }, SPLASH_DURATION);
    }

    private static Dialog showFullScreen(Context context, CharSequence text, DialogInterface.OnDismissListener onDismiss) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView page = new TextView(context);
        page.setText(text);
        page.setTextSize(24);
        layout.addView(close);
        layout.addView(page);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }

    private String getAdHtml() {
        return adHtml == null ? null : adHtml.getHtml();
    }
}
