/*
 * Robolectric tests open the recipe and week-plan day pagers, the children's-menu week grid, three
 * diary lists and the error screen, and check what they show against the portal's seeded JSON. The
 * helper open builds a screen with an optional "id" extra and waits until its loading view hides.
 * The helpers page and firstDay find pager pages by their title text. The helper dishes rebuilds a
 * day's expected text from the portal's "recipes" data, and shown reads the page's rows into that
 * same form, so the two can be compared as strings. The helper step clicks a page's prev or next
 * button and waits until the page for the new date exists.
 */
package com.valsaria.t.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

import portal.Portal;

/** Jobs 33 to 36 and 40: recipes and week plans day by day, children's menus, diaries, the error page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	@Before
	public void portal() {
		// Runs before every test, so Screens.portal() is done before any screen is built.
		Screens.portal();
	}

	static <T extends Activity> T open(Class<T> screen, String id) {
		Intent intent = new Intent();
		// An empty Bundle goes in even when id is null, so the screen's getExtras() is a Bundle
		// without an "id" key rather than null.
		intent.putExtras(new android.os.Bundle());
		if (id != null) intent.putExtra("id", id);
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		// setup() drives the activity to resumed; the extra wait means callers only see pages
		// after loading ends, including tests that then expect a failure toast.
		Screens.idleUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
		return a;
	}

	/** The pager's page whose title is that date, or null. */
	static View page(Activity a, String date) {
		// Only the pager's existing child views are scanned, so a page that has not been created
		// yet gives null rather than an error.
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.vPage);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.detailtitle);
			if (date.equals(title.getText().toString())) return pager.getChildAt(i);
		}
		return null;
	}

	/** The date of the one page filled so far. */
	static String firstDay(Activity a) {
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.vPage);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page whose title is still empty has not been filled; the first non-empty title
			// wins, whatever its position among the children.
			CharSequence t = ((TextView) pager.getChildAt(i).findViewById(R.id.detailtitle)).getText();
			if (t.length() > 0) return t.toString();
		}
		return null;
	}

	static int index(String date) {
		// ISO weekday minus one, so Monday gives 0 and Sunday gives 6; this is also the pager item
		// index a date's page should sit at.
		return LocalDate.parse(date).getDayOfWeek().getValue() - 1;
	}

	static String plus(String date, int days) {
		// Returns yyyy-MM-dd, the same form the titles use, so results can be compared and
		// string-sorted directly.
		return LocalDate.parse(date).plusDays(days).toString();
	}

	/** A recipe day as the page lists it: "早餐: 红枣小米粥 鸡蛋 午餐: ...". */
	static String dishes(String date) throws Exception {
		JSONArray weeks = Portal.school().data.getJSONArray("recipes");
		for (int w = 0; w < weeks.length(); w++) {
			LocalDate begin = LocalDate.parse(weeks.getJSONObject(w).getString("begin"));
			// A week matches only if its begin plus the date's weekday offset lands on the date,
			// that is, if it begins on that date's Monday; with no match the method returns null.
			if (begin.plusDays(index(date)).toString().equals(date)) {
				StringBuilder out = new StringBuilder();
				JSONArray day = weeks.getJSONObject(w).getJSONArray("days").getJSONObject(index(date)).getJSONArray("contents");
				for (int c = 0; c < day.length(); c++) {
					// Each content entry is taken to hold one key, the meal name, whose array
					// lists the dishes.
					String kind = day.getJSONObject(c).keys().next();
					out.append(kind).append(": ");
					JSONArray list = day.getJSONObject(c).getJSONArray(kind);
					for (int i = 0; i < list.length(); i++) out.append(list.getJSONObject(i).getString("name")).append(' ');
				}
				// trim drops the space left after the last dish.
				return out.toString().trim();
			}
		}
		return null;
	}

	static String shown(View page) {
		ViewGroup div = (ViewGroup) page.findViewById(R.id.datadiv);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < div.getChildCount(); i++)
			out.append(((TextView) div.getChildAt(i).findViewById(R.id.context)).getText().toString().trim().replace(":", ": ")).append(' ');
		// A row that already had a space after the colon now has two, and this collapses them:
		// "早餐: 红枣" becomes "早餐:  红枣" and then "早餐: 红枣" again.
		return out.toString().replace(":  ", ": ").trim();
	}

	/** Steps a day back (or on, on a Monday) with the page's button; returns the new date once its page is filled. */
	static String step(Activity a, String date, int id) {
		// The target date is worked out before the click: prev moves one day back, any other id
		// one day on. Callers pass next only on a Monday, so the move stays inside the week.
		String to = plus(date, id == R.id.prev ? -1 : 1);
		page(a, date).findViewById(id).performClick();
		// The new page counts as ready once a child titled with the target date exists.
		Screens.idleUntil(() -> page(a, to) != null);
		return to;
	}

	@Test
	public void weeklyRecipesDayByDayWithPhotos() throws Exception {
		// from the home tab's recipe row (the recipe's id)
		ChildMenuDetailPage menu = open(ChildMenuDetailPage.class, "rc204");
		ViewPager pager = (ViewPager) menu.findViewById(R.id.vPage);
		String day = firstDay(menu);
		// ISO dates sort as strings, so this checks the first day shown lies between the Monday
		// and the Saturday of the recipe's week.
		assertTrue(day.compareTo("2026-12-07") >= 0 && day.compareTo("2026-12-12") <= 0);
		// The pager opens on the shown day's weekday index, so pages run Monday first.
		assertEquals(index(day), pager.getCurrentItem());
		assertEquals(dishes(day), shown(page(menu, day)));
		Screens.png(menu, "recipes");
		// Steps back a day, or on a day when the first day is a Monday, so the other day is still
		// in the same week.
		String other = step(menu, day, index(day) > 0 ? R.id.prev : R.id.next);
		assertEquals(index(other), pager.getCurrentItem());
		assertEquals(dishes(other), shown(page(menu, other)));

		// a dish photo opens the picture
		ViewGroup div = (ViewGroup) page(menu, other).findViewById(R.id.datadiv);
		View photo = null;
		// Takes the first row whose picture view is visible; the loop stops as soon as one is
		// found.
		for (int i = 0; photo == null && i < div.getChildCount(); i++)
			if (div.getChildAt(i).findViewById(R.id.menupic).getVisibility() == View.VISIBLE) photo = div.getChildAt(i).findViewById(R.id.menupic);
		photo.performClick();
		Intent picture = shadowOf(menu).getNextStartedActivity();
		assertEquals(GrowUpDetail.class.getName(), picture.getComponent().getClassName());
		// The picture screen gets a path of the form img/dish/<digits>.png.
		assertTrue(picture.getStringExtra("imgsrc").matches("img/dish/\\d+\\.png"));

		// from AppGrid (no id): the week of today, a swipe moves the date too
		ChildMenuDetailPage grid = open(ChildMenuDetailPage.class, null);
		String today = firstDay(grid);
		assertEquals(dishes(today), shown(page(grid, today)));
		ViewPager gp = (ViewPager) grid.findViewById(R.id.vPage);
		String swiped = plus(today, index(today) > 0 ? -1 : 1);
		// A swipe is played by setting the pager's item to the neighbouring day's index; the test
		// then waits for that day's page to fill.
		gp.setCurrentItem(index(swiped));
		Screens.idleUntil(() -> page(grid, swiped) != null);
		assertEquals(dishes(swiped), shown(page(grid, swiped)));
	}

	@Test
	public void weekPlansDayByDay() throws Exception {
		ChildTeachingDeteailPage plan = open(ChildTeachingDeteailPage.class, "wp1204");
		// The seeded week plan is read straight from portal data, so each field shown can be
		// compared with its source.
		JSONObject seed = Portal.school().byId("weekPlans", "wp1204");
		String day = firstDay(plan);
		assertEquals(index(day), ((ViewPager) plan.findViewById(R.id.vPage)).getCurrentItem());
		View page = page(plan, day);
		assertEquals(seed.getString("本周工作重点"), text(page, R.id.weekpoint));
		assertEquals(seed.getString("上周总结"), text(page, R.id.lastweekassess));
		// Week-wide fields come from the plan itself, while daily fields come from the days array
		// at the page's weekday index.
		assertEquals(seed.getJSONArray("days").getJSONObject(index(day)).getString("教学活动"), text(page, R.id.teach));
		String other = step(plan, day, index(day) > 0 ? R.id.prev : R.id.next);
		assertEquals(index(other), ((ViewPager) plan.findViewById(R.id.vPage)).getCurrentItem());
		JSONObject acts = seed.getJSONArray("days").getJSONObject(index(other));
		assertEquals(acts.getString("户外体育活动"), text(page(plan, other), R.id.outside));
		assertEquals(acts.getString("家长工作"), text(page(plan, other), R.id.parentwork));
	}

	@Test
	public void weekPlanWithoutIdSaysSo() throws Exception {
		// Built with no intent at all, so there are no extras: the screen toasts "无效ID" and leaves
		// the pager empty.
		Activity plan = Robolectric.buildActivity(ChildTeachingDeteailPage.class).setup().get();
		assertEquals("无效ID", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewGroup) plan.findViewById(R.id.vPage)).getChildCount());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void childrensMenusWeekDayMeal() throws Exception {
		// The grid is for a logged-in user; the other checks here assume this login.
		LoginTest.logIn("wangli");
		ChildrenMenuHome home = Robolectric.buildActivity(ChildrenMenuHome.class).setup().get();
		Screens.idleUntil(() -> home.findViewById(R.id.loading).getVisibility() == View.GONE);
		GridView grid = (GridView) home.findViewById(R.id.MainActivityGrid);
		JSONArray weeks = Portal.school().currentTerm().getJSONArray("weeks");
		// The adapter holds one cell per week of the current term.
		assertEquals(weeks.length(), grid.getAdapter().getCount());
		// The idle lets the grid lay out every cell, so the child count and the per-cell checks
		// below cover all weeks.
		Screens.idleFor(100);
		assertEquals(weeks.length(), grid.getChildCount());
		String now = LocalDate.now().toString(), current = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			JSONObject w = weeks.getJSONObject(i);
			// A week is the current one when today falls between its begin and end, ends included;
			// the ISO strings compare as dates.
			boolean isNow = now.compareTo(w.getString("begin")) >= 0 && now.compareTo(w.getString("end")) <= 0;
			if (isNow) current = w.getString("id");
			assertEquals(w.getString("name"), text(grid.getChildAt(i), R.id.growupapp));
			View cell = grid.getChildAt(i);
			boolean red = cell.getBackground() instanceof ColorDrawable && ((ColorDrawable) cell.getBackground()).getColor() == Color.RED;
			// The week's name is the message, and only the current week may have a plain red
			// background.
			assertEquals(w.getString("name"), isNow, red);
		}
		Screens.png(home, "childrenmenuhome");
		home.findViewById(R.id.thisweek).performClick();
		Intent tabs = shadowOf(home).getNextStartedActivity();
		assertEquals(GrowUpPerFormancetabs.class.getName(), tabs.getComponent().getClassName());
		// The "this week" button sends the current week's id, which is null if no week holds
		// today.
		assertEquals(current, tabs.getStringExtra("weekId"));

		// Opens the second week, at position 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ChildrenMenuSelect select = Screens.next(home);
		assertEquals(weeks.getJSONObject(1).getString("name"), text(select.getWindow().getDecorView(), R.id.childcarelisttile));
		ListView days = (ListView) select.findViewById(R.id.childcarelist);
		// A week lists six days; the third row, at position 2, opens a page titled "星期3".
		assertEquals(6, days.getAdapter().getCount());
		days.performItemClick(days.getChildAt(2), 2, 2);
		ChildrenMenuDetail meal = Screens.next(select);
		assertEquals("星期3", text(meal.getWindow().getDecorView(), R.id.detailtitle));
		ViewGroup rows = (ViewGroup) meal.findViewById(R.id.contextlayout);
		// The meal page shows a "午餐" label row followed by a row with an edit box.
		assertEquals(2, rows.getChildCount());
		assertEquals("午餐", text(rows.getChildAt(0), R.id.label));
		assertNotNull((EditText) rows.getChildAt(1).findViewById(R.id.edittext));
	}

	@Test
	public void diariesOpenTheirDetail() throws Exception {
		// The pattern is M and d without zero padding, so day 7 of month 3 reads "3" and "7",
		// matching the list's own first row text.
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-M-d"));
		// The same checks run over three list screens; only the detail body differs.
		for (Class<? extends Activity> c : new Class[] {DiaryMenuList.class, DiaryTeachingList.class, ChildPerformanceList.class}) {
			Activity list = Robolectric.buildActivity(c).setup().get();
			ListView rows = (ListView) list.findViewById(R.id.lvNews);
			assertEquals(7, rows.getAdapter().getCount());
			assertEquals(today, rows.getAdapter().getItem(0));
			rows.performItemClick(rows.getChildAt(3), 3, 3);
			Detail detail = Screens.next(list);
			String body = text(detail.getWindow().getDecorView(), R.id.newsdetailcontext);
			// The performance diary's detail body is empty, and the other two start with the
			// breakfast line.
			if (c == ChildPerformanceList.class) assertEquals("", body);
			else assertTrue(body, body.startsWith("早餐：鲜豆浆"));
			detail.findViewById(R.id.newsdetatilclose).performClick();
			// The close button finishes the detail screen.
			assertTrue(detail.isFinishing());
		}
	}

	@Test
	public void errorPageOpens() throws Exception {
		Error error = Robolectric.buildActivity(Error.class).setup().get();
		assertTrue(Screens.texts(error).contains("出错了"));
		// Opening the error screen starts no other screen.
		assertNull(shadowOf(error).getNextStartedActivity());
	}

	@Test
	public void menuAndPlanPagesSaySoWhenThePortalIsDown() {
		// The portal is made unreachable before any screen opens.
		Screens.portalDown();
		for (Class<? extends Activity> screen : new Class[] {ChildMenuDetailPage.class, ChildTeachingDeteailPage.class}) {
			// Toasts are reset per screen so each assertion reads that screen's own toast.
			ShadowToast.reset();
			// Both screens get the same id; open still returns because the loading view hides
			// after the failure.
			open(screen, "rc204");
			assertEquals("访问失败", ShadowToast.getTextOfLatestToast());
		}
	}
}
