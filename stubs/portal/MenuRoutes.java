package portal;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recipes and week plans (a week of six days, Monday to Saturday, one pager page a day), the
 * child of the session (profile, its edit, the day's focus, productions) and feedback.
 */
public final class MenuRoutes {
	private static final String[] PLAN_DAY_KEYS = {"早上活动", "教学活动", "户外体育活动", "游戏和艺术活动", "离园活动", "家长工作", "日常教育"};

	public static void register() {
		Portal.route("mobile/recipe/tea/list", MenuRoutes::recipe);
		Portal.route("mobile/recipe/list", MenuRoutes::recipe);
		Portal.route("mobile/weekPlan/tea/list", MenuRoutes::weekPlan);
		Portal.route("mobile/grow/myself/edit", req -> {
			JSONObject child = child(req);
			return child == null ? new JSONObject() : profile(child);
		});
		Portal.route("mobile/grow/myself/save", MenuRoutes::save);
		Portal.route("mobile/index/student-focus", MenuRoutes::focus);
		Portal.route("mobile/grow/production/view", req -> {
			JSONObject p = School.first(data().optJSONArray("productions"), "id", req.param("id"));
			JSONObject out = new JSONObject();
			if (p != null) out.put("production", new JSONObject().put("intro", p.optString("intro")).put("photo", p.optString("photo")));
			return out;
		});
		Portal.route("mobile/feedback/create", MenuRoutes::feedback);
	}

	private static JSONObject data() {
		return Portal.school().data;
	}

	// ---- recipes and week plans

	/** A recipe week: the day asked ("time"), else today (Sunday: the Saturday before) if in the week of "id", else that week's Monday. */
	private static Object recipe(Request req) throws Exception {
		JSONArray all = data().optJSONArray("recipes");
		LocalDate day = startDay(all, School.first(all, "id", req.param("id")), req.param("time"));
		JSONObject week = weekOf(all, day, null);
		JSONArray contents = week == null ? new JSONArray() : week.getJSONArray("days").getJSONObject(dayIndex(day)).getJSONArray("contents");
		// PageNo is 1-based here: ChildMenuDetailPage shows page PageNo-1.
		return new JSONObject().put("contents", contents).put("time", day.toString()).put("PageNo", dayIndex(day) + 1);
	}

	/** The week plan of "id" (or of the same class for a day outside that week), one day of it. */
	private static Object weekPlan(Request req) throws Exception {
		JSONArray all = data().optJSONArray("weekPlans");
		JSONObject plan = School.first(all, "id", req.param("id"));
		JSONObject out = new JSONObject();
		if (plan == null) return out.put("PageNo", JSONObject.NULL);
		LocalDate day = startDay(all, plan, req.param("time"));
		JSONObject week = weekOf(all, day, plan.optString("classId"));
		if (week != null) {
			out.put("本周工作重点", week.optString("本周工作重点")).put("上周总结", week.optString("上周总结"));
			JSONObject acts = week.getJSONArray("days").getJSONObject(dayIndex(day));
			for (String k : PLAN_DAY_KEYS)
				if (acts.has(k)) out.put(k, acts.getString(k));
		}
		// PageNo is 0-based here: ChildTeachingDeteailPage shows page PageNo.
		return out.put("time", day.toString()).put("PageNo", dayIndex(day));
	}

	private static LocalDate startDay(JSONArray weeks, JSONObject chosen, String time) throws Exception {
		if (time != null && !time.isEmpty() && !time.equals("null")) return LocalDate.parse(time);
		LocalDate today = LocalDate.now();
		if (today.getDayOfWeek() == DayOfWeek.SUNDAY) today = today.minusDays(1);
		if (chosen == null) chosen = weekOf(weeks, today, null);
		if (chosen == null) chosen = latestBefore(weeks, today);
		if (chosen == null) return today;
		return within(chosen, today) ? today : LocalDate.parse(chosen.getString("begin"));
	}

	/** The week (of the class, if given) whose six days hold the day. */
	private static JSONObject weekOf(JSONArray weeks, LocalDate day, String classId) throws Exception {
		for (int i = 0; weeks != null && i < weeks.length(); i++) {
			JSONObject w = weeks.getJSONObject(i);
			if ((classId == null || classId.equals(w.optString("classId"))) && within(w, day)) return w;
		}
		return null;
	}

	private static JSONObject latestBefore(JSONArray weeks, LocalDate day) throws Exception {
		JSONObject best = null;
		for (int i = 0; weeks != null && i < weeks.length(); i++) {
			JSONObject w = weeks.getJSONObject(i);
			LocalDate b = LocalDate.parse(w.getString("begin"));
			if (best == null || !b.isAfter(day) && b.isAfter(LocalDate.parse(best.getString("begin")))) best = w;
		}
		return best;
	}

	private static boolean within(JSONObject week, LocalDate day) throws Exception {
		LocalDate begin = LocalDate.parse(week.getString("begin"));
		return !day.isBefore(begin) && day.isBefore(begin.plusDays(6));
	}

	/** Monday 0 .. Saturday 5 (Sunday 6). */
	private static int dayIndex(LocalDate day) {
		return day.getDayOfWeek().getValue() - 1;
	}

	// ---- the child of the session

	/** The session user's child: the student of that parent, else the first student of the user's first class. */
	static JSONObject child(Request req) throws Exception {
		JSONObject user = req.user();
		JSONArray students = data().optJSONArray("students");
		if (user == null || students == null) return null;
		JSONObject own = School.first(students, "userId", user.optString("id"));
		if (own != null) return own;
		JSONArray classes = user.optJSONArray("classIds");
		JSONArray mine = Portal.school().students(classes != null && classes.length() > 0 ? classes.getString(0) : null);
		return mine.length() > 0 ? mine.getJSONObject(0) : null;
	}

	private static JSONObject profileOf(JSONObject student) throws Exception {
		JSONObject all = data().optJSONObject("childProfiles");
		if (all == null) data().put("childProfiles", all = new JSONObject());
		JSONObject p = all.optJSONObject(student.getString("id"));
		if (p == null) all.put(student.getString("id"), p = new JSONObject());
		return p;
	}

	/** The keys ChildrenDetailEntity.json2obj reads, in its order, all strings. */
	private static JSONObject profile(JSONObject s) throws Exception {
		JSONObject p = profileOf(s);
		JSONObject cls = Portal.school().classOf(s.optString("classId"));
		return new JSONObject().put("id", s.getString("id")).put("name", s.optString("name")).put("nickname", s.optString("nickname"))
				.put("birthday", s.optString("birthday")).put("class", cls == null ? "" : cls.optString("fullName"))
				.put("liker", p.optString("liker")).put("zodiacSign", zodiac(s.optString("birthday"))).put("photo", s.optString("photo"))
				.put("school", p.optString("school", "晨星园")).put("favfood", p.optString("favfood")).put("gender", s.optString("gender"))
				.put("disgusting", p.optString("disgusting")).put("lover", p.optString("lover")).put("friend", p.optString("friend"))
				.put("entryTime", p.optString("entryTime"));
	}

	/** mobile/grow/myself/save?id=: the edited fields (multipart), the photo part "image" if sent. */
	private static Object save(Request req) throws Exception {
		JSONObject s = Portal.school().byId("students", req.param("id"));
		if (s == null) return null;
		JSONObject p = profileOf(s);
		for (String k : new String[] {"name", "nickname", "gender", "birthday"})
			if (req.param(k) != null) s.put(k, req.param(k));
		for (String k : new String[] {"liker", "friend", "disgusting", "favfood"})
			if (req.param(k) != null) p.put(k, req.param(k));
		byte[] photo = req.file("image");
		if (photo != null && photo.length > 0) {
			String name = req.fileName("image");
			String path = "img/upload/child/" + Portal.school().nextId() + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
			Portal.school().files.put(path, photo);
			s.put("photo", path);
		}
		return new JSONObject().put("success", "success");
	}

	private static final String[] ZODIAC = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
	private static final int[] ZODIAC_FROM = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

	private static String zodiac(String birthday) {
		try {
			LocalDate b = LocalDate.parse(birthday);
			int m = b.getMonthValue() - 1;
			return b.getDayOfMonth() < ZODIAC_FROM[m] ? ZODIAC[m] : ZODIAC[(m + 1) % 12];
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** //mobile/index/student-focus: birthday countdown, latest productions, weekly comment, next vaccine, today's recipe. */
	private static Object focus(Request req) throws Exception {
		JSONObject out = new JSONObject();
		JSONObject s = child(req);
		if (s == null) return out;
		LocalDate today = LocalDate.now();
		try {
			MonthDay md = MonthDay.from(LocalDate.parse(s.getString("birthday")));
			LocalDate next = md.atYear(today.getYear());
			if (next.isBefore(today)) next = md.atYear(today.getYear() + 1);
			out.put("days", (int) ChronoUnit.DAYS.between(today, next));
		} catch (RuntimeException e) {
			// no birthday, no row
		}
		JSONObject life = latestProduction(s, "生活剪影"), work = latestProduction(s, "手工作品");
		if (life != null) out.put("lifeShow", life);
		if (work != null) out.put("manualWork", work);
		JSONObject focus = data().optJSONObject("childFocus") == null ? null : data().getJSONObject("childFocus").optJSONObject(s.getString("id"));
		JSONObject comment = latestComment(s.getString("id"), focus);
		if (comment != null) out.put("weekTeacherComment", comment);
		JSONArray vaccines = focus == null ? null : focus.optJSONArray("vaccines");
		LocalDate due = null;
		for (int i = 0; vaccines != null && i < vaccines.length(); i++) {
			LocalDate d = LocalDate.parse(vaccines.getJSONObject(i).getString("date"));
			if (!d.isBefore(today) && (due == null || d.isBefore(due))) due = d;
		}
		if (due != null) {
			JSONObject first = null;
			int size = 0;
			for (int i = 0; i < vaccines.length(); i++)
				if (LocalDate.parse(vaccines.getJSONObject(i).getString("date")).equals(due)) {
					if (first == null) first = Portal.school().byId("vaccines", vaccines.getJSONObject(i).getString("vaccineId"));
					size++;
				}
			out.put("vaccine", new JSONObject().put("days", String.valueOf(ChronoUnit.DAYS.between(today, due))).put("size", size)
					.put("vaccineItem", new JSONObject().put("name", first == null ? "" : first.optString("name"))));
		}
		JSONArray recipes = data().optJSONArray("recipes");
		JSONObject week = today.getDayOfWeek() == DayOfWeek.SUNDAY ? null : weekOf(recipes, today, null);
		if (week != null)
			out.put("recipeContent", new JSONObject().put("time", today.toString())
					.put("contents", week.getJSONArray("days").getJSONObject(dayIndex(today)).getJSONArray("contents")));
		return out;
	}

	/** The newest teacher's weekly comment on the child: a school-side ("1") weekly evaluation or a seeded one (childFocus). */
	private static JSONObject latestComment(String studentId, JSONObject focus) throws Exception {
		JSONArray all = new JSONArray();
		JSONArray evs = data().optJSONArray("weekEvaluations");
		for (int i = 0; evs != null && i < evs.length(); i++) {
			JSONObject e = evs.getJSONObject(i);
			if (studentId.equals(e.optString("studentId")) && "1".equals(e.optString("type")) && !e.optString("comment").isEmpty())
				all.put(new JSONObject().put("weekId", e.optString("weekId")).put("content", e.optString("comment")));
		}
		JSONArray seeded = focus == null ? null : focus.optJSONArray("weekComments");
		for (int i = 0; seeded != null && i < seeded.length(); i++) all.put(seeded.getJSONObject(i));
		JSONObject best = null, bestWeek = null;
		for (int i = 0; i < all.length(); i++) {
			JSONObject week = GrowRoutes.week(all.getJSONObject(i).optString("weekId"));
			if (week != null && (bestWeek == null || week.getString("begin").compareTo(bestWeek.getString("begin")) > 0)) {
				best = all.getJSONObject(i);
				bestWeek = week;
			}
		}
		return best == null ? null : new JSONObject().put("content", best.optString("content")).put("weekName", bestWeek.optString("name"))
				.put("weekId", bestWeek.getString("id"));
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** The child's newest production of the type with that name, as the focus rows read it. */
	private static JSONObject latestProduction(JSONObject s, String typeName) throws Exception {
		JSONObject type = School.first(data().optJSONArray("productionTypes"), "name", typeName);
		JSONArray all = data().optJSONArray("productions");
		JSONObject best = null;
		for (int i = 0; type != null && all != null && i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (s.getString("id").equals(p.optString("studentId")) && type.getString("id").equals(p.optString("albumId"))
					&& (best == null || p.optString("createTime").compareTo(best.optString("createTime")) > 0)) best = p;
		}
		if (best == null) return null;
		JSONObject creator = Portal.school().user(best.optString("creatorId"));
		String name = creator == null ? "" : creator.optString("name");
		long ms = LocalDateTime.parse(best.getString("createTime"), TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		JSONObject out = new JSONObject().put("createTime", ms).put("title", best.optString("title")).put("truename", name)
				.put("sourceId", best.getString("id"));
		if (creator != null) out.put("creator", new JSONObject().put("id", creator.getString("id")).put("name", name));
		return out;
	}

	// ---- feedback

	/** Without "content": how much feedback the user has left (the screen's opening text); with it: keeps the feedback. */
	private static Object feedback(Request req) throws Exception {
		JSONObject user = req.user();
		JSONArray all = Portal.school().section("feedbacks");
		String content = req.param("content");
		if (content == null) {
			int n = 0;
			for (int i = 0; user != null && i < all.length(); i++)
				if (user.getString("id").equals(all.getJSONObject(i).optString("userId"))) n++;
			return new JSONObject().put("teacherComment", n == 0 ? "您还没有提交过意见反馈，欢迎留下您对晨星园的意见和建议。"
					: "您已提交" + n + "条意见反馈，感谢您对晨星园的支持！");
		}
		JSONObject term = Portal.school().term(req.param("termId"));
		all.put(new JSONObject().put("id", Portal.school().nextId()).put("userId", user == null ? "" : user.getString("id"))
				.put("termId", term == null ? "" : term.optString("id")).put("content", content)
				.put("createTime", LocalDateTime.now().format(TIME)));
		return new JSONObject().put("success", "true");
	}
}
