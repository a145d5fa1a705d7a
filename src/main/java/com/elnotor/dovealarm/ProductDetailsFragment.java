/*
 * Shows one product category and lets the user step through the products in it. initializeTitle
 * fills the category title and description once, and initializeContent loads the product at the
 * 1-based position current_count. It re-queries the products, updates the "n/total" counter and
 * the share text, and starts two threads that download the product and usage images and post them
 * to the UI thread. The left and right arrows move current_count and hide themselves at the ends.
 * The category comes from the static ProductsListFragment.SELECTED_ID, and the Facebook and
 * Twitter buttons start share activities with the current title and intro.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnotor.dovealarm.data.ProductCategoriesData;
import com.elnotor.dovealarm.data.ProductsData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ProductDetailsFragment extends Fragment {

	ImageView productsImage, usage, rightarrow, leftarrow, fbBtn, twitterBtn;
	ProgressBar productsProgress;
	TextView title, intro, countTxt;

	/* For viewpager */
	ArrayList<String> imageArray;
	/**
	 * Number of products in the selected category, refreshed from the cursor count on every
	 * initializeContent call; the right arrow compares against it.
	 */
	int total_images;
	/**
	 * Process-wide loader singleton; onCreateView destroys and re-initialises it, which affects
	 * every other user of the same instance.
	 */
	protected ImageLoader imageLoaderforOptions = ImageLoader.getInstance();
	DisplayImageOptions options;
	String id;
	Cursor cursor;
	/**
	 * 1-based position of the shown product; the cursor row is current_count - 1, so the third of
	 * five products is row 2 and shows "3/5".
	 */
	int current_count = 1;
	/**
	 * Set from the category by initializeTitle, then overwritten with the current product's text
	 * by each initializeContent call, so shares carry the product shown.
	 */
	String share_product_title, share_product_intro;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.product_details, null);
		TextView productDescTxt = (TextView) view
				.findViewById(R.id.productDescTitle);
		productDescTxt
				.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));
		TextView shareProductTxt = (TextView) view
				.findViewById(R.id.shareProduct);
		shareProductTxt.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));

		/* For Title & description */
		title = (TextView) view.findViewById(R.id.productsTitle);
		title.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));
		intro = (TextView) view.findViewById(R.id.productsPageDesc);
		intro.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));
		countTxt = (TextView) view.findViewById(R.id.imagecount);
		countTxt.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));
		productsImage = (ImageView) view.findViewById(R.id.products_image);
		usage = (ImageView) view.findViewById(R.id.descImg);
		rightarrow = (ImageView) view.findViewById(R.id.rightarrowImg);
		leftarrow = (ImageView) view.findViewById(R.id.leftarrowImg);
		productsProgress = (ProgressBar) view
				.findViewById(R.id.productsImgProgress);
		// Destroying first lets init below apply a fresh default configuration built from this
		// activity.
		if (imageLoaderforOptions.isInited()) {
			imageLoaderforOptions.destroy();
		}
		imageLoaderforOptions.init(ImageLoaderConfiguration
				.createDefault(getActivity()));
		// dovelogo stands in for empty URIs and failed loads; RGB_565 stores 2 bytes per pixel
		// instead of 4, halving bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.dovelogo)
				.showImageOnFail(R.drawable.dovelogo)
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Hidden at start because current_count begins at 1, where there is nothing to the left.
		leftarrow.setVisibility(View.INVISIBLE);
		leftarrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (current_count != 1) {
					productsProgress.setVisibility(View.VISIBLE);
					// Decremented before initializeContent so the query loads the new position.
					current_count--;
					initializeContent();
					// After moving left there is always a later product, so the right arrow is
					// shown.
					rightarrow.setVisibility(View.VISIBLE);
					countTxt.setText(new StringBuilder().append(current_count)
							.append("/").append(total_images).toString());
					// For example, moving from 2/5 to 1/5 fails the first test and hides the left
					// arrow.
					if (current_count == total_images) {
						rightarrow.setVisibility(View.INVISIBLE);
					} else if (current_count == 1) {
						leftarrow.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		rightarrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// At the last product the tap does nothing; with a single product the arrow stays
				// visible, but this guard ignores every tap.
				if (current_count != total_images) {
					current_count = current_count + 1;
					productsProgress.setVisibility(View.VISIBLE);
					initializeContent();
					leftarrow.setVisibility(View.VISIBLE);
					countTxt.setText(new StringBuilder().append(current_count)
							.append("/").append(total_images).toString());
					// For example, moving from 4/5 to 5/5 hides the right arrow.
					if (current_count == 1) {
						leftarrow.setVisibility(View.INVISIBLE);
					} else if (current_count == total_images) {
						rightarrow.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		// The title is loaded first so that initializeContent then replaces the share text with
		// the product's own.
		initializeTitle();
		initializeContent();

		fbBtn = (ImageView) view.findViewById(R.id.fbBtn);
		twitterBtn = (ImageView) view.findViewById(R.id.twitterBtn);

		fbBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sharingWithFacebook();
			}
		});
		twitterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sharingWithTwitter();
			}
		});
		return view;
	}

	private void initializeTitle() {
		// SELECTED_ID must be set by the list screen before this fragment is shown.
		id = ProductsListFragment.SELECTED_ID;
		String whereClause = "category_id = '"
				+ id + "'";
		Cursor t_cursor = getActivity().getContentResolver().query(
				ProductCategoriesData.CONTENT_URI, null, whereClause, null,
				null);
		t_cursor.moveToFirst();
		ProductCategoriesData data = new ProductCategoriesData();
		data.populateData(t_cursor);
		// Html.fromHtml renders markup, and reading the text back yields plain text for sharing.
		title.setText(Html.fromHtml(data.category_title));
		share_product_title = title.getText().toString();
		intro.setText(Html.fromHtml(data.category_desc));
		share_product_intro = intro.getText().toString();
		t_cursor.close();
	}

	/**
	 * Called on creation and on every arrow tap. It re-runs the query each time, so the total
	 * always reflects the current data.
	 */
	private void initializeContent() {
		id = ProductsListFragment.SELECTED_ID;
		String whereClause = "product_category = " + id;
		Cursor t_cursor = getActivity().getContentResolver().query(
				ProductsData.CONTENT_URI, null, whereClause, null, null);
		t_cursor.moveToFirst();
		AppUtils.LOG("------ total products --- " + t_cursor.getCount()
				+ " ----- current product ------ " + (current_count - 1));
		total_images = t_cursor.getCount();
		countTxt.setText(new StringBuilder().append(current_count).append("/")
				.append(total_images).toString());
		// Moves to the 0-based row that matches the 1-based counter.
		t_cursor.moveToPosition(current_count - 1);
		ProductsData data = new ProductsData();
		data.populateData(t_cursor);
		share_product_title = Html.fromHtml(data.product_title).toString();
		share_product_intro = Html.fromHtml(data.product_intro).toString();
		final String productimageurl = data.product_images;
		final String usageurl = data.product_usage_img;
		AppUtils.LOG("------ product image ------ " + productimageurl
				+ "  usage image " + usageurl + " --- for id ----  "
				+ data.product_id);
		// Hidden again only by the product image download once its bitmap is posted.
		productsProgress.setVisibility(View.VISIBLE);

		/* Thread for products image */
		new Thread(new Runnable() {

			// Each call starts a new pair of threads, and each URL is the AppUtils image base
			// followed by the stored relative path.
			@Override
			public void run() {
				getProductImage(AppUtils.getImageUrl() + productimageurl);
			}
		}).start();

		/* Thread for usage image */
		new Thread(new Runnable() {

			@Override
			public void run() {
				getImage(AppUtils.getImageUrl() + usageurl);
			}
		}).start();

		// The row's values are already copied into final locals, so the threads never touch the
		// closed cursor.
		t_cursor.close();
	}

	/**
	 * Runs on a worker thread: it opens the URL, decodes the body into a bitmap and posts it to
	 * productsImage. On IOException it only prints the trace, so the progress bar stays visible.
	 */
	public void getProductImage(String fileUrl) {
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			final Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			// Views may only be touched on the UI thread, hence the hop back. decodeStream returns
			// null for undecodable data, which leaves the image empty. Once the user has left the
			// screen there is no activity, and the image is dropped.
			Activity activity = getActivity();
			if (activity != null)
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					productsProgress.setVisibility(View.INVISIBLE);

					productsImage.setImageBitmap(bmp);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same download-and-post sequence for the usage image. It skips the request when the URL could
	 * not be parsed and does not touch the progress bar.
	 */
	public void getImage(String fileUrl) {
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (myFileUrl != null) {
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				final Bitmap bmp = BitmapFactory.decodeStream(is);
				is.close();
				Activity activity = getActivity();
				if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						usage.setImageBitmap(bmp);
					}
				});

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadProductsImages() {
		imageArray = new ArrayList<String>();
		cursor.moveToFirst();
		ProductsData data = new ProductsData();
		data.populateData(cursor);
		String[] imageurls = data.product_images.split(",");
		for (int count = 0; count < imageurls.length; count++) {
			String imageurl = AppUtils.getImageUrl()
					+ data.product_images.split(",")[count];
			imageArray.add(imageurl);
		}
		total_images = imageArray.size();
		countTxt.setText(new StringBuilder().append(current_count).append("/")
				.append(total_images).toString());
		ImageAdapter imageAdapter = new ImageAdapter();
	}

	/**
	 * Pager adapter whose pages each inflate item_pager_image and load one URL from imageArray
	 * through the shared loader.
	 */
	public class ImageAdapter extends PagerAdapter {
		public ImageAdapter() {
			imageLoaderforOptions.init(ImageLoaderConfiguration
					.createDefault(getActivity()));

		}

		@Override
		public int getCount() {
			// A null list yields zero pages instead of an exception.
			return imageArray != null ? imageArray.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison
			// matches a page to its key.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(final ViewGroup view, final int position) {
			View imageLayout = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_pager_image, view, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			// Re-initialises the loader if it was destroyed after the adapter was built, for
			// example by onCreateView.
			if (!imageLoaderforOptions.isInited()) {
				imageLoaderforOptions.init(ImageLoaderConfiguration
						.createDefault(getActivity()));
			}
			imageLoaderforOptions.displayImage(imageArray.get(position),
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// All five failure types fall through to the same spinner hide below.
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
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
			// The page is inserted at index 0 of the pager's children.
			view.addView(imageLayout, 0);

			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view returned by instantiateItem, so removing it frees that
			// page.
			container.removeView((View) object);
		}
	}

	/** Sharing product with facebook */
	public void sharingWithFacebook() {
		// Passes the current share text as the extras "title", "comment" (empty here) and "intro".
		Intent i = new Intent(getActivity(), FbShare.class);
		i.putExtra("title", share_product_title);
		i.putExtra("comment", "");
		i.putExtra("intro", share_product_intro);
		startActivity(i);
	}

	/** Sharing product with twitter */
	public void sharingWithTwitter() {
		// Same extras as the Facebook share, with a fixed comment text.
		Intent i = new Intent(getActivity(), ShareOnTwitter.class);
		i.putExtra("title", share_product_title);
		i.putExtra("comment", "Dove app android.");
		i.putExtra("intro", share_product_intro);
		startActivity(i);
	}
}
