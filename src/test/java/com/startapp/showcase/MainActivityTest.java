/*
 * Robolectric tests of the main screen. They cover the first launch on a fresh install, the splash
 * screen timing, and opening an ad from the template list. They also cover the info dialog, whose
 * logo opens the options only after seven quick taps.
 */
package com.startapp.showcase;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.showcase.logic.model.PlacementsConfig;
import com.startapp.showcase.logic.model.Template;
import com.startapp.showcase.test.TestUtils;
import com.startapp.showcase.utils.Configuration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void freshInstallStartsEverythingAndTheNextLaunchSkipsTheInfo() {
        // The activity is built directly instead of through launch, so showInfoOnNextStart is
        // unset, as on a fresh install, and the info dialog shows.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();

        // The app id is expected in the ad SDK's own preferences file.
        assertEquals("StartAppShowCaseApp", activity.getSharedPreferences("com.startapp.android.publish", 0).getString("appId", null));
        assertEquals(6, PlacementsConfig.getInstance().getPlacements().size());
        // The first activity started is the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.mainContent)).getChildCount());
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertNotNull(info.findViewById(R.id.imageViewLogo));
        // The ad the activity loads at start is expected to be the overlay_parachute template.
        StartAppAd firstAd = ReflectionHelpers.getField(activity, "ad");
        assertTrue(TestUtils.getAdHtml(firstAd).contains("[templateName: overlay_parachute]"));
        // After the first launch the flag reads false, so later launches skip the info dialog.
        assertFalse(Configuration.getBoolean(activity, "showInfoOnNextStart", true));

        // Recreating the activity must not add a second fragment to mainContent.
        controller.recreate();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.mainContent)).getChildCount());

        // A third launch, now with the flag false, must show no new dialog, so the count of shown
        // dialogs stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void splashScreenFinishesByItself() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        // 2000 ms matches SPLASH_DURATION, after which the posted finish has run.
        idleFor(2000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tappedTemplateOpensAdActivityWithItsExtras() {
        MainActivity activity = launch().get();
        // Drains the splash intent so that the next started activity is the one the tap opens.
        shadowOf(activity).getNextStartedActivity(); // the splash screen
        ViewGroup fragmentView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mainContent)).getChildAt(0);
        ListView list = (ListView) fragmentView.getChildAt(0);
        // The list has twelve rows, one per template. Row 1 is the Cards template of OVERLAY,
        // labelled template name first, then placement name.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Cards - OVERLAY", list.getAdapter().getItem(1));

        // Clicks row 1 through the list's click listener, as a tap would.
        list.performItemClick(null, 1, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("OVERLAY", intent.getStringExtra("Placement"));
        assertEquals("overlay_cards", ((Template) intent.getSerializableExtra("Template")).getId());
    }

    @Test
    public void infoDialogHasLinksAndClosesAndOnlySevenQuickLogoTapsOpenTheOptions() {
        MainActivity activity = launch().get();
        tap(activity.findViewById(R.id.actionBarInfo));
        Dialog info = ShadowDialog.getLatestDialog();
        CharSequence text = ((TextView) info.findViewById(R.id.textViewAboutText)).getText();
        // The about text carries two links.
        assertEquals(2, ((Spanned) text).getSpans(0, text.length(), URLSpan.class).length);
        tap(info.findViewById(R.id.imageViewCloseIcon));
        assertFalse(info.isShowing());

        // Logo taps 1100 ms apart must not open the options; the same seven taps 800 ms apart must
        // open them.
        Dialog afterSlowTaps = tapLogo(activity, 1100);
        assertNull(afterSlowTaps.findViewById(R.id.country_spinner));
        afterSlowTaps.dismiss();

        Dialog afterQuickTaps = tapLogo(activity, 800);
        assertNotNull(afterQuickTaps.findViewById(R.id.country_spinner));
        assertTrue(afterQuickTaps.isShowing());
        // The options dialog shown is the one the activity keeps in its optionsDialog field.
        assertSame(afterQuickTaps, ReflectionHelpers.getField(activity, "optionsDialog"));
    }
}
