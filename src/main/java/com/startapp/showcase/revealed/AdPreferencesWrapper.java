/*
 * Pairs an AdPreferences instance with a typed interface view over it, so callers can read and set
 * ad options that AdPreferences does not expose directly. These include forced formats, template,
 * ad type, targeting and package filters. Both constructors end in the one that stores the
 * instance, switches it to test mode, and asks AccessProvider to wrap it as AdPreferencesRevealed.
 * Callers configure the preferences through revealed and then pass origin on to the ad-loading
 * code.
 */
package com.startapp.showcase.revealed;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.reflection.AccessProvider;

import java.util.Set;

/**
 * Wrapper class for revealing private fields/methods in AdPreferences class
 */
public class AdPreferencesWrapper {
    /**
     * Declares the getter/setter pairs that the object returned by AccessProvider.wrap must offer;
     * this interface has no implementation of its own here. Utils.generateAdPreferences uses
     * setCountry, setTemplate, setType, the package-include pair, setAdvertiserId and the two
     * offer-wall flags.
     */
    public interface AdPreferencesRevealed {
        public void setForceOverlay(boolean force);
        public boolean isForceOverlay();
        public void setForceFullpage(boolean force);
        public boolean isForceFullpage();
        public void setForceOfferWall3D(boolean force);
        public boolean isForceOfferWall3D();
        public void setForceOfferWall2D(boolean force);
        public boolean isForceOfferWall2D();
        public void setTemplate(String templateName);
        public String getTemplate();
        public void setType(Ad.AdType type);
        public Ad.AdType getType();
        public void setTestMode(boolean isTestMode);
        public boolean isTestMode();
        public void setHardwareAccelerated(boolean isHardwareAccelerated);
        public boolean isHardwareAccelerated();

        public void setAge(String age);
        public String getAge();

        public void setKeywords(String keywords);
        public String getKeywords();

        public void setGender(SDKAdPreferences.Gender gender);
        public SDKAdPreferences.Gender getGender();

        public void setCountry(String country);
        public String getCountry();

        public void setAdvertiserId(String advId);
        public String getAdvertiserId();

        public void setPublisherId(String pubId);
        public String getPublisherId();

        public void setProductId(String productId);
        public String getProductId();

        public void setLatitude(Double latitude);
        public Double getLatitude();

        public void setLongitude(Double longitude);
        public Double getLongitude();

        public void setCategories(Set<String> categories);
        public Set<String> getCategories();

        /**
         * @param packageNames - package names of the apps to be included.
         */
        public void setPackageInclude(Set<String> packageNames);
        public Set<String> getPackageInclude();

        public void setCategoriesExclude(Set<String> categoriesExclude);
        public Set<String> getCategoriesExclude();
    }

    /**
     * The very instance handed to the constructor, and the one callers return as the finished
     * AdPreferences.
     */
    public final AdPreferences origin;

    /**
     * Built once per wrapper from origin and never replaced.
     */
    public final AdPreferencesRevealed revealed;

    /**
     * Builds a fresh AdPreferences and then goes through the same test-mode and wrapping steps as
     * the other constructor.
     */
    public AdPreferencesWrapper() {
        this(new AdPreferences());
    }

    /**
     * Constructor for a pre-existing AdPreferences instance.
     * @param adPreferences - Pre-existing AdPreferences instance.
     */
    public AdPreferencesWrapper(AdPreferences adPreferences) {
        this.origin = adPreferences;
        // Runs for every wrapper, including one built around a caller's instance, so each wrapper
        // starts with test mode on whatever the passed instance had.
        origin.setTestMode(true);
        this.revealed = new AccessProvider().wrap(adPreferences, AdPreferencesRevealed.class);
    }
}
