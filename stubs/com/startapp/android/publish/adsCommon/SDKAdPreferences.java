package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the ad SDK: holds the gender that ad preferences name.
 */
public class SDKAdPreferences {
    public enum Gender {
        FEMALE, MALE
    }
}
