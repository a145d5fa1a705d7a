/*
 * Hosts the app's bottom tabs in a FragmentTabHost with five tabs. The tags "0" to "4" always map
 * to the same fragments, but the display order is reversed when the saved language is "ar". The
 * intent extra "index" picks the starting tab by tag. Changing tab pops every back stack entry, so
 * fragments pushed over a tab's content do not survive. Back stack changes also refresh an alarm
 * page fragment when it is showing.
 */
package com.elnotor.dovealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.AppEventsLogger;

public class HomeActivity extends FragmentActivity {

	/**
	 * Public and static, so it is reachable without an instance of this activity.
	 */
	public static FragmentTabHost mTabHost;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_bottom_tabs);
		// Registered before the tabs exist, so the listener covers every back stack change in this
		// activity.
		getSupportFragmentManager().addOnBackStackChangedListener(getListener());

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// realtabcontent is the same container that tab fragments add their own fragments into.
		mTabHost.setup(this, getSupportFragmentManager(),R.id.realtabcontent);

		prefs = getSharedPreferences("doveprefs", Context.MODE_PRIVATE);
		String lang = prefs.getString("selected_language", "");
		Bundle b;

		// Only the visual order differs between the branches: tag "4" is Hair Therapy and tag "0"
		// is Store Locator in both.
		if (lang.equals("ar")) {
			b = new Bundle();
			// Passed to the tab fragment as its arguments under "key".
			b.putString("key", "Hair Therapy");
			View tabview = createTabView(HomeActivity.this, AppUtils.HAIR_THERAPY_TAB);
			mTabHost.addTab(
					mTabHost.newTabSpec("4").setIndicator(tabview),
					HairTherapyFragment.class, b);
			b = new Bundle();
			b.putString("key", "Hair Expert");
			tabview = createTabView(HomeActivity.this, AppUtils.HAIR_EXPERT_TAB);
			mTabHost.addTab(
					mTabHost.newTabSpec("3").setIndicator(tabview),
					HairExpertFragment.class, b);
			b = new Bundle();
			b.putString("key", "Hair Care");
			tabview = createTabView(HomeActivity.this, AppUtils.HAIR_CARE_TAB);
			mTabHost.addTab(
					mTabHost.newTabSpec("2").setIndicator(tabview),
					HairCareFragment.class, b);
			b = new Bundle();
			b.putString("key", "Alarm");
			tabview = createTabView(HomeActivity.this, AppUtils.ALARM_TAB);
			mTabHost.addTab(
					mTabHost.newTabSpec("1").setIndicator(tabview),
					SetAlarmFragment.class, b);
			b = new Bundle();
			b.putString("key", "Store Locator");
			tabview = createTabView(HomeActivity.this, AppUtils.STORE_LOCATOR_TAB);
			mTabHost.addTab(
					mTabHost.newTabSpec("0").setIndicator(tabview),
					HomeMenusFragment.class, b);

		} else {
			b = new Bundle();
			b.putString("key", "Store Locator");
			View tabview = createTabView(HomeActivity.this, AppUtils.STORE_LOCATOR_TAB);
			mTabHost.addTab(
					mTabHost.newTabSpec("0").setIndicator(tabview),
					HomeMenusFragment.class, b);
			b = new Bundle();
			b.putString("key", "Alarm");
			tabview = createTabView(HomeActivity.this, AppUtils.ALARM_TAB);
			mTabHost.addTab(
					mTabHost.newTabSpec("1").setIndicator(tabview),
					SetAlarmFragment.class, b);
			b = new Bundle();
			b.putString("key", "Hair Care");
			tabview = createTabView(HomeActivity.this, AppUtils.HAIR_CARE_TAB);
			mTabHost.addTab(
					mTabHost.newTabSpec("2").setIndicator(tabview),
					HairCareFragment.class, b);
			b = new Bundle();
			b.putString("key", "Hair Expert");
			tabview = createTabView(HomeActivity.this, AppUtils.HAIR_EXPERT_TAB);
			mTabHost.addTab(
					mTabHost.newTabSpec("3").setIndicator(tabview),
					HairExpertFragment.class, b);
			b = new Bundle();
			b.putString("key", "Hair Therapy");
			tabview = createTabView(HomeActivity.this, AppUtils.HAIR_THERAPY_TAB);
			mTabHost.addTab(
					mTabHost.newTabSpec("4").setIndicator(tabview),
					HairTherapyFragment.class, b);
		}
		String index = getIntent().getStringExtra("index");
		// The tag matches in either language order, so "2" selects Hair Care both times.
		mTabHost.setCurrentTabByTag(index);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) 
			{
				FragmentManager fm = getSupportFragmentManager();
				if( fm != null )
				{
					// popBackStack is asynchronous, so the count stays fixed while the loop runs
					// and each call queues one pop; with 3 entries, three pops are queued.
					for(int i=0; i < fm.getBackStackEntryCount(); ++i)
					{
						fm.popBackStack();
					}
				}					
			}
		});
	}

	/**
	 * The id picks the tab icon; an unknown id leaves the inflated layout's default appearance.
	 */
	private View createTabView(final Context context, int id) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabbg, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tabImage);
		TextView titleView = (TextView) view.findViewById(R.id.tabTitle);
		switch (id) {
		case AppUtils.STORE_LOCATOR_TAB:
			imageView.setBackgroundResource(R.drawable.storelocator_tab);
			break;
		case AppUtils.ALARM_TAB:
			imageView.setBackgroundResource(R.drawable.alarm_tab);
			break;
		case AppUtils.HAIR_CARE_TAB:
			imageView.setBackgroundResource(R.drawable.haircare_tab);
			break;
		case AppUtils.HAIR_EXPERT_TAB:
			imageView.setBackgroundResource(R.drawable.hairexpert_tab);
			break;
		case AppUtils.HAIR_THERAPY_TAB:
			imageView.setBackgroundResource(R.drawable.hairtherapy_tab);
			break;
		default:
			break;
		}
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume with the app id read from string resources.
		AppEventsLogger.activateApp(this, getResources().getString(R.string.app_id));
	}
	
	/*Refreshes the alarm page when it is the current fragment after a back stack change*/
	private FragmentManager.OnBackStackChangedListener getListener()
	{
	    FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener()
	    {
	        @Override
	        public void onBackStackChanged()
	        {
	            FragmentManager manager = getSupportFragmentManager();

	            if ( manager != null )
	            {
	                // Gets whichever fragment currently occupies the tab content container after
	                // the change.
	                Fragment currFrag = manager.findFragmentById(R.id.realtabcontent);
	                if(currFrag instanceof SmileAlarmPageFragment)
	                {
	                if(currFrag != null)
	                ((SmileAlarmPageFragment) currFrag).repeateToggleInUpdate();
	                ((SmileAlarmPageFragment) currFrag).setAlaramSoundTV();
	                }
	            }
	        }
	    };

	    return result;
	}
}
