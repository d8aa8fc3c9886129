package portal;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Growth records, weekly evaluations, term comments and "my class": the routes of GrowUpDailySelect,
 * GrowUpDailyList, GrowUpPerformanceSelect, GrowUpPerFormancetabs, GrowUpPerFormance (and
 * ChildrenMenuHome's week_list), EndTermAssess(Input), GrowUpEndTrem and GrowUpClass*.
 * Seed sections: dailyRecords, expressionItems, weekEvaluations, termComments, classOaths.
 * A termId or weekId that is null, "null" or "" means the current term / the current week.
 */
public final class GrowRoutes {
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final int DAILY_PAGE = 5;

	public static void register() {
		// term comments; GrowUpDailySelect uses list-student and search-student too
		Portal.route("mobile/grow/teacher/term-commment/list-student", req -> {
			JSONObject user = req.user(), term = s().currentTerm();
			JSONArray classes = classList(user);
			JSONArray terms = new JSONArray(), all = s().data.optJSONArray("terms");
			for (int i = 0; i < all.length(); i++) terms.put(termOut(all.getJSONObject(i)));
			String first = classes.length() > 0 ? classes.getJSONObject(0).getString("id") : null;
			return new JSONObject().put("term", termOut(term)).put("terms", terms).put("classList", classes)
					.put("students", termStudents(user, first, term, null));
		});
		Portal.route("mobile/grow/teacher/term-commment/search-student", req -> new JSONObject().put("array",
				termStudents(req.user(), req.param("params[classesId]"), s().term(req.param("params[termId]")), req.param("params[name]"))));
		Portal.route("mobile/grow/teacher/term-commment/get-term-comment", req -> {
			JSONObject c = termComment(req.param("studentId"), s().term(req.param("termId")));
			return new JSONObject().put("id", c == null ? "" : c.getString("id"))
					.put("teacherComment", c == null ? "" : c.getString("teacherComment"));
		});
		Portal.route("mobile/grow/teacher/term-commment/save-term-comment", req -> {
			JSONObject student = student(req.param("student.id")), term = s().term(req.param("term.id"));
			if (student == null || term == null) return new JSONObject().put("error", "no such student or term");
			JSONObject c = School.first(s().section("termComments"), "id", req.param("id"));
			if (c == null) c = termComment(student.getString("id"), term);
			if (c == null) {
				c = new JSONObject().put("id", s().nextId()).put("studentId", student.getString("id")).put("termId", term.getString("id"));
				s().section("termComments").put(c);
			}
			c.put("teacherComment", req.param("teacherComment") == null ? "" : req.param("teacherComment"));
			return new JSONObject().put("id", c.getString("id"));
		});
		Portal.route("mobile/grow/view-teacher-comment", req -> {
			JSONObject st = student(req.param("userId")), c = st == null ? null : termComment(st.getString("id"), s().term(req.param("termId")));
			return new JSONObject().put("teacherComment", c == null ? "" : c.getString("teacherComment"));
		});

		// daily records of one student, newest first, by pages
		Portal.route("mobile/dr/list", req -> {
			JSONObject st = student(req.param("studentId"));
			String keyword = req.param("keyword");
			JSONArray all = s().section("dailyRecords"), found = new JSONArray();
			for (int i = all.length() - 1; i >= 0 && st != null; i--) {
				JSONObject r = all.getJSONObject(i);
				if (!r.getString("studentId").equals(st.getString("id"))) continue;
				if (keyword != null && !keyword.isEmpty() && !r.getString("name").contains(keyword)) continue;
				String day = r.optString("date", "");
				found.put(new JSONObject().put("id", r.getString("id")).put("name", r.getString("name"))
						.put("link", r.getString("link")).put("thumbLink", r.getString("thumbLink"))
						.put("playTime", day.isEmpty() ? JSONObject.NULL
								: LocalDate.parse(day).atTime(12, 0).atZone(ZONE).toInstant().toEpochMilli()));
			}
			JSONArray sorted = sortByTime(found);
			JSONObject list = new JSONObject().put("result", School.page(sorted, req.intParam("pageNo", 1), DAILY_PAGE))
					.put("totalPages", School.totalPages(sorted.length(), DAILY_PAGE));
			return new JSONObject().put("photo", st == null ? "" : st.getString("photo"))
					.put("username", st == null ? "" : st.getString("name")).put("list", list);
		});

		// weekly evaluations
		Portal.route("mobile/grow/expression/week_list", req -> {
			JSONObject term = s().term(req.param("termId"));
			JSONArray terms = new JSONArray(), all = s().data.optJSONArray("terms"), weeks = new JSONArray();
			for (int i = 0; i < all.length(); i++) terms.put(termOut(all.getJSONObject(i)));
			JSONArray tw = term == null ? new JSONArray() : term.getJSONArray("weeks");
			for (int i = 0; i < tw.length(); i++) weeks.put(weekOut(tw.getJSONObject(i)));
			JSONObject reply = new JSONObject().put("weeks", weeks).put("terms", terms);
			if (term != null) reply.put("term", termOut(term));
			JSONObject now = currentWeek();
			if (now != null) reply.put("currWeek", weekOut(now));
			return reply;
		});
		Portal.route("mobile/grow/expression/load-student", req -> {
			JSONObject user = req.user();
			JSONArray classes = classList(user);
			String first = classes.length() > 0 ? classes.getJSONObject(0).getString("id") : null;
			return new JSONObject().put("classList", classes)
					.put("students", weekStudents(user, first, week(req.param("params[weekId]")), null));
		});
		Portal.route("mobile/grow/expression/search-student", req -> new JSONObject().put("array", weekStudents(req.user(),
				req.param("params[classesId]"), week(req.param("params[weekId]")), req.param("params[name]"))));
		Portal.route("mobile/grow/expression/week_expression_list", req -> {
			String uid = req.param("userId");
			JSONObject st = student(uid);
			if (st == null && (uid == null || uid.equals("null"))) st = MenuRoutes.child(req);
			JSONObject week = week(req.param("weekId"));
			String type = req.param("type") == null ? "1" : req.param("type");
			JSONObject ev = st == null || week == null ? null : evaluation(st.getString("id"), week.getString("id"), type);
			JSONArray items = s().section("expressionItems"), out = new JSONArray();
			for (int i = 0; i < items.length(); i++) {
				JSONArray scores = ev == null ? null : ev.optJSONArray("scores");
				out.put(new JSONObject().put("id", ev == null ? "" : ev.getString("id") + "-" + (i + 1))
						.put("name", items.getString(i)).put("score", scores == null ? 0 : scores.optInt(i)).put("sortNum", i + 1));
			}
			JSONObject comment = new JSONObject().put("id", ev == null ? "" : ev.getString("id")).put("type", type)
					.put("content", ev == null ? "" : ev.optString("comment"));
			return new JSONObject().put("studentId", st == null ? "" : st.getString("id")).put("weekComment", comment)
					.put("weekExpressions", out);
		});
		Portal.route("mobile/grow/expression/save-expression", req -> {
			String type = req.param("type") == null ? "1" : req.param("type");
			JSONObject st = student(req.param("weekCommentByTeacher.student.id")), week = week(req.param("weekCommentByTeacher.week.id"));
			if (st == null || week == null) return new JSONObject().put("result", "error");
			JSONObject ev = evaluation(st.getString("id"), week.getString("id"), type);
			if (ev == null) {
				ev = new JSONObject().put("id", s().nextId()).put("studentId", st.getString("id")).put("weekId", week.getString("id"))
						.put("type", type).put("scores", new JSONArray());
				s().section("weekEvaluations").put(ev);
			}
			JSONArray items = s().section("expressionItems"), scores = new JSONArray();
			for (int i = 0; i < items.length(); i++) scores.put(ev.getJSONArray("scores").optInt(i));
			for (int i = 0; req.param("weekExpressionByTeacherList[" + i + "].name") != null; i++) {
				int at = indexOf(items, req.param("weekExpressionByTeacherList[" + i + "].name"));
				if (at >= 0) scores.put(at, Math.max(0, Math.min(5, req.intParam("weekExpressionByTeacherList[" + i + "].score", 0))));
			}
			ev.put("scores", scores).put("comment", req.param("weekCommentByTeacher.content") == null ? "" : req.param("weekCommentByTeacher.content"));
			return new JSONObject().put("result", "success");
		});

		// my class: the oath of the user's class and its teachers
		Portal.route("mobile/grow/my-class/getMyClasses", req -> {
			String cls = classOf(req.param("userId"));
			JSONObject term = s().term(req.param("termId"));
			JSONArray oaths = s().section("classOaths");
			String oath = "";
			for (int i = 0; i < oaths.length() && cls != null && term != null; i++) {
				JSONObject o = oaths.getJSONObject(i);
				if (cls.equals(o.getString("classId")) && term.getString("id").equals(o.getString("termId"))) oath = o.getString("oath");
			}
			return new JSONObject().put("oath", oath);
		});
		Portal.route("mobile/grow/my-class/getMyTeacher", req -> {
			String cls = classOf(req.param("userId"));
			JSONArray users = s().data.getJSONArray("users"), persons = new JSONArray();
			for (int i = 0; i < users.length() && cls != null; i++) {
				JSONObject u = users.getJSONObject(i);
				JSONArray ids = u.optJSONArray("classIds");
				if (!"老师".equals(u.optString("role")) || ids == null || indexOf(ids, cls) < 0) continue;
				persons.put(new JSONObject().put("id", u.getString("id")).put("name", u.getString("name"))
						.put("typeName", u.optString("job")).put("mobilePhone", u.optString("phone")).put("photo", ""));
			}
			return new JSONObject().put("persons", persons);
		});
	}

	private static School s() {
		return Portal.school();
	}

	/** A student by its id or its user id (a parent's log-in is the child's user id). */
	static JSONObject student(String id) throws JSONException {
		JSONObject st = s().byId("students", id);
		return st != null ? st : School.first(s().data.optJSONArray("students"), "userId", id);
	}

	/** The class of a user: a teacher's first class, or a child's class. */
	private static String classOf(String userId) throws JSONException {
		JSONObject u = s().user(userId);
		if (u != null) {
			JSONArray ids = u.optJSONArray("classIds");
			return ids == null || ids.length() == 0 ? null : ids.getString(0);
		}
		JSONObject st = student(userId);
		return st == null ? null : st.getString("classId");
	}

	/** The classes of the user, as {id, fullName}. */
	static JSONArray classList(JSONObject user) throws JSONException {
		JSONArray out = new JSONArray(), ids = user == null ? null : user.optJSONArray("classIds");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject c = s().classOf(ids.getString(i));
			if (c != null) out.put(new JSONObject().put("id", c.getString("id")).put("fullName", c.getString("fullName")));
		}
		return out;
	}

	/** The user's students of the class (all the user's classes if none), whose name holds name. */
	private static JSONArray students(JSONObject user, String classId, String name) throws JSONException {
		JSONArray out = new JSONArray(), mine = classList(user);
		for (int c = 0; c < mine.length(); c++) {
			String id = mine.getJSONObject(c).getString("id");
			if (classId != null && !classId.isEmpty() && !classId.equals(id)) continue;
			JSONArray sts = s().students(id);
			for (int i = 0; i < sts.length(); i++)
				if (name == null || sts.getJSONObject(i).getString("name").contains(name)) out.put(sts.get(i));
		}
		return out;
	}

	private static JSONArray termStudents(JSONObject user, String classId, JSONObject term, String name) throws JSONException {
		JSONArray sts = students(user, classId, name), out = new JSONArray();
		for (int i = 0; i < sts.length(); i++) {
			JSONObject st = sts.getJSONObject(i);
			JSONObject c = term == null ? null : termComment(st.getString("id"), term);
			out.put(new JSONObject().put("ID", st.getString("id")).put("NAME", st.getString("name"))
					.put("isFill", c != null && !c.getString("teacherComment").isEmpty() ? "1" : "0"));
		}
		return out;
	}

	private static JSONArray weekStudents(JSONObject user, String classId, JSONObject week, String name) throws JSONException {
		JSONArray sts = students(user, classId, name), out = new JSONArray();
		for (int i = 0; i < sts.length(); i++) {
			JSONObject st = sts.getJSONObject(i);
			boolean filled = week != null && evaluation(st.getString("id"), week.getString("id"), "1") != null;
			out.put(new JSONObject().put("userId", st.getString("userId")).put("NAME", st.getString("name"))
					.put("isFill", filled ? "1" : "0"));
		}
		return out;
	}

	private static JSONObject termComment(String studentId, JSONObject term) throws JSONException {
		JSONArray all = s().section("termComments");
		for (int i = 0; i < all.length() && term != null; i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getString("studentId").equals(studentId) && c.getString("termId").equals(term.getString("id"))) return c;
		}
		return null;
	}

	private static JSONObject evaluation(String studentId, String weekId, String type) throws JSONException {
		JSONArray all = s().section("weekEvaluations");
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			if (e.getString("studentId").equals(studentId) && e.getString("weekId").equals(weekId) && e.getString("type").equals(type))
				return e;
		}
		return null;
	}

	/** The week with that id in any term; null, "null" or "" is the current week. */
	static JSONObject week(String id) throws JSONException {
		if (id == null || id.isEmpty() || id.equals("null")) return currentWeek();
		JSONArray terms = s().data.optJSONArray("terms");
		for (int i = 0; i < terms.length(); i++) {
			JSONObject w = School.first(terms.getJSONObject(i).optJSONArray("weeks"), "id", id);
			if (w != null) return w;
		}
		return null;
	}

	/** The week of the current term that holds today; before the term its first week, after it its last. */
	static JSONObject currentWeek() throws JSONException {
		JSONObject term = s().currentTerm();
		JSONArray weeks = term == null ? null : term.optJSONArray("weeks");
		if (weeks == null || weeks.length() == 0) return null;
		String today = LocalDateTime.now(ZONE).toLocalDate().toString();
		for (int i = 0; i < weeks.length(); i++)
			if (today.compareTo(weeks.getJSONObject(i).getString("end")) <= 0) return weeks.getJSONObject(i);
		return weeks.getJSONObject(weeks.length() - 1);
	}

	private static JSONObject termOut(JSONObject t) throws JSONException {
		return t == null ? null : new JSONObject().put("id", t.getString("id")).put("termName", t.getString("name"));
	}

	private static JSONObject weekOut(JSONObject w) throws JSONException {
		return new JSONObject().put("id", w.getString("id")).put("name", w.getString("name"));
	}

	private static int indexOf(JSONArray a, String v) throws JSONException {
		for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(v)) return i;
		return -1;
	}

	private static JSONArray sortByTime(JSONArray a) throws JSONException {
		java.util.List<JSONObject> l = new java.util.ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		l.sort((x, y) -> Long.compare(y.optLong("playTime", Long.MIN_VALUE), x.optLong("playTime", Long.MIN_VALUE)));
		return new JSONArray(l);
	}
}
