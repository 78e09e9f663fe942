/*
 * Shows one ad preview chosen by the "Placement" and "Template" intent extras, over a screen-sized
 * background image. BANNER attaches a banner view at the bottom of the layout, SPLASH hands the
 * activity to the SDK splash screen, and any other placement loads an interstitial while a
 * cancelable progress dialog runs. A loaded interstitial is shown directly, or after a landscape
 * rotation through onConfigurationChanged. The flags canceled, videoAd and didReturnFromVideo
 * carry state between the loading callbacks, the configuration handler and the saved instance
 * state, and hiding the ad or splash finishes the activity.
 */
package com.startapp.showcase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.startapp.android.publish.ads.banner.banner3d.Banner3D;
import com.startapp.android.publish.ads.banner.bannerstandard.BannerStandard;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.ads.splash.SplashHideListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.showcase.logic.model.Template;
import com.startapp.showcase.revealed.AdPreferencesWrapper;
import com.startapp.showcase.utils.Constants;
import com.startapp.showcase.utils.Utils;

/**
 * Activity to display the ad display mode
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class AdActivity extends Activity {
	/**
	 * Single ad object shared by loadInterstitialAd, which fills it, and showAd, which displays
	 * it.
	 */
	private StartAppAd ad = new StartAppAd(this);
	/**
	 * Copied from videoAd on each showAd call and kept across recreation under
	 * "returnedfromvideo".
	 */
	private boolean didReturnFromVideo = false;
	/**
	 * Set when the request type is VIDEO and never reset, so it holds for the rest of this
	 * activity.
	 */
	private boolean videoAd = false;
	
	/**
	 * Decoded at display size in onCreate, handed to the new layout on rotation and recycled in
	 * onDestroy.
	 */
	Bitmap backgroundImage;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (backgroundImage != null) {
			// Frees the pixel memory now; the field is cleared so nothing draws the recycled
			// bitmap.
			backgroundImage.recycle();
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// cancel() runs the dialog's cancel listener, which sets canceled and finishes, so leaving
		// during loading ends the preview.
		if (progress != null && progress.isShowing()) { progress.cancel(); }
	}
	
	private ProgressDialog progress;
	/**
	 * Set only by the dialog's cancel listener; onReceiveAd checks it so an ad arriving after the
	 * user backed out is not shown.
	 */
	private boolean canceled;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Skipped once a video ad was shown, so a later rotation does not show the ad again. The
		// flag survives recreation through the saved instance state.
		if (!didReturnFromVideo){
			showAd();
		}
		// The layout is inflated anew, so the background image and the banner move over to it.
		RelativeLayout oldAdLayout = (RelativeLayout) findViewById(R.id.adLayout);
		// Null when the layout holds no child, as in the non-banner placements, and the re-attach
		// below is then skipped.
		View banner = oldAdLayout.getChildAt(0);
		setContentView(R.layout.activity_ad);
		((ImageView) findViewById(R.id.imageViewBackground)).setImageBitmap(backgroundImage);
		if (banner != null) {
			// The view must leave its old parent before addView, which rejects a view that already
			// has a parent.
			oldAdLayout.removeView(banner);
			((RelativeLayout) findViewById(R.id.adLayout)).addView(banner);
		}
	}

	/**
	 * Sampled once in onCreate and used only to pick the failure message.
	 */
	public boolean isNetworkAvailable;

	private void showAd() {
		// Example: a video ad first shown here sets the flag to true, so a later rotation skips
		// showAd.
		didReturnFromVideo = videoAd;
		ad.showAd(new AdDisplayListener(){
			@Override
			public void adHidden(Ad ad) {
				// Closing the ad ends the preview.
				finish();
			}
			@Override
			public void adClicked(Ad ad) {
				
			}
			@Override
			public void adDisplayed(Ad ad) { }
			@Override
			public void adNotDisplayed(Ad ad) { }
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ad);
		isNetworkAvailable = Utils.isNetworkAvailable(this);
		
		WindowManager manager = ((WindowManager) getSystemService(Activity.WINDOW_SERVICE));
		// getting the display size
		Point size = new Point();
		// getSize needs API 13; on older devices size stays 0 by 0 when passed to getBitmap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		    manager.getDefaultDisplay().getSize(size);	    
		}
		
		// Both extras are required; without extras getExtras() returns null and this line throws.
		Template template = (Template) getIntent().getExtras().get("Template");
		String placement = getIntent().getExtras().getString("Placement");
		
		// Load background image (if configured)
		String backgroundImageURI = com.startapp.showcase.utils.Configuration.getString(this, Constants.KEY_BACKGROUND_IMAGE, "");
		// A banner placement always tries to load the image, even with an empty URI; other
		// placements load it only when one is configured.
		if(!backgroundImageURI.equals("") || placement.equals("BANNER")){
			backgroundImage = Utils.getBitmap(this, backgroundImageURI, size.x, size.y);
		} else {
			backgroundImage = null;
		}
		ImageView backgroundImageView = (ImageView) findViewById(R.id.imageViewBackground);
		backgroundImageView.setImageBitmap(backgroundImage);
		AdPreferences adPrefs = Utils.generateAdPreferences(getApplicationContext(), placement, template);
		
		canceled = false;
		if (placement.equals("BANNER")) {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
			View banner;
     	   	// Online builds a fresh banner, a 3D one for template id "json"; offline reuses the
     	   	// banner cached under the template id.
     	   	if (MainActivity.isOnline()) {
     	   		if (template.getId().equals("json")) {
		    		banner = new Banner3D(this, true, adPrefs);
   		   		} else {
		      		banner = new BannerStandard(this, true, adPrefs);
		      	}
				
     	   	} else {
 	    	   	banner = MainActivity.getBannerFromMap(template.getId());
     	   	}
   	    	// A cached banner may still sit in an earlier layout, and a view can have only one
   	    	// parent.
   	    	ViewParent viewParent = banner.getParent();
	    	if (viewParent != null) {
	    		((RelativeLayout)viewParent).removeView(banner);
	    	}
     	   	RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
     	   	// Pins the banner to the bottom centre of the ad layout.
     	   	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
     	   	adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
     	   	banner.setLayoutParams(adParams);
   		    adLayout.addView(banner);
		} else if (placement.equals("SPLASH")) {
			AdPreferencesWrapper wrapper = new AdPreferencesWrapper();
			
			String country = com.startapp.showcase.utils.Configuration.getString(this, Constants.KEY_COUNTRY, Constants.DEFAULT_COUNTRY);
			// The country is set only when it differs from the default.
			if (!Constants.DEFAULT_COUNTRY.equals(country)) {
				wrapper.revealed.setCountry(country);
			}
			
			// Define Splash configuration with a theme
			SplashConfig config = new SplashConfig().setTheme(SplashConfig.Theme.getByName(template.getId()));
			
			// Show splash
			StartAppAd.showSplash(this, savedInstanceState, config, wrapper.origin, new SplashHideListener(){
				@Override
				public void splashHidden() {
					// Hiding the splash ends the preview.
					AdActivity.this.finish();
				}
			});
			
		} else {
			// create and show progress dialog
			progress = ProgressDialog.show(this, null, "Loading....",
					false, true, new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							canceled = true;
							AdActivity.this.finish();
						}
					});
			// Cancelling runs the listener, which finishes the activity, and the return skips the
			// ad request.
			if (!Utils.isApiLevelSufficient(template.getMinApi())) {
				Toast.makeText(getApplicationContext(), "Template requires higher device API level - aborting",
						   Toast.LENGTH_SHORT).show();
			    progress.cancel();
			    return;
			}
			
			loadInterstitialAd(template, placement, adPrefs, true);
		}
	}	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("returnedfromvideo", didReturnFromVideo);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		didReturnFromVideo = savedInstanceState.getBoolean("returnedfromvideo");
	}

	private void loadInterstitialAd(final Template template, final String placement, final AdPreferences adPreferences, final boolean firstRun) {
		// The null check keeps equals off a missing type.
		if (adPreferences.getType() != null && adPreferences.getType().equals(Ad.AdType.VIDEO)) {
			videoAd = true;
		}
		// valueOf needs the placement string to match an AdMode constant name exactly, or it
		// throws IllegalArgumentException.
		ad.loadAd(StartAppAd.AdMode.valueOf(placement), adPreferences, new AdEventListener() {
					   @Override
					   public void onFailedToReceiveAd(Ad ad) {
						   // Retry once without the package include filter
						   if (template.getPackageInclude() != null && firstRun) {
							   // firstRun false on this call caps it at two requests: one with the
							   // package filter, one without.
							   AdPreferencesWrapper wrapper = new AdPreferencesWrapper(adPreferences);
							   wrapper.revealed.setPackageInclude(null);
							   loadInterstitialAd(template, placement, wrapper.origin, false);
						   } else {
							   // Either the app's online mode or a network at creation counts as
							   // online; otherwise the hint points to offline mode or pre-caching.
							   if (MainActivity.isOnline() || isNetworkAvailable){
					    		   // Cancelling also finishes the activity through the dialog
					    		   // listener.
					    		   progress.cancel();
					               Toast.makeText(AdActivity.this,"Failed to recieve ad!",Toast.LENGTH_SHORT).show();
								} else {
								    progress.cancel();
					                Toast.makeText(AdActivity.this,"You are in offline mode! switch to online or pre-cache this template",Toast.LENGTH_LONG).show();
								}
						   }
					   }
					   @Override
					   public void onReceiveAd(Ad ad) {
						   // dismiss() does not run the cancel listener, so the activity stays
						   // open to show the ad.
						   if (progress != null && progress.isShowing()) { progress.dismiss(); }
						   if (canceled) { return; }
						   // Landscape templates only request the orientation here. The ad is then
						   // shown from onConfigurationChanged when the rotation arrives.
						   if (template.isLandscape()) {
							   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						   } else {
							   showAd();
						   }
					   }
		});
	}
}
