/*
 * Base class for instrumentation tests that load every template of a named placement and check
 * each result. setUp initialises the SDK and the placement config, then indexes placements by
 * name. For each template, testTemplates builds AdPreferences, posts the subclass's loadAd to the
 * main thread and blocks the test thread on a latch until a callback fires. It then passes the
 * stored result to testTemplate. Subclasses supply loadAd and may extend testTemplate, which by
 * default only requires a non-null result.
 */
package com.startapp.showcase.test;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.test.ActivityInstrumentationTestCase2;

import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.showcase.MainActivity;
import com.startapp.showcase.logic.model.Placement;
import com.startapp.showcase.logic.model.PlacementsConfig;
import com.startapp.showcase.logic.model.Template;
import com.startapp.showcase.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A base class for testing ad templates
 */
public abstract class TemplatesTest extends ActivityInstrumentationTestCase2<MainActivity> {
    /**
     * Keyed by placement name and filled by setUpPlacements during setUp.
     */
    private HashMap<String, Placement> placementMap = new HashMap<>();

    private Context context;
    protected Context getContext() {
        return context;
    }

    public TemplatesTest() {
        super(MainActivity.class);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();

        // The instrumentation's context is used for SDK init, config loading and, through
        // getContext, for ad loading.
        context = getInstrumentation().getContext();
        StartAppSDK.init(context, "StartAppShowCaseApp", "StartAppShowCaseApp", false);
        // Must run before setUpPlacements, which reads the list from
        // PlacementsConfig.getInstance().
        PlacementsConfig.init(context);
        setUpPlacements();
    }

    /**
     * Implementations must eventually call one of the listener's methods, since testTemplates
     * waits on that call with no timeout.
     */
    protected abstract void loadAd(String placementId, Template template, AdPreferences adPreferences, AdLoadListener listener);

    protected final void testTemplates(String placementName) {
        final Placement placement = getPlacement(placementName);
        if (placement == null) {
            // fail throws, so the loop below never runs with a null placement.
            fail("Placememt: " + placementName + " does not exist. Check data.json");
        }

        for (final Template template : placement.getTemplates()) {
            // The placement id is what generateAdPreferences compares with "SPLASH" and
            // "OFFERWALL", and the preferences are rebuilt for each template.
            final AdPreferences adPreferences = Utils.generateAdPreferences(context, placement.getId(), template);

            // Each template gets a fresh latch of count 1, so the first callback releases the
            // waiting thread.
            final CountDownLatch signal = new CountDownLatch(1);
            final ActualAdData actualAdData = new ActualAdData();
            // loadAd is posted to the main looper while the test thread blocks in await below.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadAd(placement.getId(), template, adPreferences, new AdLoadListener() {
                        @Override
                        public void onDataReceived(Object data) {
                            actualAdData.setData(data);
                            signal.countDown();
                        }

                        @Override
                        public void onDataFailure() {
                            // A failure is recorded as null, which the base testTemplate rejects
                            // with the template id.
                            actualAdData.setData(null);
                            signal.countDown();
                        }
                    });
                }
            });
            try {
                // Waits without a timeout; the latch's countDown and await ordering makes data set
                // on the main thread visible here.
                signal.await();
            } catch (InterruptedException e) {
                fail(e.getLocalizedMessage());
            }
            testTemplate(template, actualAdData);
        }
    }

    protected void testTemplate(Template template, ActualAdData actualAdData) {
        assertNotNull("No ad received for template: " + template.getId(), actualAdData.getData());
    }

    private Placement getPlacement(String name) {
        return placementMap.get(name);
    }

    /**
     * Set up placement map from the given placements in the config.
     */
    private void setUpPlacements() {
        List<Placement> placements = PlacementsConfig.getInstance().getPlacements();
        for( Placement placement: placements ){
            // When two placements share a name, the first in config order is kept.
            if( !placementMap.containsKey(placement.getName()) ){
                placementMap.put(placement.getName(), placement);
            }
        }
    }

    protected interface AdLoadListener {
        public void onDataReceived(Object data);
        public void onDataFailure();
    }

    /**
     * A mutable holder that lets the anonymous listener pass a result back to the test thread;
     * null means failure.
     */
    protected class ActualAdData {
        private Object data;

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }
}
