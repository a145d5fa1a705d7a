/*
 * Static helpers and process-wide state for the alarm app: fixed content endpoints and preference
 * keys, lookups from small integer indices to display names, resource ids and asset fonts, and a
 * network check. The three image URL getters build a folder from CURRENT_DENSITY, which starts at
 * 0 and must be set to one of the density codes before they return anything but an empty string.
 * The sound titles from getAlarmSounds line up index by index with the resource ids from
 * getRawFiles. getSmilieDrawable writes SELECTED_SMILIE, which getActiveSmilieDrawable then reads,
 * so those two must run in that order.
 */
package com.elnotor.dovealarm;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Every member is static. The public non-final fields are mutable globals with no synchronization,
 * so a write by any caller changes what every other reader in the process sees.
 */
public class AppUtils {

	/**
	 * Keys for the tracker cache in DoveApplicationClass.getTracker; each constant selects how
	 * that tracker is built.
	 */
	public static enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
	}

	/**
	 * Density code for the image folders. Its starting value 0 matches no case in the URL getters,
	 * so they return an empty string until it is set to HDPI, XHDPI, XXHDPI, TAB or lDPI.
	 */
	public static int CURRENT_DENSITY = 0;

	/**
	 * Density codes matched against CURRENT_DENSITY in the three image URL getters; the values 15
	 * to 19 are distinct from its starting value 0.
	 */
	public static final int HDPI = 15;

	public static final int XHDPI = 16;

	public static final int XXHDPI = 17;

	public static final int TAB = 18;

	public static final int lDPI = 19;

	/**
	 * Routes every debug message through one fixed log tag so they can be filtered together.
	 */
	public static void LOG(String p_msg) {
		Log.d("Dove Alarm", p_msg);
	}

	/**
	 * Returns true when the active network is connected or still connecting. getActiveNetworkInfo
	 * yields null when there is no default network, and that case is reported as false.
	 */
	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tab positions 0 to 4; reordering the values changes which tab each index picks.
	 */
	public static final int STORE_LOCATOR_TAB = 0;

	public static final int ALARM_TAB = 1;

	public static final int HAIR_CARE_TAB = 2;

	public static final int HAIR_EXPERT_TAB = 3;

	public static final int HAIR_THERAPY_TAB = 4;

	/**
	 * Each content endpoint has an Arabic counterpart with the _AR or _ARABIC suffix, which
	 * differs only by an extra arabic path segment.
	 */
	public static final String WEATHER_URL = "http://content.example/dove/sites/all/modules/custommodules/Weather/CurrentWeahter/CurrentWeahter.php";

	public static final String WEATHER_URL_AR = "http://content.example/dove/sites/all/modules/custommodules/arabic/Weather/CurrentWeahter/CurrentWeahter.php";

	public static final String FACEBOOK_FEED = "http://content.example/dove/sites/all/modules/custommodules/FacebookFeed/feed.php";

	public static final String CATEGORY_IMG_PREFIX_URL = "http://content.example/dove/sites/default/files/";

	public static final String HAIR_CARE_TIPS_URL = "http://content.example/dove/sites/all/modules/custommodules/HareCareTips/hairtips.txt";

	public static final String HAIR_CARE_TIPS_ARABIC_URL = "http://content.example/dove/sites/all/modules/custommodules/arabic/HareCareTips/hairtips.txt";

	public static final String HAIR_EXPERT_URL = "http://content.example/dove/sites/all/modules/custommodules/HairTherapy/HariTherapy.php";

	public static final String HAIR_EXPERT_ARABIC_URL = "http://content.example/dove/sites/all/modules/custommodules/arabic/HairTherapy/HariTherapy.php";

	public static final String HAIR_EXPERT_TIMESTAMP_URL = "http://content.example/dove/sites/all/modules/custommodules/TimeStamp/TimeStampHairTherapy.php";

	public static final String HAIR_EXPERT_TIMESTAMP_URL_AR = "http://content.example/dove/sites/all/modules/custommodules/arabic/TimeStamp/TimeStampHairTherapy.php";

	public static final String HAIR_CARE_TIPS_TIMESTAMP = "http://content.example/dove/sites/all/modules/custommodules/TimeStamp/HareCareTips.php";

	public static final String HAIR_CARE_TIPS_TIMESTAMP_AR = "http://content.example/dove/sites/all/modules/custommodules/arabic/TimeStamp/HareCareTips.php";

	public static final String PRODUCTS_TIMESTAMP_URL = "http://content.example/dove/sites/all/modules/custommodules/TimeStamp/TimeStampProduct.php";

	public static final String PRODUCTS_TIMESTAMP_URL_AR = "http://content.example/dove/sites/all/modules/custommodules/arabic/TimeStamp/TimeStampProduct.php";

	public static final String THERAPY_INTRO_TIMESTAMP_URL = "http://content.example/dove/sites/all/modules/custommodules/TimeStamp/TimeStampIntro.php";

	public static final String THERAPY_INTRO_TIMESTAMP_URL_AR = "http://content.example/dove/sites/all/modules/custommodules/arabic/TimeStamp/TimeStampIntro.php";

	public static final String PRODUCTS_URL = "http://content.example/dove/sites/all/modules/custommodules/TherapyProduct/product.txt";

	public static final String PRODUCTS_URL_AR = "http://content.example/dove/sites/all/modules/custommodules/arabic/TherapyProduct/product.txt";

	public static final String THERAPY_INTRO_URL = "http://content.example/dove/sites/all/modules/custommodules/TheraoyIntro/intro.txt";

	public static final String THERAPY_INTRO_URL_AR = "http://content.example/dove/sites/all/modules/custommodules/arabic/TheraoyIntro/intro.txt";

	/**
	 * Alarm edit state for the whole process. Name, days and tone start as null, the time starts
	 * empty, and the ampm field starts as the string "0", so readers must handle both null and
	 * empty values.
	 */
	public static String to_update_alarm_name = null;

	public static String to_update_alarm_time = "";

	public static String to_update_alarm_time_ampm = "0";

	public static String to_update_alarm_days = null;

	public static String to_update_alarm_tone = null;

	/**
	 * Flags that start false and are shared by every caller.
	 */
	public static boolean visit_repeat_days = false;

	public static String enteredAlarmName = null;

	public static String enteredAlarmtime = null;

	/**
	 * Alarm state values kept as the strings "on" and "off". They are non-final, so any caller can
	 * reassign them.
	 */
	public static String ALARAM_STATE_ON = "on";

	public static String ALARAM_STATE_OFF = "off";

	// Preferences names
	public static final String APP_PREFS = "doveprefs";

	/**
	 * Preference keys. Unlike the file-name keys below they are non-final, so reassigning one
	 * changes which entry every later lookup uses.
	 */
	public static String EXPERTS_TIMESTAMP = "experts_timestamp";

	public static String PRODUCTS_TIMESTAMP = "products_timestamp";

	public static String TIPS_TIMESTAMP = "tips_timestamp";

	/**
	 * Fixed names for the intro, tips, products and expert content.
	 */
	public static final String INTRODUCTION_FILE = "introduction_file";

	public static final String HAIRTIPS_FILE = "hairtips_file";

	public static final String PRODUCTS_FILE = "products_file";

	public static final String HAIREXPERT_FILE = "hairtherapy_file";

	public static String INTRO_TEXT = "intro_text";
	
	public static String IS_DEMO = "is_demo";

	// Shared preference language;
	public final static String SHARED_SEL_LANG = "selected_language";

	/**
	 * Language codes stored under SHARED_SEL_LANG. setTypeface treats "en" as English and every
	 * other stored value as the Arabic font pair.
	 */
	public final static String SHARED_ENGLISH = "en";

	public final static String SHARED_ARABIC = "ar";

	/**
	 * Base folders for product and expert images. The density getters append a subfolder that ends
	 * in a slash, so a file name can be appended directly.
	 */
	public static final String IMAGE_PREFIX_URL = "http://content.example/dove/sites/default/files/images/therapyproduct/";

	public static final String IMAGE_PREFIX_EXPERT = "http://content.example/dove/sites/default/files/images/expertimage/";

	/**
	 * Shared selection state: seletedItems starts empty and checkedItems holds seven flags, all
	 * false. Each is a single instance that callers mutate in place.
	 */
	public static ArrayList<Integer> seletedItems = new ArrayList<Integer>();

	public static boolean[] checkedItems = new boolean[7];

	/**
	 * Mode flags that start false and are visible process-wide.
	 */
	public static boolean for_edit = false;
	
	public static boolean from_smileToStopDemoFragment = false;
	
	/**
	 * Preference keys for the email, SMS and expert intro settings.
	 */
	public static final String PREF_EMAIL = "prefemail";
	
	public static final String PREF_SMS = "prefsms";
	
	public static final String PREF_EXPERT_INTRO = "prefexpertinfo";
	
	// Typeface
	
	public static int BOLD_FONT = 0;
	
	/**
	 * Weight selectors for setTypeface. Only BOLD_FONT is tested, so REGULAR_FONT or any other int
	 * gives the regular face.
	 */
	public static int REGULAR_FONT = 1;

	/**
	 * Chooses one of four font assets by stored language and weight. Language "en", which is also
	 * the default when the key is absent, gives the Helvetica pair; any other value gives the
	 * Arabic pair. For example, a stored "ar" with fontValue 0 loads ar_bold.otf. Each call reads
	 * preferences again and loads a new Typeface, and createFromAsset fails if the named file is
	 * not in assets.
	 */
	public static Typeface setTypeface(int fontValue,Context cntxt) {

		Typeface tf;
		String lang = cntxt.getSharedPreferences(
				AppUtils.APP_PREFS, Context.MODE_PRIVATE).getString(
				AppUtils.SHARED_SEL_LANG,
				AppUtils.SHARED_ENGLISH);
		if (lang.equals(AppUtils.SHARED_ENGLISH)) {
			if (fontValue == BOLD_FONT) {
				tf = Typeface.createFromAsset(cntxt.getAssets(),
						"bold_helvetica.ttf");
			} else {
				tf = Typeface.createFromAsset(cntxt.getAssets(),
						"regular_helvetica.ttf");
			}
		} else {
			if (fontValue == BOLD_FONT) {
				tf = Typeface.createFromAsset(cntxt.getAssets(), "ar_bold.otf");
			} else {
				tf = Typeface.createFromAsset(cntxt.getAssets(),
						"ar_regular.otf");
			}
		}
		return tf;
	}

	/**
	 * Product image folder for CURRENT_DENSITY. HDPI and XHDPI share android, XXHDPI uses
	 * androidxl, TAB uses ipad and lDPI uses iphone. Any other value, including the starting 0,
	 * returns an empty string.
	 */
	public static String getImageUrl() {

		String url = "";

		switch (CURRENT_DENSITY) {
		case HDPI:
			url = IMAGE_PREFIX_URL + "android/";
			break;
		case XHDPI:
			url = IMAGE_PREFIX_URL + "android/";
			break;
		case TAB:
			url = IMAGE_PREFIX_URL + "ipad/";
			break;
		case XXHDPI:
			url = IMAGE_PREFIX_URL + "androidxl/";
			break;
		case lDPI:
			url = IMAGE_PREFIX_URL + "iphone/";
			break;
		}

		return url;
	}

	/**
	 * Category image folder. Here XHDPI maps to androidxl along with XXHDPI, while HDPI keeps
	 * android; unmatched values return an empty string.
	 */
	public static String getCategoryImageUrl() {
		String url = "";

		switch (CURRENT_DENSITY) {
		case HDPI:
			url = CATEGORY_IMG_PREFIX_URL + "android/";
			break;
		case XHDPI:
			url = CATEGORY_IMG_PREFIX_URL + "androidxl/";
			break;
		case TAB:
			url = CATEGORY_IMG_PREFIX_URL + "ipad/";
			break;
		case XXHDPI:
			url = CATEGORY_IMG_PREFIX_URL + "androidxl/";
			break;
		case lDPI:
			url = CATEGORY_IMG_PREFIX_URL + "iphone/";
			break;
		}
		return url;
	}

	/**
	 * Expert image folder, using the same density-to-folder mapping as getImageUrl.
	 */
	public static String getExpertImageUrl() {

		String url = "";

		switch (CURRENT_DENSITY) {
		case HDPI:
			url = IMAGE_PREFIX_EXPERT + "android/";
			break;
		case XHDPI:
			url = IMAGE_PREFIX_EXPERT + "android/";
			break;
		case TAB:
			url = IMAGE_PREFIX_EXPERT + "ipad/";
			break;
		case XXHDPI:
			url = IMAGE_PREFIX_EXPERT + "androidxl/";
			break;
		case lDPI:
			url = IMAGE_PREFIX_EXPERT + "iphone/";
			break;
		}

		return url;
	}

	/**
	 * Returns one fixed string for each of 1 to 7 and an empty string for any other value.
	 */
	public static String getDayoftheWeekAr(int count) {
		String day = "";
		switch (count) {
		case 1:
			day = "\u00d8\u00ad\u00d8\u00af";
			break;
		case 2:
			day = "\u00d8\u00a7\u00d8\u00ab\u00d9\u2020\u00d9\u0160\u00d9\u2020";
			break;
		case 3:
			day = "\u00d8\u00ab\u00d9\u201e\u00d8\u00a7\u00d8\u00ab\u00d8\u00a7\u00d8\u00a1";
			break;
		case 4:
			day = "\u00d8\u00a3\u00d8\u00b1\u00d8\u00a8\u00d8\u00b9\u00d8\u00a7\u00d8\u00a1";
			break;
		case 5:
			day = "\u00d8\u00ae\u00d9\u2026\u00d9\u0160\u00d8\u00b3";
			break;
		case 6:
			day = "\u00d8\u00ac\u00d9\u2026\u00d8\u00b9\u00d8\u00a9";
			break;
		case 7:
			day = "\u00d8\u00b3\u00d8\u00a8\u00d8\u00aa";
			break;
		}
		return day;
	}

	/**
	 * Uses 1 for Sunday through 7 for Saturday, the numbering of Calendar.DAY_OF_WEEK, so that
	 * value can be passed straight in. Other values give an empty string.
	 */
	public static String getDayoftheWeek(int count) {
		String day = "";
		switch (count) {
		case 1:
			day = "Sunday";
			break;
		case 2:
			day = "Monday";
			break;
		case 3:
			day = "Tuesday";
			break;
		case 4:
			day = "Wednesday";
			break;
		case 5:
			day = "Thursday";
			break;
		case 6:
			day = "Friday";
			break;
		case 7:
			day = "Saturday";
			break;
		}
		return day;
	}

	/**
	 * One-based: 1 gives January and 12 gives December. Calendar.MONTH starts at 0, so it needs
	 * one added first; other values give an empty string.
	 */
	public static String getMonth(int count) {
		String month = "";
		switch (count) {
		case 1:
			month = "January";
			break;
		case 2:
			month = "February";
			break;
		case 3:
			month = "March";
			break;
		case 4:
			month = "April";
			break;
		case 5:
			month = "May";
			break;
		case 6:
			month = "June";
			break;
		case 7:
			month = "July";
			break;
		case 8:
			month = "August";
			break;
		case 9:
			month = "September";
			break;
		case 10:
			month = "October";
			break;
		case 11:
			month = "November";
			break;
		case 12:
			month = "December";
			break;
		}
		return month;
	}

	/**
	 * Shows a fixed English message whatever language is selected. Toast needs a thread with a
	 * Looper.
	 */
	public static void showNoInternetToast(Context cntxt) {
		Toast.makeText(cntxt,
				"Please Check Your Internet Connection and Try Again",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds ten titles index by index, so position i lines up with getRawFiles(i). A new list is
	 * returned on each call.
	 */
	public static ArrayList<String> getAlarmSounds() {
		ArrayList<String> alarmsounds = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			String sound = "";
			switch (i) {
			case 0:
				sound = "Soft Desire";
				break;
			case 1:
				sound = "Morning Glory";
				break;
			case 2:
				sound = "Morning Smile";
				break;
			case 3:
				sound = "Sunny Morning";
				break;
			case 4:
				sound = "Good Morning Sunshine";
				break;
			case 5:
				sound = "Morning Blankets";
				break;
			case 6:
				sound = "Cheerful Morning";
				break;
			case 7:
				sound = "Morning Health Show";
				break;
			case 8:
				sound = "Morning Star";
				break;
			case 9:
				sound = "Fresh Morning";
				break;
			}
			alarmsounds.add(sound);
		}
		return alarmsounds;
	}

	/**
	 * Returns the same ten titles in the same order as getAlarmSounds, which keeps index i aligned
	 * with getRawFiles(i).
	 */
	public static ArrayList<String> getAlarmSoundsAr() {
		ArrayList<String> alarmsounds = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			String sound = "";
			switch (i) {
			case 0:
				sound = "Soft Desire";
				break;
			case 1:
				sound = "Morning Glory";
				break;
			case 2:
				sound = "Morning Smile";
				break;
			case 3:
				sound = "Sunny Morning";
				break;
			case 4:
				sound = "Good Morning Sunshine";
				break;
			case 5:
				sound = "Morning Blankets";
				break;
			case 6:
				sound = "Cheerful Morning";
				break;
			case 7:
				sound = "Morning Health Show";
				break;
			case 8:
				sound = "Morning Star";
				break;
			case 9:
				sound = "Fresh Morning";
				break;
			}
			alarmsounds.add(sound);
		}
		return alarmsounds;
	}

	/**
	 * Returns the raw audio resource for list positions 0 to 9, following the title order of
	 * getAlarmSounds. For example, position 4, "Good Morning Sunshine", gives
	 * R.raw.morning_sunshine. Any other position returns 0, which is not a valid resource id.
	 */
	public static int getRawFiles(int position) {
		int id = 0;
		switch (position) {
		case 0:
			id = R.raw.soft_desire;
			break;
		case 1:
			id = R.raw.morning_glory;
			break;
		case 2:
			id = R.raw.morning_smile;
			break;
		case 3:
			id = R.raw.sunny_morning;
			break;
		case 4:
			id = R.raw.morning_sunshine;
			break;
		case 5:
			id = R.raw.morning_blanket;
			break;
		case 6:
			id = R.raw.cheerful_morning;
			break;
		case 7:
			id = R.raw.morning_health;
			break;
		case 8:
			id = R.raw.morning_star;
			break;
		case 9:
			id = R.raw.fresh_morning;
			break;
		}
		return id;
	}

	/**
	 * Switches the default Locale and this Context's resource configuration to the given language
	 * code. An empty string leaves both unchanged, and a null language throws at equals.
	 */
	public static void setLanguage(Context cntxt, String language) {
		if (!language.equals("")) {
			Locale locale = new Locale(language);
			Log.d("DoveUtils_language", language + ":mmmm");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			cntxt.getResources().updateConfiguration(config, null);
		}
	}

	/**
	 * Index 0 to 8 of the last random smiley. It stays 0, which gives the first active image,
	 * until getSmilieDrawable runs.
	 */
	public static int SELECTED_SMILIE = 0;

	/**
	 * Picks a random index from 0 to 8, records it in SELECTED_SMILIE and returns the matching
	 * normal drawable. For example, 3 gives smilefour, and a later getActiveSmilieDrawable call
	 * gives smilefour_active.
	 */
	public static int getSmilieDrawable() {
		Random randomGenerator = new Random();
		// nextInt(9) yields 0 to 8.
		int selectedNum = randomGenerator.nextInt(9);
		SELECTED_SMILIE = selectedNum;
		int drawable = R.drawable.smileone;
		switch (selectedNum) {
		case 0:
			drawable = R.drawable.smileone;
			break;
		case 1:
			drawable = R.drawable.smiletwo;
			break;
		case 2:
			drawable = R.drawable.smilethree;
			break;
		case 3:
			drawable = R.drawable.smilefour;
			break;
		case 4:
			drawable = R.drawable.smilefive;
			break;
		case 5:
			drawable = R.drawable.smilesix;
			break;
		case 6:
			drawable = R.drawable.smileseven;
			break;
		case 7:
			drawable = R.drawable.smileeight;
			break;
		case 8:
			drawable = R.drawable.smilenine;
			break;

		}
		return drawable;
	}
	
	/**
	 * Returns the active form of the smiley last picked by getSmilieDrawable. An index outside 0
	 * to 8, possible only if SELECTED_SMILIE is assigned directly, falls back to smileone_active.
	 */
	public static int getActiveSmilieDrawable(){
		int selectedNum = SELECTED_SMILIE;
		int drawable = R.drawable.smileone_active;
		switch (selectedNum) {
		case 0:
			drawable = R.drawable.smileone_active;
			break;
		case 1:
			drawable = R.drawable.smiletwo_active;
			break;
		case 2:
			drawable = R.drawable.smilethree_active;
			break;
		case 3:
			drawable = R.drawable.smilefour_active;
			break;
		case 4:
			drawable = R.drawable.smilefive_active;
			break;
		case 5:
			drawable = R.drawable.smilesix_active;
			break;
		case 6:
			drawable = R.drawable.smileseven_active;
			break;
		case 7:
			drawable = R.drawable.smileeight_active;
			break;
		case 8:
			drawable = R.drawable.smilenine_active;
			break;

		}
		return drawable;
	}
}
