package portal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parents' questions to a teacher (seed "questions"), work tasks sent to teachers (seed
 * "workNotices", one receiver entry per teacher) and the class contact book (seed "students").
 */
public final class MessageRoutes {
	static final int PAGE = 5, TOP = 5;

	public static void register() {
		// MessageList: the questions to the user, replied or not, newest first, by keyword, paged.
		Portal.route("mobile/question/person/list/", req -> {
			boolean replied = "true".equals(req.param("hasReply"));
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject q : questions(req))
				if (replied == q.getJSONArray("replies").length() > 0) found.add(q);
			JSONArray page = School.page(new JSONArray(found), HomeRoutes.page(req.rest()), PAGE), result = new JSONArray();
			for (int i = 0; i < page.length(); i++)
				result.put(row(page.getJSONObject(i)).put("author", page.getJSONObject(i).getString("author")));
			return new JSONObject().put("result", result).put("totalPages", School.totalPages(found.size(), PAGE));
		});
		// Message: the newest questions to the user.
		Portal.route("mobile/question/topList/", req -> {
			JSONArray top = new JSONArray();
			for (JSONObject q : questions(req))
				if (top.length() < TOP) top.put(row(q));
			return new JSONObject().put("toplist", top);
		});
		// MessageDetail: one question with its replies; hashUserReply tells whether the session's user replied.
		Portal.route("mobile/question/view", req -> {
			JSONObject q = Portal.school().byId("questions", req.param("id"));
			if (q == null) return new JSONObject();
			JSONObject user = req.user();
			JSONArray replies = new JSONArray();
			boolean mine = false;
			for (int i = 0; i < q.getJSONArray("replies").length(); i++) {
				JSONObject r = q.getJSONArray("replies").getJSONObject(i);
				JSONObject by = Portal.school().user(r.getString("userId"));
				mine |= user != null && user.getString("id").equals(r.getString("userId"));
				replies.put(new JSONObject().put("content2", r.getString("content")).put("replyTimeString", r.getString("replyTime"))
						.put("replyer", new JSONObject().put("truename", by == null ? "" : by.getString("name"))));
			}
			return new JSONObject().put("question", new JSONObject().put("id", q.getString("id")).put("title", q.getString("title"))
					.put("content2", q.getString("content")).put("hashUserReply", mine).put("replies", replies));
		});
		// MessageDetail: the session's teacher replies to a question.
		Portal.route("mobile/question/reply", req -> {
			JSONObject q = Portal.school().byId("questions", req.param("questionId"));
			JSONObject user = req.user();
			String content = req.param("content");
			if (q == null || user == null || content == null || content.isEmpty()) return new JSONObject().put("success", "false");
			q.getJSONArray("replies").put(new JSONObject().put("userId", user.getString("id")).put("content", content).put("replyTime", now()));
			return new JSONObject().put("success", "true");
		});

