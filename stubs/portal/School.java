package portal;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The school in memory: the parsed seed (school.json), the sessions and the files of the image and update hosts. */
public final class School {
	public static final String APK = "apkupdate/teacher/perschool_t.apk";
	private static String seed;
	private static final Map<String, byte[]> made = new HashMap<>();

	/** The seed's sections, mutable; route files add their own top-level sections to school.json. */
	public final JSONObject data;
	/** Image host and update host: path (no leading slash) -> bytes. */
	public final Map<String, byte[]> files = new HashMap<>();
	/** Session id -> user id. */
	public final Map<String, String> sessions = new HashMap<>();
	private int seq = 1000;

	School() {
		try {
			data = new JSONObject(seed());
		} catch (JSONException e) {
			throw new IllegalStateException("school.json: " + e.getMessage(), e);
		}
		images(data);
		files.put(APK, made(APK));
	}

	public JSONObject user(String id) {
		return byId("users", id);
	}

	public JSONObject userByName(String username) {
		return first(data.optJSONArray("users"), "username", username);
	}

	public JSONObject currentTerm() {
		JSONArray terms = data.optJSONArray("terms");
		for (int i = 0; terms != null && i < terms.length(); i++)
			if (terms.optJSONObject(i).optBoolean("current")) return terms.optJSONObject(i);
		return null;
	}

	/** The term with that id; null or "null" (or "") means the current term. */
	public JSONObject term(String id) {
		return id == null || id.isEmpty() || id.equals("null") ? currentTerm() : byId("terms", id);
	}

	/** The students of the class (all students if classId is null), the seed's own objects. */
	public JSONArray students(String classId) {
		JSONArray all = data.optJSONArray("students"), out = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++)
			if (classId == null || classId.equals(all.optJSONObject(i).optString("classId"))) out.put(all.opt(i));
		return out;
	}

	/** The class with that id. */
	public JSONObject classOf(String id) {
		return byId("classes", id);
	}

	/** The object with that "id" in a top-level array section, or null. */
	public JSONObject byId(String section, String id) {
		return first(data.optJSONArray(section), "id", id);
	}

	/** A top-level array section, made empty where the seed has none. */
	public JSONArray section(String name) throws JSONException {
		JSONArray a = data.optJSONArray(name);
		if (a == null) data.put(name, a = new JSONArray());
		return a;
	}

	/** The objects of a section, as a list. */
	public List<JSONObject> list(String name) throws JSONException {
		JSONArray a = section(name);
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
		return out;
	}

	/** A new unique id. */
	public synchronized String nextId() {
		return String.valueOf(++seq);
	}

	/** The first object of the array whose key, as a string, equals value. */
	public static JSONObject first(JSONArray arr, String key, String value) {
		for (int i = 0; arr != null && value != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			if (o != null && value.equals(o.optString(key, null))) return o;
		}
		return null;
	}

	/** Page pageNo (from 1; less counts as 1) of pageSize items. */
	public static JSONArray page(JSONArray all, int pageNo, int pageSize) {
		JSONArray out = new JSONArray();
		int from = (Math.max(pageNo, 1) - 1) * pageSize;
		for (int i = from; i < all.length() && i < from + pageSize; i++) out.put(all.opt(i));
		return out;
	}

	public static int totalPages(int count, int pageSize) {
		return Math.max(1, (count + pageSize - 1) / pageSize);
	}

	private static synchronized String seed() {
		if (seed == null) {
			try (InputStream in = School.class.getResourceAsStream("/school.json")) {
				seed = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
						: Files.readString(Path.of("stubs/school.json"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return seed;
	}

	/** Every "img/....png" string in the seed gets a small solid-colour picture in files. */
	private void images(Object o) {
		if (o instanceof JSONObject j) {
			for (Iterator<String> k = j.keys(); k.hasNext();) images(j.opt(k.next()));
		} else if (o instanceof JSONArray a) {
			for (int i = 0; i < a.length(); i++) images(a.opt(i));
		} else if (o instanceof String s) {
			s = s.replaceFirst("^/+", "");
			if (s.startsWith("img/") && s.endsWith(".png")) files.put(s, made(s));
		}
	}

	private static synchronized byte[] made(String path) {
		return made.computeIfAbsent(path, p -> {
			try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
				if (p.equals(APK)) {
					try (ZipOutputStream zip = new ZipOutputStream(out)) {
						zip.putNextEntry(new ZipEntry("README.txt"));
						zip.write("Stand-in update package of the stand-in portal; not signed like the app.\n".getBytes(StandardCharsets.UTF_8));
						zip.closeEntry();
					}
				} else {
					BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
					int rgb = new Color(p.hashCode() & 0xffffff).getRGB();
					for (int y = 0; y < 48; y++)
						for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
					ImageIO.write(img, "png", out);
				}
				return out.toByteArray();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}
}
