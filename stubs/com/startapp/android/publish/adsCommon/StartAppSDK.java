package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point: keeps the ids the app was initialised with in the SDK's
 * preferences.
 */
public class StartAppSDK {
    public static void init(Context context, String developerId, String appId, boolean returnAds) {
        context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE).edit()
                .putString("developerId", developerId)
                .putString("appId", appId)
                .putBoolean("returnAds", returnAds)
                .apply();
    }
}
