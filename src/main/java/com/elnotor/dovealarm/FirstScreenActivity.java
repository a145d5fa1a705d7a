/*
 * Startup menu screen that applies the saved language, works out a screen-density bucket, and
 * routes each of four buttons to HomeActivity with a tab index. The language is read from the
 * "doveprefs" preferences in onCreate and again in onResume, and the language dialog rewrites it
 * and restarts this activity so the layout inflates in the new locale. A separate chain of methods
 * downloads intro, product and hair-expert text, saves each to a private file and inserts parsed
 * rows through the content resolver. Each step of that chain calls the next, so they run only in
 * the order downloadIntro, downloadProducts, parseProducts, downloadHairExperts,
 * parseHairExpertsInfo.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.elnotor.dovealarm.data.HairExpertIntro;
import com.elnotor.dovealarm.data.HairExpertsData;
import com.elnotor.dovealarm.data.ProductsData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstScreenActivity extends Activity implements OnClickListener{
	
	/**
	 * Kept as a field so the button listeners created in changeLanguage can cancel it; it is
	 * assigned before the dialog is shown, so it is set by the time any button is clicked.
	 */
	AlertDialog languageDialog;
	SharedPreferences prefs;
	/**
	 * Saved language code, read in onCreate and refreshed in onResume; downloadHairExperts reads
	 * it to pick the content URL.
	 */
	String lang=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs=getSharedPreferences("doveprefs", MODE_PRIVATE);
		// The default is an empty string, so lang is never null after this line even on first
		// launch.
		lang=prefs.getString("selected_language", "");
		AppUtils.setLanguage(this,lang);
		
		// Only an exact "ar" selects Arabic; "en", an empty string or any other value falls back
		// to English.
		String languageToLoad=(lang.equals("ar"))?"ar":"en"; 
		Locale locale = new Locale(languageToLoad); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// The locale has to be applied before setContentView, or the layout would inflate with the
		// previous language's resources.
		getResources().updateConfiguration(config, null);
		
		setContentView(R.layout.first_screen);
		AppUtils.LOG("--- selected lang in the firstscreen --- "+lang);
		initialize();
	}
	
	/**
	 * Tablets always get AppUtils.TAB. Other devices get a value from their density
	 * bucket.
	 */
	private void initialize() {
		Button smileAlarm=(Button) findViewById(R.id.smileALarmBtn);
		smileAlarm.setOnClickListener(this);
		
		Button hairCare=(Button) findViewById(R.id.hairCareBtn);
		hairCare.setOnClickListener(this);
		
		Button  hairExpert=(Button) findViewById(R.id.hairexpertBtn);
		hairExpert.setOnClickListener(this);
	
		Button hairTherapy=(Button) findViewById(R.id.hairTherapyBtn);
		hairTherapy.setOnClickListener(this);
		
		ImageView changeLang=(ImageView)findViewById(R.id.changeLangBtn);
		changeLang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLanguage();		
			}
		});
		
		//get current resolution of the device
		if(!isTablet(this))
			getScreenDensity();
		else
			AppUtils.CURRENT_DENSITY=AppUtils.TAB;
	}
	
	public static boolean isTablet(Context context) {
	    // Masks out the size bits of screenLayout, so both large and xlarge screens count as
	    // tablets and small or normal ones do not.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
private void getScreenDensity(){
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Densities other than the five listed match no case and leave AppUtils.CURRENT_DENSITY
		// holding whatever value it had before.
		switch(dm.densityDpi){
		case DisplayMetrics.DENSITY_LOW:
			AppUtils.CURRENT_DENSITY=AppUtils.lDPI;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			AppUtils.CURRENT_DENSITY=AppUtils.lDPI;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			AppUtils.CURRENT_DENSITY=AppUtils.HDPI;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			AppUtils.CURRENT_DENSITY=AppUtils.XHDPI;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			AppUtils.CURRENT_DENSITY=AppUtils.XXHDPI;
			break;
		}
	}

	private void downloadContent() {

	}


	private void downloadIntro() {

		StringBuilder text = new StringBuilder();
		try {
			URL url = new URL(
					"http://content.example/app/sites/all/modules/custommodules/TheraoyIntro/intro.txt");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					url.openStream()));
			String line;
			// readLine strips line terminators, so the stored text is all the lines joined with no
			// separators.
			while ((line = in.readLine()) != null) {
				text.append(line);
			}
			in.close();

			// MODE_PRIVATE replaces any earlier copy of the file on each download.
			FileOutputStream fos = openFileOutput(
					"introduction_file", Context.MODE_PRIVATE);
			fos.write(text.toString().getBytes());
			fos.close();

			AppUtils.LOG("---- Intro Text ---- " + text.toString());

			// The products download runs only when the intro was fetched and saved; any exception
			// above skips it and the rest of the chain.
			downloadProducts();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	private void downloadProducts() {

		StringBuilder text = new StringBuilder();
		try {
			URL url = new URL(
					"http://content.example/app/sites/all/modules/custommodules/TherapyProduct/product.txt");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					url.openStream()));
			String line;
			while ((line = in.readLine()) != null) {
				text.append(line);
			}
			in.close();

			FileOutputStream fos = openFileOutput(
					"products_file", Context.MODE_PRIVATE);
			fos.write(text.toString().getBytes());
			fos.close();

			// Parsing runs on the same text that was just saved to "products_file".
			parseProducts(text.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseProducts(String response) {

		try {
			JSONObject jsonObject = new JSONObject(response);
			// The response must be a JSON object whose "#data" array holds one object per product.
			JSONArray jsonArray = jsonObject.getJSONArray("#data");

			for (int i = 0; i < jsonArray.length(); i++) {

				// Parsing
				JSONObject dataObject = jsonArray.getJSONObject(i);
				// getString throws when a key is missing, which ends the loop; rows inserted for
				// earlier products stay in the provider.
				String id = dataObject.getString("id");
				String title = dataObject.getString("title");
				String intro = dataObject.getString("product_introduction");
				String desc = dataObject.getString("description");
				String usage_img = dataObject.getString("usage_image");
				String imgs = dataObject.getString("images");

				// Inserting the data to the DB
				ContentValues values = new ContentValues();
				values.put("product_id", id);
				values.put("product_title", title);
				values.put("product_intro", intro);
				values.put("product_desc", desc);
				values.put("product_usage_img", usage_img);
				values.put("product_images", imgs);

				// One provider row is inserted per array element.
				getContentResolver().insert(ProductsData.CONTENT_URI, values);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Called after the catch, so the hair-expert download still runs when the product JSON
		// fails to parse.
		downloadHairExperts();

	}

	
	private void downloadHairExperts() {

		StringBuilder text = new StringBuilder();
		try {

			URL url;
			// Only an exact "en" picks the English URL; "ar", an empty string or any other value
			// gets the Arabic path.
			if(lang.equals("en"))
				 url = new URL(
						"http://content.example/app/sites/all/modules/custommodules/HairTherapy/HariTherapy.php");
			else
				 url = new URL(
							"http://content.example/app/sites/all/modules/custommodules/arabic/HairTherapy/HariTherapy.php");
					
			BufferedReader in = new BufferedReader(new InputStreamReader(
					url.openStream()));
			String line;
			while ((line = in.readLine()) != null) {
				text.append(line);
			}
			in.close();

			FileOutputStream fos = openFileOutput("hairtherapy_file",
					Context.MODE_PRIVATE);
			fos.write(text.toString().getBytes());
			fos.close();

			AppUtils.LOG("---- Hair Experts Text ---- " + text.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even when the download failed, so it may get an empty or partial string; the
		// JSONObject constructor then throws, and the parser's catch handles it.
		parseHairExpertsInfo(text.toString());
	}

	private void parseHairExpertsInfo(String response) {

		try {
			JSONObject jsonObject = new JSONObject(response);

			JSONArray jsonArray = jsonObject.getJSONArray("#data");

			// Introduction Parsing
			JSONObject firstObj = jsonArray.getJSONObject(0);
			String title = firstObj.getString("title");
			String description = firstObj.getString("description");
			String emailid = firstObj.getString("emailid");
			String emailtext = firstObj.getString("emailtext");
			String smsnumber = firstObj.getString("smsnumber");
			String smstext = firstObj.getString("smstext");

			// Creating ContentValues to insert to DB
			ContentValues values = new ContentValues();
			values.put("intro_title", title);
			values.put("intro_desc", description);
			values.put("intro_email", emailid);
			values.put("intro_emailtext", emailtext);
			values.put("intro_sms", smsnumber);
			values.put("intro_smstext", smstext);

			// Inserting into to Database
			getContentResolver().insert(HairExpertIntro.CONTENT_URI, values);

			JSONArray expertDetails = firstObj.getJSONArray("expert_detail");

			AppUtils.LOG("--- experts count  ---- " + expertDetails.length());

			// Parsing fo Expert Detail
			for (int i = 0; i < expertDetails.length(); i++) {

				JSONObject jsonObj = expertDetails.getJSONObject(i);

				String exp_id = jsonObj.getString("expert_id");
				String exp_title = jsonObj.getString("expert_title");
				String exp_description = jsonObj.getString("expert_description");
				String exp_email = jsonObj.getString("expert_emailid");
				String exp_smsnumber = jsonObj.getString("expert_smsnumber");
				String exp_img = jsonObj.getString("expert_image");
				String exp_qual = jsonObj.getString("qualification");
				String exp_videothumb = jsonObj.getString("video_thumb");
				String exp_videourl = jsonObj.getString("video_url");
				String exp_tipsurl = jsonObj.getString("tips_url");

				ContentValues expert_values = new ContentValues();
				expert_values.put("expert_id", exp_id);
				expert_values.put("expert_title", exp_title);
				expert_values.put("expert_desc", exp_description);
				expert_values.put("expert_email", exp_email);
				expert_values.put("expert_sms", exp_smsnumber);
				expert_values.put("expert_img", exp_img);
				expert_values.put("expert_qual", exp_qual);
				expert_values.put("expert_videothumb",
						exp_videothumb);
				expert_values.put("expert_videourl", exp_videourl);
				expert_values.put("expert_tipsurl", exp_tipsurl);

				getContentResolver().insert(HairExpertsData.CONTENT_URI,
						expert_values);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	protected void changeLanguage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Inflated with a null parent because the dialog builder supplies the container.
		View view = LayoutInflater.from(this).inflate(R.layout.change_language, null);
		builder.setView(view);
		Button english = (Button)view.findViewById(R.id.englishLanguage);
		english.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			AppUtils.LOG("----- English Button -------"); 
			String languageToLoad="en"; 
 			Locale locale = new Locale(languageToLoad); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// The English button updates the application context's resources, while the Arabic
			// button below updates this activity's resources.
			getApplicationContext().getResources().updateConfiguration(config, null);
			
			Editor editor=prefs.edit();
			editor.putString("selected_language", "en");
			// commit writes synchronously, so the new value is stored before the restarted
			// activity reads it in onCreate.
			editor.commit();
			languageDialog.cancel();
			// Finishing and starting a new instance makes onCreate run again and rebuild the
			// layout with the chosen locale.
			finish();
			startActivity(new Intent(FirstScreenActivity.this,FirstScreenActivity.class));
				
		}
		});
		Button arabic = (Button)view.findViewById(R.id.arabicLanguage);
		arabic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.LOG("----- Arabic Button -------");
				String languageToLoad="ar"; 
	 			Locale locale = new Locale(languageToLoad); 
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getResources().updateConfiguration(config, null);
				
				Editor editor=prefs.edit();
				editor.putString("selected_language", "ar");
				editor.commit();
				languageDialog.cancel();
				finish();
				startActivity(new Intent(FirstScreenActivity.this,FirstScreenActivity.class));
			}
		});
	
		languageDialog=builder.create();
		languageDialog.setInverseBackgroundForced(true);
		languageDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A local variable that hides the prefs field; both refer to the same "doveprefs" file.
		SharedPreferences prefs=getSharedPreferences("doveprefs", MODE_PRIVATE);
		lang=prefs.getString("selected_language", "");
		AppUtils.setLanguage(this,lang);
		Log.e("Selected Langauge", lang);
		
	}

	@Override
	public void onClick(View v) {

		
			// If the clicked view matches no case, the alarm tab is used.
			int index = AppUtils.ALARM_TAB;
			
			switch (v.getId()) {
			case R.id.smileALarmBtn:
				index = AppUtils.ALARM_TAB;
				break;
			case R.id.hairCareBtn:
				index = AppUtils.HAIR_CARE_TAB;
				break;
			case R.id.hairexpertBtn:
				index = AppUtils.HAIR_EXPERT_TAB;
				break;
			case R.id.hairTherapyBtn:
				index = AppUtils.HAIR_THERAPY_TAB;
				break;
			}
			Intent i = new Intent(this, HomeActivity.class);
			// The index is sent as a String, for example a tab value of 2 becomes "2", so the
			// receiver must read it with a string getter.
			i.putExtra("index", index + "");
			startActivity(i);
			
	}
}
