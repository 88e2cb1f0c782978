// Stands in for the app's servers (shop, member, FAQ, exam, recommended apps, update, feedback, book download).
package com.obdera.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/** Answers by request path only, whatever host the request names (it is also the HTTP proxy target). */
public class StandInServer {

	public static final int DEFAULT_PORT = 18080;

	/** Builds the reply body (JSON) from the merged query and form parameters. */
	public interface Handler {
		String handle(Map<String, String> params) throws Exception;
	}

	/** Builds a file reply (e.g. a zip); params also hold "file", the path after the route's prefix. Null = 404. */
	public interface FileHandler {
		byte[] handle(Map<String, String> params) throws Exception;
	}

	private static StandInServer instance;

	/** When set, each 1 KB piece of a file reply waits for a permit (a test holds a download half-way). */
	public volatile Semaphore fileGate;

	public final Data data;
	private final HttpServer http;
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final Map<String, FileHandler> fileRoutes = new ConcurrentHashMap<String, FileHandler>();
	private final Map<Class<?>, Object> areas = new ConcurrentHashMap<Class<?>, Object>();

	private StandInServer(int port) throws IOException {
		data = Data.load();
		// each area registers its routes; OrderApi looks up ShopApi, so ShopApi is added before it
		add(new AppApi(this));
		add(new ExamApi(this));
		add(new ShopApi(this));
		add(new OrderApi(this));
		add(new DownloadApi(this));
		add(new MemberApi(this));
		add(new FaqApi(this));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::dispatch);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public static synchronized StandInServer start(int port) throws IOException {
		if (instance == null) {
			instance = new StandInServer(port);
		}
		return instance;
	}

	public synchronized void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
		synchronized (StandInServer.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	/** Every path that starts with prefix. */
	public void fileRoute(String prefix, FileHandler h) {
		fileRoutes.put(prefix, h);
	}

	private void add(Object area) {
		areas.put(area.getClass(), area);
	}

	/** The area object registered for a class, to read its state in tests. */
	public <T> T area(Class<T> type) {
		return type.cast(areas.get(type));
	}

	public List<Map<String, String>> feedbacks() {
		return area(AppApi.class).feedbacks;
	}

	private void dispatch(HttpExchange ex) throws IOException {
		for (Map.Entry<String, FileHandler> e : fileRoutes.entrySet()) {
			if (ex.getRequestURI().getPath().startsWith(e.getKey())) {
				sendFile(ex, e.getValue(), ex.getRequestURI().getPath().substring(e.getKey().length()));
				return;
			}
		}
		int status = 200;
		String body;
		try {
			// getPath() also gives the path of an absolute-form (proxied) request line
			Handler h = routes.get(ex.getRequestURI().getPath());
			if (h == null) {
				status = 404;
				body = Json.reply(0, "not found: " + ex.getRequestURI().getPath(), null);
			} else {
				body = h.handle(params(ex));
			}
		} catch (Exception e) {
			status = 500;
			body = Json.reply(0, String.valueOf(e), null);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The whole file, or from n on for "Range: bytes=n-" (206), in 1 KB pieces. */
	private void sendFile(HttpExchange ex, FileHandler h, String file) throws IOException {
		byte[] bytes;
		try {
			Map<String, String> params = params(ex);
			params.put("file", file);
			bytes = h.handle(params);
		} catch (Exception e) {
			bytes = null;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
		if (bytes == null || (from > 0 && from >= bytes.length)) {
			ex.sendResponseHeaders(bytes == null ? 404 : 416, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
		}
		ex.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
		OutputStream out = ex.getResponseBody();
		for (int i = from; i < bytes.length; i += 1024) {
			Semaphore gate = fileGate;
			if (gate != null) {
				gate.acquireUninterruptibly();
			}
			out.write(bytes, i, Math.min(1024, bytes.length - i));
			out.flush();
		}
		out.close();
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && (type == null || type.contains("x-www-form-urlencoded"))) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			parse(new String(buf.toByteArray(), StandardCharsets.ISO_8859_1), params);
		}
		return params;
	}

	private static void parse(String raw, Map<String, String> into) throws IOException {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("stand-in server listening on http://127.0.0.1:" + s.port() + "/");
	}
}
