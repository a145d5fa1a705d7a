/*
 * Stand-in for the app's content and weather servers (content.example under /dove/ and /app/,
 * appserver.example, media.example), which can't be had here. stubs/hosts routes those names to
 * 127.0.0.1 (surefire's -Djdk.net.hosts.file), where this serves, on port 80, the files under
 * stubs/content/ (read relative to the working directory, the project root):
 * - .../sites/all/modules/custommodules/[arabic/]<endpoint>: the intro, products, experts and hair
 *   tips data of stubs/content/en/ or ar/, their timestamps (a checksum of the data they stand for,
 *   so they change with it), the Facebook feed page, and the current weather of the station in
 *   stubs/content/stations.txt nearest to the lat/long asked for;
 * - .../sites/default/files/<path>: the placeholder images under stubs/content/files/.
 * Anything else answers 404.
 */
package example.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class ContentServer {

	static final Path ROOT = Paths.get("stubs", "content");

	static final String MODULES = "/sites/all/modules/custommodules/";

	static final String FILES = "/sites/default/files/";

	/** Path prefixes each host serves under. */
	static final Map<String, String[]> PREFIXES = new HashMap<String, String[]>();
	static {
		PREFIXES.put("content.example", new String[] { "/dove", "/app" });
		PREFIXES.put("appserver.example", new String[] { "" });
		PREFIXES.put("media.example", new String[] { "/dove" });
	}

	/** Module endpoint -> the data files of the language folder it serves or stamps. */
	static final Map<String, String[]> ENDPOINTS = new HashMap<String, String[]>();
	static {
		ENDPOINTS.put("TheraoyIntro/intro.txt", new String[] { "intro.txt" });
		ENDPOINTS.put("TherapyProduct/product.txt", new String[] { "products.json" });
		ENDPOINTS.put("HairTherapy/HariTherapy.php", new String[] { "experts.json" });
		ENDPOINTS.put("HareCareTips/hairtips.txt", new String[] { "hairtips.json" });
		ENDPOINTS.put("TimeStamp/TimeStampIntro.php", new String[] { "intro.txt" });
		ENDPOINTS.put("TimeStamp/TimeStampProduct.php", new String[] { "intro.txt", "products.json" });
		ENDPOINTS.put("TimeStamp/TimeStampHairTherapy.php", new String[] { "experts.json" });
		ENDPOINTS.put("TimeStamp/HareCareTips.php", new String[] { "hairtips.json" });
	}

	private static boolean started;

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			server.createContext("/", ContentServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "ContentServer");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			started = true;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			String[] prefixes = PREFIXES.containsKey(host) ? PREFIXES.get(host) : new String[0];
			for (String prefix : prefixes) {
				if (path.startsWith(prefix + FILES)) {
					serveFile(ex, path.substring(prefix.length() + FILES.length()));
					return;
				}
				if (path.startsWith(prefix + MODULES) && !host.equals("media.example")) {
					serveModule(ex, path.substring(prefix.length() + MODULES.length()));
					return;
				}
			}
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void serveFile(HttpExchange ex, String rel) throws IOException {
		Path file = ROOT.resolve("files").resolve(rel).normalize();
		if (rel.contains("..") || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, rel.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
	}

	static void serveModule(HttpExchange ex, String endpoint) throws IOException {
		String lang = "en";
		if (endpoint.startsWith("arabic/")) {
			lang = "ar";
			endpoint = endpoint.substring("arabic/".length());
		}
		Path dir = ROOT.resolve(lang);
		String[] sources = ENDPOINTS.get(endpoint);
		byte[] body;
		String type = "text/plain; charset=utf-8";
		if (endpoint.equals("Weather/CurrentWeahter/CurrentWeahter.php")) {
			body = weather(ex.getRequestURI().getRawQuery(), lang);
			if (body == null) {
				send(ex, 400, type, "lat and long needed".getBytes(StandardCharsets.UTF_8));
				return;
			}
		} else if (endpoint.equals("FacebookFeed/feed.php") && lang.equals("en")) {
			StringBuilder html = new StringBuilder("<html><body><ul>");
			for (String post : Files.readAllLines(dir.resolve("feed.txt"), StandardCharsets.UTF_8)) {
				html.append("<li>").append(post.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
			}
			body = html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else if (sources != null && endpoint.startsWith("TimeStamp/")) {
			CRC32 crc = new CRC32();
			for (String source : sources) {
				crc.update(Files.readAllBytes(dir.resolve(source)));
			}
			body = String.valueOf(crc.getValue()).getBytes(StandardCharsets.UTF_8);
		} else if (sources != null) {
			body = Files.readAllBytes(dir.resolve(sources[0]));
		} else {
			send(ex, 404, type, "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, type, body);
	}

	/**
	 * The weather of the station nearest to lat/long. stations.txt has one station a line:
	 * name|latitude|longitude|whole-number temperature in Celsius|description|Arabic description.
	 */
	static byte[] weather(String query, String lang) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		double lat, lon;
		try {
			lat = Double.parseDouble(params.get("lat"));
			lon = Double.parseDouble(params.get("long"));
		} catch (RuntimeException e) {
			return null;
		}
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		List<String> lines = Files.readAllLines(ROOT.resolve("stations.txt"), StandardCharsets.UTF_8);
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] s = line.split("\\|");
			double dLat = Math.toRadians(Double.parseDouble(s[1]) - lat);
			double dLon = Math.toRadians(Double.parseDouble(s[2]) - lon)
					* Math.cos(Math.toRadians((Double.parseDouble(s[1]) + lat) / 2));
			double d = dLat * dLat + dLon * dLon;
			if (d < best) {
				best = d;
				nearest = s;
			}
		}
		String temp = nearest[3].trim();
		String desc = lang.equals("ar") ? nearest[5] : nearest[4];
		return ("{\"current_weather\":\"" + temp + "\",\"current_weather_html\":" + temp
				+ ",\"description\":\"" + desc.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
				.getBytes(StandardCharsets.UTF_8);
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
