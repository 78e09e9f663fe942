/*
 * Robolectric tests of AdActivity. Each test starts the activity through showAd with a placement
 * id and a template, then runs the main looper so the ad can load and show. The tests cover the
 * progress dialog before a full-screen ad and the wait before a landscape template shows. They
 * also check the toasts and finishing on a failed load or a too-high API level, banner position
 * and reuse across rotation, and the splash ending the activity.
 */
package com.startapp.showcase;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.startapp.android.publish.ads.banner.banner3d.Banner3D;
import com.startapp.android.publish.ads.banner.bannerstandard.BannerStandard;
import com.startapp.showcase.logic.model.Template;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdActivityTest extends AppTest {

    /**
     * Returns true only when the dialog is showing and some view in its window has the text; a
     * hidden dialog that holds the text gives false.
     */
    private static boolean shows(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return dialog.isShowing() && !found.isEmpty();
    }

    @Test
    public void fullScreenAdShowsAfterTheProgressAndClosingItFinishes() {
        // showAd runs only onCreate, so the ad answer is still queued and the progress dialog
        // stays up until idle runs it.
        AdActivity activity = showAd("FULLPAGE", template("FULLPAGE", "fullpage_classic")).get();
        ProgressDialog progress = ReflectionHelpers.getField(activity, "progress");
        assertTrue(progress.isShowing());
        idle();
        assertFalse(progress.isShowing());
        Dialog ad = ShadowDialog.getLatestDialog();
        // The test ad's content carries its template name in this bracketed form.
        assertTrue(shows(ad, "[templateName: fullpage_classic]"));

        ArrayList<View> close = new ArrayList<View>();
        ad.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        tap(close.get(0));
        // Closing the ad ends the activity instead of leaving it on screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void landscapeTemplateRotatesFirstAndShowsOnTheRotation() {
        // This template is built with Gson instead of taken from the data, so a VIDEO template
        // with landscape set is covered as well.
        Template video = new Gson().fromJson("{\"id\":\"video_land\",\"type\":\"VIDEO\",\"landscape\":true}", Template.class);
        for (Template template : new Template[] {template("OVERLAY", "overlay_cards"), video}) {
            RuntimeEnvironment.setQualifiers("+port");
            ActivityController<AdActivity> controller = showAd("OVERLAY", template);
            idle();
            // In portrait the activity asks for landscape and does not show the ad yet.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
            assertFalse(shows(ShadowDialog.getLatestDialog(), "[templateName: " + template.getId() + "]"));

            RuntimeEnvironment.setQualifiers("+land");
            // The ad is shown only after the configuration change to landscape.
            controller.configurationChange();
            assertTrue(shows(ShadowDialog.getLatestDialog(), "[templateName: " + template.getId() + "]"));
        }
    }

    @Test
    public void failedLoadToastsInOnlineOrOfflineWordingAndFinishes() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the ad request fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        AdActivity activity = showAd("AUTOMATIC", template("AUTOMATIC", "tailor_game")).get();
        idle();
        assertEquals("Failed to recieve ad!", ShadowToast.getTextOfLatestToast());
        // Exactly one toast is expected, so the failure is reported once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(activity.isFinishing());

        // The offline flag is static on MainActivity; AppTest resets it to true before each test.
        ReflectionHelpers.setStaticField(MainActivity.class, "onlineMode", false);
        showAd("FULLPAGE", template("FULLPAGE", "fullpage_classic"));
        idle();
        assertEquals("You are in offline mode! switch to online or pre-cache this template", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void templateAboveTheDeviceApiToastsAndFinishesAndCancellingTheProgressFinishes() {
        // A minApi of 1000 is above the test device's API level, so the activity aborts before any
        // ad shows.
        Template future = new Gson().fromJson("{\"id\":\"future\",\"minApi\":1000}", Template.class);
        AdActivity activity = showAd("FULLPAGE", future).get();
        idle();
        assertEquals("Template requires higher device API level - aborting", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = showAd("FULLPAGE", template("FULLPAGE", "fullpage_classic")).get();
        ProgressDialog progress = ReflectionHelpers.getField(activity, "progress");
        assertTrue(progress.isShowing());
        // Cancelling the progress dialog while the ad loads also finishes the activity.
        progress.cancel();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerShowsAtTheBottomOverTheBackgroundAndStaysOnRotation() {
        ActivityController<AdActivity> controller = showAd("BANNER", template("BANNER", "banner_standard"));
        AdActivity activity = controller.get();
        idle();
        View banner = ((RelativeLayout) activity.findViewById(R.id.adLayout)).getChildAt(0);
        assertTrue(banner instanceof BannerStandard);
        // The banner is the first child of adLayout and is aligned to its bottom.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertTrue(((TextView) banner).getText().toString().contains("[templateName: banner_standard]"));

        RuntimeEnvironment.setQualifiers("+land");
        // After rotation the background image is set, and the very same banner view stays in place
        // instead of a new one.
        controller.configurationChange();
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewBackground)).getDrawable());
        assertSame(banner, ((RelativeLayout) activity.findViewById(R.id.adLayout)).getChildAt(0));

        // The template with id json gets a 3D banner instead of the standard one.
        activity = showAd("BANNER", template("BANNER", "json")).get();
        idle();
        assertTrue(((RelativeLayout) activity.findViewById(R.id.adLayout)).getChildAt(0) instanceof Banner3D);
    }

    @Test
    public void splashShowsItsThemeAndFinishesWhenItHides() {
        AdActivity activity = showAd("SPLASH", template("SPLASH", "ocean")).get();
        assertTrue(shows(ShadowDialog.getLatestDialog(), "Splash: OCEAN"));
        // 3000 ms on the looper clock is enough for the splash to hide, and the activity then
        // finishes.
        idleFor(3000);
        assertTrue(activity.isFinishing());
    }
}
