package com.startapp.android.publish.ads.splash;

/**
 * Stand-in for the ad SDK: told when the splash closes.
 */
public interface SplashHideListener {
    void splashHidden();
}
