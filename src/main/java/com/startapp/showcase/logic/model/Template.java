package com.startapp.showcase.logic.model;

import com.startapp.android.publish.adsCommon.Ad;

import java.io.Serializable;

/**
 * One ad template as assets/data.json describes it. Whether it is cached for offline use is state
 * at run time, not data.
 */
public class Template implements Serializable {
    private String id;
    private String name;
    private Ad.AdType type;
    private boolean landscape;
    /** The template's own placement id; when absent it is that of the placement listing it. */
    private String placement;
    private String packageInclude;
    /** No minimum when absent. */
    private Integer minApi;
    private String testVerificationPattern;
    private String testTemplateName;
    private transient boolean preCache;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Ad.AdType getType() {
        return type;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getPackageInclude() {
        return packageInclude;
    }

    public Integer getMinApi() {
        return minApi;
    }

    public String getTestVerificationPattern() {
        return testVerificationPattern;
    }

    public String getTestTemplateName() {
        return testTemplateName;
    }

    public boolean isPreCache() {
        return preCache;
    }

    public void setPreCache(boolean preCache) {
        this.preCache = preCache;
    }
}
