/*
 * Runs each template of the BANNER placement through the base class's load-and-check loop, loading
 * it as a banner view. Templates with id "json" get a Banner3D and all others get a 320x50 dp
 * BannerStandard. The listener hands the received view, or a failure, back to TemplatesTest. For a
 * standard banner, verification reads its HTML by reflection and checks that the template name
 * found there matches the configured one; a Banner3D only has to be non-null.
 */
package com.startapp.showcase.test;

import android.view.View;
import android.view.ViewGroup;

import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.banner3d.Banner3D;
import com.startapp.android.publish.ads.banner.bannerstandard.BannerStandard;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.showcase.logic.model.Template;
import com.startapp.showcase.utils.Utils;

import junit.framework.Assert;

/**
 * Tests banner templates according to data config
 */
public class BannerTemplateTest extends TemplatesTest {
    /**
     * Group 1 captures the text between "[templateName: " and the next "]", so HTML containing
     * "[templateName: simple]" yields "simple". It is used only when the template gives no
     * verification pattern of its own.
     */
    private static final String DEFAULT_BANNER_HTML_PATTERN =
            ".*?\\[templateName: (.+?)\\].*?";

    @Override
    protected void loadAd(String placementId, Template template, AdPreferences adPreferences,
                          final AdLoadListener listener) {
        // Bridges the banner callbacks to AdLoadListener; clicks are ignored because the test only
        // needs the load outcome.
        BannerListener bannerListener = new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                listener.onDataReceived(view);
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                listener.onDataFailure();
            }

            @Override
            public void onClick(View view) {
                // do nothing
            }
        };
        if (template.getId().equals("json")) {
            // The created view is not kept here; it reaches the test only through onReceiveAd.
            new Banner3D(getContext(), adPreferences, bannerListener);
        } else {
            // Size is converted from dp, so on a density 2.0 screen 320x50 dp becomes 640x100 px.
            new BannerStandard(getContext(), adPreferences, bannerListener).
                    setLayoutParams(new ViewGroup.LayoutParams(Utils.dpToPx(getContext(), 320),
                            Utils.dpToPx(getContext(), 50)));
        }
    }

    @Override
    protected void testTemplate(Template template, ActualAdData actualData) {
        // The base check runs first, so a null result fails with the template id before the
        // instanceof assertion is reached.
        super.testTemplate(template, actualData);

        Object data = actualData.getData();
        Assert.assertTrue(data instanceof View);

        View view = (View) data;
        if (view instanceof BannerStandard) {
            BannerStandard bannerStandard = (BannerStandard) view;
            String adHtml = TestUtils.getBannerStandardHtml(bannerStandard);
            Assert.assertNotNull("No ad received for template: " + template.getId(), adHtml);

            // A per-template verification pattern overrides the default; either way the name is
            // read from capture group 1.
            String templateName = TestUtils.matchPattern(template.getTestVerificationPattern() != null ?
                    template.getTestVerificationPattern() : DEFAULT_BANNER_HTML_PATTERN, adHtml);
            Assert.assertNotNull("Template name wasn't found in html for template: " + template.getId(),
                    templateName);

            // The expected name falls back to the template id when no separate test name is
            // configured.
            Assert.assertEquals(template.getTestTemplateName() != null ?
                    template.getTestTemplateName() : template.getId(), templateName);
        } else if (view instanceof Banner3D) {
            assertTrue(true); // do nothing for now
        } else {
            fail("Got unknown view");
        }
    }

    public void testBanner() {
        testTemplates("BANNER");
    }
}