		// WorkmessionList: the user's tasks, done ("1") or not ("0"; absent: all), by keyword, paged by pageNo.
		Portal.route("mobile/notice/recever/tea/list", req -> {
			JSONObject user = req.user();
			String finish = req.param("isFinish"), keyword = req.param("keyword");
			List<JSONObject> found = new ArrayList<>();
			JSONArray all = Portal.school().data.getJSONArray("workNotices");
			for (int i = 0; i < all.length(); i++) {
				JSONObject n = all.getJSONObject(i);
				JSONObject r = user == null ? null : School.first(n.getJSONArray("receivers"), "userId", user.getString("id"));
				if (r == null || finish != null && !finish.isEmpty() && !finish.equals(r.getString("isFinish"))) continue;
				if (HomeRoutes.matches(n, keyword))
					found.add(new JSONObject().put("id", r.getString("id")).put("title", n.getString("title")).put("beginTime", n.getString("beginTime")));
			}
			found.sort((a, b) -> b.optString("beginTime").compareTo(a.optString("beginTime")));
			JSONArray page = School.page(new JSONArray(found), req.intParam("pageNo", 1), PAGE), result = new JSONArray();
			for (int i = 0; i < page.length(); i++)
				result.put(new JSONObject().put("id", page.getJSONObject(i).getString("id")).put("title", page.getJSONObject(i).getString("title")));
			return new JSONObject().put("result", result).put("totalPages", School.totalPages(found.size(), PAGE));
		});
		// WorkmessionDetail: a task by its receiver id.
		Portal.route("mobile/notice/recever/view", req -> {
			JSONObject[] nr = receiver(req.param("id"));
			if (nr == null) return new JSONObject();
			JSONObject n = nr[0];
			return new JSONObject().put("id", nr[1].getString("id")).put("title", n.getString("title")).put("content", n.getString("content"))
					.put("beginTime", n.getString("beginTime")).put("endTime", n.getString("endTime")).put("memo", n.getString("memo"))
					.put("isSenderMemo", n.getInt("isSenderMemo"));
		});
		// WorkmessionDetail: the receiver's memo; the task is then done.
		Portal.route("mobile/notice/memo2", req -> {
			JSONObject[] nr = receiver(req.param("notiRecverId"));
			if (nr == null) return new JSONObject().put("isSucceed", "0");
			nr[1].put("memo", req.param("newMemo") == null ? "" : req.param("newMemo")).put("isFinish", "1");
			return new JSONObject().put("isSucceed", "1");
		});

		// Contacts: the students of a class under their letters, with their families.
		Portal.route("mobile/linkman/getUsers", req -> {
			String classId = req.param("classId"), head = req.param("headChar");
			JSONObject letters = new JSONObject();
			JSONArray students = Portal.school().students(classId == null || classId.isEmpty() ? null : classId);
			for (int i = 0; i < students.length(); i++) {
				JSONObject s = students.getJSONObject(i);
				String letter = s.getString("letter");
				if (head != null && !head.isEmpty() && !head.equalsIgnoreCase(letter)) continue;
				JSONArray families = new JSONArray();
				for (int j = 0; j < s.getJSONArray("family").length(); j++) {
					JSONObject p = s.getJSONArray("family").getJSONObject(j);
					families.put(new JSONObject().put("name", p.getString("name")).put("relation", p.getString("relation"))
							.put("cellphoneStr", p.getString("phone")));
				}
				if (!letters.has(letter)) letters.put(letter, new JSONArray());
				letters.getJSONArray(letter).put(new JSONObject().put("id", s.getString("id")).put("name", s.getString("name"))
						.put("address", s.optString("address", "")).put("families", families));
			}
			return new JSONObject().put("students", new JSONArray().put(letters));
		});
	}

	/** The questions to the user (session or userId), newest first, whose title or content holds the keyword. */
	private static List<JSONObject> questions(Request req) throws JSONException {
		JSONObject user = req.user();
		String keyword = req.param("keyword");
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = Portal.school().data.getJSONArray("questions");
		for (int i = 0; i < all.length(); i++) {
			JSONObject q = all.getJSONObject(i);
			if (user == null || !user.getString("id").equals(q.getString("toUserId"))) continue;
			if (HomeRoutes.matches(q, keyword)) out.add(q);
		}
		out.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
		return out;
	}

	private static JSONObject row(JSONObject q) throws JSONException {
		return new JSONObject().put("id", q.getString("id")).put("fatherTypeString", q.getString("fatherTypeString"))
				.put("title", q.getString("title"));
	}

	/** The task and its receiver entry with that receiver id, or null. */
	private static JSONObject[] receiver(String id) throws JSONException {
		JSONArray all = Portal.school().data.getJSONArray("workNotices");
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = School.first(all.getJSONObject(i).getJSONArray("receivers"), "id", id);
			if (r != null) return new JSONObject[] {all.getJSONObject(i), r};
		}
		return null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
