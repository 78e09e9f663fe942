/*
 * Runs an ad showcase screen: on creation it initializes analytics, crash reporting and the
 * StartApp SDK, launches SplashActivity and adds MainFragment on a fresh start, and may load a
 * first-start overlay ad that onResume shows once it is ready. The about dialog opens a hidden
 * options dialog after seven quick logo taps. Settings are kept through Configuration and reloaded
 * on Cancel. Switching offline mode on splits every template into portrait, landscape and banner
 * groups and starts pre-caching the portrait ones. After a fixed delay the screen rotates to
 * landscape, and onConfigurationChanged then loads the landscape templates one by one before
 * returning to portrait. The static onlineMode flag and bannerMap are read by other classes
 * through isOnline and getBannerFromMap.
 */
package com.startapp.showcase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.banner3d.Banner3D;
import com.startapp.android.publish.ads.banner.bannerstandard.BannerStandard;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.showcase.logic.model.CountryType;
import com.startapp.showcase.logic.model.Placement;
import com.startapp.showcase.logic.model.PlacementsConfig;
import com.startapp.showcase.logic.model.Template;
import com.startapp.showcase.revealed.AdPreferencesWrapper;
import com.startapp.showcase.utils.Configuration;
import com.startapp.showcase.utils.Constants;
import com.startapp.showcase.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends FragmentActivity {

    /**
     * Id passed to onCreateDialog to build the offline-caching progress dialog; onCreateDialog
     * returns null for any other id.
     */
    public static final int                             progress_bar_type                 = 0;

    /**
     * Request code matched in onActivityResult to pick up the result of the background image
     * picker.
     */
    private static final int                            SELECT_PHOTO = 100;
    /**
     * Must match a constant name of StartAppAd.AdMode, because onCreate passes it to
     * AdMode.valueOf, which throws IllegalArgumentException for an unknown name.
     */
    private static final String                         PLACEMENT_ON_FIRST_START          = "OVERLAY";
    private static final String                         TEMPLATE_ON_FIRST_START           = "overlay_parachute";
    /**
     * The options dialog opens on the seventh logo tap when each tap follows the previous one by
     * at most LOGO_CLICKS_MAX_INTERVAL milliseconds.
     */
    private static final int                            REQUIRED_LOGO_CLICKS              = 7;
    private static final long                           LOGO_CLICKS_MAX_INTERVAL          = 1000;
    private static final Integer                        CACHED_WEBVIEW_TIMEOUT            = 5000;
    /**
     * Static, so it outlives a rotation-driven recreation of the activity within the same process;
     * other classes read it through isOnline.
     */
    private static boolean                              onlineMode                        = true;
    /**
     * Banners cached by preCacheBanner, keyed by template id; created lazily, so it stays null
     * until the first banner has been cached.
     */
    private static Map<String, View>                    bannerMap;
    /**
     * Number of templates outside the BANNER and SPLASH placements that are not pre-cached; stored
     * by Save and carried across recreation in the instance state.
     */
    private static int                                  maxOfflineTemplates;
    private List<Template>                              landTemplates;
    private List<Template>                              portTemplates;
    private List<Template>                              bannerTemplates;
    /**
     * Created by splitAdsByOrientation; each next() call in the loading chains consumes one
     * template, so the iterators are rebuilt each time offline mode is switched on.
     */
    private Iterator<Template>                          portIter;
    /**
     * Stays null until offline mode is first switched on, which onConfigurationChanged checks
     * before starting loadLand.
     */
    private Iterator<Template>                          landIter;
    /**
     * Used only for the first-start overlay ad; pre-cache loads use their own StartAppAd instances
     * so they don't replace it.
     */
    private StartAppAd                                  ad                                = new StartAppAd(this);
    /**
     * Country picked in the spinner; written on Save and reset from Configuration on Cancel or
     * close.
     */
    private String                                      strCountry;
    private Spinner                                     spnCountry;
    private ArrayAdapter<String>                        adapterCountry;
    private List<String>                                lstCountry;
    /**
     * An empty string means the default background; any other value is a file path from the image
     * picker.
     */
    private String                                      bgImagePath;
    private long                                        lastLogoClickTime                = 0;
    private int                                         logoClicks                       = 0;
    /**
     * True while the options dialog is open; it is saved in the instance state so that onResume
     * can reopen the dialog after recreation.
     */
    private boolean                                     optionsDialogShown               = false;
    /**
     * True only on a fresh creation when the stored setting asks for it; the setting defaults to
     * true, so the first launch shows the info dialog.
     */
    private boolean                                     showInfoOnStart;
    /**
     * Set when onResume shows the info dialog, so the first-start ad is shown on the first resume
     * at which it is ready.
     */
    private boolean                                     showFirstAd                      = false;
    /**
     * Null when no options dialog is built; onResume treats null together with optionsDialogShown
     * as a recreated activity that must rebuild the dialog.
     */
    private AlertDialog                                 optionsDialog                    = null;
    /**
     * Created when offline mode is switched on; it can't be cancelled, so only the landscape
     * loading chain or the delayed task in executePreCachingByOrientation dismisses it.
     */
    private ProgressDialog                              pDialog;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Resets the bloom filter setting to off at every creation; only the toggle in the options
        // dialog turns it back on.
        Utils.setBloomFilter(getApplicationContext(), false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setWebContentsDebuggingEnabled exists only from API 19, hence the version check.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Fabric.with(this, new Crashlytics());
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        // The SDK must be initialized before any StartAppAd load below; the SDK splash is disabled
        // because SplashActivity is started separately.
        StartAppSDK.init(this, "StartAppShowCaseApp", "StartAppShowCaseApp",false);
        StartAppAd.disableSplash();

        // Must run before getMaxOfflineTemplates and any PlacementsConfig.getInstance call, all of
        // which read the loaded placements.
        PlacementsConfig.init(this);

        // A null bundle means a fresh start rather than a recreation after rotation, so the splash
        // screen is not shown again on rotation.
        if (savedInstanceState == null) {
            startActivity(new Intent(this, SplashActivity.class));
        }

        setContentView(R.layout.activity_main);
        // Counts the templates before settings are read; restoreFromSharedPrefs then replaces it
        // with the stored value and uses this count only as the default.
        maxOfflineTemplates = getMaxOfflineTemplates();

        if (savedInstanceState == null) {
            // After recreation the fragment manager restores MainFragment by itself, so adding it
            // again would stack a second copy.
            getSupportFragmentManager().beginTransaction().add(R.id.mainContent, new MainFragment()).commit();
        }
        else {
            optionsDialogShown = savedInstanceState.getBoolean("optionsDialogShown");
        }

        restoreFromSharedPrefs();

        // Passing true makes a first launch, with nothing stored, show the info dialog.
        if (savedInstanceState == null) {
            showInfoOnStart = shouldShowInfoOnStart(true);
        }
        else {
            showInfoOnStart = false;
        }

        if (showInfoOnStart) {
            // Template, type and country are set through revealed, and origin is the AdPreferences
            // handed to loadAd; the country is only set when it differs from the default.
            AdPreferencesWrapper adPreferencesWrapper = new AdPreferencesWrapper();
            adPreferencesWrapper.revealed.setTemplate(TEMPLATE_ON_FIRST_START);
            adPreferencesWrapper.revealed.setType(Ad.AdType.RICH_TEXT);
            {
                String country = Configuration.getString(this, Constants.KEY_COUNTRY, Constants.DEFAULT_COUNTRY);

                if (!Constants.DEFAULT_COUNTRY.equals(country)) {
                    adPreferencesWrapper.revealed.setCountry(country);
                }
            }
            // Only loads the ad; onResume shows it once ad.isReady() is true and showFirstAd is
            // set.
            ad.loadAd(StartAppAd.AdMode.valueOf(PLACEMENT_ON_FIRST_START), adPreferencesWrapper.origin);
        }
    }


    /**
     * Sorts every template of every placement by orientation: landscape ones go to landTemplates
     * whatever their placement, portrait BANNER ones are cached on the spot through
     * preCacheBanner, and the remaining portrait ones go to portTemplates, whose caching then
     * starts.
     */
    private void splitAdsByOrientation(){

            landTemplates  = new ArrayList<Template>();
            portTemplates  = new ArrayList<Template>();
            bannerTemplates =  new ArrayList<Template>();
            String placementId;

            for (Placement placement : PlacementsConfig.getInstance().getPlacements()) {
                for (Template template : placement.getTemplates()) {
                    // A template without its own placement inherits its parent's id and keeps it,
                    // e.g. a template with no placement under "OVERLAY" becomes "OVERLAY", which
                    // preCacheTemplate later dispatches on.
                    placementId = template.getPlacement() != null ? template.getPlacement() : placement.getId();
                    template.setPlacement(placementId);
                    if(template.isLandscape()){
                        landTemplates.add(template);
                    }else{
                        if(placementId.equals("BANNER")){
                            preCacheBanner(template, Utils.generateAdPreferences(getApplicationContext(), placementId, template));
                        }else{
                            portTemplates.add(template);
                        }
                    }
                }
            }
            portIter = portTemplates.iterator();
            landIter = landTemplates.iterator();
            // Landscape templates are not loaded here; landIter is consumed later, when the
            // rotation to landscape reaches onConfigurationChanged.
            executePreCachingByOrientation(portTemplates);
    }

    /**
     * Each task only issues an asynchronous load through preCacheTemplate and returns true at
     * once, so invokeAll returns once all requests have been sent, not when the ads arrive. The
     * fixed 80000 ms delay gives the loads time to finish before the screen rotates to landscape,
     * and that rotation starts loadLand.
     */
    private void executePreCachingByOrientation(List<Template> templates){
        final ExecutorService executor  =  Executors.newSingleThreadExecutor();
        final List<Callable<Boolean>> tasks = new ArrayList<Callable<Boolean>>();

        try{
            for(Template template:templates){
                tasks.add(new requestForCacheAd(template));
            }

            // invokeAll blocks until every pre-cache request has been issued
            if(executor.invokeAll(tasks).size() == templates.size()){
                // The Handler is created on the calling thread, the main thread when the online
                // toggle triggers this, so the Runnable runs there and may touch dialogs and
                // orientation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // In portrait the rotation hands over to onConfigurationChanged and
                        // loadLand; if the screen is already landscape, caching ends here and
                        // portrait is restored.
                        if(getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT){
                            MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }else {
                            pDialog.dismiss();
                            MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }

                    }
                },80000);
            }
        }catch(Exception ex){

        }
        // invokeAll has already waited for every task, so shutdown only lets the single worker
        // thread end.
        executor.shutdown();

    }

    /**
     * Loads portrait templates one at a time: each callback starts the next load, so only one
     * request is in flight. portIter must have a next element, otherwise next() throws
     * NoSuchElementException. After the last success it rotates to landscape; after a last failure
     * it stops without rotating.
     */
    private void loadPortraits(){
       final Template template = portIter.next();
       preCacheTemplate(template.getPlacement(), template, new AdEventListener() {
           @Override
           public void onReceiveAd(Ad ad) {
               template.setPreCache(true);
               if (portIter.hasNext()) {
                   loadPortraits();
               }
               else {
                 MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
               }
           }

           @Override
           public void onFailedToReceiveAd(Ad ad) {
               template.setPreCache(false);
               if (portIter.hasNext()) {
                   loadPortraits();
               }
           }

       });}

    /**
     * Same chain as loadPortraits for landscape templates. landIter must have a next element, and
     * pDialog must have been created. After the last success it waits CACHED_WEBVIEW_TIMEOUT (5000
     * ms), then closes the progress dialog and restores portrait; after the last failure it does so
     * at once.
     */
    private void loadLand(){
        // landIter is read inside the callbacks, so the chain continues from wherever the iterator
        // stands when each load ends.
        Template template = landIter.next();
        preCacheTemplate(template.getPlacement(), template, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                template.setPreCache(true);
                if(landIter.hasNext()){
                    loadLand();
                }else{
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }, CACHED_WEBVIEW_TIMEOUT );


                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                template.setPreCache(false);
                if(landIter.hasNext()){
                    loadLand();
                }else{
                    pDialog.dismiss();
                    MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

        });


    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // This callback runs only for changes the activity handles itself, so the activity and its
        // options dialog survive the rotation. Landscape caching starts 2000 ms later, and only
        // while the options dialog is open, which is where offline mode is switched on, and while
        // offline caching has landscape templates left.
        if(newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE && optionsDialogShown){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (landIter != null && landIter.hasNext()) {
                        loadLand();
                    }
                }
            }, 2000);
        }
        // The super call runs after the check, and the delayed task reads landIter only when it
        // runs, 2000 ms later.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Adds the banner to the first child of the content view so that it loads. On success it is
     * detached again and stored in bannerMap under the template id, replacing any banner stored
     * earlier for that id; on failure the template is only marked uncached and the banner stays in
     * the layout.
     */
    private void preCacheBanner(final Template template, AdPreferences preferences){

        final ViewGroup layout = (ViewGroup) ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if(bannerMap == null){
            bannerMap = new HashMap<String, View>();
        }

        BannerListener bannerListener = new BannerListener() {
            @Override
            public void onReceiveAd(View adView){
                // Removing it keeps cached banners off the main screen, and a view without a
                // parent can be attached to another layout later.
                layout.removeView(adView);
                template.setPreCache(true);
                bannerMap.put(template.getId(), adView);

            }
            @Override
            public void onFailedToReceiveAd(View adView) {
                template.setPreCache(false);
            }

            @Override
            public void onClick(View adView) { }
        };

        View banner;
        // The template id "json" gets a Banner3D built without the preferences; every other id
        // gets a BannerStandard that uses them.
        if(template.getId().equals("json")){
            banner = new Banner3D(this, bannerListener);
        }else{
            banner = new BannerStandard(this, preferences, bannerListener);
        }

        banner.setLayoutParams(params);

        layout.addView(banner);
    }


    /**
     * Dispatches on the placement id: SPLASH loads through loadSplash, BANNER goes to
     * preCacheBanner, whose own listener sets the cache flag so lis is never called, and any other
     * id must name a StartAppAd.AdMode constant, or valueOf throws IllegalArgumentException.
     */
    private void preCacheTemplate(String placement, Template template, AdEventListener lis){
        AdPreferences adPrefs = Utils.generateAdPreferences(getApplicationContext(), placement,template);

        if(placement.equals("SPLASH")){
            StartAppAd dummyAd = new StartAppAd(this);
            dummyAd.loadSplash(adPrefs, lis);
        }else if(placement.equals("BANNER")){
            preCacheBanner(template, adPrefs);

        }else{
            StartAppAd.AdMode type = StartAppAd.AdMode.valueOf(placement);
            StartAppAd dummyAd = new StartAppAd(this);
            dummyAd.loadAd(type, adPrefs, lis);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // optionsDialog is null after recreation while the restored flag says the dialog was open,
        // so it is rebuilt with no previous dialog to close.
        if(optionsDialog == null && optionsDialogShown){
            showHiddenOptionsDialog(null);
        }
        else {

            if (showInfoOnStart) {
                // The stored setting is cleared before showing, so the info dialog appears
                // automatically only once until it is re-enabled in the options.
                setShowInfoOnStart(false);
                showInfoOnStart = false;
                showFirstAd = true;
                showInfo(findViewById(R.id.actionBarInfo));
            }
        }

        // If the ad is not ready yet, showFirstAd stays true and the ad is shown on a later
        // resume.
        if (ad.isReady() && showFirstAd) {
            showFirstAd = false;
            ad.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing avoids a leaked dialog window. optionsDialogShown was already written to the
        // bundle by onSaveInstanceState, which runs before onDestroy, so the recreated activity
        // still reopens the dialog.
        if (optionsDialog != null) {
            optionsDialog.dismiss();
            optionsDialog = null;
        }
    }

    /**
     * Behaves like a plain URLSpan on tap but draws its text without an underline.
     */
    private class URLSpanNoUnderline extends URLSpan
    {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override public void updateDrawState(TextPaint ds){
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Swaps each URLSpan in the text for a URLSpanNoUnderline over the same start and end, so the
     * links keep working but lose the underline. The text must be Spannable for the cast.
     */
    private void stripUnderlines(TextView textView) {
        Spannable spannable = (Spannable) textView.getText();
        for (URLSpan span: spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
        // Setting the text again makes the view redraw with the replacement spans.
        textView.setText(spannable);
    }

    public void showInfo(final View view) {
        // The triggering view stays unclickable until the dialog is dismissed, so repeated taps
        // can't open several info dialogs.
        view.setClickable(false);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.about);

        ImageView imageViewLogo = (ImageView) dialog.findViewById(R.id.imageViewLogo);
        ImageView imageViewCloseIcon = (ImageView) dialog.findViewById(R.id.imageViewCloseIcon);

        TextView textViewAbout = (TextView) dialog.findViewById(R.id.textViewAbout);
        textViewAbout.setTypeface(Typeface.createFromAsset(this.getAssets(), "ufonts.com_gotham-bold.ttf"));

        TextView textViewAboutText = (TextView) dialog.findViewById(R.id.textViewAboutText);
        textViewAboutText.setTypeface(Typeface.createFromAsset(this.getAssets(), "ufonts.com_gotham-book.ttf"));
        // Links are added first so that stripUnderlines has URLSpans to replace.
        Linkify.addLinks(textViewAboutText, Linkify.ALL);
        stripUnderlines(textViewAboutText);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                view.setClickable(true);
            }
        });

        imageViewCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        imageViewLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();

                // Example: taps at 0, 600 and 1700 ms count 1 and 2, then the 1100 ms gap resets
                // the count to 1. The very first tap compares against 0, so it always starts at 1.
                // The counters are fields and are not reset after the dialog opens.
                if (time - lastLogoClickTime <= LOGO_CLICKS_MAX_INTERVAL) {
                    ++logoClicks;

                    if (logoClicks >= REQUIRED_LOGO_CLICKS) {
                        // The logo becomes unclickable so further taps can't open a second options
                        // dialog; the info dialog is passed along so it closes once the options
                        // show.
                        v.setClickable(false);
                        showHiddenOptionsDialog(dialog);
                    }
                }
                else {
                    logoClicks = 1;
                }

                lastLogoClickTime = time;
            }
        });

        dialog.show();
    }

    /**
     * Builds and shows the hidden options dialog. Save writes country, background path, template
     * count and the info-on-start setting, and returns to portrait. Cancel and the close icon
     * reload settings from Configuration, which discards unsaved edits. The online and bloom
     * toggles act as soon as they change, and Cancel does not undo them.
     */
    private void showHiddenOptionsDialog(final Dialog prevDialog) {
        final View view = getLayoutInflater().inflate(R.layout.activity_hidden_options, null);

        optionsDialog = new AlertDialog.Builder(this)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveToSharedPrefs();
                        MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setShowInfoOnStart(((ToggleButton) view.findViewById(R.id.toggleButtonInfoOnStart)).isChecked());
                        optionsDialogShown = false;
                        optionsDialog = null;
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreFromSharedPrefs();
                        optionsDialogShown = false;
                        optionsDialog = null;
                    }
                })
                .setView(view)
                .create();

        // Window features must be requested before the dialog is shown.
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        optionsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The previous dialog is closed only once this one is visible, so the screen is
                // never left without a dialog in between.
                if (prevDialog != null) {
                    prevDialog.dismiss();
                }
            }
        });

        optionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal clears the flag, including one that bypasses the buttons, such as
                // a back press.
                optionsDialogShown = false;
            }
        });

        ((ToggleButton) view.findViewById(R.id.toggleButtonOnlineMode)).setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Going offline shows the progress dialog before caching starts, because the
                // loading chains later dismiss pDialog; going back online marks every template
                // uncached.
                onlineMode = isChecked;
                if(!onlineMode){
                    pDialog = onCreateDialog(MainActivity.progress_bar_type);
                    splitAdsByOrientation();
                }else{
                    setAllTemplatesUncached();
                }
            }
        });

        ((ToggleButton) view.findViewById(R.id.toggleButtonBloomMode)).setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Takes effect immediately; Save and Cancel leave it as set.
                Utils.setBloomFilter(getApplicationContext(), isChecked);
            }
        });

        view.findViewById(R.id.imageViewRestoreDefault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the custom background and hides the restore button until another image is
                // picked; the cleared path is stored only on Save.
                bgImagePath = "";
                updateBackgroundImage(view);
                v.setVisibility(View.INVISIBLE);
            }
        });
        view.findViewById(R.id.imageViewCloseIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFromSharedPrefs();
                optionsDialog.dismiss();
                optionsDialogShown = false;
                optionsDialog = null;
            }
        });
        view.findViewById(R.id.imageViewBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult under SELECT_PHOTO, which updates this
                // dialog if it still exists.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Choose image from"), SELECT_PHOTO);
            }
        });

        // The spinner and toggles are filled from the current fields before show, so an edited but
        // unsaved value persists until Cancel or close reloads settings.
        initCountrySpinner(view);
        initViews(view);

        if (!bgImagePath.equals("")) {
            view.findViewById(R.id.imageViewRestoreDefault).setVisibility(View.VISIBLE);
        }
        else {
            view.findViewById(R.id.imageViewRestoreDefault).setVisibility(View.INVISIBLE);
        }

        optionsDialog.show();
        // Set after show so that onSaveInstanceState records an open dialog.
        optionsDialogShown = true;
    }

    private void initViews(View view) {
        updateBackgroundImage(view);
        ((ToggleButton) view.findViewById(R.id.toggleButtonOnlineMode)).setChecked(onlineMode);
        ((ToggleButton) view.findViewById(R.id.toggleButtonBloomMode)).setChecked(Utils.isBloomFilterEnabled(getApplicationContext()));
        ((ToggleButton) view.findViewById(R.id.toggleButtonInfoOnStart)).setChecked(shouldShowInfoOnStart(false));
    }

    private void saveToSharedPrefs() {
        Configuration.setString(this, Constants.KEY_COUNTRY, strCountry);
        Configuration.setString(this, Constants.KEY_BACKGROUND_IMAGE, bgImagePath);
        // maxOfflineTemplates is persisted here, so restoreFromSharedPrefs reads back the saved
        // count rather than recomputing it.
        Configuration.setInteger(this, Constants.KEY_MAX_OFFLINE_TEMPLATES, maxOfflineTemplates);
    }

    private void restoreFromSharedPrefs() {
        strCountry              = Configuration.getString(this, Constants.KEY_COUNTRY, Constants.DEFAULT_COUNTRY);
        bgImagePath             = Configuration.getString(this, Constants.KEY_BACKGROUND_IMAGE, "");
        // The current uncached count is used only when no value has been stored yet.
        maxOfflineTemplates     = Configuration.getInteger(this, Constants.KEY_MAX_OFFLINE_TEMPLATES,getMaxOfflineTemplates() );
    }

    /**
     * defaultValue applies only when no value is stored under the key.
     */
    private boolean shouldShowInfoOnStart(boolean defaultValue) {
        return Configuration.getBoolean(this, Constants.KEY_SHOW_INFO_ON_START, defaultValue);
    }

    private void setShowInfoOnStart(boolean value) {
        Configuration.setBoolean(this, Constants.KEY_SHOW_INFO_ON_START, value);
    }

    private void updateBackgroundImage(View v) {
        ImageView imageView = (ImageView) v.findViewById(R.id.imageViewBackground);
        // The picked image is loaded with a 200 dp by 200 dp size passed to Utils.getBitmap for
        // the preview.
        Bitmap bitmap = Utils.getBitmap(this, bgImagePath, Utils.dpToPx(this, 200), Utils.dpToPx(this, 200));

        imageView.setImageBitmap(bitmap);
    }

    private void initCountrySpinner(View v) {
        spnCountry   = (Spinner)v.findViewById(R.id.country_spinner);
        lstCountry   = CountryType.getCountriesNamesAsList();
        adapterCountry = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lstCountry);
        adapterCountry.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spnCountry.setAdapter(adapterCountry);
        // onItemSelected also fires for the initial setSelection below, which keeps strCountry
        // matching the shown item.
        spnCountry.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                                                 @Override
                                                 public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                                                     strCountry = lstCountry.get(position);
                                                 }

                                                 @Override
                                                 public void onNothingSelected(AdapterView<?> parent) {
                                                 }
                                             }
        );
        // Selects the stored country by looking up its position in the adapter's country name
        // list.
        spnCountry.setSelection(adapterCountry.getPosition(strCountry));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case SELECT_PHOTO:
                if(resultCode == RESULT_OK){
                    // The picker's Uri is resolved to a file path through the MediaStore DATA
                    // column.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    // Uses the file path column. A source that has no cursor, row or file path
                    // yields null, which is turned into "" below.
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    String picturePath = null;
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            picturePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                    // A null path means the chosen source gave no file path, so the default
                    // background is kept and a toast explains why.
                    bgImagePath = picturePath;

                    if (bgImagePath == null) {
                        bgImagePath = "";
                        Toast.makeText(this, "Image source not supported", Toast.LENGTH_SHORT).show();
                    }

                    // After recreation optionsDialog is still null here, because onActivityResult
                    // runs before onResume rebuilds the dialog. The new path is kept in
                    // bgImagePath and shown when initViews runs.
                    if (optionsDialog != null) {
                        if (bgImagePath.equals("")) {
                            optionsDialog.findViewById(R.id.imageViewRestoreDefault).setVisibility(View.INVISIBLE);
                        }
                        else {
                            optionsDialog.findViewById(R.id.imageViewRestoreDefault).setVisibility(View.VISIBLE);
                        }

                        // findViewById returns the view itself when its id matches, so
                        // updateBackgroundImage finds imageViewBackground on it.
                        updateBackgroundImage(optionsDialog.findViewById(R.id.imageViewBackground));
                    }

                }
        }

    }

    /**
     * Static accessor so other classes can check online mode without a reference to this activity.
     */
    public static boolean isOnline(){
        return onlineMode;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("optionsDialogShown", optionsDialogShown);
        // Restored in onRestoreInstanceState; optionsDialogShown is also read back in onCreate.
        outState.putInt("maxOffTemplates", maxOfflineTemplates);


    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        optionsDialogShown = savedInstanceState.getBoolean("optionsDialogShown");
        // This runs after onCreate, so the count from the bundle overrides the value
        // restoreFromSharedPrefs loaded there.
        maxOfflineTemplates = savedInstanceState.getInt("maxOffTemplates");

    }

    /**
     * Called directly by the online toggle rather than through showDialog, so the dialog is shown
     * here and also kept in pDialog for the loading chains to dismiss.
     */
    @Override
    protected ProgressDialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading ads. This will take few minutes. Please wait...");
                pDialog.setIndeterminate(true);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.setCancelable(false);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Lists every template of every placement as "Name - Placement", prefixed "UNAVAILABLE: " when
     * it is not pre-cached; tapping an item does nothing.
     */
    public void showAvailableOfflineTemplates(View v){
        List<String> items = new ArrayList<String>();

        for (Placement placement : PlacementsConfig.getInstance().getPlacements()) {
            for(Template template:placement.getTemplates()){
                String unavailable = "";
                if(!template.isPreCache()){
                    unavailable = "UNAVAILABLE: ";
                }
                if(template.getId().equals("shc_fullpage_laliga_scoretoplay") && template.isPreCache()){
                    unavailable = "";
                }
                items.add(unavailable + template.getName() +  " - " +placement.getName());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Loaded templates");
        dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
            }
        });

        dialogBuilder.create().show();
    }

    /**
     * Counts templates outside the BANNER and SPLASH placements that are not pre-cached; e.g. an
     * OVERLAY placement with three templates, one of them cached, adds 2.
     */
    public int getMaxOfflineTemplates(){
        int maxOfflineTemplate = 0;

        for (Placement placement : PlacementsConfig.getInstance().getPlacements()) {
            for(Template template:placement.getTemplates()){
                if(!placement.getId().equals("BANNER") && !placement.getId().equals("SPLASH") && !template.isPreCache()){
                    maxOfflineTemplate++;
                }
            }
        }

        return maxOfflineTemplate;
    }

    /**
     * Called when online mode is switched back on, so every template, banners and splash included,
     * reads as uncached again.
     */
    public void setAllTemplatesUncached(){
        for (Placement placement : PlacementsConfig.getInstance().getPlacements()) {
            for(Template template:placement.getTemplates()){
              template.setPreCache(false);
            }
        }
    }


    /**
     * Returns null when no banner has been cached yet or none is stored under key.
     */
    public static View getBannerFromMap(String key){
        if(bannerMap != null){
            return bannerMap.get(key);
        }
        return null;
    }

    /**
     * Executor task that only starts one pre-cache load and returns true right away; the
     * template's cache flag is set later, when the listener receives the ad or the failure.
     */
    private class requestForCacheAd implements Callable<Boolean> {
        final Template template;

        public requestForCacheAd(Template template){
           this.template = template;
        }

        @Override
        public Boolean call() throws Exception {
            preCacheTemplate(template.getPlacement(), template, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    Log.d("offline test", "recieved: " + template.getName());
                    template.setPreCache(true);
                }
                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    Log.d("offline test", " didnt recieve: " + template.getName());
                    template.setPreCache(false);
                }
            });
            return true;
        }
    }


}
