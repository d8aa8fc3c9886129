package portal;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

/** One call to the stand-in, GET or POST alike: the query, a form body and multipart parts, merged. */
public final class Request {
	private final HttpExchange ex;
	private final String rest;
	private final Map<String, List<String>> params = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> fileNames = new HashMap<>();

	Request(HttpExchange ex, String rest) throws IOException {
		this.ex = ex;
		this.rest = rest;
		form(ex.getRequestURI().getRawQuery());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8));
		else if (type.startsWith("multipart/form-data")) multipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
	}

	/** The first value of the name (null if absent or sent without "="). */
	public String param(String name) {
		List<String> v = params.get(name);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	/** All values of a repeated name (empty if absent). */
	public List<String> params(String name) {
		return params.getOrDefault(name, Collections.emptyList());
	}

	/** The param as a number, or def if it is absent or no number. */
	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The path after a prefix route ("" for an exact route). */
	public String rest() {
		return rest;
	}

	/** The bytes of a multipart file part, or null. */
	public byte[] file(String name) {
		return files.get(name);
	}

	public String fileName(String name) {
		return fileNames.get(name);
	}

	/** The user of the session (cookie JSESSIONID or param jsessionid), else the user of param userId / params[userId]. */
	public JSONObject user() {
		School s = Portal.school();
		String sid = param("jsessionid");
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null)
			for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equalsIgnoreCase("JSESSIONID") && s.sessions.containsKey(kv[1])) sid = kv[1];
			}
		String id = sid == null ? null : s.sessions.get(sid);
		if (id == null) id = param("userId") != null ? param("userId") : param("params[userId]");
		return id == null ? null : s.user(id);
	}

	/** Opens a session for the user: returns the new session id and sets the cookie JSESSIONID on the reply. */
	public String startSession(String userId) {
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		Portal.school().sessions.put(sid, userId);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		return sid;
	}

	private void add(String name, String value) {
		params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	private void form(String s) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			if (eq < 0) add(decode(pair), null);
			else add(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?"),
			NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private void multipart(byte[] body, String contentType) {
		Matcher b = BOUNDARY.matcher(contentType);
		if (!b.find()) return;
		byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int head = indexOf(body, blank, start);
			if (head >= 0 && head + 4 <= next - 2) {
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
				Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
				if (n.find()) {
					if (f.find()) {
						files.put(n.group(1), content);
						fileNames.put(n.group(1), f.group(1));
					} else add(n.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}
