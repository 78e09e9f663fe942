package com.startapp.showcase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.startapp.showcase.logic.model.Placement;
import com.startapp.showcase.logic.model.PlacementsConfig;
import com.startapp.showcase.logic.model.Template;
import com.startapp.showcase.utils.Configuration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone for the app's tests. Robolectric keeps static fields from one test to the next, so
 * each test starts with the process state of a fresh start. The app's classes are instrumented so
 * that their clock is the phone's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.startapp.showcase")
public abstract class AppTest {

    @Before
    public void startProcess() {
        ReflectionHelpers.setStaticField(Configuration.class, "prefs", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "onlineMode", true);
        ReflectionHelpers.setStaticField(MainActivity.class, "bannerMap", null);
        ReflectionHelpers.setStaticField(PlacementsConfig.class, "instance", null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Template template(String placementId, String id) {
        if (PlacementsConfig.getInstance() == null) {
            PlacementsConfig.init(RuntimeEnvironment.getApplication());
        }
        for (Placement placement : PlacementsConfig.getInstance().getPlacements()) {
            for (Template template : placement.getTemplates()) {
                if (placement.getId().equals(placementId) && template.getId().equals(id)) {
                    return template;
                }
            }
        }
        throw new AssertionError("no template " + id + " in " + placementId);
    }

    /** Taps a view and lets the main looper handle what the tap posted. */
    static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Starts the app as a person does after the first launch: without the info dialog. */
    static ActivityController<MainActivity> launch() {
        Configuration.setBoolean(RuntimeEnvironment.getApplication(), "showInfoOnNextStart", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Starts AdActivity for a template, as the main screen does. Its onCreate has run; what it
     * posted to the main looper, such as the answer to an ad request, has not.
     */
    static ActivityController<AdActivity> showAd(String placementId, Template template) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("Placement", placementId).putExtra("Template", template);
        return Robolectric.buildActivity(AdActivity.class, intent).create();
    }

    /** Opens the info dialog and taps its logo 7 times, the given time apart. */
    static Dialog tapLogo(MainActivity activity, long interval) {
        idleFor(2000);
        activity.findViewById(R.id.actionBarInfo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        View logo = info.findViewById(R.id.imageViewLogo);
        for (int i = 0; i < 7; i++) {
            idleFor(interval);
            if (logo.isClickable()) {
                logo.performClick();
            }
        }
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static AlertDialog openOptions(MainActivity activity) {
        return (AlertDialog) tapLogo(activity, 800);
    }
}
