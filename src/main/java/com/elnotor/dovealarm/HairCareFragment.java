/*
 * Shows a daily hair-care tip chosen to suit the current weather at the device's location. A
 * network location fix, or fixed fallback coordinates after a 10-second timer, starts getweather.
 * getweather fetches the weather for those coordinates, refreshes the tip table in the content
 * provider from the server, and shows one randomly picked matching tip on the UI thread. The
 * fields are shared between the UI thread, timer and worker threads: isUpdated lets only one fetch
 * start per screen, pd is the progress dialog, and lang picks the Arabic or default endpoints. A
 * server timestamp check decides whether cached tips are cleared and downloaded again.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elnotor.dovealarm.data.HairCareTipaData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairCareFragment extends Fragment implements LocationListener
{

	TextView txtTipTitle, txtTipsLabel, tipDescTxt, txtTipsCelsius, climateCond, txtMoreAboutTherapy, txt_addAlarm;
	ProgressDialog pd;
	private Activity activity;
	private double latitude;
	private double longitude;
	public LocationManager mLocManager;
	/**
	 * Set by checkLocationEnable, and read in onCreateView to decide whether the weather fetch and
	 * fallback timer are started.
	 */
	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	String climate_condition;
	String weathertext;
	/**
	 * Integer temperature from the weather response, compared against each tip's min_weather and
	 * max_weather range in getHaircareTip.
	 */
	int current_weather;
	TextView knowMoreTxt;
	ImageView img_indicator;
	Timer timer;
	TimerTask task;
	/**
	 * Becomes true when getweather starts or the first location fix arrives; after that, the
	 * fallback timer and later fixes start no further fetch.
	 */
	boolean isUpdated;
	/**
	 * "ar" selects the Arabic endpoints; any other value, including the empty default, selects the
	 * default endpoints.
	 */
	String lang=null;
	private SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState)
	{
		
		// Kept in a field because checkwithTimeStamp reads and writes the stored tips timestamp
		// from a worker thread.
		prefs = getActivity().getSharedPreferences("doveprefs",
				Context.MODE_PRIVATE);
		
		lang=prefs.getString("selected_language", "");
		
		activity = getActivity();
		Tracker t = DoveApplicationClass.getInstance().getTracker(AppUtils.TrackerName.APP_TRACKER);
		t.setScreenName("Hair Care Weather Screen");
		t.send(new HitBuilders.AppViewBuilder().build());

		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.hair_care_today, null);
		mLocManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// A 0 ms interval and 0 m distance deliver every fix; onLocationChanged uses isUpdated to
		// act only on the first one. The listener is removed in onDestroyView.
		mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);
		txt_addAlarm = (TextView) layout.findViewById(R.id.txt_addAlarm);
		txt_addAlarm.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));

		knowMoreTxt = (TextView) layout.findViewById(R.id.txtMoreAboutTherapy);
		knowMoreTxt.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));
		knowMoreTxt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				intent.putExtra("index", "4");
				startActivity(intent);

			}
		});
		txtTipsLabel = (TextView) layout.findViewById(R.id.txtTipsLabel);
		txtTipsLabel.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));
		tipDescTxt = (TextView) layout.findViewById(R.id.txtTipDescription);
		tipDescTxt.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));
		img_indicator = (ImageView) layout.findViewById(R.id.img_indicator);

		txtMoreAboutTherapy = (TextView) layout.findViewById(R.id.txtMoreAboutTherapy);
		txtMoreAboutTherapy.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));

		txtTipsCelsius = (TextView) layout.findViewById(R.id.txtTipsCelsius);
		txtTipTitle = (TextView) layout.findViewById(R.id.txtTipTitle);
		climateCond = (TextView) layout.findViewById(R.id.txtTipscelsiusLable);
		climateCond.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));

		// Reads the language again and applies it before the view is returned; onResume repeats
		// this on every resume.
		lang=getActivity().getSharedPreferences("doveprefs", Context.MODE_PRIVATE)
				.getString("selected_language", "");
		AppUtils.setLanguage(getActivity(), lang);

		Log.e("Selected Langauge", lang);
		if (gps_enabled)
		{
			getweather();
			CheckContentAuthenticity();
			timer = new Timer();
			// Falls back to a default location if no fix arrives within 10 seconds
			task = new TimerTask()
			{

				@Override
				public void run()
				{
					// Runs on the timer thread. Looper.prepare is needed because Toast.makeText on
					// a thread without a Looper throws.
					latitude = 25.271139;
					longitude = 55.307485;
					if(!isUpdated)
					{
						Looper.prepare();
						if (activity != null)
						{
							Toast.makeText(activity, "Could not find your exact location. Displaying nearest match", Toast.LENGTH_LONG).show();
							getActivity().runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									if (pd != null)
									{
										pd.cancel();
									}
									// getweather does blocking network I/O, so it is moved off the
									// UI thread this runnable runs on.
									new Thread(new Runnable()
									{

										@Override
										public void run()
										{
											AppUtils.LOG("-------------Could not find your exact location.-------------");
											getweather();
										}
									}).start();
								}
							});
						}
					}
				}
			};
			// One-shot delay of 10 * 1000 = 10000 ms. getweather cancels the timer, so the task
			// runs only if no fetch started first.
			timer.schedule(task, 10 * 1000);

		}
		return layout;
	}

	/**
	 * Each provider check swallows exceptions, which leaves that flag false. When both GPS and
	 * network are off, a dialog offers to open the location settings screen. Network updates are
	 * registered again in every case.
	 */
	private void checkLocationEnable()
	{
		if (mLocManager == null)
		{
			mLocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		}

		try
		{
			gps_enabled = mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception ex)
		{
		}
		try
		{
			network_enabled = mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception ex)
		{
		}

		if (!gps_enabled && !network_enabled)
		{

			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setMessage(getActivity().getResources().getString(R.string.gps_network_not_enabled));
			dialog.setPositiveButton(getActivity().getApplicationContext().getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int which)
				{
					Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

					getActivity().startActivity(myIntent);
				}
			});
			dialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialogInterface, int which)
				{

				}
			});
			dialog.show();
		}
		mLocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	/**
	 * Must run off the UI thread because it reads the URL stream synchronously. It sets isUpdated
	 * and cancels the timer first, so the fallback task cannot start a second fetch. The response
	 * lines are joined without separators and parsed as one JSON object. Any exception, such as a
	 * network failure, a missing key or a non-integer temperature, dismisses the dialog and leaves
	 * the shown tip unchanged.
	 */
	protected void getweather()
	{
		AppUtils.LOG("--- getting weather --- ");
		isUpdated = true;
		if (timer != null)
		{
			timer.cancel();
		}
		getActivity().runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (pd == null)
				{
					// Creates the dialog only when none exists yet, so repeated calls reuse the
					// first one.
					pd = ProgressDialog.show(getActivity(), "", "");
				}
			}
		});
		StringBuilder text = new StringBuilder();

		try
		{
			URL url = null;
			if(lang.equals("ar")){
				url = new URL("http://appserver.example/sites/all/modules/custommodules/arabic/Weather/CurrentWeahter/CurrentWeahter.php?lat=" + latitude + "&long=" + longitude);
			}else{
				url = new URL("http://appserver.example/sites/all/modules/custommodules/Weather/CurrentWeahter/CurrentWeahter.php?lat=" + latitude + "&long=" + longitude);
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

			while (true)
			{
				String str = in.readLine();
				if (str == null)
					break;
				text.append(str);
			}
			in.close();

			AppUtils.LOG("---- weather response ---- " + text.toString());

			JSONObject jsonObject = new JSONObject(text.toString());
			weathertext = jsonObject.getString("current_weather");
			// getInt throws if this value is not numeric, which sends control to the catch block
			// before any tip is loaded.
			current_weather = jsonObject.getInt("current_weather_html");
			climate_condition = jsonObject.getString("description");
			// The tip table is refreshed before the query in getHaircareTip, so the selection sees
			// the newly downloaded rows.
			downloadHairTips();
			getHaircareTip();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println();
			activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (pd != null)
					{
						pd.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Calendar.DAY_OF_WEEK 6 and 7 are FRIDAY and SATURDAY; on those days only rows titled
	 * "Weekend only" are read. On other days, rows whose range contains current_weather are read.
	 * Because parseHairTipss stores every row with range 0 to 35, a value of 30 matches all rows
	 * and a value of 40 matches none. An empty result updates no text but still closes the dialog.
	 */
	public void getHaircareTip()
	{
		AppUtils.LOG("---- getting haircare tip ---- ");
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		Cursor cursor = null;
		if (day == 6 || day == 7)
		{
			String where = "tip_title = 'Weekend only'";
			cursor = getActivity().getContentResolver().query(HairCareTipaData.CONTENT_URI, null, where, null, null);
		}
		else
		{
			AppUtils.LOG("---- current_weather ---- " + current_weather);
			String condition = "min_weather <= " + current_weather + " AND max_weather >= " + current_weather;
			cursor = getActivity().getContentResolver().query(HairCareTipaData.CONTENT_URI, null, condition, null, null);
		}

		AppUtils.LOG("---- tips count ---- " + cursor.getCount());
		if (cursor.getCount() > 0)
		{
			int total_count = cursor.getCount();
			Random random = new Random();
			// nextInt(total_count) returns 0 to total_count-1, which are all valid cursor
			// positions; with 5 rows it picks a position from 0 to 4.
			int selectedNum = random.nextInt(total_count);
			cursor.moveToPosition(selectedNum);
			HairCareTipaData data = new HairCareTipaData();
			data.populateData(cursor);
			populateTips(data.tip_desc);
		}
		cursor.close();
		if (pd != null)
		{
			pd.dismiss();
		}
	}

	/**
	 * Posts the view updates to the UI thread, because callers reach this from worker threads. The
	 * description is rendered as HTML, and a degree sign is appended to the temperature text.
	 */
	private void populateTips(final String tip_desc)
	{
		AppUtils.LOG("---- populating tips ---- ");
		getActivity().runOnUiThread(new Runnable()
		{
			@SuppressWarnings("deprecation")
			public void run()
			{
				AppUtils.LOG("---- populateTips ---- " + weathertext.toString());
				tipDescTxt.setText(Html.fromHtml(tip_desc));
				txtTipsCelsius.setText(weathertext + "\u00B0");
				climateCond.setText(climate_condition);
			}
		});
	}

	/**
	 * With a connection, it shows the dialog and runs the timestamp check on a new thread, whether
	 * or not tips are cached. Offline with no cached tips, there is nothing to show, so it shows
	 * the no-internet toast and finishes the activity. Offline with cached tips, it only cancels
	 * the dialog.
	 */
	private void CheckContentAuthenticity()
	{

		AppUtils.LOG("---- CheckContentAuthenticity ---- ");

		Cursor cursor = getActivity().getContentResolver().query(HairCareTipaData.CONTENT_URI, null, null,
				null, null);

		AppUtils.LOG("---- CheckContentAuthenticity ---- " + cursor.getCount());

		if (cursor.getCount() == 0) {
			if (AppUtils.isInternetConnected(getActivity())) {
				pd = ProgressDialog.show(getActivity(), "", "");
				new Thread(new Runnable() {

					@Override
					public void run() {
						checkwithTimeStamp();
						System.out.println("FROM NET cursor zero");
					}
				}).start();
			} else {
				AppUtils.showNoInternetToast(getActivity());
				getActivity().finish();
			}
		} else {
			if (AppUtils.isInternetConnected(getActivity())) {
				pd = ProgressDialog.show(getActivity(), "", "");
				new Thread(new Runnable() {

					@Override
					public void run() {
						System.out.println("FROM NET cursor not zero");
						checkwithTimeStamp();
					}
				}).start();
			} else {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.cancel();
					}
				});
			}
		}
		cursor.close();
	}

	/**
	 * Shows the first stored tip's title as HTML, along with a fixed temperature text.
	 */
	private void initializeContent()
	{
		Cursor cursor = getActivity().getContentResolver().query(HairCareTipaData.CONTENT_URI, null, null,
				null, null);
		cursor.moveToFirst();

		HairCareTipaData tips = new HairCareTipaData();
		tips.populateData(cursor);

		txtTipsCelsius.setText("32" + "\u00B0");
		txtTipTitle.setText(Html.fromHtml(tips.tip_title));
		txtTipTitle.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));
		cursor.close();
	}

	/**
	 * Checks providers and registers the listener before the superclass callback runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		checkLocationEnable();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Runs on a worker thread. It compares the trimmed server timestamp with the stored one; "00"
	 * is the default, meaning nothing has been stored yet. With nothing stored, it saves the
	 * timestamp and runs the two-step download, then the weather fetch. When the timestamps are
	 * equal, a new thread clears the table, downloads tips and fetches the weather. When they
	 * differ, it saves the new value, clears, downloads and dismisses the dialog.
	 */
	private void checkwithTimeStamp() {
		try {

			StringBuilder text = new StringBuilder();
			URL url = null;
			if(lang.equals("ar")){
				url = new URL("http://appserver.example/sites/all/modules/custommodules/arabic/TimeStamp/HareCareTips.php");
			}else{
				url = new URL("http://appserver.example/sites/all/modules/custommodules/TimeStamp/HareCareTips.php");
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

			while (true) {
				String str = in.readLine();
				if (str == null)
					break;
				text.append(str);
			}
			in.close();

			String timestamp = prefs.getString(AppUtils.TIPS_TIMESTAMP, "00");

			AppUtils.LOG("--- timestamp value ---" + text.toString().trim()
					+ " saved value  " + timestamp);

			if (timestamp.equals("00")) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(AppUtils.TIPS_TIMESTAMP, text.toString().trim());
				editor.commit();
				doBackgroundUpdate1();
			} else {

				if (timestamp.equals(text.toString().trim())) {

					new Thread(new Runnable() {

						@Override
						public void run() {

							getActivity().getContentResolver().delete(
									HairCareTipaData.CONTENT_URI, null,null);
							downloadHairTips();
							getweather();
						}
					}).start();

				} else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(AppUtils.TIPS_TIMESTAMP, text.toString().trim());
					editor.commit();
					getActivity().getContentResolver().delete(
							HairCareTipaData.CONTENT_URI, null,	null);
					downloadHairTips();
					pd.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					pd.dismiss();
				}
			});
		}
	}

	/**
	 * The raw response overwrites the private file "hairtips_file". Parsing runs even if the
	 * download failed. An empty text then throws inside parseHairTipss before its delete, so the
	 * existing rows stay.
	 */
	private void downloadHairTips()
	{
		StringBuilder text = new StringBuilder();

		try
		{
			URL url = null;
			if(lang.equals("ar")){
				url = new URL("http://appserver.example/sites/all/modules/custommodules/arabic/HareCareTips/hairtips.txt");
			}else{
				url = new URL("http://appserver.example/sites/all/modules/custommodules/HareCareTips/hairtips.txt");
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

			while (true)
			{
				String str = in.readLine();
				if (str == null)
					break;
				text.append(str);
			}
			in.close();
			FileOutputStream fos = getActivity().openFileOutput("hairtips_file", Context.MODE_PRIVATE);
			fos.write(text.toString().getBytes());
			fos.close();
			AppUtils.LOG("---- Hair Tips Text ---- " + text.toString());

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		parseHairTipss(text.toString());

	}

	/**
	 * Expects an object holding an array under "#data", whose items have id, title and
	 * description. Existing rows are deleted only after that array is read successfully. An
	 * exception in a later item stops the loop, and the rows inserted before it are kept.
	 */
	private void parseHairTipss(String response)
	{

		try
		{
			JSONObject result = new JSONObject(response);
			JSONArray jsonArray = result.getJSONArray("#data");
			getActivity().getContentResolver().delete(HairCareTipaData.CONTENT_URI, null, null);
			System.out.println("Array_JSON" + jsonArray);
			AppUtils.LOG("--- tips count  ---- " + jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++)
			{

				JSONObject hairTips = jsonArray.getJSONObject(i);

				String id = hairTips.getString("id");
				String title = hairTips.getString("title");
				String description = hairTips.getString("description");
				// Every tip gets the same range, "0" to "35", so weekday selection depends only on
				// whether current_weather falls inside it.
				String min_weather = "0";
				String max_weather = "35";

				ContentValues values = new ContentValues();
				values.put("tip_id", id);
				values.put("tip_title", title);
				values.put("tip_desc", description);
				values.put("min_weather", min_weather);
				values.put("max_weather", max_weather);

				getActivity().getContentResolver().insert(HairCareTipaData.CONTENT_URI, values);
			}
		}
		catch (Exception e)
		{

			e.printStackTrace();

		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		lang=getActivity().getSharedPreferences("doveprefs", Context.MODE_PRIVATE)
				.getString("selected_language", "");
		AppUtils.setLanguage(getActivity(), lang);

		Log.e("Selected Langauge--resume", lang);
	}

	@Override
	public void onDestroyView()
	{
		// Unregisters the listener added in onCreateView and checkLocationEnable, so no fix
		// reaches a destroyed view.
		mLocManager.removeUpdates(this);
		super.onDestroyView();
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Every fix updates the coordinates, but only the first one, while isUpdated is false,
		// starts a weather fetch.
		latitude = location.getLatitude();
		longitude = location.getLongitude();

		if (!isUpdated && getActivity() != null)
		{
			isUpdated = true;
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (pd != null)
					{
						pd.cancel();
					}
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							getweather();
						}
					}).start();
				}
			});
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
	
	/**
	 * Message codes that order the background update: step one is the tips download, step two is
	 * the weather fetch.
	 */
	private final static int STEP_ONE_COMPLETE = 0;
	private final static int STEP_TWO_COMPLETE = 1;


	// Starts the weather update once the tips download has completed
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only STEP_ONE_COMPLETE is handled. STEP_TWO_COMPLETE and any other code are ignored.
			// The Handler is built without a Looper argument, so it handles messages on the thread
			// that created the fragment.
			switch (msg.what)
			{
				case STEP_ONE_COMPLETE:
					doBackgroundUpdate2();
					break;
			}
		}
	};

	/**
	 * Downloads tips on a worker thread, then posts STEP_ONE_COMPLETE. The handler then starts
	 * step two, so the weather fetch always follows the download.
	 */
	private void doBackgroundUpdate1()
	{

		Thread backgroundThread = new Thread()
		{
			@Override
			public void run()
			{
				downloadHairTips();
				Message msg = Message.obtain();
				msg.what = STEP_ONE_COMPLETE;
				handler.sendMessage(msg);

			}
		};
		backgroundThread.start();
	}
	
	/**
	 * Fetches the weather on a new worker thread and then posts STEP_TWO_COMPLETE, which the
	 * handler does not act on.
	 */
	private void doBackgroundUpdate2()
	{

		Thread backgroundThread = new Thread()
		{
			@Override
			public void run()
			{
				getweather();
				Message msg = Message.obtain();
				msg.what = STEP_TWO_COMPLETE;
				handler.sendMessage(msg);

			}
		};
		backgroundThread.start();
	}
	
}
