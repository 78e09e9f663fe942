/*
 * Every setter stores its argument as given, with no check or copy, and every field stays null or
 * false until set.
 */
package com.startapp.android.publish.common.model;

import com.startapp.android.publish.adsCommon.Ad;

import java.util.Set;

/**
 * Stand-in for the ad SDK: the preferences of one ad request. Only test mode and the type are
 * public; the rest is reached through com.startapp.reflection.AccessProvider.
 */
public class AdPreferences {
    private boolean testMode;
    private String template;
    private Ad.AdType type;
    private String country;
    private Set<String> packageInclude;
    private String advertiserId;
    private boolean forceOfferWall3D;
    private boolean forceOfferWall2D;

    public AdPreferences() {
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public Ad.AdType getType() {
        return type;
    }

    void setType(Ad.AdType type) {
        this.type = type;
    }

    String getTemplate() {
        return template;
    }

    void setTemplate(String template) {
        this.template = template;
    }

    String getCountry() {
        return country;
    }

    void setCountry(String country) {
        this.country = country;
    }

    Set<String> getPackageInclude() {
        return packageInclude;
    }

    void setPackageInclude(Set<String> packageInclude) {
        this.packageInclude = packageInclude;
    }

    void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    boolean isForceOfferWall3D() {
        return forceOfferWall3D;
    }

    void setForceOfferWall3D(boolean force) {
        this.forceOfferWall3D = force;
    }

    boolean isForceOfferWall2D() {
        return forceOfferWall2D;
    }

    void setForceOfferWall2D(boolean force) {
        this.forceOfferWall2D = force;
    }
}
