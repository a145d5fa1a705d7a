/*
 * Shows a list of product categories read from a content provider and opens a details screen for
 * the tapped one. onCreateView logs a screen view with the analytics tracker, sets the fonts and
 * prepares the shared image loader and its display options. It then binds a ProductsListAdapter,
 * whose cursor is queried once when the adapter is built and closed in onDestroyView. On a tap,
 * the row's category id is stored in the static SELECTED_ID before ProductDetailsFragment is added
 * on top of this list.
 */
package com.elnotor.dovealarm;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elnotor.dovealarm.data.ProductCategoriesData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ProductsListFragment extends Fragment {
	/**
	 * Static, so the last tapped category id stays readable from other classes after this fragment
	 * is gone.
	 */
	public static String SELECTED_ID;
	ListView productsList;
	protected ImageLoader imageLoaderforOptions = ImageLoader.getInstance();
	DisplayImageOptions options;
	ArrayList<String> imageArray;

	public ProductsListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Google Analytics Tracker
		Tracker t = DoveApplicationClass.getInstance()
				.getTracker(AppUtils.TrackerName.APP_TRACKER);
		t.setScreenName("Hair Care Products Screen");
		t.send(new HitBuilders.AppViewBuilder().build());

		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.products_list, null);

		productsList = (ListView) rootView.findViewById(R.id.productsList);

		TextView pageTitle = (TextView) rootView
				.findViewById(R.id.productsTitle);
		pageTitle.setTypeface(AppUtils
				.setTypeface(AppUtils.BOLD_FONT, getActivity()));

		TextView txt_pageDesc = (TextView) rootView
				.findViewById(R.id.productsPageDesc);
		txt_pageDesc.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT,
				getActivity()));

		// The singleton loader is initialised on every view creation. The options show the logo
		// for an empty URI or a failed load, cache images on disc, scale exactly to the view and
		// decode to RGB_565, which uses 2 bytes per pixel instead of 4.
		imageLoaderforOptions.init(ImageLoaderConfiguration
				.createDefault(getActivity()));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.dovelogo)
				.showImageOnFail(R.drawable.dovelogo).cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ProductsListAdapter adapter = new ProductsListAdapter();
		productsList.setAdapter(adapter);

		productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A fresh cursor with the same query as the adapter's is opened, so position n
				// points at the row shown in the list only while the provider's row order is
				// unchanged. It is closed as soon as the row has been read.
				Cursor t_cursor = getActivity().getContentResolver().query(
						ProductCategoriesData.CONTENT_URI, null, null, null,
						null);
				t_cursor.moveToPosition(position);
				ProductCategoriesData data = new ProductCategoriesData();
				data.populateData(t_cursor);
				t_cursor.close();
				String t_id = data.category_id;
				SELECTED_ID = t_id;

				// add keeps this list beneath the details fragment, and addToBackStack lets Back
				// remove the details and show the list again.
				getFragmentManager().beginTransaction()
						.add(R.id.realtabcontent, new ProductDetailsFragment(),"ProductDetails").addToBackStack(null)
						.commit();

			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The adapter's cursor lives as long as the view, so it is closed here when the view is
		// torn down.
		super.onDestroyView();
		((ProductsListAdapter) productsList.getAdapter()).cursor.close();
	}

	private void populateList() {
		
	}

	/**
	 * Reads rows straight from a cursor held for its whole life, and moves that one shared cursor
	 * for every row it binds.
	 */
	public class ProductsListAdapter extends BaseAdapter {
		Cursor cursor = null;

		public ProductsListAdapter() {
			cursor = getActivity().getContentResolver().query(
					ProductCategoriesData.CONTENT_URI, null, null, null, null);
		}

		@Override
		public int getCount() {
			return cursor.getCount();
		}

		@Override
		public Object getItem(int position) {

			return cursor.moveToPosition(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rView;

			if (convertView == null)
				rView = LayoutInflater.from(getActivity()).inflate(
						R.layout.products_list_item, null);
			else
				rView = convertView;

			// The shared cursor must be moved to this row before populateData reads from it, or
			// the previous row's data would be shown.
			cursor.moveToPosition(position);
			ProductCategoriesData data = new ProductCategoriesData();
			data.populateData(cursor);
			String name = data.category_title;

			TextView productName = (TextView) rView
					.findViewById(R.id.productName);
			productName.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT,
					getActivity()));
			productName.setText(name);

			if (data.category_img != null) {
				// category_img may hold several comma-separated names, and only the first is
				// appended to the base URL. For example, "a.png,b.png" becomes base + "a.png".
				String imageurl = AppUtils.getCategoryImageUrl()
						+ data.category_img.split(",")[0];

				ImageView imgView = (ImageView) rView
						.findViewById(R.id.productImg);

				display(imgView, imageurl);

			} else {
				// A null URI makes the loader show the empty-URI logo, which also replaces any
				// image left over in a recycled row.
				display((ImageView) rView.findViewById(R.id.productImg), null);
			}

			return rView;
		}

		/**
		 * The listener callbacks do nothing, so the placeholder and failure handling come only
		 * from options.
		 */
		public void display(final ImageView image, String imageurl) {

			imageLoaderforOptions.displayImage(imageurl, image, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								final Bitmap loadedImage) {
							
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

		}

	}

}
