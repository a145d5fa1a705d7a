/*
 * Shows a horizontal strip of hair-expert photos with an HTML introduction, and offers ways to
 * contact the experts by e-mail or SMS. On creation it checks the stored expert rows, then a
 * background thread compares a server timestamp with the saved one and either shows the cached
 * rows or downloads fresh JSON. The JSON is parsed into the intro and expert content providers and
 * into shared preferences. Parsing then hands back to the UI thread, which rebuilds the strip and
 * starts one AsyncTask per photo. The fields lang, prefs, imageArray, idsArray and pd are shared
 * across those threads.
 */
package com.elnotor.dovealarm;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.monetization.IMBanner;
import com.elnotor.dovealarm.data.HairExpertIntro;
import com.elnotor.dovealarm.data.HairExpertsData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairExpertFragment extends Fragment {

	/**
	 * Display settings used by the pager adapter's image loader, built once in onCreateView.
	 */
	DisplayImageOptions options;
	ProgressDialog pd;
	LinearLayout expertsLayout;
	/**
	 * totalcount holds the number of expert images in the current strip; the image task for the
	 * last index compares against it to dismiss the progress dialog.
	 */
	int current_count, totalcount;
	HorizontalScrollView expertsScroll;

	private SharedPreferences prefs;
	protected ImageLoader imageLoaderforOptions = ImageLoader.getInstance();

	TextView descTxt, title1, title2;
	ProgressBar progressBar;

	/**
	 * Static so the expert id stays readable after the details fragment replaces this view; it is
	 * set just before that fragment is added.
	 */
	public static String SELECTED_ID;

	/**
	 * Language code from preferences; "ar" selects the Arabic server endpoints, and any other
	 * value, including the empty default, selects the standard ones.
	 */
	String lang = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reads the same preference file that parseHairExpertsInfo writes contact details into, so
		// cached values are available offline.
		prefs = getActivity().getSharedPreferences( "doveprefs", Context.MODE_PRIVATE);
		
		lang = prefs.getString( "selected_language", "" );
		

		// Records a screen view with the application's analytics tracker each time the view is
		// created.
		Tracker t = DoveApplicationClass.getInstance().getTracker(AppUtils.TrackerName.APP_TRACKER);
		t.setScreenName("Hair Expert Home Screen");
		t.send(new HitBuilders.AppViewBuilder().build());

		View layout = LayoutInflater.from(getActivity()).inflate( R.layout.hair_expert, null );

		title1 = (TextView) layout.findViewById(R.id.title1);
		title1.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT,getActivity()));


		title2 = (TextView) layout.findViewById(R.id.title2);
		title2.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT,getActivity()));

		descTxt = (TextView) layout.findViewById(R.id.description);

		descTxt.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT,getActivity()));

		expertsLayout = (LinearLayout) layout.findViewById(R.id.hairexpertlinearlayout);
		expertsScroll = (HorizontalScrollView) layout.findViewById(R.id.hairexpertsScrollView);

		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

		// The loader is a process-wide singleton, so an earlier configuration is destroyed before
		// this fragment's default configuration is applied.
		if (this.imageLoaderforOptions.isInited()) {
			imageLoaderforOptions.destroy();
		}
		imageLoaderforOptions.init(ImageLoaderConfiguration.createDefault( getActivity()) );
		// Empty or failed image URIs fall back to the app logo, and RGB_565 stores 2 bytes per
		// pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.dovelogo)
		.showImageOnFail(R.drawable.dovelogo)
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		ImageView sms = (ImageView) layout.findViewById(R.id.smsBtn);
		sms.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads smsNum when the button is clicked, so it uses whatever value was loaded
				// below or later set by parsing.
				startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "sms:" + smsNum )  ) );

			}
		});

		ImageView email = (ImageView) layout.findViewById(R.id.emailBtn);
		email.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {

				Tracker t = DoveApplicationClass.getInstance().getTracker(AppUtils.TrackerName.APP_TRACKER);
				t.setScreenName("Clicks on SMS/Email");
				t.send(new HitBuilders.EventBuilder().setCategory("ContactExpert").setAction("MessageExperts").build());

				// Sharing only starts when a connection is present, because the chosen mail app is
				// expected to send the message.
				if (AppUtils.isInternetConnected( getActivity() )) {
					share("mail");
				} else {
					AppUtils.showNoInternetToast( getActivity() );
				}
				

			}
		});
		// Cached contact details from the last successful parse; both are empty strings until a
		// download has completed once.
		emailid = prefs.getString("prefemail", "");
		smsNum = prefs.getString("prefsms", "");

		IMBanner banner = (IMBanner) layout.findViewById(R.id.banner);
		if (banner != null) { 
			banner.loadBanner();
		}

		// Must run after the views above are bound, because every path it starts ends up filling
		// expertsLayout and descTxt.
		CheckContentAuthenticity();
		return layout;
	}

	String emailTxt;
	String emailid;
	String smsTxt;
	String smsNum;

	/**
	 * Builds one ACTION_SEND intent per installed app whose package or activity name contains
	 * nameApp, all addressed to emailid. For nameApp "mail", an app in package "com.example.mail"
	 * would be matched. The first matching intent becomes the chooser's main target and the rest
	 * are passed as extra initial intents. Any exception is only logged.
	 */
	void share(String nameApp) {

		try {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			// The image/jpeg type limits the query to apps that accept image sends, even though no
			// image is attached.
			share.setType("image/jpeg");

			PackageManager pm = getActivity().getPackageManager();

			

			List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {

				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(
							android.content.Intent.ACTION_SEND); 
					targetedShare.setType("image/jpeg");

					// Matching is case-insensitive on the app side only, so nameApp is expected in
					// lower case.
					if (info.activityInfo.packageName.toLowerCase().contains(
							nameApp)
							|| info.activityInfo.name.toLowerCase().contains(
									nameApp)) {

						targetedShare.putExtra(Intent.EXTRA_SUBJECT, "");
						targetedShare.putExtra(Intent.EXTRA_TEXT, "");
						targetedShare.putExtra(Intent.EXTRA_EMAIL,
								new String[] { emailid });


						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				// remove(0) takes the first intent out of the list so it is not also repeated
				// among the initial intents.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents
						.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents
						.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			}
		} catch (Exception e) {
			Log.v("VM", "Exception while sending image on" + nameApp + " "
					+ e.getMessage());
		}
	}


	/**
	 * Chooses a start-up path from two inputs: whether any expert rows are stored and whether the
	 * device is online. With no rows and no connection, nothing can be shown, so the activity is
	 * finished. With rows but no connection, the cached experts are shown. Whenever the device is
	 * online, the timestamp check runs on a new thread, because it does network I/O.
	 */
	private void CheckContentAuthenticity() {
		Cursor cursor = getActivity().getContentResolver() .query(HairExpertsData.CONTENT_URI, null, null, null, null);
		if (cursor.getCount() == 0) {
			if ( AppUtils.isInternetConnected( getActivity() )) {
				// The blocking dialog is only shown when nothing cached exists; showStoredExperts
				// cancels it once data is ready.
				pd = ProgressDialog.show(getActivity(), "", "");
				new Thread(new Runnable() {
					@Override
					public void run() {
						checkwithTimeStamp();
					}
				}).start();
			} else {
				AppUtils.showNoInternetToast( getActivity() );
				getActivity().finish();
			}
		} else {
			if ( AppUtils.isInternetConnected( getActivity() )) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						checkwithTimeStamp();
					}
				}).start();
			} else {
				showStoredExperts();
				Toast.makeText( getActivity(), getResources().getString( R.string.downloadimages ) , Toast.LENGTH_SHORT ).show();
			}
		}
		cursor.close();
	}

	/**
	 * Runs on a worker thread. Reads the whole server response as one trimmed string and compares
	 * it with the saved EXPERTS_TIMESTAMP, whose default is "00". With "00", the new value is
	 * saved and the experts are downloaded. With an equal value, the cache is shown. With a
	 * different value, for example a saved "x" against a server "y", the new value is saved, old
	 * expert rows are deleted, and the experts are downloaded again.
	 */
	private void checkwithTimeStamp() {
		try {
			StringBuilder text = new StringBuilder();
			URL url;
			if ( lang.equals( "ar" )) {
				url = new URL( "http://content.example/dove/sites/all/modules/custommodules/arabic/TimeStamp/TimeStampHairTherapy.php");
			} else {
				url = new URL( "http://content.example/dove/sites/all/modules/custommodules/TimeStamp/TimeStampHairTherapy.php");
			}

			// readLine drops line breaks, so a multi-line response is joined into one string
			// before trimming.
			BufferedReader in = new BufferedReader( new InputStreamReader( url.openStream()));
			String str;
			while ((str = in.readLine()) != null) {
				text.append(str);
			}
			in.close();
			String timestamp = prefs.getString(AppUtils.EXPERTS_TIMESTAMP, "00");
			AppUtils.LOG("--- timestamp value ---" + text.toString().trim()	+ " saved value  " + timestamp);

			// Expert data is downloaded again only when the server timestamp differs from the saved one
			if (timestamp.equals("00")) {
				Editor editor = prefs.edit();
				editor.putString(AppUtils.EXPERTS_TIMESTAMP, text.toString().trim());
				editor.commit();
				downloadHairExperts();
			} else if (timestamp.equals(text.toString().trim())) {
				showStoredExperts();
			} else {
				Editor editor = prefs.edit();
				editor.putString(AppUtils.EXPERTS_TIMESTAMP, text.toString().trim());
				editor.commit();
				getActivity().getContentResolver().delete(HairExpertsData.CONTENT_URI, null, null);
				downloadHairExperts();
			}
		} catch (Exception e) {
			// Any network or parsing failure falls back to showing whatever is already stored.
			e.printStackTrace();
			showStoredExperts();
		}

	}

	/**
	 * Callable from any thread; it posts UI work to the main thread, and if the fragment is
	 * already detached it does nothing.
	 */
	private void showStoredExperts() {
		if (getActivity() != null) {
			getActivity().runOnUiThread( new Runnable() {
				@Override
				public void run() {
					if (pd != null) {
						pd.cancel();
					}
					// addHairExperts must run before any image tasks start, because it fills the
					// URL and id lists they index into.
					addHairExperts();
					initializeContent();
				}
			});
		}
	}

	/**
	 * Downloads the intro text into the private file "introduction_file" and then goes on to the
	 * expert download. Failures are only printed, so the expert download is skipped when the intro
	 * fetch fails.
	 */
	private void downloadIntro() {
		StringBuilder text = new StringBuilder();
		try {
			URL url;
			url = new URL( "http://content.example/dove/sites/all/modules/custommodules/TheraoyIntro/intro.txt" );

			BufferedReader in = new BufferedReader( new InputStreamReader( url.openStream()));
			String str;
			while ((str = in.readLine()) != null) {
				text.append(str);
			}
			in.close();

			FileOutputStream fos;
			fos = getActivity().openFileOutput("introduction_file", Context.MODE_PRIVATE);
			fos.write(text.toString().getBytes());
			fos.close();
			AppUtils.LOG("---- Intro Text ---- " + text.toString());
			
			downloadHairExperts();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Fetches the expert JSON for the current language, keeps a raw copy in "hairtherapy_file" and
	 * passes the text to the parser. The exception path removes the saved timestamp, so the next
	 * check takes the "00" path and downloads again, rather than treating a failed download as
	 * current.
	 */
	private void downloadHairExperts() {
		StringBuilder text = new StringBuilder();
		try {
			URL url;
			if ( lang.equals( "ar" )) {
				url = new URL("http://content.example/dove/sites/all/modules/custommodules/arabic/HairTherapy/HariTherapy.php");
			} else {
				url = new URL("http://content.example/dove/sites/all/modules/custommodules/HairTherapy/HariTherapy.php");
			}

			BufferedReader in = new BufferedReader(new InputStreamReader( url.openStream()));
			String str;
			while ((str = in.readLine()) != null) {
				text.append(str);
			}
			in.close();

			FileOutputStream fos;
			fos = getActivity().openFileOutput("hairtherapy_file", Context.MODE_PRIVATE);
			fos.write( text.toString().getBytes() );
			fos.close();
			AppUtils.LOG("---- Hair Experts Text ---- " + text.toString());
			parseHairExpertsInfo( text.toString() );
		} catch (Exception e) {
			e.printStackTrace();
			prefs.edit().remove(AppUtils.EXPERTS_TIMESTAMP).commit();
			showStoredExperts();
		}

	}

	/**
	 * Expects an object with a "#data" array whose first element holds the intro fields and an
	 * "expert_detail" array. getString throws when a key is absent, so one missing field aborts
	 * the rest of the parse. Rows inserted before that point stay in the providers, and the UI is
	 * not refreshed.
	 */
	private void parseHairExpertsInfo(String response) {

		try {
			JSONObject jsonObject = new JSONObject( response );

			JSONArray jsonArray = jsonObject.getJSONArray( "#data" );
			JSONObject firstObj = jsonArray.getJSONObject( 0 );

			String title = firstObj.getString( "title" );
			String description = firstObj.getString( "description" );
			// These assignments update the fields read by the SMS and e-mail click handlers, so
			// the new contacts take effect without recreating the view.
			emailid = firstObj.getString( "emailid" );

			String emailtext = firstObj.getString( "emailtext" );
			smsNum = firstObj.getString( "smsnumber" );
			String smstext = firstObj.getString( "smstext" );
			AppUtils.LOG("---- desciprtion --- " + description);

			Editor editor = prefs.edit();
			editor.putString("prefemail", emailid);
			editor.putString("prefsms", smsNum);
			// The description is kept in preferences because initializeContent reads it from
			// there, not from the intro provider.
			editor.putString("prefexpertinfo", description);
			editor.commit();

			ContentValues values = new ContentValues();
			values.put( "intro_title",title);
			values.put( "intro_desc", description);

			values.put( "intro_email", emailid);
			values.put( "intro_emailtext", emailtext);

			values.put( "intro_sms", smsNum);
			values.put( "intro_smstext", smstext);

			getActivity().getContentResolver().insert( HairExpertIntro.CONTENT_URI, values);


			JSONArray expertDetails = firstObj.getJSONArray("expert_detail");

			// Each expert becomes one HairExpertsData row; JSON key names differ from column
			// names, for example "expert_description" is stored as "expert_desc".
			for (int i = 0; i < expertDetails.length(); i++) {
				JSONObject jsonObj = expertDetails.getJSONObject(i);

				String exp_id = jsonObj.getString( "expert_id" );
				String exp_title = jsonObj.getString( "expert_title" );
				String exp_description = jsonObj .getString("expert_description");
				String exp_email = jsonObj .getString("expert_emailid");
				String exp_smsnumber = jsonObj .getString("expert_smsnumber");
				String exp_img = jsonObj .getString("expert_image");
				String exp_qual = jsonObj .getString("qualification");
				String exp_videothumb = jsonObj .getString("video_thumb");
				String exp_videourl = jsonObj .getString("video_url");
				String exp_tipsurl = jsonObj.getString( "tips_url" );
				String exp_tipstitles = jsonObj.getString( "hair_caretips" );
				String exp_tipsThumburls = jsonObj.getString( "hairtipsthumburl" );
				String exp_tipsdate = jsonObj.getString( "tips_added" );

				ContentValues expert_values = new ContentValues();
				expert_values.put( "expert_id", exp_id );
				expert_values.put( "expert_title", exp_title );
				expert_values.put( "expert_desc", exp_description );
				expert_values.put( "expert_img", exp_img );
				expert_values.put( "expert_email", exp_email );
				expert_values.put( "expert_qual", exp_qual );
				expert_values.put( "expert_sms", exp_smsnumber );
				expert_values.put( "expert_videothumb", exp_videothumb );
				expert_values.put( "expert_videourl", exp_videourl );
				expert_values.put( "expert_tipsurl", exp_tipsurl );
				expert_values.put( "expert_tipsdate", exp_tipsdate );
				expert_values.put( "expert_tipstitle", exp_tipstitles );
				expert_values.put( "expert_tipthumbsurl", exp_tipsThumburls );

				getActivity().getContentResolver().insert( HairExpertsData.CONTENT_URI, expert_values );
			}

			// Called only after every row is inserted, so the strip is built from the complete
			// set.
			showStoredExperts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initializeContent() {
		String intro = prefs.getString("prefexpertinfo", "");
		// The description is HTML from the server and is rendered through Html.fromHtml; an empty
		// preference produces empty text.
		descTxt.setText(Html.fromHtml(intro));
	}

	ArrayList<String> imageArray;
	ArrayList<String> idsArray;

	/**
	 * Runs on the UI thread. Reads every stored expert in cursor order into two parallel lists:
	 * the full image URL, made by prefixing the path from AppUtils.getExpertImageUrl(), and the
	 * expert id. Index i in both lists refers to the same expert.
	 */
	private void addHairExperts() {
		Cursor cursor = getActivity().getContentResolver().query( HairExpertsData.CONTENT_URI, null, null, null, null );
		imageArray = new ArrayList<String>();
		idsArray = new ArrayList<String>();

		for (int count = 0; count < cursor.getCount(); count++) {
			cursor.moveToPosition(count);
			HairExpertsData data = new HairExpertsData();
			data.populateData(cursor);

			String imageurl = AppUtils.getExpertImageUrl() + data.expert_img;
			imageArray.add(imageurl);
			idsArray.add(data.expert_id);
		}
		cursor.close();

		// The dialog is shown after the tasks are started; it is cancelled in onPostExecute of the
		// task for the last index.
		addImages();
		if (!imageArray.isEmpty()) {
			pd = ProgressDialog.show(getActivity(), "", "");
		}

	}

	@SuppressLint("NewApi")
	public class DownloadExpertImages extends AsyncTask<Integer, Void, Void> {
		ImageView childView;
		Bitmap bmp;
		int main_index;

		@Override
		protected Void doInBackground(Integer... params) {
			int index = params[0];

			AppUtils.LOG("--- index ---  " + index);
			main_index = index;
			childView = (ImageView) expertsLayout.getChildAt(index);
			bmp = getImage(imageArray.get(index));

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);

			// Only the task for the last index dismisses the dialog. That does not mean every
			// other image has finished, since tasks can complete in any order.
			if ( main_index == totalcount - 1 ) {
				if (pd != null) {
					pd.cancel();
				}
			}
			// getImage returns null on failure, which leaves this ImageView without a bitmap.
			childView.setImageBitmap(bmp);
			expertsScroll.setBackground(null);
		}

	}

	/**
	 * Rebuilds the strip from scratch. It clears old children, then adds one tappable ImageView
	 * per URL at position i and starts its download task right away. Tapping an image stores its
	 * expert id in SELECTED_ID and adds the details fragment on top, on the back stack, so Back
	 * returns here.
	 */
	public void addImages() {
		expertsLayout.removeAllViews();
		totalcount = imageArray.size();
		for (int i = 0; i < imageArray.size(); i++) {
			ImageView expertImg = new ImageView(getActivity());

			// Puts 20 px of right padding after each image except the last, so the strip has no
			// trailing gap.
			if (i != imageArray.size() - 1) {
				expertImg.setPadding(0, 0, 20, 0);
			}

			expertImg.setTag(idsArray.get(i));
			expertImg.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					SELECTED_ID = v.getTag().toString();
					getFragmentManager().beginTransaction().add(R.id.realtabcontent, new HairExpertDetailsFragment(), "ExpertDetails").addToBackStack(null).commit();
				}
			});
			expertsLayout.addView(expertImg, i);

			AppUtils.LOG("-- i -- " + i);
			DownloadExpertImages task = new DownloadExpertImages();
			task.execute(new Integer[] { i } );

		}
		expertsLayout.invalidate();
	}

	/**
	 * Blocking download and decode of one bitmap; it must not run on the UI thread. It returns
	 * null for a bad URL, a connection error or undecodable data.
	 */
	public Bitmap getImage(String fileUrl) {
		URL myFileUrl;
		Bitmap bmp = null;
		try {
			myFileUrl = new URL( fileUrl );
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();

			conn.setDoInput( true );
			conn.connect();
			InputStream is = conn.getInputStream();
			bmp = BitmapFactory.decodeStream( is );
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * Reloads the language on every resume so a change made elsewhere applies both to the UI
	 * locale and to the next server request.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences settings = getActivity().getSharedPreferences("doveprefs", Context.MODE_PRIVATE);

		lang = settings.getString( "selected_language", "" );

		AppUtils.setLanguage( getActivity(), lang );
		Log.e("Selected Langauge", lang);

	}


	/**
	 * Pager adapter that shows the same expert images through the universal image loader, with a
	 * spinner while each one loads. It reads imageArray and idsArray, so it is only usable after
	 * addHairExperts has filled them.
	 */
	public class ImageAdapter extends PagerAdapter {

		public ImageAdapter() { 
			// Calls init on the shared loader again; the isInited check in instantiateItem covers
			// the case where the loader was destroyed in between.
			imageLoaderforOptions.init(ImageLoaderConfiguration.createDefault( getActivity() ));
		}

		@Override
		public int getCount() {
			// Returns zero before the lists exist, so the pager shows no pages instead of failing.
			return imageArray != null ? imageArray.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page itself as the key, so view identity is the
			// match.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_pager_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			if (!imageLoaderforOptions.isInited()) {
				imageLoaderforOptions.init( ImageLoaderConfiguration.createDefault( getActivity()));
			}
			// The spinner becomes visible when loading starts and is hidden on both failure and
			// completion.
			imageLoaderforOptions.displayImage(imageArray.get( position ), imageView, options,	new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);

				}
			});

			imageView.setTag(idsArray.get(position));
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppUtils.LOG("---- experts image clicked ---- " + v.getTag());
				}
			});

			// Inserting at index 0 is allowed because the pager identifies pages by the returned
			// key, not by child order.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same layout that instantiateItem returned as the page key.
			container.removeView((View) object);
		}

	}

}
