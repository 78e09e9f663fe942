/*
 * Shared helpers for the showcase app. They cover unit conversions, API-level checks, reading
 * placements from the data.json asset with Gson, sampled bitmap decoding, fragment navigation,
 * dialogs, network checks and one flag kept in a separate preferences file. generateAdPreferences
 * links the model to ad loading by reading the stored country from Configuration and filling an
 * AdPreferencesWrapper from a Template according to the placement. TemplatesTest calls it to build
 * the preferences for each template.
 */
package com.startapp.showcase.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.android.publish.common.model.AdPreferences;
import com.startapp.showcase.R;
import com.startapp.showcase.logic.model.Placement;
import com.startapp.showcase.logic.model.Template;
import com.startapp.showcase.revealed.AdPreferencesWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class that contains common methods used in different parts of the program.
 */
public class Utils {
	/**
	 * Converts pixels to density independent pixels 
	 * @param context
	 * @param px - pixels
	 * @return dp
	 */
	public static int pxToDp(Context context, int px) {
		// Adding 0.5 before the int cast rounds to nearest, so 75 px at density 2.0 gives 37.5 +
		// 0.5 = 38 dp.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * Converts density independent pixels to pixels 
	 * @param context
	 * @param dp - dp
	 * @return px
	 */
	public static int dpToPx(Context context, int dp) {
		// Same rounding: 50 dp at density 1.5 gives 75 + 0.5 = 75.5, truncated to 75 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public static float spToPx(Context context, Float sp) {
		// scaledDensity includes the user's font scale, and the result is left unrounded as a
		// float.
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return sp * scaledDensity;
	}
	
	/**
	 * Returns whether the current API level is sufficient for the input.
	 * @param requiredLevel - required API level.
	 * @return whether the current API level is sufficient for the required level.
	 */
	public static boolean isApiLevelSufficient( Integer requiredLevel ){
		// A null requirement counts as met on any device.
		return	requiredLevel == null ||
				android.os.Build.VERSION.SDK_INT >= requiredLevel;
	}
	
	/**
	 * Creates placements according to what is written in the data file.
	 * @param context - app context.
	 * @return list of placements.
	 */
	public static List<Placement> getPlacements(Context context){
		// TypeToken keeps the generic List<Placement> type, which a class literal cannot express,
		// so Gson builds Placement objects rather than generic maps.
		Type listType = new TypeToken<List<Placement>>() {}.getType();
		String fileAsString = fileToString(context, "data.json");
		Gson gson = new Gson();
		List<Placement> placements = gson.fromJson(fileAsString, listType);
		return placements;
	}

	/*
	 * Transforms file in assets to string.
	 */
	private static String fileToString(Context context, String fileName) {
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The asset is copied in 1024-byte chunks into memory before being turned into one string.
		byte[] buffer = new byte[1024];
		try {
			int read;
			while ((read = is.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Decoded as a whole, so a character split across two chunks stays intact.
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Bitmap decode(Context context, String fileName, Options opts){
		Bitmap bitmap = null;
		// An empty file name selects the bundled default background; any other name is treated as
		// a file path.
		if (fileName.equals("")){
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_background, opts);
			return bitmap;
		}else {
			bitmap = BitmapFactory.decodeFile(fileName, opts);
		}

		return bitmap;
	}
	
	public static Bitmap getBitmap(Context context, String fileName, int maxWidth, int maxHeight){
		int scale = 1;
		Options config = new Options();
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
		// pixels.
		config.inJustDecodeBounds = true;
		decode(context,fileName, config);
		int imageWidth = config.outWidth;
	    int imageHeight = config.outHeight;

        // Halves both sides while each half stays at or above its limit, doubling the sample size
        // each time. A 4000x3000 image with limits 1000x700 goes to 2000x1500 (scale 2) and then
        // 1000x750 (scale 4). The next halving, 500x375, falls below the limits, so scale ends at
        // 4.
        while (true)
	    {
	      int targetWidth = imageWidth / 2;
	      int targetHeight = imageHeight / 2;
	      // Stops as soon as either halved side would drop below its limit, so an image that was
	      // larger than the limits is never sampled below them.
	      if ((targetWidth < maxWidth) || (targetHeight < maxHeight)) {
	        break;
	      }
	      imageWidth = targetWidth;
	      imageHeight = targetHeight;
	      scale *= 2;
	    }

		Options decodeConfig = new Options();
		decodeConfig.inSampleSize = scale;
		decodeConfig.inTargetDensity = config.inDensity;
		return decode(context, fileName, decodeConfig);
	}
	
	@SuppressLint("NewApi")
	public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, OnGlobalLayoutListener listener) {
	    // Picks the method name by API level: JELLY_BEAN and later use
	    // removeOnGlobalLayoutListener, and older levels use removeGlobalOnLayoutListener.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	observer.removeOnGlobalLayoutListener(listener);
	    } else {
	    	observer.removeGlobalOnLayoutListener(listener);
	    }
	}

	public static void addFragment(FragmentActivity manager, Fragment fragment) {
		FragmentTransaction ft = manager.getSupportFragmentManager().beginTransaction();
		// Replaces whatever is in mainContent and records the step on the back stack, so
		// closeFragment's popBackStack brings back the previous fragment.
		ft.replace(R.id.mainContent, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	public static void closeFragment(FragmentActivity manager){
		manager.getSupportFragmentManager().popBackStack();
	}

	/**
	 * Reads the same file and key that setBloomFilter writes; a missing key counts as enabled.
	 */
	public static boolean isBloomFilterEnabled(Context context){
		// setBloomFilter stores the inverse of the setting.
		return !context.getSharedPreferences(STARTAPP_SDK_SHARED_PREFS, Context.MODE_PRIVATE)
				.getBoolean(KEY_USER_DISABLED_SIMPLE_TOKEN, false);
	}

	public static void setBloomFilter(Context context,boolean use){
		SharedPreferences ref = context.getSharedPreferences(STARTAPP_SDK_SHARED_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = ref.edit();
		editor.putBoolean(KEY_USER_DISABLED_SIMPLE_TOKEN, !use);
		// apply updates the in-memory preferences at once and writes to disk in the background,
		// unlike Configuration's commit.
		editor.apply();
	}

	/**
	 * A preferences file kept separate from the app's own Constants.SHARED_PREF file.
	 */
	private static final String STARTAPP_SDK_SHARED_PREFS = "com.startapp.android.publish";

	private static final String KEY_USER_DISABLED_SIMPLE_TOKEN = "userDisabledSimpleToken";
	
	/**
	 * The country applies to every placement, but SPLASH returns before the template, type and
	 * package settings. OFFERWALL forces the 3D wall for template "json" and the 2D wall for every
	 * other template.
	 */
	public static AdPreferences generateAdPreferences(Context context, String placementName, Template template){
		AdPreferencesWrapper wrapper = new AdPreferencesWrapper();
		String country = Configuration.getString(context, Constants.KEY_COUNTRY, Constants.DEFAULT_COUNTRY);
		// A stored value of "Current" means no override, so the preferences keep their own
		// country.
		if (!Constants.DEFAULT_COUNTRY.equals(country)){
			wrapper.revealed.setCountry(country);
		}
		if( placementName.equals("SPLASH") ){
			return wrapper.origin;
		}
		// setting template
		wrapper.revealed.setTemplate(template.getId());

		// setting wanted type of ad
		wrapper.revealed.setType(template.getType());

		// The template's single package name is added to an existing include set or starts a new
		// one, and the advertiser id is then set to an empty string.
		if (template.getPackageInclude()!=null){
			if (wrapper.revealed.getPackageInclude()!=null){
				wrapper.revealed.getPackageInclude().add(template.getPackageInclude());
			} else {
				Set<String> set = new HashSet<>();
				set.add(template.getPackageInclude());
				wrapper.revealed.setPackageInclude(set);
			}
			wrapper.revealed.setAdvertiserId("");
		}

		if( placementName.equals("OFFERWALL") ) {
			if (template.getId().equals("json")){
				wrapper.revealed.setForceOfferWall3D(true);
				wrapper.revealed.setForceOfferWall2D(false);
			}
			else{
				wrapper.revealed.setForceOfferWall3D(false);
				wrapper.revealed.setForceOfferWall2D(true);
			}
		}
		// Returns the instance that revealed was built around, carrying test mode plus the
		// settings above.
		return wrapper.origin;
	}

	public static void alertDialog(Context context, String title, String message, String buttonText){
		// Delegates with a listener that does nothing, so the button only closes the dialog.
		Utils.alertDialog(context, title, message, buttonText, new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			});
	}

	public static void alertDialog(Context context, String title, String message, String buttonText, OnClickListener handler){
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(buttonText, handler);
		alertDialog.show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager 
			  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Counts as available only when an active network exists and reports itself connected; no
		// active network gives false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
