package com.startapp.android.publish.common.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the ad SDK: the page of one ad, and the stand-in's ad server. A request is
 * answered later on the main looper. It succeeds while the device has a connected network, or
 * when the template was loaded before, which keeps it cached for offline use.
 */
public class AdHtml {

    public interface Callback {
        /** ad is null when the request failed. */
        void done(AdHtml ad);
    }

    /** Templates loaded so far, per application. */
    private static final Map<Context, Set<String>> cache = new WeakHashMap<Context, Set<String>>();

    private final String html;

    private AdHtml(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }

    public static void load(Context context, final AdPreferences preferences, final Callback callback) {
        final Context application = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String template = preferences == null ? null : preferences.getTemplate();
                Set<String> cached;
                synchronized (cache) {
                    cached = cache.get(application);
                    if (cached == null) {
                        cached = new HashSet<String>();
                        cache.put(application, cached);
                    }
                }
                if (isConnected(application)) {
                    cached.add(template);
                } else if (!cached.contains(template)) {
                    callback.done(null);
                    return;
                }
                callback.done(new AdHtml("<html><body><p>Ad [templateName: " + template + "]</p>"
                        + (preferences != null && preferences.getCountry() != null ? "<p>Country: " + preferences.getCountry() + "</p>" : "")
                        + "</body></html>"));
            }
        });
    }

    private static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
