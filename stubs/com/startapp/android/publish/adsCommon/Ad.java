package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the ad SDK: the base of its ads and the kinds of content an ad request asks for.
 */
public abstract class Ad {
    public enum AdType {
        RICH_TEXT, VIDEO
    }
}
