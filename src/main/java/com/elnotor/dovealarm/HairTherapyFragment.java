/*
 * Shows a hair-therapy screen with intro text, a pager of category images that advances every
 * three seconds, a remote web feed, a profile picture web view and buttons that open the product
 * list or an external page. onCreateView calls CheckContentAuthenticity, which runs
 * checkwithTimeStamp on a background thread when online. An absent or changed server timestamp
 * clears both content tables and chains downloadIntro, downloadProducts and parseProducts, each
 * calling the next only on success. Every path ends on the UI thread in loadIntro, either directly
 * after parsing or through showStored; loadIntro builds the pager from the stored categories and
 * starts the timer.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.inmobi.monetization.IMBanner;
import com.elnotor.dovealarm.data.ProductCategoriesData;
import com.elnotor.dovealarm.data.ProductsData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairTherapyFragment extends Fragment{
	Activity mActivity;
	ViewPager productsImagePager;
	TextView introTxt;
	ProgressDialog pd;
	/**
	 * Category image URLs, rebuilt from the database by loadProductsImages; the adapter and the
	 * timer both index into it.
	 */
	ArrayList<String> imageArray;
	/**
	 * Index of the pager page last shown by the timer; changeProductImages advances it and wraps
	 * it back to zero.
	 */
	int current_count;
	/**
	 * Created fresh by initTimer on each loadProductsImages call; onDestroyView cancels it so the
	 * task stops moving a pager whose view is gone.
	 */
	Timer timer;
	TimerTask task;
	DisplayImageOptions options;
	protected ImageLoader imageLoaderforOptions = ImageLoader.getInstance();
	private SharedPreferences prefs;
	/**
	 * "ar" selects the Arabic endpoints; any other value, including the empty default, selects the
	 * default endpoints.
	 */
	String lang=null;
	WebView profilepic;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The language must be read here, before CheckContentAuthenticity starts the background
		// chain that reads lang.
		prefs = getActivity().getSharedPreferences("doveprefs",Activity.MODE_PRIVATE);
		lang = prefs.getString("selected_language", "");
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.hair_therapy, null);
		productsImagePager = (ViewPager) layout.findViewById(R.id.view_pager);
		imageLoaderforOptions.init(ImageLoaderConfiguration
				.createDefault(getActivity()));
		// Images that are missing or fail to load show the app logo, and they are cached on disc
		// so the pager can reuse them.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.dovelogo)
				.showImageOnFail(R.drawable.dovelogo)
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageView products = (ImageView)layout.findViewById(R.id.productsBtn);
		products.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    FragmentManager manager = getFragmentManager();
			    FragmentTransaction transaction = manager.beginTransaction();
		        // The list is added over this fragment rather than replacing it, and the back
		        // stack entry lets Back return here; HomeActivity pops these entries when the tab
		        // changes.
		        transaction.add(R.id.realtabcontent,new ProductsListFragment(),"Products");
		        transaction.addToBackStack(null);
		        transaction.commit();
				
			}
		});
		
		ImageView placeholder = (ImageView)layout.findViewById(R.id.placeholder);
		profilepic = (WebView) layout.findViewById(R.id.doveProfileImg);
		profilepic.setWebViewClient(new WebViewClient());
		profilepic.loadUrl("http://graph.facebook.com/000000000000000/picture?width="+placeholder.getHeight()+"&height="+placeholder.getWidth());
		ImageView facebook = (ImageView)layout.findViewById(R.id.fbBtn);
		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.facebook.com/ExampleBrandPage"));
				startActivity(Intent.createChooser(intent,
						"Complete action using"));
			}
		});
		
		WebView fbFeed = (WebView)layout.findViewById(R.id.webview);
		fbFeed.getSettings().setJavaScriptEnabled(true);
		fbFeed.loadUrl("http://content.example/app/sites/all/modules/custommodules/FacebookFeed/feed.php");
		introTxt = (TextView)layout.findViewById(R.id.introText);
		introTxt.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));
		// Starts the content check; with an empty database and no connection it finishes the
		// activity.
		CheckContentAuthenticity();
		IMBanner banner = (IMBanner)layout.findViewById(R.id.banner);
		if(banner != null)
		banner.loadBanner();
		return layout;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timer != null)
			timer.cancel();
	}
	/**
	 * Called from the timer thread, so the pager change is posted to the UI thread. With 4 images,
	 * current_count goes 0, 1, 2, 3; at 3, which equals total - 1, it resets to 0.
	 */
	protected void changeProductImages() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int total = imageArray.size();
				if (current_count == total - 1) {
					current_count = 0;
					productsImagePager.setCurrentItem(current_count, true);
				} else {
					current_count = current_count + 1;
					productsImagePager.setCurrentItem(current_count, true);
				}
			
			}
		});
	}
	
	/**
	 * Has four outcomes: empty and online downloads behind a progress dialog; empty and offline
	 * finishes the activity; stored and online checks the timestamp without a dialog; stored and
	 * offline shows the stored content.
	 */
	private void CheckContentAuthenticity() {
		Cursor cursor = getActivity().getContentResolver().query(ProductsData.CONTENT_URI, null, null, null, null);
		// With no stored products there is nothing to show offline, so only the online branch can
		// fill the screen.
		if(cursor.getCount()==0)
		{
			if(AppUtils.isInternetConnected(getActivity()))	
			{
				pd = ProgressDialog.show(getActivity(), "", "");
				new Thread(new Runnable() {
					@Override
					public void run() {
						checkwithTimeStamp();
					}
				}).start();
			}
			else 
			{
				AppUtils.showNoInternetToast(getActivity());
				getActivity().finish();
			}
		}
		else
		{
			/*if data is available in database checking with time stamp*/
			if(AppUtils.isInternetConnected(getActivity()))	
			{
				new Thread(new Runnable() {
					@Override
					public void run() {
						checkwithTimeStamp();
					}
				}).start();
			}
			else
			{
				showStored();
			}
		}
		// The cursor is only used for its count, so closing it here does not affect the thread
		// already started.
		cursor.close();
	}
	
	/**
	 * Runs on a worker thread. The response lines are joined without separators and trimmed before
	 * being compared. The default "00" means no timestamp has been saved yet. Both download
	 * branches save the new timestamp first, and each later step removes it again on failure, so
	 * the next check downloads again. Any exception here falls back to showStored.
	 */
	private void checkwithTimeStamp() {
		try
		{
			String str;
			StringBuilder text = new StringBuilder();
			URL url;
			if(lang.equals("ar"))
			    url = new URL("http://content.example/app/sites/all/modules/custommodules/arabic/TimeStamp/TimeStampProduct.php");
			else
			    url = new URL("http://content.example/app/sites/all/modules/custommodules/TimeStamp/TimeStampProduct.php");
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			while((str = in.readLine()) != null) {
			    text.append(str);
			}
			in.close();
			String timestamp = prefs.getString(AppUtils.PRODUCTS_TIMESTAMP, "00");
			AppUtils.LOG("--- timestamp value ---"+text.toString().trim()+" saved value  "+timestamp);
			if(timestamp.equals("00"))
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(AppUtils.PRODUCTS_TIMESTAMP, text.toString().trim());
				editor.commit();
				// Both tables are emptied before downloading so that parseProducts inserts into
				// empty tables instead of adding duplicate rows.
				getActivity().getContentResolver().delete(ProductCategoriesData.CONTENT_URI, null, null);
				getActivity().getContentResolver().delete(ProductsData.CONTENT_URI, null, null);
				downloadIntro();
			}
			else
			{
				if(timestamp.equals(text.toString().trim()))
				{
					showStored();
				}
				else
				{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(AppUtils.PRODUCTS_TIMESTAMP, text.toString().trim());
					editor.commit();
					getActivity().getContentResolver().delete(ProductCategoriesData.CONTENT_URI, null, null);
					getActivity().getContentResolver().delete(ProductsData.CONTENT_URI, null, null);
					downloadIntro();
				}
			}
		  }
	    catch (Exception e) {
		e.printStackTrace();
		showStored();
	   }
	}
	
	/*Download and save intro text*/
	private void downloadIntro() {
		String str;
		StringBuilder text = new StringBuilder();
		try {
			URL url;
			if(lang.equals("ar"))
			  url = new URL("http://content.example/app/sites/all/modules/custommodules/arabic/TheraoyIntro/intro.txt");
			else
			 url = new URL("http://content.example/app/sites/all/modules/custommodules/TheraoyIntro/intro.txt");
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			while((str = in.readLine()) != null) {
			    text.append(str);
			}
			in.close();
			// loadIntro reads the intro from this preference, not from the database.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(AppUtils.INTRO_TEXT, text.toString());
			editor.commit();
			AppUtils.LOG("---- Intro Text ---- " + text.toString());
			downloadProducts();
		  }
	    catch (Exception e) {
		e.printStackTrace();
		// The tables were already emptied by checkwithTimeStamp, so showStored can only show what
		// is left in them; removing the timestamp makes the next visit download again.
		prefs.edit().remove(AppUtils.PRODUCTS_TIMESTAMP).commit();
		showStored();
	   }
	}
	
	
	/*retrieving products response*/
	private void downloadProducts()
	{
		String str;
		StringBuilder text = new StringBuilder();
		try
		{
			URL url;
			if(lang.equals("ar"))
				url = new URL("http://content.example/app/sites/all/modules/custommodules/arabic/TherapyProduct/product.txt");
		    else
				url = new URL("http://content.example/app/sites/all/modules/custommodules/TherapyProduct/product.txt");
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			while ((str = in.readLine()) != null) {
			    text.append(str);
			}
			in.close();
			// The raw response is also written to the private file "products_file", replacing any
			// earlier copy.
			FileOutputStream out = getActivity().openFileOutput("products_file",Context.MODE_PRIVATE);
			out.write(text.toString().getBytes());
			out.close();
			AppUtils.LOG("---- Products response ---- " + text.toString());
			parseProducts(text.toString());
		   }
		catch(Exception ex)
		{
			ex.printStackTrace();
			prefs.edit().remove(AppUtils.PRODUCTS_TIMESTAMP).commit();
			showStored();
		}
	}
	
	/*parsing and saving products*/
	private void parseProducts(String response) {
	      try
	      {
			// Expects an object whose "#data" array holds categories with catid, catname,
			// catdescription, catimage and a "productlist" array. Each product is stored with its
			// category's catid as product_category. getString throws on a missing key, which
			// aborts the loop; rows inserted before that point stay in the tables.
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("#data");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject categoryObject = jsonArray.getJSONObject(i);
				String cat_id = categoryObject.getString("catid");
				String catname = categoryObject.getString("catname");
				String catdesc = categoryObject.getString("catdescription");
				String catimg = categoryObject.getString("catimage");
				ContentValues cat_values = new ContentValues();
				cat_values.put("category_id", cat_id);
				cat_values.put("category_title", catname);
				cat_values.put("category_img", catimg);
				cat_values.put("category_desc", catdesc);
				getActivity().getContentResolver().insert(ProductCategoriesData.CONTENT_URI, cat_values);
				JSONArray productArray = categoryObject.getJSONArray("productlist");
				AppUtils.LOG("--- total products ---  "+productArray.length());
				for(int productCount=0;productCount<productArray.length();productCount++)
				{
					AppUtils.LOG("--- productCount ---  "+productCount);
					JSONObject dataObject = productArray.getJSONObject(productCount);
					String id = dataObject.getString("id");
					String title = dataObject.getString("title");
					String intro = dataObject.getString("product_introduction");
					String desc = dataObject.getString("description");
					String usage_img = dataObject.getString("usage_image");
					String imgs = dataObject.getString("images");
					AppUtils.LOG("--- product id added ---  "+id +" --- category --- "+cat_id);
					ContentValues values = new ContentValues();
					values.put("product_id", id);
					values.put("product_title", title);
					values.put("product_intro",intro);
					values.put("product_desc", desc);
					values.put("product_usage_img", usage_img);
					values.put("product_images",imgs);
					values.put("product_category",cat_id);
					getActivity().getContentResolver().insert(ProductsData.CONTENT_URI, values);
				}
			}
			// Parsing ran on the worker thread, so the UI update is posted. pd is null when the
			// database already had content, because no dialog was shown then.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (pd != null) {
						pd.cancel();
					}
					loadIntro();
				}
			});
		}
	catch(Exception e)
	{
		e.printStackTrace();
		prefs.edit().remove(AppUtils.PRODUCTS_TIMESTAMP).commit();
		showStored();
	}
  }	
	
	/*closes the dialog on the stored content: offline, with an unchanged timestamp, or after a failed check or download (a failed download removed the new timestamp, so the next visit downloads again)*/
	private void showStored() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The background chain can finish after the fragment is detached, so the UI is
				// touched only while it is still added.
				if (isAdded()) {
					if (pd != null) {
						pd.cancel();
					}
					loadIntro();
				}
			}
		});
	}

	/*showing intro text and loading product images into viewpager*/
	private void loadIntro() {
		// An empty string is shown when no intro has been downloaded yet.
		String intro = prefs.getString(AppUtils.INTRO_TEXT, "");
		introTxt.setText(intro);
		loadProductsImages();
	}
	
	private void loadProductsImages()
	{
		/*Loading product images from saved categories data */
		String categoryImgUrl;
		imageArray = new ArrayList<String>();
		Cursor cursor = getActivity().getContentResolver().query(ProductCategoriesData.CONTENT_URI, null, null, null, null);
		AppUtils.LOG("--- cursor count -- "+cursor.getCount());
		cursor.moveToFirst();
		for(int count=0;count<cursor.getCount();count++)
		{
			ProductCategoriesData data = new ProductCategoriesData();
			cursor.moveToPosition(count);
			data.populateData(cursor);
			// Only the first comma-separated name in category_img is used, prefixed with the base
			// URL; "a.jpg,b.jpg" yields the base URL followed by "a.jpg".
			categoryImgUrl = AppUtils.getCategoryImageUrl()+data.category_img.split(",")[0];
			imageArray.add(categoryImgUrl);
		}
		cursor.close();
		ImageAdapter adapter = new ImageAdapter();
		productsImagePager.setAdapter(adapter);
		initTimer();
		// The first page change comes 3000 ms after scheduling, and one follows every 3000 ms
		// after that.
		timer.schedule(task, 3000, 3000);
	}
	
	private void initTimer() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				changeProductImages();
			}
		};
	}
	
	/*Adapter class for image pager*/
	public class ImageAdapter extends PagerAdapter {
		/**
		 * Initialises the shared ImageLoader again with the default configuration before any page
		 * is created.
		 */
		public ImageAdapter() {
			imageLoaderforOptions.init(ImageLoaderConfiguration
					.createDefault(getActivity()));
		}

		@Override
		public int getCount() {
			// Reports zero pages until loadProductsImages has filled imageArray.
			return imageArray != null ? imageArray.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the inflated layout that instantiateItem returns, so
			// identity comparison is enough.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_pager_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar)imageLayout.findViewById(R.id.loading);
			// Guards displayImage against an uninitialised loader singleton.
			if (!imageLoaderforOptions.isInited()) {
				imageLoaderforOptions.init(ImageLoaderConfiguration.createDefault(getActivity()));
			}
			imageLoaderforOptions.displayImage(imageArray.get(position) ,imageView,options,new SimpleImageLoadingListener() {
			
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					switch (failReason.getType()) {
						case IO_ERROR:
							break;
						case DECODING_ERROR:
							break;
						case NETWORK_DENIED:
							break;
						case OUT_OF_MEMORY:
							break;
						case UNKNOWN:
							break;
					}
		
					// The spinner is hidden on failure as on success; the logo set in options
					// fills the image.
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			// The page view is both added to the pager and returned as its key, and destroyItem
			// later removes that same view.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
