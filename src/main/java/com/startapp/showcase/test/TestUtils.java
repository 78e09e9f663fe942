/*
 * Static helpers that read an ad's HTML through reflection on non-public members, and that pull
 * the first capture group of a regex out of text. Both HTML readers return null when the
 * reflective lookup or call fails, which the tests then report as no ad received.
 */
package com.startapp.showcase.test;

import com.startapp.android.publish.ads.banner.bannerstandard.BannerStandard;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for tests.
 */
public class TestUtils {
    /**
     * Invokes the declared no-argument getAdHtml on StartAppAd; any exception, including a missing
     * method, leaves res null.
     */
    public static String getAdHtml(StartAppAd ad) {
        String res = null;
        try {
            Method getAdHtml = StartAppAd.class.getDeclaredMethod("getAdHtml");
            getAdHtml.setAccessible(true);
            res = (String)getAdHtml.invoke(ad);
        } catch (Exception e) {
            // do nothing, return null
        }

        return res;
    }

    public static String getBannerStandardHtml(BannerStandard bannerStandard) {
        try {
            // Reads the adHtml field and then calls a public getHtml on whatever object it holds.
            Field adHtmlField = BannerStandard.class.getDeclaredField("adHtml");
            adHtmlField.setAccessible(true);
            Object adHtml = adHtmlField.get(bannerStandard);

            Method getHtml = adHtml.getClass().getMethod("getHtml");
            return (String)getHtml.invoke(adHtml);
        } catch (NoSuchFieldException e){
        } catch (IllegalAccessException e){
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e){
        }
        // Reached only after one of the four listed reflection exceptions; any other exception
        // propagates to the caller.
        return null;
    }

    public static String matchPattern(String pattern, String data) {
        // DOTALL lets ".*?" cross line breaks, so a marker anywhere in multi-line HTML is found;
        // the pattern must contain at least one group, since group(1) is read.
        Pattern p = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher matcher = p.matcher(data);
        if (matcher.find()) {
            return matcher.group(1);
        }

        return null;
    }
}
