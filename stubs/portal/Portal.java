/*
 * The stand-in portal: a stand-in for the school portal, the image host and the update server
 * that the app talks to, all on one port of 127.0.0.1. Used by the tests (start(), once per JVM)
 * and by the start command (main). The school lives in memory, seeded from school.json (stubs/).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Portal {
	/** A route's reply: JSONObject/JSONArray as JSON, byte[] as a file, String as text, null as 404. */
	public interface Route { Object handle(Request req) throws Exception; }

	/** The handler that serves now, kept JVM-wide: the class loader that loaded this class last serves. */
	private static final String HANDLER = "portal.handler";
	private static final Map<String, Route> routes = new HashMap<>();
	private static volatile School school;
	private static String base;

	static {
		reset();
		SessionRoutes.register();
		HomeRoutes.register();
		MessageRoutes.register();
		PhotoRoutes.register();
		GrowRoutes.register();
		MenuRoutes.register();
	}

	/** Starts the server once per JVM on a free port and returns its base URL "http://127.0.0.1:PORT/". */
	public static synchronized String start() {
		if (base != null) return base;
		String b = System.getProperty("portal.base");
		if (b != null && answers(b)) return base = b;
		try {
			base = listen(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("portal.base", base);
		return base;
	}

	public static void main(String[] args) throws IOException {
		String b = listen(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.setProperty("portal.base", base = b);
		System.out.println(b);
	}

	/** Reloads the seed data and makes this class's routes the ones that serve. */
	public static synchronized void reset() {
		school = new School();
		System.getProperties().put(HANDLER, (HttpHandler) Portal::serve);
	}

	public static School school() {
		return school;
	}

	/** Registers a route by its path without leading slash; a path ending in "/" is a prefix route. */
	public static void route(String path, Route r) {
		synchronized (routes) {
			routes.put(path, r);
		}
	}

	private static String listen(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", ex -> ((HttpHandler) System.getProperties().get(HANDLER)).handle(ex));
		s.start();
		return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
	}

	private static boolean answers(String b) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(b + "apkupdate/teacher/ver_t.json").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			boolean ok = c.getResponseCode() == 200;
			c.disconnect();
			return ok;
		} catch (IOException e) {
			return false;
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
			Route route;
			String rest = "";
			synchronized (routes) {
				route = routes.get(path);
				if (route == null) {
					String best = null;
					for (String p : routes.keySet())
						if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
					if (best != null) {
						route = routes.get(best);
						rest = path.substring(best.length());
					}
				}
			}
			Object reply;
			int code = 200;
			try {
				Request req = new Request(ex, rest);
				reply = route != null ? route.handle(req) : school.files.get(path);
			} catch (Exception e) {
				e.printStackTrace();
				reply = "error: " + e;
				code = 500;
			}
			String type;
			byte[] body;
			if (reply == null) {
				code = 404;
				type = "text/plain; charset=UTF-8";
				body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof JSONObject || reply instanceof JSONArray) {
				type = "application/json; charset=UTF-8";
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof byte[] bytes) {
				type = typeOf(path);
				body = bytes;
			} else {
				type = "text/plain; charset=UTF-8";
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static String typeOf(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "apk": return "application/vnd.android.package-archive";
		default: return "application/octet-stream";
		}
	}
}
