/*
 * Shows one hair expert, read from the HairExpertsData provider by the static
 * HairExpertFragment.SELECTED_ID. The row is copied into a HairExpertsData object and the cursor
 * is closed before any view is filled, so the click handlers work from that copy. The text fields
 * go through Html.fromHtml. The thumbnail loads through the shared ImageLoader with a placeholder,
 * and the tips button adds the next page on top of this one.
 */
package com.elnotor.dovealarm;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotor.dovealarm.data.HairExpertsData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One expert's page, added over HairExpertFragment for its SELECTED_ID: name, qualification and
 * description, the video thumbnail that plays the expert's video, and the button to the expert's
 * hair care tips.
 */
public class HairExpertDetailsFragment extends Fragment {

	/**
	 * A process-wide instance, shared with the expert list.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.hair_expert_details, null);

		TextView back = (TextView) view.findViewById(R.id.backTxt);
		back.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Popping the back stack removes this page and shows the list it was added over.
				getFragmentManager().popBackStack();
			}
		});

		AppUtils.LOG("--- selected id ---  " + HairExpertFragment.SELECTED_ID);
		Cursor cursor = getActivity().getContentResolver().query(HairExpertsData.CONTENT_URI, null,
				"expert_id = ?", new String[] { HairExpertFragment.SELECTED_ID }, null);
		// A row for SELECTED_ID must exist, because populateData reads the cursor at its current
		// position.
		cursor.moveToFirst();
		final HairExpertsData data = new HairExpertsData();
		data.populateData(cursor);
		// Closed once the row is copied, so nothing below touches the cursor.
		cursor.close();

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));
		// The stored text carries HTML markup, so it is parsed rather than shown raw.
		name.setText(Html.fromHtml(data.expert_title));

		TextView qualification = (TextView) view.findViewById(R.id.qualification);
		qualification.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));
		qualification.setText(Html.fromHtml(data.expert_qual));

		TextView description = (TextView) view.findViewById(R.id.description);
		description.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));
		description.setText(Html.fromHtml(data.expert_desc));

		// HairExpertFragment has set up the shared ImageLoader before any expert can be tapped. The
		// thumbnail sits beside the expert pictures, in the same density folder.
		ImageView videoThumb = (ImageView) view.findViewById(R.id.videoThumbImg);
		// The URL is the expert image base plus the stored thumbnail file name. An empty URI and a
		// failed load both show the placeholder.
		imageLoader.displayImage(AppUtils.getExpertImageUrl() + data.expert_videothumb, videoThumb, new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.videothumbplaceholder)
				.showImageOnFail(R.drawable.videothumbplaceholder)
				.build());

		view.findViewById(R.id.videoThumbLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the stored video URL to whichever app handles ACTION_VIEW for it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.expert_videourl)));
			}
		});

		view.findViewById(R.id.haircaretipsBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Using add rather than replace keeps this page under the tips page, so popping
				// the tips page shows it again.
				getFragmentManager().beginTransaction().add(R.id.realtabcontent, new HairCareExpertTipsVideosFragment()).addToBackStack(null).commit();
			}
		});

		return view;
	}
}
