/*
 * Drives the hair therapy tab of HomeActivity under Robolectric and checks what it shows against
 * the content files, which the test downloads itself with fetch. Each test calls openTab, which
 * builds a fresh HomeActivity into the shared activity field, so pages, categoryIds and
 * visibleFragment always read the latest visit. Background downloads are awaited with waitFor,
 * which idles the main looper between checks so that their posted results run. answer installs a
 * default ResponseCache to give one URL a broken or stalled reply, and tearDown removes it again.
 */
package com.elnotor.dovealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotor.dovealarm.data.ProductCategoriesData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import example.content.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class HairTherapyTest {
	/**
	 * Base URL of the content modules the tab downloads; the tests fetch the same files to learn
	 * the expected values.
	 */
	static final String MODULES = "http://content.example/app/sites/all/modules/custommodules/";
	FragmentActivity activity;
	/**
	 * Expected categories: the "#data" array of the product file, in the order the pager, the list
	 * and the stored rows must follow.
	 */
	JSONArray categories;

	@Before
	public void setUp() throws Exception {
		ContentServer.start();
		AppUtils.CURRENT_DENSITY = AppUtils.HDPI; // as FirstScreenActivity sets it on an hdpi phone
		// ImageLoader is a process-wide singleton, so a loader left by an earlier test is
		// destroyed before this test's activity runs.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		categories = new JSONObject(fetch(MODULES + "TherapyProduct/product.txt")).getJSONArray("#data");
	}

	@After
	public void tearDown() {
		// Drops any canned reply from answer so that it cannot reach the next test.
		ResponseCache.setDefault(null);
	}

	@Test
	public void tabShowsIntroAndPagesThroughCategoryImages() throws Exception {
		openTab();
		long shown = System.currentTimeMillis();
		TextView intro = (TextView) activity.findViewById(R.id.introText);
		assertEquals(fetch(MODULES + "TheraoyIntro/intro.txt").replace("\n", ""), intro.getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		assertEquals(categories.length(), pager.getAdapter().getCount());
		// the timer turns the page every three seconds and wraps after the last one
		for (int i = 1; i <= categories.length(); i++) {
			// With three categories the expected pages are 1, 2 and then 0, because i % 3 wraps
			// the last turn back to the first page.
			int page = i % categories.length();
			assertTrue("turn " + i, waitFor(() -> pager.getCurrentItem() == page, 5000));
			// A turn less than two seconds after the previous one would mean the timer runs faster
			// than its period.
			assertTrue(System.currentTimeMillis() - shown > 2000);
			shown = System.currentTimeMillis();
		}
		for (int i = 0; i < categories.length(); i++) {
			pager.setCurrentItem(i, false);
			// Only the first name in the comma-separated catimage field is the page's picture.
			String url = AppUtils.getCategoryImageUrl() + categories.getJSONObject(i).getString("catimage").split(",")[0];
			assertTrue("page " + i, waitFor(() -> {
				// The pager also keeps neighbouring pages as children, and child order need not
				// match page order, so any child showing the picture counts.
				for (int c = 0; c < pager.getChildCount(); c++)
					if (shows((ImageView) pager.getChildAt(c).findViewById(R.id.image), url))
						return true;
				return false;
			}));
		}
		activity.findViewById(R.id.fbBtn).performClick();
		// The facebook button starts a chooser that wraps a view intent; the assertion joins both
		// actions and the host so that a mismatch shows all three.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_VIEW + " www.facebook.com",
				chooser.getAction() + " " + view.getAction() + " " + view.getData().getHost());
	}

	@Test
	public void listAndDetailsPageThroughProductsAndShareTheShownOne() throws Exception {
		openTab();
		activity.findViewById(R.id.productsBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.productsList);
		assertEquals(categories.length(), list.getAdapter().getCount());
		// Every row must be laid out as a child, not only counted by the adapter.
		assertEquals(categories.length(), list.getChildCount());
		for (int i = 0; i < categories.length(); i++) {
			View row = list.getChildAt(i);
			assertEquals(categories.getJSONObject(i).getString("catname"), text(row, R.id.productName));
			String url = AppUtils.getCategoryImageUrl() + categories.getJSONObject(i).getString("catimage").split(",")[0];
			assertTrue("row " + i, waitFor(() -> shows((ImageView) row.findViewById(R.id.productImg), url)));
		}
		int last = categories.length() - 1;
		JSONObject category = categories.getJSONObject(last);
		shadowOf(list).performItemClick(last);
		shadowOf(Looper.getMainLooper()).idle();
		View details = visibleFragment().getView();
		// Html.fromHtml turns the served markup into the plain text the screen shows.
		assertEquals(Html.fromHtml(category.getString("catname")).toString(), text(details, R.id.productsTitle));
		assertEquals(Html.fromHtml(category.getString("catdescription")).toString(), text(details, R.id.productsPageDesc));
		JSONArray products = category.getJSONArray("productlist");
		View left = details.findViewById(R.id.leftarrowImg), right = details.findViewById(R.id.rightarrowImg);
		for (int i = 0; i < products.length(); i++) {
			if (i > 0)
				right.performClick();
			JSONObject product = products.getJSONObject(i);
			// The counter is one-based: with 4 products the first reads "1/4" and the last "4/4".
			assertEquals((i + 1) + "/" + products.length(), text(details, R.id.imagecount));
			// The left arrow is hidden on the first product and the right arrow on the last.
			assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, left.getVisibility());
			assertEquals(i == products.length() - 1 ? View.INVISIBLE : View.VISIBLE, right.getVisibility());
			ImageView productImage = (ImageView) details.findViewById(R.id.products_image);
			ImageView usage = (ImageView) details.findViewById(R.id.descImg);
			String productUrl = AppUtils.getImageUrl() + product.getString("images");
			String usageUrl = AppUtils.getImageUrl() + product.getString("usage_image");
			assertTrue("product " + i, waitFor(() -> shows(productImage, productUrl) && shows(usage, usageUrl)));
		}
		right.performClick(); // stops at the end
		assertEquals(products.length() + "/" + products.length(), text(details, R.id.imagecount));
		// From the last product, n-1 left clicks reach the first, so the n-th click checks that
		// the left arrow stops there.
		for (int i = products.length(); i > 0; i--)
			left.performClick(); // the last click stops at the start
		assertEquals("1/" + products.length(), text(details, R.id.imagecount));
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		// This moves to the second product, which the shares below must carry, so the last
		// category needs at least two products.
		right.performClick();
		JSONObject shown = products.getJSONObject(1);

		details.findViewById(R.id.fbBtn).performClick();
		Intent fb = shadowOf(activity).getNextStartedActivity();
		assertEquals(FbShare.class.getName(), fb.getComponent().getClassName());
		details.findViewById(R.id.twitterBtn).performClick();
		Intent tw = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareOnTwitter.class.getName(), tw.getComponent().getClassName());
		for (Intent share : new Intent[] { fb, tw }) {
			assertEquals(Html.fromHtml(shown.getString("title")).toString(), share.getStringExtra("title"));
			assertEquals(Html.fromHtml(shown.getString("product_introduction")).toString(), share.getStringExtra("intro"));
		}
	}

	@Test
	public void laterVisitsKeepStoredDataUntilTheTimestampChanges() throws Exception {
		openTab();
		// Ids are collected while the first visit's rows are stored.
		String first = categoryIds();
		// A second visit with an unchanged timestamp must keep the same rows, so their ids match.
		openTab();
		assertEquals(first, categoryIds());
		// A stored timestamp that differs from the served one makes the next visit download again,
		// and the new rows get new ids.
		activity.getSharedPreferences("doveprefs", 0).edit().putString(AppUtils.PRODUCTS_TIMESTAMP, "older").commit();
		openTab();
		assertNotEquals(first, categoryIds());
		// split drops the empty piece after the trailing comma, so "a,b,c," counts as 3 rows.
		assertEquals(categories.length(), first.split(",").length);
		assertEquals(fetch(MODULES + "TimeStamp/TimeStampProduct.php").trim(),
				activity.getSharedPreferences("doveprefs", 0).getString(AppUtils.PRODUCTS_TIMESTAMP, ""));
	}

	@Test
	public void failedTimestampCheckOrNoNetworkClosesTheDialogOnStoredContent() throws Exception {
		answer(MODULES + "TimeStamp/TimeStampProduct.php", null); // times out on the first visit
		openTab();
		// The progress dialog must close even though the check failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ResponseCache.setDefault(null);
		openTab();
		// With no active network, the third visit still shows every stored category.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		openTab();
		assertEquals(categories.length(), pages());
	}

	@Test
	public void brokenProductsDownloadShowsWhatArrivedAndIsDownloadedAgainNextVisit() throws Exception {
		openTab();
		activity.getSharedPreferences("doveprefs", 0).edit().putString(AppUtils.PRODUCTS_TIMESTAMP, "older").commit();
		// Built from the string as a separate copy, so categories keeps its catimage field for the
		// checks that follow.
		JSONObject broken = new JSONObject().put("#data", new JSONArray(categories.toString()));
		broken.getJSONArray("#data").getJSONObject(1).remove("catimage");
		answer(MODULES + "TherapyProduct/product.txt", broken.toString());
		openTab();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Category 1 lacks catimage, so only category 0 reaches the pager.
		assertEquals(1, pages());
		ResponseCache.setDefault(null);
		// With normal replies again, this visit downloads anew and shows every category.
		openTab();
		assertEquals(categories.length(), pages());
	}

	@Test
	public void leavingTheTabStopsItsPageTimer() throws Exception {
		openTab();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		HomeActivity.mTabHost.setCurrentTabByTag("0");
		shadowOf(Looper.getMainLooper()).idle();
		int page = pager.getCurrentItem();
		// For four seconds, longer than one three-second turn, the page must not move; waitFor
		// returning false is the passing case.
		assertFalse(waitFor(() -> pager.getCurrentItem() != page, 4000));
	}

	@Test
	public void productImagesArrivingAfterTheUserLeftAreDropped() throws Exception {
		openTab();
		activity.findViewById(R.id.productsBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((ListView) activity.findViewById(R.id.productsList)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		ProductDetailsFragment details = (ProductDetailsFragment) visibleFragment();
		// Popping the back stack takes the details fragment off screen while the test still holds
		// it.
		activity.getSupportFragmentManager().popBackStackImmediate();
		String url = AppUtils.getImageUrl() + categories.getJSONObject(0).getJSONArray("productlist").getJSONObject(0).getString("images");
		details.getProductImage(url); // as its download threads end
		// The test passes if neither call throws on the removed fragment.
		details.getImage(url);
	}

	/** Answers url with body, or with a read that times out for a null body, as the network would. */
	private static void answer(String url, String body) {
		// URL connections ask the default ResponseCache before the network, so a reply returned
		// here replaces the server's.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				// Any other URL gets null and goes to the network as usual.
				return !uri.toString().equals(url) ? null : new CacheResponse() {
					@Override
					public Map<String, List<String>> getHeaders() {
						// The entry under the null key is the status line, from which
						// HttpURLConnection reads the response code.
						return Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 200 OK"));
					}

					@Override
					public InputStream getBody() {
						// With a null body, the first read throws SocketTimeoutException, as a
						// stalled connection would.
						return body != null ? new ByteArrayInputStream(body.getBytes()) : new InputStream() {
							@Override
							public int read() throws SocketTimeoutException {
								throw new SocketTimeoutException("Read timed out");
							}
						};
					}
				};
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
	}

	private int pages() {
		return ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount();
	}

	/** Opens HomeActivity on the hair therapy tab, as its menu does. */
	private void openTab() throws Exception {
		Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", "4");
		activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("4");
		assertTrue(tab instanceof HairTherapyFragment);
		ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.view_pager);
		// The tab counts as open once its pager has an adapter.
		assertTrue(waitFor(() -> pager.getAdapter() != null));
	}

	private String categoryIds() {
		Cursor c = activity.getContentResolver().query(ProductCategoriesData.CONTENT_URI, null, null, null, null);
		StringBuilder ids = new StringBuilder();
		while (c.moveToNext())
			ids.append(c.getString(c.getColumnIndex("_id"))).append(",");
		c.close();
		return ids.toString();
	}

	private Fragment visibleFragment() {
		return activity.getSupportFragmentManager().findFragmentByTag("ProductDetails");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Whether the view shows the picture served at url (the colour of its corner pixel). */
	private static boolean shows(ImageView view, String url) throws Exception {
		// A missing or non-bitmap drawable means that no picture has arrived yet.
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable))
			return false;
		Bitmap shown = ((BitmapDrawable) d).getBitmap();
		Bitmap served;
		try (InputStream in = new URL(url).openStream()) {
			served = BitmapFactory.decodeStream(in);
		}
		// Pixel (1,1) is compared in its blue, green and red bytes (shifts 0, 8, 16), leaving
		// alpha out; 0x102030 against 0x152030 passes with a red difference of 5, while any
		// difference above 8 fails.
		int a = shown.getPixel(1, 1), b = served.getPixel(1, 1);
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 8)
				return false;
		return true;
	}

	private static String fetch(String url) throws Exception {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of the input, so the single token is the
			// whole body; an empty body gives "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return waitFor(condition, 10000);
	}

	private static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		// Polls every 20 ms and returns false at the deadline instead of failing, so callers can
		// assert either outcome.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(20);
		}
		return false;
	}
}
