/*
 * Robolectric tests for the weekly evaluation screens, each run after Screens.portal() in @Before.
 * In the first test a teacher opens a child from GrowUpPerformanceSelect and rates the school page
 * of GrowUpPerFormancetabs. The saved scores are then checked in the portal's weekEvaluations and
 * on a second screen built from the same intent. The other tests log in the account that
 * LibraryStartTest shows reaching PresidentMainActivity, read the week grid, and switch terms
 * through a list dialog. The helpers page, rating, held and red only read views and portal data,
 * and the waits go through Screens.idleUntil, mostly on a loading view turning GONE.
 */
package com.valsaria.t.trunk;

import static com.valsaria.t.trunk.GrowTest.cell;
import static com.valsaria.t.trunk.GrowTest.cells;
import static com.valsaria.t.trunk.GrowTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

import portal.Portal;

/** Job 29 (weekly evaluations) and job 32 for GrowUpPerFormance's term picker. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

	@Before
	public void portal() {
		Screens.portal();
	}

	/**
	 * getChildAt returns null for a page the pager has not created, so i must be a page that
	 * already exists; the tests use 0 for the parents' home page and 1 for the teacher's school
	 * page.
	 */
	static View page(GrowUpPerFormancetabs tabs, int i) {
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.vPager);
		return pager.getChildAt(i);
	}

	/**
	 * Throws a ClassCastException if the view with that id on the page is not a RatingBar.
	 */
	static float rating(View page, int id) {
		return ((RatingBar) page.findViewById(id)).getRating();
	}

	/** The teacher's own evaluation of the week (type 1) that the stand-in holds for the child, or null. */
	static JSONObject held(String studentId) throws Exception {
		// The scan ignores weekId, so if the child has several teacher evaluations, the first one
		// in array order is returned.
		JSONArray all = Portal.school().data.getJSONArray("weekEvaluations");
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			if (e.getString("studentId").equals(studentId) && e.getString("type").equals("1")) return e;
		}
		return null;
	}

	@Test
	public void homePageIsReadOnlySchoolPageIsRatedSavedAndComesBack() throws Exception {
		// Position 1 of the teaching apps grid starts the screen assigned here, and the per-child
		// list loads asynchronously, hence the wait on a non-empty cells string.
		GrowUpPerformanceSelect select = GrowTest.tile("wangli", 1);
		Screens.idleUntil(() -> !cells(select).isEmpty());
		// The '-' after the name comes from cells and means the cell's button background was not
		// made from R.drawable.btn; after the save the same child shows '+'.
		assertTrue(cells(select), cells(select).startsWith("刘小雨- "));
		cell(select, 0).findViewById(R.id.btn).performClick();
		// peek leaves the intent queued instead of consuming it, and the intent is kept so that a
		// second tabs screen can be built from it later.
		Intent open = shadowOf(select).peekNextStartedActivity();
		// The screen passes stuId s1u, while the stored evaluation is looked up by studentId st1.
		assertEquals("s1u", open.getStringExtra("stuId"));
		assertNull(open.getStringExtra("weekId")); // from 教学应用 the week is the current one

		GrowUpPerFormancetabs tabs = Screens.next(select);
		assertEquals("刘小雨", ((TextView) tabs.findViewById(R.id.growuplistdetailname)).getText().toString());
		View home = page(tabs, 0), school = page(tabs, 1);
		// The two pages load separately, so the wait needs both loading views GONE before either
		// page is read.
		Screens.idleUntil(() -> home.findViewById(R.id.loading).getVisibility() == View.GONE
				&& school.findViewById(R.id.loading).getVisibility() == View.GONE);
		// The home page is indicator-only and already rated, while the school page starts at 0
		// because the teacher has not rated this week yet.
		assertTrue(((RatingBar) home.findViewById(R.id.ratingsleep)).isIndicator());
		assertTrue(rating(home, R.id.ratingclean) > 0);
		assertEquals(0f, rating(school, R.id.ratingsleep), 0);

		tabs.findViewById(R.id.text2).performClick();
		// Tapping the text2 header moves the pager to item 1, the school page.
		assertEquals(1, ((ViewPager) tabs.findViewById(R.id.vPager)).getCurrentItem());
		((RatingBar) school.findViewById(R.id.ratingsleep)).setRating(5);
		((RatingBar) school.findViewById(R.id.ratingclean)).setRating(2);
		((EditText) school.findViewById(R.id.weekcontent)).setText("本周表现很好");
		// SendTest.sent() then holds the reported result text, here the success message.
		school.findViewById(R.id.submit).performClick();
		assertEquals("评价成功", SendTest.sent());
		Screens.idleUntil(() -> school.findViewById(R.id.loading).getVisibility() == View.GONE);

		JSONObject saved = held("st1");
		// Only two bars were set, so the eight-entry score array holds 5 at index 0 (sleep), 2 at
		// index 7 (clean) and 0 elsewhere.
		assertEquals("[5,0,0,0,0,0,0,2]", saved.getJSONArray("scores").toString());
		assertEquals("本周表现很好", saved.getString("comment"));
		// the home page showed the parents' evaluation of that same week
		JSONArray all = Portal.school().data.getJSONArray("weekEvaluations");
		// Matches the parents' evaluation (type 2) of the same child and week as the saved one; if
		// none matches, this loop asserts nothing.
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			if (e.getString("studentId").equals("st1") && e.getString("type").equals("2") && e.getString("weekId").equals(saved.getString("weekId")))
				assertEquals(e.getString("comment"), ((TextView) home.findViewById(R.id.weekcontent)).getText().toString());
		}

		// A fresh screen from the same intent has to reload the saved scores and comment from the
		// portal, which proves the save and not just the widget state.
		GrowUpPerFormancetabs again = Robolectric.buildActivity(GrowUpPerFormancetabs.class, open).setup().get();
		View school2 = page(again, 1);
		Screens.idleUntil(() -> school2.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(5f, rating(school2, R.id.ratingsleep), 0);
		assertEquals(2f, rating(school2, R.id.ratingclean), 0);
		assertEquals("本周表现很好", ((EditText) school2.findViewById(R.id.weekcontent)).getText().toString());
		// Back on the list, the search narrows it to one cell, and that cell now shows '+'.
		search(select, "小雨");
		assertEquals("刘小雨+", cells(select));
	}

	@Test
	public void weeksOfATermPickedInTheDialogOpenTheWeeksChildren() throws Exception {
		LoginTest.logIn("chenjing");
		GrowUpPerFormance weeks = Robolectric.buildActivity(GrowUpPerFormance.class, new Intent().putExtras(new Bundle())).setup().get();
		GridView grid = (GridView) weeks.findViewById(R.id.MainActivityGrid);
		TextView title = (TextView) weeks.findViewById(R.id.growupyeartitle);
		// The term's week grid arrives asynchronously; five cells is the count the portal gives
		// for each term used here.
		Screens.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
		assertEquals("2026-2027学年第一学期  ▼", title.getText().toString());
		// Exactly one cell may have a solid Color.RED background: the highlighted current week.
		int red = 0;
		for (int i = 0; i < 5; i++) {
			View c = grid.getAdapter().getView(i, null, grid);
			if (c.getBackground() instanceof ColorDrawable && ((ColorDrawable) c.getBackground()).getColor() == Color.RED) red++;
		}
		assertEquals(1, red);

		title.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		ListView terms = (ListView) picker.findViewById(R.id.mylistview);
		// Two terms are offered; tapping position 0 closes the dialog, retitles the header and
		// reloads that term's five weeks.
		assertEquals(2, terms.getAdapter().getCount());
		terms.performItemClick(null, 0, 0);
		assertFalse(picker.isShowing());
		assertEquals("2025-2026学年第二学期  ▼", title.getText().toString());
		Screens.idleUntil(() -> grid.getAdapter().getCount() == 5 && weeks.findViewById(R.id.loading).getVisibility() == View.GONE);

		// Position 2 is the third week, and the title, weekId and termId extras are joined with
		// spaces so that one assertion checks all three.
		grid.performItemClick(null, 2, 2);
		Intent week = shadowOf(weeks).getNextStartedActivity();
		assertEquals("第3周 103 1", week.getStringExtra("title") + " " + week.getStringExtra("weekId") + " " + week.getStringExtra("termId"));
		// Building the select screen from that intent shows the week as its title and lists all
		// three children as not yet evaluated.
		GrowUpPerformanceSelect select = Robolectric.buildActivity(GrowUpPerformanceSelect.class, week).setup().get();
		Screens.idleUntil(() -> !cells(select).isEmpty());
		assertEquals("第3周", ((TextView) select.findViewById(R.id.childcarelisttile)).getText().toString());
		assertEquals("刘小雨- 赵子涵- 孙浩然-", cells(select));

		((Button) weeks.findViewById(R.id.thisweek)).performClick();
		Intent now = shadowOf(weeks).getNextStartedActivity();
		// Only the prefix of the current week's id is checked.
		assertTrue(now.getStringExtra("weekId").startsWith("20"));
		weeks.findViewById(R.id.back).performClick();
		// The back button finishes the week screen.
		assertTrue(weeks.isFinishing());
	}

	static boolean red(View cell) {
		// A null background or any drawable other than a ColorDrawable counts as not red.
		return cell.getBackground() instanceof ColorDrawable && ((ColorDrawable) cell.getBackground()).getColor() == Color.RED;
	}

	@Test
	public void onlyTheCurrentWeekIsHighlightedAndWithoutOneNone() throws Exception {
		LoginTest.logIn("chenjing");
		GrowUpPerFormance weeks = Robolectric.buildActivity(GrowUpPerFormance.class, new Intent().putExtras(new Bundle())).setup().get();
		GridView grid = (GridView) weeks.findViewById(R.id.MainActivityGrid);
		Screens.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
		int now = 0;
		while (!red(grid.getAdapter().getView(now, null, grid))) now++;
		// the current week's cell, reused for the next week
		View cell = grid.getAdapter().getView((now + 1) % 5, grid.getAdapter().getView(now, null, grid), grid);
		assertFalse(red(cell));
		assertEquals(Color.BLACK, ((TextView) cell.findViewById(R.id.growupapp)).getCurrentTextColor());

		// between terms the first reply has no current week; a term picked then shows its weeks
		JSONArray terms = Portal.school().data.getJSONArray("terms");
		// Clearing current on every term makes the first reply have no current week before the
		// next screen is built.
		for (int i = 0; i < terms.length(); i++) terms.getJSONObject(i).put("current", false);
		GrowUpPerFormance none = Robolectric.buildActivity(GrowUpPerFormance.class, new Intent().putExtras(new Bundle())).setup().get();
		Screens.idleUntil(() -> none.findViewById(R.id.loading).getVisibility() == View.GONE);
		none.findViewById(R.id.growupyeartitle).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylistview)).performItemClick(null, 0, 0);
		GridView grid2 = (GridView) none.findViewById(R.id.MainActivityGrid);
		Screens.idleUntil(() -> grid2.getAdapter().getCount() == 5);
		// In the term picked afterwards, no week is highlighted, so position 0 is not red.
		assertFalse(red(grid2.getAdapter().getView(0, null, grid2)));
	}

	@Test
	public void failedSaveAndSearchClearTheLoadingView() {
		LoginTest.logIn("wangli");
		// a week that the portal no longer knows
		GrowUpPerFormancetabs tabs = Robolectric.buildActivity(GrowUpPerFormancetabs.class,
				new Intent().putExtra("title", "刘小雨").putExtra("stuId", "s1u").putExtra("weekId", "999")).setup().get();
		// The stuId and weekId come straight from the intent, and weekId 999 has no matching week
		// in the portal.
		View school = page(tabs, 1);
		Screens.idleUntil(() -> school.findViewById(R.id.loading).getVisibility() == View.GONE);
		school.findViewById(R.id.submit).performClick();
		// The failed save reports 评价失败 and must still hide the loading view.
		assertEquals("评价失败", SendTest.sent());
		assertEquals(View.GONE, school.findViewById(R.id.loading).getVisibility());
		// The same rule is checked for the list screen's search when the portal is unreachable.
		assertEquals("无数据", GrowTest.searchWithPortalDown(GrowUpPerformanceSelect.class));
	}
}
