package portal;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snapshots and albums (the teacher's own photos: "albumTypes", "albumPhotos") and the
 * children's productions of the teacher's classes ("productionTypes", "productions").
 * A seeded photo is dated "monthsAgo" months before this month on its "day"; an uploaded one
 * carries its "date". Uploads are kept by the image host under upload/album/ with a thumbnail.
 */
public final class PhotoRoutes {
	static final int PAGE = 6;

	public static void register() {
		// QuickCamera, CameraUpload, CameraInput ("?codeId=" sent empty), GrowUpDetailList
		Portal.route("mobile/snapshot/getType", req -> new JSONObject().put("albumList", types("albumTypes")));
		Portal.route("mobile/grow/production/getTypes", req -> new JSONObject().put("albumList", types("productionTypes")));
		Portal.route("mobile/album/upload", PhotoRoutes::upload);
		Portal.route("mobile/album/list", req -> {
			JSONObject user = req.user();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject p : Portal.school().list("albumPhotos"))
				if (user != null && user.getString("id").equals(p.optString("userId")) && inMonth(date(p), req) && ofType(p.optString("typeId"), req))
					found.add(p);
			found.sort(Comparator.comparing(PhotoRoutes::date).reversed());
			JSONArray result = new JSONArray();
			for (JSONObject p : page(found, req))
				result.put(new JSONObject().put("id", p.getString("id")).put("link", p.getString("link")).put("thumbLink", p.getString("thumbLink"))
						.put("name", p.optString("descr").isEmpty() ? date(p).toString() : p.getString("descr")).put("descr", p.optString("descr")));
			return new JSONObject().put("result", result).put("totalPages", (found.size() + PAGE - 1) / PAGE);
		});
		Portal.route("mobile/album/view", req -> {
			JSONObject p = own(req, req.param("id"));
			JSONObject out = new JSONObject();
			if (p != null)
				out.put("albumPhoto", new JSONObject().put("descr", p.optString("descr")).put("link", p.getString("link"))).put("typeId", p.optString("typeId"));
			return out;
		});
		Portal.route("mobile/album/edit", req -> {
			JSONObject p = own(req, req.param("id"));
			if (p == null) return new JSONObject().put("success", "false");
			p.put("descr", String.valueOf(req.param("uploadtext")));
			if (Portal.school().byId("albumTypes", req.param("typeId")) != null) p.put("typeId", req.param("typeId"));
			return new JSONObject().put("success", "success");
		});
		Portal.route("mobile/album/delete", req -> {
			JSONObject user = req.user();
			return deleted("albumPhotos", req.params("items"), p -> user != null && user.getString("id").equals(p.optString("userId")));
		});
		// QuickShare (the URL it builds is mended to ".../list?pageNo=N")
		Portal.route("mobile/grow/production/list", req -> {
			Set<String> kids = kidsOf(req.user());
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject p : Portal.school().list("productions"))
				if (kids.contains(p.optString("studentId")) && inMonth(date(p), req) && ofType(p.optString("albumId"), req)) found.add(p);
			found.sort(Comparator.comparing((JSONObject p) -> p.optString("createTime")).reversed());
			JSONArray result = new JSONArray();
			for (JSONObject p : page(found, req))
				result.put(new JSONObject().put("id", p.getString("id")).put("photo", p.getString("photo")).put("thumbLink", p.getString("thumbLink"))
						.put("title", p.optString("title")).put("intro", p.optString("intro")));
			return new JSONObject().put("result", result).put("totalPages", (found.size() + PAGE - 1) / PAGE);
		});
		Portal.route("mobile/grow/production/delete", req -> {
			Set<String> kids = kidsOf(req.user());
			return deleted("productions", req.params("items"), p -> kids.contains(p.optString("studentId")));
		});
	}

	/** A multipart photo (part "image") with uploadtext, typeId, codeId, stuItem ("id-id"): kept with a thumbnail, listed in the uploader's album. */
	private static Object upload(Request req) throws Exception {
		JSONObject user = req.user();
		byte[] image = req.file("image");
		if (user == null || image == null || image.length == 0) throw new IllegalArgumentException("no user or no image");
		String id = "ph" + Portal.school().nextId(), link = "upload/album/" + id + ".jpg", thumb = "upload/album/" + id + "_s.jpg";
		Portal.school().files.put(link, image);
		Portal.school().files.put(thumb, thumbnail(image));
		JSONArray kids = new JSONArray();
		String stu = req.param("stuItem");
		for (String s : stu == null ? new String[0] : stu.split("-"))
			if (Portal.school().byId("students", s) != null) kids.put(s);
		String type = req.param("typeId");
		JSONObject p = new JSONObject().put("id", id).put("userId", user.getString("id"))
				.put("typeId", Portal.school().byId("albumTypes", type) != null ? type : "").put("date", LocalDate.now().toString())
				.put("descr", req.param("uploadtext") == null ? "" : req.param("uploadtext")).put("link", link).put("thumbLink", thumb)
				.put("fileName", String.valueOf(req.param("fileName"))).put("codeId", String.valueOf(req.param("codeId"))).put("stuItem", kids);
		Portal.school().section("albumPhotos").put(p);
		return new JSONObject().put("success", "success").put("id", id);
	}

	/** The picture scaled to 160 pixels at most; the bytes as they are if they are no picture ImageIO reads. */
	private static byte[] thumbnail(byte[] image) throws IOException {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
		if (src == null) return image;
		double k = Math.min(1, 160.0 / Math.max(src.getWidth(), src.getHeight()));
		int w = Math.max(1, (int) (src.getWidth() * k)), h = Math.max(1, (int) (src.getHeight() * k));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		out.getGraphics().drawImage(src.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bytes);
		return bytes.toByteArray();
	}

	private interface Test { boolean ok(JSONObject o) throws JSONException; }

	/** Removes the items (repeated "items") that pass the test; "success" when one at least went. */
	private static JSONObject deleted(String section, List<String> ids, Test mine) throws JSONException {
		JSONArray all = Portal.school().section(section);
		int gone = 0;
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.getJSONObject(i);
			if (ids.contains(o.optString("id")) && mine.ok(o)) {
				all.remove(i);
				gone++;
			}
		}
		return new JSONObject().put("success", gone > 0 ? "success" : "false");
	}

	private static JSONObject own(Request req, String id) throws JSONException {
		JSONObject user = req.user(), p = Portal.school().byId("albumPhotos", id);
		return user != null && p != null && user.getString("id").equals(p.optString("userId")) ? p : null;
	}

	/** The students of the user's classes. */
	static Set<String> kidsOf(JSONObject user) throws JSONException {
		Set<String> kids = new HashSet<>();
		JSONArray classes = user == null ? null : user.optJSONArray("classIds");
		for (int i = 0; classes != null && i < classes.length(); i++) {
			JSONArray s = Portal.school().students(classes.getString(i));
			for (int j = 0; j < s.length(); j++) kids.add(s.getJSONObject(j).getString("id"));
		}
		return kids;
	}

	/** payYear and payMonth (1-12) hold the date; a year of 0 or none matches nothing. */
	private static boolean inMonth(LocalDate d, Request req) {
		return d != null && d.getYear() == req.intParam("payYear", 0) && d.getMonthValue() == req.intParam("payMonth", 0);
	}

	/** albumId absent, empty or "null" (全部) takes every type. */
	private static boolean ofType(String typeId, Request req) {
		String a = req.param("albumId");
		return a == null || a.isEmpty() || a.equals("null") || a.equals(typeId);
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** A photo's "date", or "monthsAgo"/"day" counted from this month; a production's "createTime". */
	static LocalDate date(JSONObject p) {
		if (p.has("createTime")) return LocalDate.parse(p.optString("createTime"), TIME);
		if (p.has("date")) return LocalDate.parse(p.optString("date"));
		LocalDate month = LocalDate.now().withDayOfMonth(1).minusMonths(p.optInt("monthsAgo"));
		return month.withDayOfMonth(Math.min(Math.max(1, p.optInt("day", 1)), month.lengthOfMonth()));
	}

	private static List<JSONObject> page(List<JSONObject> found, Request req) {
		int from = (Math.max(1, req.intParam("pageNo", 1)) - 1) * PAGE;
		return found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()));
	}

	private static JSONArray types(String section) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject t : Portal.school().list(section)) out.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name")));
		return out;
	}
}
