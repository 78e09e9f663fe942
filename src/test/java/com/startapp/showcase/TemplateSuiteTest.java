package com.startapp.showcase;

import com.startapp.showcase.test.BannerTemplateTest;
import com.startapp.showcase.test.FullScreenTemplateTest;
import com.startapp.showcase.test.TemplatesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Runs the app's own template suite as a device's instrumentation runner would. The suite blocks
 * its thread while the main looper loads each ad, so the test thread is not the main looper's.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TemplateSuiteTest {

    @Test
    public void everyTemplateLoadsAndCarriesItsName() throws Throwable {
        run(new BannerTemplateTest(), "testBanner");
        for (String method : new String[] {"testOverlay", "testNative", "testInterstetial", "testOfferWall"}) {
            run(new FullScreenTemplateTest(), method);
        }
    }

    private static void run(TemplatesTest test, String method) throws Throwable {
        test.setName(method);
        test.injectInstrumentation(ShadowInstrumentation.getInstrumentation());
        test.runBare();
    }
}
