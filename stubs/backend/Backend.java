/*
 * Stand-in for the app's backend at "https://backend.example/api" (request/FeaturedRequest and
 * request/ChangelogRequest post JSON to it through GsonRequest), which cannot be had. A small HTTP
 * server on 127.0.0.1 whose replies are computed from a catalog file, a JSON array of
 *   {"packageName", "title", "description", "icon", "button", "category", "version", "changelog", "size"}
 * (icon: a file name under icons/ next to the catalog; version: version code; size: bytes).
 *   POST /api {"action":"featured","mode":M,"index":N} -> {"status":1,"entries":[{p,t,d,s,i}]}: the
 *       entries of category M from position N on (package, title, description, button text, icon URL).
 *   POST /api {"action":"changelog","entries":[hashes]} -> {"status":1,"entries":[{p,v,d,c,l}]}: each
 *       entry whose package hash (as pkghash/PackageHashLoader computes it) is listed (package,
 *       version code, description, changelog, size).
 *   GET /icons/NAME -> that icon file.
 * The app reaches it through pref "backend" (file "prefs") set to url().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {
	/** One catalog entry. */
	static class Entry {
		String packageName, title, description, icon, button, category, changelog;
		int version, size;
	}

	/** The request body (bean/RequestEntity). */
	static class Query {
		String action, mode;
		int index;
		List<String> entries;
	}

	private final Gson gson = new Gson();
	private final File catalog;
	private final HttpServer server;

	private Backend(File catalog, int port) throws IOException {
		this.catalog = catalog;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api", this::api);
		server.createContext("/icons/", this::icon);
		server.start();
	}

	/** Serves catalog on port (0: a free one) until stop(). */
	public static Backend start(File catalog, int port) throws IOException {
		return new Backend(catalog, port);
	}

	/** The address for pref "backend". */
	public String url() {
		// Serves plain http on the loopback address, while the real backend is reached over https.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	public void stop() {
		server.stop(0);
	}

	/** Args: [port (default 8080) [catalog file (default stubs/backend/catalog.json)]]. */
	public static void main(String[] args) throws IOException {
		Backend b = start(new File(args.length > 1 ? args[1] : "stubs/backend/catalog.json"),
				args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in serving " + b.url());
	}

	/** The hash PackageHashLoader sends for a package name. */
	static String hash(String packageName) {
		byte[] name = packageName.getBytes(StandardCharsets.UTF_8);
		try {
			String s = Base64.getEncoder().encodeToString(name) + hex(MessageDigest.getInstance("MD5").digest(name));
			return hex(MessageDigest.getInstance("SHA-1").digest(s.substring(0, s.length() - 2).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private void api(HttpExchange ex) throws IOException {
		Query q = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), Query.class);
		List<Entry> all = gson.fromJson(new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8),
				new TypeToken<List<Entry>>() {}.getType());
		List<Map<String, Object>> entries = new ArrayList<>();
		for (Entry e : all) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("p", e.packageName);
			m.put("d", e.description);
			if ("featured".equals(q.action) && e.category.equals(q.mode)) {
				m.put("t", e.title);
				m.put("s", e.button);
				m.put("i", "http://" + ex.getRequestHeaders().getFirst("Host") + "/icons/" + e.icon);
			} else if ("changelog".equals(q.action) && q.entries.contains(hash(e.packageName))) {
				m.put("v", e.version);
				m.put("c", e.changelog);
				m.put("l", e.size);
			} else {
				continue;
			}
			entries.add(m);
		}
		if ("featured".equals(q.action))
			entries = entries.subList(Math.min(q.index, entries.size()), entries.size());
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("status", 1);
		reply.put("entries", entries);
		send(ex, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private void icon(HttpExchange ex) throws IOException {
		File f = new File(catalog.getAbsoluteFile().getParentFile(),
				"icons/" + new File(ex.getRequestURI().getPath()).getName());
		if (f.isFile())
			send(ex, 200, Files.readAllBytes(f.toPath()), "image/png");
		else
			send(ex, 404, new byte[0], "text/plain");
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
