/*
 * Checks that ContentServer answers every URL the app fetches with data the app's parsers can
 * read. That covers JSON feeds carrying the keys each fragment reads, digit-only timestamps,
 * weather chosen by position, decodable images at every density, and 404 for anything else.
 * ContentServer.start() runs once before all tests, and each test then reaches it only over plain
 * HTTP, through URL, HttpURLConnection or the image loader's downloaders. A change to the server's
 * routes or data therefore fails here as well as in a fragment.
 */
package com.elnotor.dovealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;

import example.content.ContentServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content stand-in serves every URL the app fetches, in the shapes the app's parsers read. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {

	/**
	 * Module roots on the two content paths; an optional "arabic/" segment appended after them
	 * selects the Arabic tree of the same files.
	 */
	static final String APP = "http://content.example/app/sites/all/modules/custommodules/";
	static final String DOVE = "http://content.example/dove/sites/all/modules/custommodules/";
	static final String APPSERVER = "http://appserver.example/sites/all/modules/custommodules/";

	/**
	 * Runs once for the whole class, so the server must be up before any test method builds a URL.
	 */
	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	/** Reads a URL the way the fragments do: openStream, lines joined without breaks. */
	static String read(String url) throws IOException {
		// readLine strips line terminators and the loop appends lines with no separator, so the
		// returned text never contains newlines.
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
		StringBuilder text = new StringBuilder();
		String str;
		while ((str = in.readLine()) != null) {
			text.append(str);
		}
		in.close();
		return text.toString();
	}

	/**
	 * Opening the connection and asking for the code performs the request without reading the
	 * body, and HttpURLConnection returns 4xx codes here instead of throwing, which is why the 400
	 * and 404 cases use this rather than read.
	 */
	static int status(String url) throws IOException {
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	@Test
	public void dataFitsTheParsersInBothLanguages() throws Exception {
		// The empty prefix is the default language; every check in the loop body runs again
		// against the "arabic/" tree.
		for (String ar : new String[] { "", "arabic/" }) {
			// HairTherapyFragment.parseProducts
			JSONArray cats = new JSONObject(read(APP + ar + "TherapyProduct/product.txt")).getJSONArray("#data");
			assertTrue(cats.length() >= 2);
			for (int i = 0; i < cats.length(); i++) {
				JSONObject cat = cats.getJSONObject(i);
				// getString throws JSONException when a key is absent, so each bare lookup is
				// itself the assertion that the key exists.
				for (String key : new String[] { "catid", "catname", "catdescription", "catimage" }) {
					cat.getString(key);
				}
				JSONArray products = cat.getJSONArray("productlist");
				// Each category needs at least two products.
				assertTrue(products.length() >= 2);
				for (int p = 0; p < products.length(); p++) {
					for (String key : new String[] { "id", "title", "product_introduction", "description", "usage_image", "images" }) {
						products.getJSONObject(p).getString(key);
					}
				}
			}
			// HairExpertFragment.parseHairExpertsInfo, then the tips grid's parallel lists and dates
			for (String url : new String[] { DOVE + ar + "HairTherapy/HariTherapy.php", APP + ar + "HairTherapy/HariTherapy.php" }) {
				JSONObject first = new JSONObject(read(url)).getJSONArray("#data").getJSONObject(0);
				for (String key : new String[] { "title", "description", "emailid", "emailtext", "smsnumber", "smstext" }) {
					first.getString(key);
				}
				JSONArray experts = first.getJSONArray("expert_detail");
				assertTrue(experts.length() >= 2);
				for (int i = 0; i < experts.length(); i++) {
					JSONObject e = experts.getJSONObject(i);
					for (String key : new String[] { "expert_id", "expert_title", "expert_description", "expert_emailid",
							"expert_smsnumber", "expert_image", "qualification", "video_thumb", "video_url" }) {
						e.getString(key);
					}
					// The tip fields are comma-joined parallel lists that must split to the same
					// count, so index i of titles, URLs, thumbnails and dates describe one tip;
					// for example, three titles need three URLs, three thumbnails and three dates.
					int tips = e.getString("hair_caretips").split(",").length;
					assertTrue(tips >= 2);
					assertEquals(tips, e.getString("tips_url").split(",").length);
					assertEquals(tips, e.getString("hairtipsthumburl").split(",").length);
					String[] dates = e.getString("tips_added").split(",");
					assertEquals(tips, dates.length);
					for (String date : dates) {
						// Every date must turn into an "N days ago" label through the fragment's
						// own getNumberofDays, so a date it cannot parse fails here.
						assertTrue(new HairCareExpertTipsVideosFragment().getNumberofDays(date).matches("\\d+ days ago"));
					}
				}
			}
			// HairCareFragment.parseHairTipss; its weekend query asks for the title "Weekend only"
			JSONArray tips = new JSONObject(read(APPSERVER + ar + "HareCareTips/hairtips.txt")).getJSONArray("#data");
			boolean weekend = false;
			for (int i = 0; i < tips.length(); i++) {
				tips.getJSONObject(i).getString("id");
				tips.getJSONObject(i).getString("description");
				// |= keeps weekend true once any tip carries that exact title.
				weekend |= tips.getJSONObject(i).getString("title").equals("Weekend only");
			}
			assertTrue(weekend && tips.length() >= 3);
			assertTrue(read(APP + ar + "TheraoyIntro/intro.txt").length() > 0);
			for (String stamp : new String[] { APPSERVER + ar + "TimeStamp/HareCareTips.php", DOVE + ar + "TimeStamp/TimeStampHairTherapy.php",
					APP + ar + "TimeStamp/TimeStampProduct.php", DOVE + ar + "TimeStamp/TimeStampIntro.php" }) {
				// After whitespace is trimmed, each timestamp body must be digits only.
				assertTrue(read(stamp).trim().matches("\\d+"));
			}
		}
		assertTrue(read(DOVE + "TheraoyIntro/intro.txt").length() > 0);
		assertTrue(read(APP + "FacebookFeed/feed.php").contains("<li>"));
		// a stamp follows its data: the two languages' different data give different stamps
		assertNotEquals(read(APP + "TimeStamp/TimeStampProduct.php"), read(APP + "arabic/TimeStamp/TimeStampProduct.php"));
	}

	@Test
	public void weatherComesFromTheNearestStation() throws Exception {
		// HairCareFragment's fallback location, then elsewhere
		JSONObject dubai = new JSONObject(read(APPSERVER + "Weather/CurrentWeahter/CurrentWeahter.php?lat=" + 25.271139 + "&long=" + 55.307485));
		// The Arabic path at a second position must return its own station's values, with the
		// description in Arabic.
		JSONObject beirut = new JSONObject(read(APPSERVER + "arabic/Weather/CurrentWeahter/CurrentWeahter.php?lat=33.9&long=35.5"));
		assertEquals(34, dubai.getInt("current_weather_html"));
		assertEquals("34", dubai.getString("current_weather"));
		assertEquals("Sunny", dubai.getString("description"));
		assertEquals(14, beirut.getInt("current_weather_html"));
		assertEquals("ممطر", beirut.getString("description"));
		// tips are stored with the band 0..35, so every station reports inside it
		JSONObject riyadh = new JSONObject(read(AppUtils.WEATHER_URL + "?lat=24.6&long=46.7"));
		assertEquals(29, riyadh.getInt("current_weather_html"));
		// Without lat and long the endpoint answers 400 instead of choosing a default station.
		assertEquals(400, status(APPSERVER + "Weather/CurrentWeahter/CurrentWeahter.php"));
	}

	@Test
	public void imagesReachEveryDownloaderForEachDensity() throws Exception {
		JSONObject cat = new JSONObject(read(APP + "TherapyProduct/product.txt")).getJSONArray("#data").getJSONObject(0);
		JSONObject product = cat.getJSONArray("productlist").getJSONObject(0);
		JSONObject expert = new JSONObject(read(DOVE + "HairTherapy/HariTherapy.php")).getJSONArray("#data").getJSONObject(0)
				.getJSONArray("expert_detail").getJSONObject(1);
		// Universal-image-loader's default downloader, built on the Robolectric application
		// context.
		BaseImageDownloader uil = new BaseImageDownloader(RuntimeEnvironment.getApplication());
		// CURRENT_DENSITY is static state read by AppUtils' URL getters, so each pass fetches the
		// paths built for another density value.
		for (int density : new int[] { AppUtils.HDPI, AppUtils.XHDPI, AppUtils.XXHDPI, AppUtils.TAB, AppUtils.lDPI }) {
			AppUtils.CURRENT_DENSITY = density;
			// ProductDetailsFragment and HairExpertFragment.getImage: HttpURLConnection + BitmapFactory
			for (String url : new String[] { AppUtils.getImageUrl() + product.getString("images"),
					AppUtils.getImageUrl() + product.getString("usage_image"), AppUtils.getExpertImageUrl() + expert.getString("expert_image"),
					AppUtils.getExpertImageUrl() + expert.getString("video_thumb") }) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setDoInput(true);
				conn.connect();
				// decodeStream returns null for bytes it cannot decode, so a non-null bitmap
				// proves an image arrived; the url doubles as the failure message.
				assertNotNull(url, BitmapFactory.decodeStream(conn.getInputStream()));
			}
			// ProductsListFragment and HairTherapyFragment: universal-image-loader's default downloader
			assertNotNull(decode(uil.getStream(AppUtils.getCategoryImageUrl() + cat.getString("catimage").split(",")[0], null)));
		}
		// Resets the shared static so tests that run later do not inherit the last density from
		// this loop.
		AppUtils.CURRENT_DENSITY = 0;
		// HairCareExpertTipsVideosFragment: its DefaultHttpClient behind HttpClientImageDownloader
		BasicHttpParams params = new BasicHttpParams();
		SchemeRegistry schemes = new SchemeRegistry();
		// Only plain http on port 80 is registered with the client, which is enough for the http
		// thumbnail URLs below.
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		HttpClientImageDownloader tips = new HttpClientImageDownloader(RuntimeEnvironment.getApplication(),
				new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params));
		for (String thumb : expert.getString("hairtipsthumburl").split(",")) {
			// Each comma-separated thumbnail name is joined to a fixed files path on the media
			// host.
			assertNotNull(decode(tips.getStream("http://media.example/dove/sites/default/files/" + thumb, null)));
		}
	}

	/**
	 * Closes the stream once decoded so each downloader's connection is released; the result is
	 * null when the bytes are not an image.
	 */
	static Bitmap decode(InputStream in) throws IOException {
		Bitmap bmp = BitmapFactory.decodeStream(in);
		in.close();
		return bmp;
	}

	@Test
	public void unknownPathsAnswer404() throws Exception {
		// The four misses differ in kind: an unknown module, an unknown image file, a path outside
		// the module trees, and a module path requested from the media host.
		assertEquals(404, status(DOVE + "NoSuchModule/data.txt"));
		assertEquals(404, status("http://content.example/dove/sites/default/files/android/none.png"));
		assertEquals(404, status("http://content.example/elsewhere"));
		assertEquals(404, status("http://media.example/dove/sites/all/modules/custommodules/TheraoyIntro/intro.txt"));
	}
}
