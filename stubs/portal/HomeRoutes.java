package portal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home tab's summary, school notifications (seed "notifications", one receiver entry per
 * recipient; a list row's id is the receiver id where the app opens find-notification-receiver),
 * articles by channel (seeds "articleChannels", "articles"), the recipient picker and the sending
 * of a bulletin, and the vaccine list (seed "vaccines").
 */
public final class HomeRoutes {
	static final int PAGE = 5, HOME = 5;

	public static void register() {
		// HomeTabs: the three panels and the counts of the user.
		Portal.route("mobile/index/tea/list", req -> {
			JSONObject user = req.user();
			String uid = user == null ? "" : user.getString("id");
			JSONObject reply = new JSONObject();
			JSONArray rows = new JSONArray();
			List<JSONObject[]> got = received(uid, null);
			for (int i = 0; i < got.size() && i < HOME; i++)
				rows.put(new JSONObject().put("id", got.get(i)[1].getString("id")).put("title", got.get(i)[0].getString("title"))
						.put("readed", got.get(i)[1].getBoolean("readed")).put("createTimeStr", got.get(i)[0].getString("createTime")));
			reply.put("notifications", rows);
			int unread = 0;
			for (JSONObject[] nr : got)
				if (!nr[1].getBoolean("readed")) unread++;
			reply.put("notificationReceiverNotRead", new JSONObject().put("nrNotReadNum", String.valueOf(unread)));

			// 最新任务: the user's unfinished work tasks, newest first, by receiver id (WorkmessionDetail).
			List<JSONObject[]> tasks = new ArrayList<>();
			for (JSONObject n : Portal.school().list("workNotices")) {
				JSONObject r = School.first(n.getJSONArray("receivers"), "userId", uid);
				if (r != null && "0".equals(r.getString("isFinish"))) tasks.add(new JSONObject[] {n, r});
			}
			tasks.sort((a, b) -> b[0].optString("beginTime").compareTo(a[0].optString("beginTime")));
			JSONArray notices = new JSONArray();
			for (int i = 0; i < tasks.size() && i < HOME; i++)
				notices.put(new JSONObject().put("id", tasks.get(i)[1].getString("id")).put("title", tasks.get(i)[0].getString("title")));
			reply.put("notices", notices);
			reply.put("noticeReceriverNotReadNum", new JSONObject().put("notReadNum", String.valueOf(tasks.size())));

			// 今日关注: the last updated recipe of the term, the user's last approved week plan, the
			// parents' evaluations (type "2") of this week for the children of the user's classes, the
			// parents' questions to the user that wait for a reply.
			JSONObject term = Portal.school().currentTerm();
			JSONObject recipe = latest(Portal.school().list("recipes"), "termId", term == null ? null : term.getString("id"), "updateTime");
			if (recipe != null)
				reply.put("weekRecipe", new JSONArray().put(new JSONObject().put("id", recipe.getString("id")).put("weekName", recipe.getString("weekName"))));
			List<JSONObject> plans = new ArrayList<>();
			for (JSONObject p : Portal.school().list("weekPlans"))
				if (p.optBoolean("approved")) plans.add(p);
			JSONObject plan = latest(plans, "userId", uid, "begin");
			if (plan != null) reply.put("worpPlanWeek", new JSONObject().put("id", plan.getString("id")).put("week", plan.getString("week")));
			JSONObject week = GrowRoutes.currentWeek();
			if (week != null && user != null) {
				Set<String> children = PhotoRoutes.kidsOf(user);
				int comments = 0;
				for (JSONObject e : Portal.school().list("weekEvaluations"))
					if ("2".equals(e.optString("type")) && week.getString("id").equals(e.optString("weekId")) && children.contains(e.optString("studentId"))) comments++;
				reply.put("weekComment", new JSONObject().put("week", week.getString("name")).put("weekCommentNum", String.valueOf(comments)));
			}
			int open = 0;
			for (JSONObject q : Portal.school().list("questions"))
				if (uid.equals(q.optString("toUserId")) && q.getJSONArray("replies").length() == 0) open++;
			reply.put("question", new JSONObject().put("num", String.valueOf(open)));
			return reply;
		});

		// NewsDetail from HomeTabs and NoticeList: a received notification by its receiver id, now read.
		Portal.route("mobile/index/find-notification-receiver", req -> {
			for (JSONObject n : Portal.school().list("notifications")) {
				JSONObject r = School.first(n.getJSONArray("receivers"), "id", req.param("id"));
				if (r != null) {
					r.put("readed", true);
					return detail(n);
				}
			}
			return new JSONObject();
		});
		// NewsDetail from ChildCareList (园所通知): a notification by its id; the user's copy is now read.
		Portal.route("mobile/index/find-notification", req -> {
			JSONObject n = Portal.school().byId("notifications", req.param("id")), user = req.user();
			if (n == null) return new JSONObject();
			JSONObject r = user == null ? null : School.first(n.getJSONArray("receivers"), "userId", user.getString("id"));
			if (r != null) r.put("readed", true);
			return detail(n);
		});
		// NewsDetail from NoticeList's sent tab.
		Portal.route("mobile/notification/send_view", req -> {
			JSONObject n = Portal.school().byId("notifications", req.param("id"));
			return n == null ? new JSONObject() : detail(n);
		});

		// ChildCareList (园所通知): the user's received notifications by notification id, by keyword, paged.
		Portal.route("mobile/index/list-notification/", req -> {
			JSONObject user = req.user();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject[] nr : received(user == null ? "" : user.getString("id"), req.param("keyword")))
				found.add(new JSONObject().put("id", nr[0].getString("id")).put("title", nr[0].getString("title")));
			return paged(found, page(req.rest()), "totalPages");
		});
		// NoticeList: received (by receiver id, with readed) and sent notifications of the session's user, paged by pageNo.
		Portal.route("mobile/notification/list_receive", req -> {
			JSONObject user = req.user();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject[] nr : received(user == null ? "" : user.getString("id"), null))
				found.add(row(nr[0]).put("id", nr[1].getString("id")).put("readed", nr[1].getBoolean("readed")));
			return paged(found, req.intParam("pageNo", 1), "totalPage");
		});
		Portal.route("mobile/notification/list_send", req -> {
			JSONObject user = req.user();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject n : newest(Portal.school().list("notifications")))
				if (user != null && user.getString("id").equals(n.getString("senderId"))) found.add(row(n));
			return paged(found, req.intParam("pageNo", 1), "totalPage");
		});

		// ChildCareList, HeathMsgList: "<channel>/list/<page>" (a bare "<page>": every channel), by keyword.
		Portal.route("mobile/article/", req -> {
			String rest = req.rest(), channel = rest.contains("/list/") ? rest.substring(0, rest.indexOf("/list/")) : null;
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject a : articles(req.param("keyword")))
				if (channel == null || channel.equals(a.getString("channelId"))) found.add(a);
			return paged(titles(found), page(rest), "totalPages");
		});
		// ChildCareList "fromhomehealth": the articles of the channels under a father channel.
		Portal.route("mobile/index/list-article-by-father-channel/", req -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject a : articles(req.param("keyword"))) {
				JSONObject c = Portal.school().byId("articleChannels", a.getString("channelId"));
				if (c != null && c.has("fatherId")) found.add(a);
			}
			return paged(titles(found), page(req.rest()), "totalPages");
		});
		Portal.route("mobile/article/article", req -> {
			JSONObject a = Portal.school().byId("articles", req.param("id"));
			return a == null ? new JSONObject() : new JSONObject().put("id", a.getString("id")).put("title", a.getString("title"))
					.put("content", a.getString("content"));
		});
		// HomeMsg: the home channels, each with its newest articles.
		Portal.route("mobile/article/homeList", req -> {
			JSONArray data = new JSONArray();
			for (JSONObject c : Portal.school().list("articleChannels")) {
				if (!c.optBoolean("home")) continue;
				JSONArray arts = new JSONArray();
				for (JSONObject a : articles(null))
					if (c.getString("id").equals(a.getString("channelId")) && arts.length() < 3)
						arts.put(new JSONObject().put("id", a.getString("id")).put("title", a.getString("title")));
				data.put(new JSONArray().put(new JSONObject().put("channel", new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))))
						.put(new JSONObject().put("articles", arts)));
			}
			return new JSONObject().put("data", data);
		});

		// Selection and Contacts: the classes of the user.
		Portal.route("mobile/bulletin/getClassList", req -> new JSONObject().put("classesList", GrowRoutes.classList(req.user())));
		// Selection: the teachers and the children of a class under their letters.
		Portal.route("mobile/bulletin/getUsers", req -> {
			String classId = req.param("classId");
			TreeMap<String, JSONArray> byLetter = new TreeMap<>();
			JSONObject c = Portal.school().classOf(classId);
			JSONArray teachers = c == null ? new JSONArray() : c.getJSONArray("teacherIds");
			for (int i = 0; i < teachers.length(); i++) {
				JSONObject u = Portal.school().user(teachers.getString(i));
				byLetter.computeIfAbsent(u.getString("letter"), k -> new JSONArray()).put(new JSONObject().put("id", u.getString("id")).put("truename", u.getString("name")));
			}
			JSONArray kids = Portal.school().students(classId);
			for (int i = 0; i < kids.length(); i++) {
				JSONObject s = kids.getJSONObject(i);
				byLetter.computeIfAbsent(s.getString("letter"), k -> new JSONArray()).put(new JSONObject().put("id", s.getString("id")).put("truename", s.getString("name")));
			}
			return new JSONObject().put("users", byLetter.isEmpty() ? new JSONArray() : new JSONArray().put(new JSONObject(byLetter)));
		});
		// HomeSend, PresidentHomeSend: a new notification to the picked users and children, or to every user.
		Portal.route("mobile/bulletin/create", req -> {
			String content = req.param("content"), sender = req.param("senderId");
			Set<String> to = new LinkedHashSet<>();
			if ("true".equals(req.param("hasSendAll"))) {
				for (JSONObject u : Portal.school().list("users")) to.add(u.getString("id"));
			} else {
				for (String id : req.params("userItem"))
					if (Portal.school().user(id) != null || Portal.school().byId("students", id) != null) to.add(id);
			}
			to.remove(sender);
			if (content == null || content.isEmpty() || to.isEmpty()) return new JSONObject().put("success", "false");
			JSONArray receivers = new JSONArray();
			for (String id : to) receivers.put(new JSONObject().put("id", "nr" + Portal.school().nextId()).put("userId", id).put("readed", false));
			Portal.school().data.getJSONArray("notifications").put(new JSONObject().put("id", "nf" + Portal.school().nextId())
					.put("title", content.length() > 20 ? content.substring(0, 20) : content).put("content", content).put("senderId", sender)
					.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
					.put("sms", "true".equals(req.param("hasSendSMS"))).put("receivers", receivers));
			return new JSONObject().put("success", "true");
		});

		// VaccineList: the vaccines, by keyword.
		Portal.route("mobile/index/list-vaccine", req -> {
			String keyword = req.param("keyword");
			JSONArray items = new JSONArray();
			for (JSONObject v : Portal.school().list("vaccines"))
				if (keyword == null || v.getString("name").contains(keyword) || v.getString("canPreventDisese").contains(keyword)) items.put(v);
			return new JSONObject().put("vaccineItems", items);
		});
	}

	/** The notifications the user received, newest first, as {notification, receiver}; keyword in title or content. */
	static List<JSONObject[]> received(String userId, String keyword) throws JSONException {
		List<JSONObject[]> out = new ArrayList<>();
		for (JSONObject n : newest(Portal.school().list("notifications"))) {
			JSONObject r = School.first(n.getJSONArray("receivers"), "userId", userId);
			if (r != null && matches(n, keyword)) out.add(new JSONObject[] {n, r});
		}
		return out;
	}

	/** Newest first; of the same time, the one added later first. */
	static List<JSONObject> newest(List<JSONObject> items) {
		Collections.reverse(items);
		items.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
		return items;
	}

	/** The articles whose title or content holds the keyword (all for none), newest first. */
	static List<JSONObject> articles(String keyword) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : newest(Portal.school().list("articles")))
			if (matches(a, keyword)) out.add(a);
		return out;
	}

	static boolean matches(JSONObject o, String keyword) {
		return keyword == null || keyword.isEmpty() || o.optString("title").contains(keyword) || o.optString("content").contains(keyword);
	}

	/** The one with the greatest order key among those whose key equals value. */
	static JSONObject latest(List<JSONObject> items, String key, String value, String order) {
		JSONObject best = null;
		for (JSONObject o : items)
			if (o.optString(key).equals(value) && (best == null || o.optString(order).compareTo(best.optString(order)) > 0)) best = o;
		return best;
	}

	static List<JSONObject> titles(List<JSONObject> items) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : items) out.add(new JSONObject().put("id", a.getString("id")).put("title", a.getString("title")));
		return out;
	}

	static JSONObject row(JSONObject n) throws JSONException {
		return new JSONObject().put("id", n.getString("id")).put("title", n.getString("title")).put("createTime", n.getString("createTime"))
				.put("content", n.getString("content"));
	}

	static JSONObject detail(JSONObject n) throws JSONException {
		return new JSONObject().put("id", n.getString("id")).put("title", n.getString("title")).put("content", n.getString("content"))
				.put("createTimeStr", n.getString("createTime"));
	}

	/** The page number at the end of a prefix route's rest ("childcare2/list/3" gives 3). */
	static int page(String rest) {
		try {
			return Integer.parseInt(rest.substring(rest.lastIndexOf('/') + 1));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static JSONObject paged(List<JSONObject> found, int pageNo, String totalKey) throws JSONException {
		return new JSONObject().put("result", School.page(new JSONArray(found), pageNo, PAGE)).put(totalKey, School.totalPages(found.size(), PAGE));
	}
}
