/*
 * Shows a grid of one hair expert's tip videos, read from the HairExpertsData content provider for
 * the expert id held in HairExpertFragment.SELECTED_ID. onCreateView binds the header views, fills
 * the expert name through populateData, sets up the shared ImageLoader with its own HTTP client,
 * and builds a CustomGrid; when there are no tips a smiley image is shown instead of the grid. The
 * expert's row stores its tips as parallel comma-separated strings (titles, dates, thumbnail
 * paths, video URLs), and a grid position picks the entry at that same index in each. Tapping a
 * cell sends an analytics event, reloads the row and opens the video URL at that position.
 * getNumberofDays turns a "dd-MM-yyyy" tip date into an "N days ago" label.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elnotor.dovealarm.data.HairExpertsData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HairCareExpertTipsVideosFragment extends Fragment {

	TextView txt_back, txtHairCareTipsLabel, txtNameofExpert;
	GridView grid;
	ProgressBar progressBar;
	ImageView smilie;
	/**
	 * Singleton loader used by getView to fetch and show each thumbnail; it is configured in
	 * onCreateView before the adapter is attached.
	 */
	ImageLoader imageLoader=ImageLoader.getInstance();
	String smsNum, emailId;
	String videoUrl;ProgressDialog pd;
	String id;
	Cursor cursor;
	
	ArrayList<HashMap<String, String>> expert_video_list = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.haircare_expertstips_videos, null);

		txtHairCareTipsLabel = (TextView) view.findViewById(R.id.txtHairCareTipsLabel);
		txtHairCareTipsLabel.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));

		txt_back = (TextView) view.findViewById(R.id.txt_back);
		txt_back.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));
		
		
		txt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops this fragment off the back stack, returning to the screen that opened it.
				HairCareExpertTipsVideosFragment.this.getFragmentManager()
				.popBackStack();
			}
		});
		
		txtNameofExpert= (TextView) view.findViewById(R.id.txtNameofExpert);
		txtNameofExpert.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT,getActivity()));
		 
		// Must run after txtNameofExpert is bound above, because populateData writes the expert's
		// name into it.
		populateData();
		
		grid = (GridView) view.findViewById(R.id.grid);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		
		smilie = (ImageView) view.findViewById(R.id.smilieImg);
		
		// Caching in memory and on disk lets recycled grid cells show a thumbnail again without
		// downloading it a second time.
		DisplayImageOptions imgOptns = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().build();

		// Connections and reads each give up after 10 seconds, and redirects are not followed, so
		// a thumbnail that redirects is not loaded.
		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		HttpClientParams.setRedirecting(params, false);

		// Set the specified user agent and register standard protocols.
		HttpProtocolParams.setUserAgent(params, "some_randome_user_agent");

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// A thread-safe manager lets the loader's background threads share one HTTP client for
		// both schemes registered above.
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		ImageLoaderConfiguration imgConfig = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(imgOptns)
				.imageDownloader(
						new HttpClientImageDownloader(getActivity(),
								new DefaultHttpClient(manager, params)))
				.build();
		
		

		imageLoader.init(imgConfig);

		CustomGrid adapter = new CustomGrid(getActivity(), expert_video_list);

		// With zero tips no adapter is attached and only the smiley is shown, so the grid stays
		// empty.
		if(adapter.getCount() > 0){
		grid.setAdapter(adapter);
		}else{
			
			smilie.setVisibility(View.VISIBLE);
			
		}
	 
		

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long itemId) {

				Tracker t = DoveApplicationClass.getInstance()
						.getTracker(AppUtils.TrackerName.APP_TRACKER);
				t.setScreenName("Video Plays");
				t.send(new HitBuilders.EventBuilder()
						.setCategory("HairExpertVideoPlays")
						.setAction("TotalVideoPlays").build());
				
				// The id is read again at tap time rather than taken from the id field.
				String t_id = HairExpertFragment.SELECTED_ID;
				AppUtils.LOG("--- selected id ---  " + t_id);
				String where = "expert_id = ?";
					
				Cursor t_cursor = getActivity().getContentResolver().query(
						HairExpertsData.CONTENT_URI, null, where,
						new String[] { String.valueOf(t_id) }, null);

				t_cursor.moveToFirst();
				HairExpertsData data = new HairExpertsData();
				data.populateData(t_cursor);
				t_cursor.close();
				
				// The position indexes the comma-separated URL list, so URLs must be stored in the
				// same order as titles; with "a,b,c" a tap on position 1 opens "b".
				Intent videIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(data.expert_tipsurl.split(",")[position]));
				startActivity(videIntent);
				

			}

			
		});

		return view;
	}

	/*** Populating DB data ***/
	
	

	private void populateData() {
		
		
		
		
		 id = HairExpertFragment.SELECTED_ID;
		AppUtils.LOG("--- selected id ---  " + id);
		
		String where = "expert_id = ?";
			
		 cursor = getActivity().getContentResolver().query(
				HairExpertsData.CONTENT_URI, null, where,
				new String[] { String.valueOf(id) }, null);
		// Logs how many provider rows matched the selected expert id.
		Log.e("In populate-->", ""+cursor.getCount());

		
		// The loop ends after the last row, and the cursor is closed whether or not a row was
		// found.
		if (cursor != null && cursor.moveToFirst()) {
			// Each matching row overwrites the name, so when several rows match, the last row's
			// title is the one shown.
			do {
				
				
				HairExpertsData data = new HairExpertsData();
				data.populateData(cursor);
				
				
				txtNameofExpert.setText(data.expert_title);
			} while (cursor.moveToNext());
		}
		// close the cursor finally
		cursor.close();
		
		
		
	}

	/**
	 * Clears expert_video_list and shows a modal "Please wait..." dialog before running;
	 * onPostExecute dismisses that dialog through the shared pd field.
	 */
	public class LoadingHairExpertTipsVideosTasks extends AsyncTask<String, Void, String> {

		

		
		@Override
		protected void onPreExecute() {
			expert_video_list.clear();
			pd = ProgressDialog.show(getActivity(), "", "Please wait...");

		}
		
		@Override
		protected String doInBackground(String... params) {
			
			
			return null;
		}
		
		
		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String categoriesResult) {
			pd.cancel();
		

		}
	}
	
	// Adapter for grid view
	public class CustomGrid extends BaseAdapter {
		private ArrayList<HashMap<String, String>> data;
		
		/**
		 * Stays open for the adapter's life and is read again on every getView call.
		 */
		Cursor t_cursor;
		
		/**
		 * Tip titles; their count is the number of grid cells.
		 */
		String[] tips;
		private LayoutInflater inflater = null;

		public CustomGrid(Activity activity, ArrayList<HashMap<String, String>> data) {

			
			/*** populating tips data here ***/
			
			id = HairExpertFragment.SELECTED_ID;
			AppUtils.LOG("--- selected id ---  " + id);
			
			String where = "expert_id = ?";
				
			t_cursor = getActivity().getContentResolver().query(
					HairExpertsData.CONTENT_URI, null, where,
					new String[] { String.valueOf(id) }, null);
			
			t_cursor.moveToFirst();
			HairExpertsData data_t = new HairExpertsData();
			data_t.populateData(t_cursor);
			
			// An empty title string gives zero tips, because "".split(",") returns one empty
			// element; "A,B" gives two.
			tips = data_t.expert_tipstitle.length() == 0 ? new String[0] : data_t.expert_tipstitle.split(",");
			
			
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			
			
			return tips.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;

			// Reuses a recycled cell when the grid supplies one and inflates a new cell only when
			// it does not.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.grid_single, null);

			}
			
			// Moves back to the first row on each call because every cell reads the same expert
			// row from the shared cursor.
			t_cursor.moveToFirst();
			HairExpertsData data_ = new HairExpertsData();
			data_.populateData(t_cursor);

			TextView grid_text = (TextView) vi.findViewById(R.id.grid_text);
			grid_text.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT,
					getActivity()));
			
			ImageView img = (ImageView) vi.findViewById(R.id.grid_image);
			
			TextView txt_time = (TextView)vi.findViewById(R.id.txt_time);
			txt_time.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT,
					getActivity()));
			
			
			grid_text.setText(data_.expert_tipstitle.split(",")[position]);
			
			// The date at the same index as the title is turned into an "N days ago" label.
			txt_time.setText(getNumberofDays(data_.expert_tipsdate.split(",")[position]));
			
			// Each stored thumbnail entry is a relative path appended to a fixed base URL.
			imageLoader.displayImage("http://media.example/dove/sites/default/files/" + data_.expert_tipthumbsurl.split(",")[position], img);
			AppUtils.LOG("URL grid of "+position+" = "+data_.expert_tipthumbsurl.split(",")[position]);
			
			
			

			return vi;
		}

		
		

	}
	
	
	protected String getNumberofDays(String p_tipdate) {

		Calendar date1 = Calendar.getInstance();
		Calendar date2 = Calendar.getInstance();
		
		AppUtils.LOG("Tip Date  " + p_tipdate);

		// The tip date is expected as "dd-MM-yyyy", so the parts are day, month and year in that
		// order.
		String[] depDate = p_tipdate.split("-");

		// Clearing before setting leaves the time of day at midnight, so the difference below is a
		// whole number of days apart from daylight-saving shifts.
		date2.clear();
		date2.set(Calendar.getInstance().get(Calendar.YEAR), Calendar
				.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(
				Calendar.DATE));

		AppUtils.LOG("Today Date  "
				+ Calendar.getInstance().get(Calendar.DATE)
				+ "-"
				+ Calendar.getInstance().get(Calendar.MONTH)
				+ "-"
				+ Calendar.getInstance().get(Calendar.YEAR));

		date1.clear();
		// Calendar months count from zero, so the parsed month is reduced by one.
		date1.set(Integer.parseInt(depDate[2]), Integer.parseInt(depDate[1]) - 1, Integer.parseInt(depDate[0]));

		AppUtils.LOG("--- tip date millis --- " + date1.getTimeInMillis()); 
		AppUtils.LOG("--- today's date millis --- " + date2.getTimeInMillis());

		// For a tip dated three days before today, diff is 259,200,000 ms, which gives 3 days.
		long diff = date2.getTimeInMillis() - date1.getTimeInMillis();
		AppUtils.LOG("---- time diff in millis ---  " + diff);
		
		// A day is 86,400,000 ms. The division is rounded, so a day made an hour shorter or longer
		// by a daylight-saving change still counts as a whole day.
		int dayCount = (int) Math.round(diff / (24*60*60*1000.0));

		AppUtils.LOG("--- days --- "+ dayCount);
		
		// A tip date after today gives a negative count, which is made positive, so a tip two days
		// ahead also reads "2 days ago".
		if(dayCount < 0){
			
			dayCount = dayCount * (-1);
		}
		
		return String.valueOf(dayCount) + " days ago";
	}

	
	/**
	 * Gives the same kind of label as getNumberofDays, but parses both dates with SimpleDateFormat
	 * and truncates rather than rounds.
	 */
	public String getDays(String p_tipDate) {
		int days = 0;

		try {
			Calendar cal1 = new GregorianCalendar();
			Calendar cal2 = new GregorianCalendar();

			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

			// Today's date is formatted into the same pattern and parsed back, so cal1 holds today
			// at midnight; the month gets one added because Calendar months count from zero.
			Date date = sdf.parse(Calendar.getInstance().get(Calendar.DATE)
					+ "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1)
					+ "-" + Calendar.getInstance().get(Calendar.YEAR));
			cal1.setTime(date);

			/*** Tip date is expected as "dd-MM-yyyy" ***/
			date = sdf.parse(p_tipDate);
			cal2.setTime(date);

			days = daysBetween(cal2.getTime(), cal1.getTime());

		} catch (ParseException e) {
			// A tip date that fails to parse leaves days at 0, so the label reads "0 days ago".
			e.printStackTrace();
		}

		return String.valueOf(days) + " days ago" ;
	}

	public int daysBetween(Date d1, Date d2) {
		// Integer division truncates, so a span of 47 hours, as across a daylight-saving change,
		// counts as 1 day; the result is positive when d1 is before d2.
		return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
	}

	
	

}
