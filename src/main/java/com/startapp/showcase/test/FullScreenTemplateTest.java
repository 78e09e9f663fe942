/*
 * Runs the templates of the overlay, tailor made, interstitial and app wall placements, loading
 * each with a new StartAppAd whose mode is named by the placement id. The received Ad, or a
 * failure, goes back to the base class's loop. Verification then reads the ad's HTML by reflection
 * and checks the template name inside it. Template "json" is the exception and only needs a
 * non-null result.
 */
package com.startapp.showcase.test;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.showcase.logic.model.Template;

/**
 * Tests full-screen ads templates according to data config
 */
public class FullScreenTemplateTest extends TemplatesTest {
    private static final String DEFAULT_AD_HTML_PATTERN =
            ".*?\\[templateName: (.+?)\\].*?";

    @Override
    protected void loadAd(String placementId, Template template, AdPreferences adPreferences,
                          final AdLoadListener listener) {
        // valueOf throws IllegalArgumentException unless the placement id is exactly the name of
        // an AdMode constant, so these placements' ids in data.json must match those names.
        new StartAppAd(getContext()).loadAd(StartAppAd.AdMode.valueOf(placementId), adPreferences, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // The callback's Ad object is what gets verified; testTemplate asserts it is a
                // StartAppAd before reading its HTML.
                listener.onDataReceived(ad);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                listener.onDataFailure();
            }
        });
    }

    @Override
    protected void testTemplate(Template template, ActualAdData actualData) {
        super.testTemplate(template, actualData);

        // Only the base class's non-null check applies to this template.
        if ("json".equals(template.getId())) {
            assertTrue(true); // do nothing for now
        } else {
            Object data = actualData.getData();
            assertTrue(data instanceof StartAppAd);

            StartAppAd startAppAd = (StartAppAd) data;
            String adHtml = TestUtils.getAdHtml(startAppAd);
            assertNotNull("No ad received for template: " + template.getId(), adHtml);

            // Same rule as the banner test: a template's own pattern wins, and "[templateName: X]"
            // in the HTML yields X from group 1.
            String templateName = TestUtils.matchPattern(template.getTestVerificationPattern() != null ?
                    template.getTestVerificationPattern() : DEFAULT_AD_HTML_PATTERN, adHtml);
            assertNotNull("Template name wasn't found in html for template: " + template.getId(),
                    templateName);

            // The expected value is the configured test name, or the template id when none is set.
            assertEquals(template.getTestTemplateName() != null ?
                    template.getTestTemplateName() : template.getId(), templateName);
        }
    }

    /**
     * Each test passes a placement name that must exist as a name in data.json, or testTemplates
     * fails at once.
     */
    public void testOverlay() {
        testTemplates("OVERLAY");
    }

    public void testNative() {
        testTemplates("TAILOR MADE");
    }

    public void testInterstetial() {
        testTemplates("INTERSTITIAL");
    }

    public void testOfferWall() {
        testTemplates("APP WALL");
    }
}
