/*
 * Checks how Utils.generateAdPreferences fills ad preferences per placement and template, reading
 * their package-private fields through AdPreferencesWrapper. It also checks how MainActivity
 * counts templates for offline use. template() and launch() are inherited from AppTest.
 */
package com.startapp.showcase;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.showcase.revealed.AdPreferencesWrapper;
import com.startapp.showcase.utils.Configuration;
import com.startapp.showcase.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTest {

    private static AdPreferencesWrapper.AdPreferencesRevealed generate(String placementId, String templateId) {
        return new AdPreferencesWrapper(Utils.generateAdPreferences(RuntimeEnvironment.getApplication(), placementId,
                template(placementId, templateId))).revealed;
    }

    @Test
    public void splashCarriesOnlyTheStoredCountryAndCurrentSetsNone() {
        AdPreferencesWrapper.AdPreferencesRevealed withCurrent = generate("FULLPAGE", "fullpage_classic");
        assertNull(withCurrent.getCountry());

        // The country is stored only after the first check, so that check sees none. The splash
        // preferences then carry the stored value yet leave template and type unset.
        Configuration.setString(RuntimeEnvironment.getApplication(), "country", "GB");
        AdPreferencesWrapper.AdPreferencesRevealed splash = generate("SPLASH", "ocean");
        assertEquals("GB", splash.getCountry());
        assertNull(splash.getTemplate());
        assertNull(splash.getType());
    }

    @Test
    public void templateTypeAndPackageIncludeAreCarried() {
        AdPreferencesWrapper.AdPreferencesRevealed video = generate("FULLPAGE", "fullpage_video");
        assertEquals("fullpage_video", video.getTemplate());
        assertEquals(Ad.AdType.VIDEO, video.getType());
        assertNull(video.getPackageInclude());

        assertEquals(Collections.singleton("com.example.game"), generate("AUTOMATIC", "tailor_game").getPackageInclude());
    }

    @Test
    public void offerWallIsForced3DForJsonAnd2DOtherwise() {
        // Each flag pair is checked both ways, so preferences setting both flags fail either case.
        AdPreferencesWrapper.AdPreferencesRevealed wall3D = generate("OFFERWALL", "json");
        assertTrue(wall3D.isForceOfferWall3D());
        assertFalse(wall3D.isForceOfferWall2D());

        AdPreferencesWrapper.AdPreferencesRevealed wall2D = generate("OFFERWALL", "offerwall_list");
        assertFalse(wall2D.isForceOfferWall3D());
        assertTrue(wall2D.isForceOfferWall2D());
    }

    @Test
    public void maxOfflineTemplatesLeavesOutBannerSplashAndCachedTemplates() {
        MainActivity activity = launch().get();
        assertEquals(8, activity.getMaxOfflineTemplates());
        // template() hands back the objects the activity counts, so changing them after launch
        // changes the count. Marking the overlay pre-cached takes it from 8 to 7, while the banner
        // stays left out whatever its flag.
        template("OVERLAY", "overlay_parachute").setPreCache(true);
        template("BANNER", "banner_standard").setPreCache(false);
        assertEquals(7, activity.getMaxOfflineTemplates());
    }
}
