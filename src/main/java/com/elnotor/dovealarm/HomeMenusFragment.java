/*
 * Home menu screen with four buttons that switch the hosting activity's tab host to a section, and
 * a language icon that opens an English/Arabic picker dialog. Picking a language sets the default
 * locale and the resource configuration, saves the choice under "selected_language" in the private
 * "doveprefs" preferences, and closes the dialog. It then finishes the current activity and starts
 * FirstScreenActivity, so the screens are inflated again under the new locale. Tabs are switched
 * through the static HomeActivity.mTabHost, and each tab is addressed by the decimal string of an
 * AppUtils tab constant.
 */
package com.elnotor.dovealarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.tapjoy.TapjoyConnect;

import java.util.Locale;

public class HomeMenusFragment extends Fragment implements OnClickListener {

	/**
	 * Assigned in onCreateView and used by both language handlers, so the language dialog can only
	 * save a choice after the view has been created.
	 */
	SharedPreferences prefs;
	/**
	 * Kept as a field so the button handlers inside the dialog can cancel the dialog that contains
	 * them.
	 */
	AlertDialog languageDialog;

	/* Tapjoy */
	private String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
	private String TAPJOY_SECRET;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("doveprefs", Context.MODE_PRIVATE);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.first_screen, null);
		Button smileALarmBtn = (Button) view.findViewById(R.id.smileALarmBtn);
		smileALarmBtn.setOnClickListener(this);
		Button hairCareBtn = (Button) view.findViewById(R.id.hairCareBtn);
		hairCareBtn.setOnClickListener(this);
		Button hairexpertBtn = (Button) view.findViewById(R.id.hairexpertBtn);
		hairexpertBtn.setOnClickListener(this);
		Button hairTherapyBtn = (Button) view.findViewById(R.id.hairTherapyBtn);
		hairTherapyBtn.setOnClickListener(this);
		ImageView changeLanguageBtn = (ImageView) view
				.findViewById(R.id.changeLangBtn);
		// The language icon has its own listener rather than the fragment's onClick, so the tab
		// switch below only handles the four menu buttons.
		changeLanguageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLanguage();
			}
		});

		/* Tapjoy Connect */
		TapjoyConnect.requestTapjoyConnect(getActivity(), TAPJOY_APP_ID,TAPJOY_SECRET);

		return view;
	}

	/**
	 * Builds the dialog from the change_language layout and wires one handler per language button.
	 * The two handlers differ only in the language code they apply and store.
	 */
	protected void changeLanguage() {
		AlertDialog.Builder langBuilder = new AlertDialog.Builder(
				getActivity());
		View langView = LayoutInflater.from(getActivity()).inflate(
				R.layout.change_language, null);
		langBuilder.setView(langView);
		Button englishBtn = (Button) langView.findViewById(R.id.englishLanguage);
		englishBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.LOG("----- English Button -------");
				String languageToLoad = "en"; // your language
				Locale locale = new Locale(languageToLoad);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				// Applies the new locale to the current resources, so strings loaded from here on
				// resolve in English.
				getActivity().getResources().updateConfiguration(config, null);
				Editor edit = prefs.edit();
				edit.putString("selected_language", "en");
				// commit writes synchronously, so the choice is stored before the activity is
				// finished on the next lines.
				edit.commit();
				languageDialog.cancel();
				// Finishing and then starting FirstScreenActivity replaces the screen, so every
				// layout is inflated again with the new configuration.
				getActivity().finish();
				startActivity(new Intent(getActivity(), FirstScreenActivity.class));
			}
		});
		Button arabicBtn = (Button) langView.findViewById(R.id.arabicLanguage);
		arabicBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.LOG("----- Arabic Button -------");
				String languageToLoad = "ar"; // your language
				Locale locale = new Locale(languageToLoad);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getResources().updateConfiguration(config, null);
				Editor edit = prefs.edit();
				// The same sequence as the English handler, storing "ar".
				edit.putString("selected_language", "ar");
				edit.commit();
				languageDialog.cancel();
				getActivity().finish();
				startActivity(new Intent(getActivity(), FirstScreenActivity.class));
			}
		});
		// The dialog is created and assigned before show, so the field is set by the time either
		// button can be tapped.
		languageDialog = langBuilder.create();
		languageDialog.setInverseBackgroundForced(true);
		languageDialog.show();
	}

	@Override
	public void onClick(View v) {
		int index = 0;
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
		// Any other view id falls back to the alarm tab.
		default:
			index = AppUtils.ALARM_TAB;
			
		}
		
		// The tag is the index as text; for example, an index of 2 selects the tab tagged "2".
		HomeActivity.mTabHost.setCurrentTabByTag(index+"");
	}
}
