/*
 * Robolectric tests of the options dialog that seven quick logo taps open; each test launches
 * MainActivity first. They cover the country spinner and which buttons save it, the picked
 * background image and its restore, and the info-on-start and bloom filter toggles. They also
 * cover offline mode, which pre-caches the portrait templates and then asks for landscape to cache
 * the rest, and the list of loaded templates. Settings are read back through Configuration or the
 * ad SDK's preferences file.
 */
package com.startapp.showcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.startapp.showcase.logic.model.Placement;
import com.startapp.showcase.logic.model.PlacementsConfig;
import com.startapp.showcase.logic.model.Template;
import com.startapp.showcase.revealed.AdPreferencesWrapper;
import com.startapp.showcase.utils.Configuration;
import com.startapp.showcase.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionsTest extends AppTest {

    /**
     * Opens the options, selects the country by its position in the spinner's adapter, then runs
     * the looper. Nothing is confirmed here, so the caller taps the button that decides whether
     * the choice is kept.
     */
    private static AlertDialog chooseCountry(MainActivity activity, String country) {
        AlertDialog options = openOptions(activity);
        Spinner spinner = (Spinner) options.findViewById(R.id.country_spinner);
        spinner.setSelection(((android.widget.ArrayAdapter<String>) spinner.getAdapter()).getPosition(country));
        idle();
        return options;
    }

    @Test
    public void countryIsSavedForLaterAdRequestsOrDiscardedAndOptionsReopenAfterRotation() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();

        // The positive button stores the choice under the country key.
        tap(chooseCountry(activity, "DE").getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("DE", Configuration.getString(activity, "country", null));
        Template template = template("FULLPAGE", "fullpage_classic");
        // Ad preferences built for a template carry the saved country; AdPreferencesWrapper
        // exposes the value the SDK object holds.
        assertEquals("DE", new AdPreferencesWrapper(Utils.generateAdPreferences(activity, "FULLPAGE", template)).revealed.getCountry());

        // The negative button and the close icon both drop the choice, so DE from the first round
        // is still stored.
        tap(chooseCountry(activity, "FR").getButton(AlertDialog.BUTTON_NEGATIVE));
        tap(chooseCountry(activity, "US").findViewById(R.id.imageViewCloseIcon));
        assertEquals("DE", Configuration.getString(activity, "country", null));

        // Options left open across a rotation and a recreate come back showing, with the saved
        // country selected.
        openOptions(activity);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idleFor(2000);
        controller.recreate();
        idle();
        AlertDialog reopened = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reopened.isShowing());
        assertEquals("DE", ((Spinner) reopened.findViewById(R.id.country_spinner)).getSelectedItem());
    }

    @Test
    public void pickedImageShowsAndIsSavedForAdsRestoreBringsDefaultAndPathlessSourceToasts() throws Exception {
        MainActivity activity = launch().get();
        File picked = new File(activity.getCacheDir(), "picked.png");
        // Copies a bundled image into a real file so that the picked path points at something
        // readable.
        try (InputStream in = activity.getResources().openRawResource(R.drawable.default_background)) {
            Files.copy(in, picked.toPath());
        }

        AlertDialog options = openOptions(activity);
        // A cursor with a DATA column gives the path of the picked file.
        pick(activity, options, cursor(MediaStore.Images.Media.DATA, picked.getPath()));
        // Once an image is picked, the restore-default icon appears.
        assertEquals(View.VISIBLE, options.findViewById(R.id.imageViewRestoreDefault).getVisibility());
        tap(options.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(picked.getPath(), Configuration.getString(activity, "backgroundImage", null));
        // An ad shown after saving draws the saved image as its background.
        AdActivity ad = showAd("FULLPAGE", template("FULLPAGE", "fullpage_classic")).get();
        assertNotNull(((ImageView) ad.findViewById(R.id.imageViewBackground)).getDrawable());

        options = openOptions(activity);
        // Restoring hides the icon again; confirming then keeps the key but clears the path.
        tap(options.findViewById(R.id.imageViewRestoreDefault));
        assertEquals(View.INVISIBLE, options.findViewById(R.id.imageViewRestoreDefault).getVisibility());
        tap(options.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("", Configuration.getString(activity, "backgroundImage", null));

        options = openOptions(activity);
        // Three gallery answers have no usable path: a DATA column holding null, a cursor without
        // a DATA column, and no cursor at all. The count of 3 means each one shows a toast and
        // nothing earlier in the test did.
        for (RoboCursor pathless : new RoboCursor[] {cursor(MediaStore.Images.Media.DATA, null), cursor("_id", 7), null}) {
            pick(activity, options, pathless);
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Image source not supported", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns a cursor with one row and one column holding the given value.
     */
    private static RoboCursor cursor(String column, Object value) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(java.util.Collections.singletonList(column));
        cursor.setResults(new Object[][] {{value}});
        return cursor;
    }

    /** Picks from a gallery whose answer is the given cursor, or none. */
    private static void pick(MainActivity activity, AlertDialog options, RoboCursor cursor) {
        // Tapping the background preview starts a chooser for a result. The cursor is registered
        // for a content URI, and the result is delivered as RESULT_OK with that URI as its data.
        tap(options.findViewById(R.id.imageViewBackground));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        Uri image = Uri.parse("content://com.example.gallery/images/1");
        shadowOf(activity.getContentResolver()).setCursor(image, cursor);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void infoOnStartToggleDecidesTheNextLaunch() {
        MainActivity activity = launch().get();
        AlertDialog options = openOptions(activity);
        ToggleButton toggle = (ToggleButton) options.findViewById(R.id.toggleButtonInfoOnStart);
        // launch saved the flag as false, so the toggle starts unchecked. Turning it on and
        // confirming makes the next launch show the info dialog again.
        assertFalse(toggle.isChecked());
        tap(toggle);
        tap(options.getButton(AlertDialog.BUTTON_POSITIVE));

        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imageViewLogo));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bloomFilterToggleWritesTheSdkSettingAndReopenedOptionsShowIt() {
        MainActivity activity = launch().get();
        AlertDialog options = openOptions(activity);
        ToggleButton toggle = (ToggleButton) options.findViewById(R.id.toggleButtonBloomMode);
        assertFalse(toggle.isChecked());
        tap(toggle);
        // The toggle writes the SDK's userDisabledSimpleToken at once, before any confirmation;
        // the default of true shows that the key was really written as false.
        assertFalse(activity.getSharedPreferences("com.startapp.android.publish", 0).getBoolean("userDisabledSimpleToken", true));
        tap(options.findViewById(R.id.imageViewCloseIcon));

        // The options were closed with the icon, not confirmed, yet the reopened options still
        // show the toggle on.
        assertTrue(((ToggleButton) openOptions(activity).findViewById(R.id.toggleButtonBloomMode)).isChecked());
    }

    @Test
    public void offlineModeCachesPortraitThenLandscapeTemplatesAroundTheRotation() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        AlertDialog options = openOptions(activity);
        ToggleButton online = (ToggleButton) options.findViewById(R.id.toggleButtonOnlineMode);

        // Turning online mode off starts caching, with a progress dialog.
        tap(online);
        ProgressDialog progress = ReflectionHelpers.getField(activity, "pDialog");
        assertTrue(progress.isShowing());
        idle();
        for (Template template : allTemplates()) {
            // After one pass on the looper, exactly the portrait templates are marked cached.
            assertEquals(template.getId(), !template.isLandscape(), template.isPreCache());
        }

        idleFor(80000);
        // After 80 s of looper time the activity asks for landscape so the remaining templates can
        // be cached.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idleFor(2000);
        idleFor(5000);
        // Once the device is in landscape and the rest have loaded, the dialog hides, portrait is
        // requested again, and every template is cached.
        assertFalse(progress.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        for (Template template : allTemplates()) {
            assertTrue(template.getId(), template.isPreCache());
        }

        AdActivity ad = showAd("BANNER", template("BANNER", "banner_standard")).get();
        // A banner shown in offline mode is the cached view that MainActivity keeps for that
        // template.
        assertSame(MainActivity.getBannerFromMap("banner_standard"), ((ViewGroup) ad.findViewById(R.id.adLayout)).getChildAt(0));

        // Switching back to online mode clears the cached mark on every template.
        tap(online);
        for (Template template : allTemplates()) {
            assertFalse(template.getId(), template.isPreCache());
        }
    }

    @Test
    public void offlineCachingEndsWhenTheLastLandscapeTemplateFails() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        tap(openOptions(activity).findViewById(R.id.toggleButtonOnlineMode));
        ProgressDialog progress = ReflectionHelpers.getField(activity, "pDialog");
        // Caches the portrait templates and waits until landscape is requested, as in the test
        // above.
        idleFor(80000);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network the landscape loads fail, and caching must still end once the last one
        // has failed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idleFor(2000);
        // overlay_cards stays uncached, the progress dialog hides, and portrait is requested
        // again.
        assertFalse(template("OVERLAY", "overlay_cards").isPreCache());
        assertFalse(progress.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void loadedTemplatesListMarksTheUncachedOnes() {
        MainActivity activity = launch().get();
        AlertDialog options = openOptions(activity);
        // The template is marked after the options opened, so the list must read the cache state
        // when its button is tapped.
        template("OVERLAY", "overlay_parachute").setPreCache(true);
        ArrayList<View> buttons = new ArrayList<View>();
        options.getWindow().getDecorView().findViewsWithText(buttons, "Loaded templates", View.FIND_VIEWS_WITH_TEXT);
        tap(buttons.get(0));

        ListAdapter list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(12, list.getCount());
        // Cached templates are listed by name and placement; uncached ones carry the UNAVAILABLE
        // prefix.
        assertEquals("Parachute - OVERLAY", list.getItem(0));
        assertEquals("UNAVAILABLE: Cards - OVERLAY", list.getItem(1));
    }

    private static ArrayList<Template> allTemplates() {
        // Collects every template of every placement, in data order.
        ArrayList<Template> templates = new ArrayList<Template>();
        for (Placement placement : PlacementsConfig.getInstance().getPlacements()) {
            templates.addAll(placement.getTemplates());
        }
        return templates;
    }
}
