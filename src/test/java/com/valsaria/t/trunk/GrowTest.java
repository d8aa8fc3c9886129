/*
 * Robolectric tests for the daily record screens and the class screens. They also hold the list
 * helpers that EvaluationTest imports: tile, cells, cell, search and searchWithPortalDown. tile
 * logs in and opens an app tile, cells reduces a child list to "name+/-" text, and search types a
 * name and waits for that text to change. searchWithPortalDown checks the failure path when the
 * portal is unreachable. The tests run in Robolectric's native graphics mode.
 */
package com.valsaria.t.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

/** Jobs 28 and 31: daily records (GrowUpDailySelect → GrowUpDailyList → a record) and my class. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrowTest {

	@Before
	public void portal() {
		Screens.portal();
	}

	/** Logs the user in and taps the tile of 教学应用 (AppGrid, the main screen's second tab) at that position. */
	static <T extends Activity> T tile(String user, int position) {
		// The login has to come before AppGrid is built.
		LoginTest.logIn(user);
		AppGrid apps = Robolectric.buildActivity(AppGrid.class).setup().get();
		((GridView) apps.findViewById(R.id.GridSchool)).performItemClick(null, position, position);
		return Screens.next(apps);
	}

	/** The texts of the grid's cells (EndTermAssess, GrowUpDailySelect, GrowUpPerformanceSelect), each with its fill state. */
	static String cells(Activity a) {
		// With no adapter yet, cells returns an empty string, which callers treat as "not loaded".
		Adapter ad = ((AdapterView<?>) a.findViewById(R.id.childcarelist)).getAdapter();
		StringBuilder out = new StringBuilder();
		// Each cell is inflated afresh through getView; a cell reads '+' when its button
		// background was created from R.drawable.btn, so three children give for example "A- B+
		// C-" after trim drops the last space.
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			out.append(((TextView) cell(a, i).findViewById(R.id.newtitle)).getText())
					.append(shadowOf(cell(a, i).findViewById(R.id.btn).getBackground()).getCreatedFromResId() == R.drawable.btn ? "+" : "-")
					.append(' ');
		return out.toString().trim();
	}

	static View cell(Activity a, int i) {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.childcarelist);
		// A null convertView means each call inflates a new cell that is not attached to the list;
		// clicks on it still reach the listeners the adapter sets.
		return grid.getAdapter().getView(i, null, grid);
	}

	static void search(Activity a, String name) {
		// The wait also needs the cells to change, so a search must produce a list different from
		// the current one, or the wait is never satisfied.
		final String before = cells(a);
		((EditText) a.findViewById(R.id.searchtext)).setText(name);
		a.findViewById(R.id.searchbtn).performClick();
		Screens.idleUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE && !cells(a).equals(before));
	}

	@Test
	public void dailyRecordsOfAChild() throws Exception {
		// Position 6 of the teaching apps grid opens the daily records list.
		GrowUpDailySelect select = tile("wangli", 6);
		Screens.idleUntil(() -> !cells(select).isEmpty());
		assertEquals("刘小雨- 赵子涵+ 孙浩然-", cells(select));
		assertEquals("大一班", ((Spinner) select.findViewById(R.id.spinner)).getSelectedItem());
		search(select, "子涵");
		assertEquals("赵子涵+", cells(select));
		// Clearing the search brings back all three children before cell 0 is opened.
		search(select, "");
		cell(select, 0).findViewById(R.id.btn).performClick();
		Intent open = shadowOf(select).peekNextStartedActivity();
		// The daily screen passes the portal id st1 as stuId.
		assertEquals("st1", open.getStringExtra("stuId"));

		GrowUpDailyList list = Screens.next(select);
		ListView rows = (ListView) list.findViewById(R.id.childcarelist);
		// The first page shows six records; load more brings the list to eight and hides the
		// button.
		Screens.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6);
		Button more = (Button) list.findViewById(R.id.loadMoreButton);
		assertEquals(View.VISIBLE, more.getVisibility());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("帮助老师整理图书", ((TextView) first.findViewById(R.id.growuplisttext)).getText().toString());
		assertEquals("2026.12.09", ((TextView) first.findViewById(R.id.date)).getText().toString());
		assertEquals("刘小雨", ((TextView) first.findViewById(R.id.name)).getText().toString());
		Screens.png(list, "growupdailylist");
		more.performClick();
		Screens.idleUntil(() -> rows.getAdapter().getCount() == 8);
		assertEquals(View.GONE, more.getVisibility());
		// the record with no time has no date; the one with no thumbnail has no picture
		View undated = rows.getAdapter().getView(6, null, rows), noThumb = rows.getAdapter().getView(2, null, rows);
		assertEquals("和小朋友分享玩具", ((TextView) undated.findViewById(R.id.growuplisttext)).getText().toString());
		assertEquals("", ((TextView) undated.findViewById(R.id.date)).getText().toString());
		assertEquals(View.GONE, noThumb.findViewById(R.id.growuplistimg).getVisibility());

		// Tapping a thumbnail opens GrowUpDetail with the image path in imgsrc.
		first.findViewById(R.id.growuplistimg).performClick();
		Intent record = shadowOf(list).getNextStartedActivity();
		assertEquals(GrowUpDetail.class.getName(), record.getComponent().getClassName());
		assertEquals("img/daily/st1-7.png", record.getStringExtra("imgsrc"));

		assertTrue(list.findViewById(R.id.searchbtn).isShown());
		((EditText) list.findViewById(R.id.searchtext)).setText("了");
		list.findViewById(R.id.searchbtn).performClick();
		Screens.idleUntil(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter().getCount() == 3);
		View found = rows.getAdapter().getView(1, null, rows);
		assertEquals("今天学会了自己穿鞋", ((TextView) found.findViewById(R.id.growuplisttext)).getText().toString());
	}

	@Test
	public void myClassOathFriendsAndTeachers() {
		LoginTest.logIn("wangli");
		GrowUpClass cls = Robolectric.buildActivity(GrowUpClass.class).setup().get();
		TextView oath = (TextView) cls.findViewById(R.id.classoath);
		Screens.idleUntil(() -> oath.getText().length() > 0);
		assertEquals("大一班宣言\n我们是快乐的大一班，团结友爱，天天向上！", oath.getText().toString());

		cls.findViewById(R.id.myfriend).performClick();
		GrowUpClassMyfriend friends = Screens.next(cls);
		GridView fg = (GridView) friends.findViewById(R.id.MainActivityGrid);
		// The friends grid is read without a wait, so it is filled when the screen is created.
		assertEquals("小明", ((TextView) fg.getAdapter().getView(0, null, fg).findViewById(R.id.growuplisttext)).getText().toString());

		cls.findViewById(R.id.myteacher).performClick();
		GrowUpClassTeacher teachers = Screens.next(cls);
		GridView tg = (GridView) teachers.findViewById(R.id.MainActivityGrid);
		// The teachers grid loads asynchronously, and row 1 is the second of two teachers.
		Screens.idleUntil(() -> tg.getAdapter() != null);
		assertEquals(2, tg.getAdapter().getCount());
		View li = tg.getAdapter().getView(1, null, tg);
		assertEquals("李明 配班老师 13800000002", ((TextView) li.findViewById(R.id.name)).getText() + " "
				+ ((TextView) li.findViewById(R.id.job)).getText() + " " + ((TextView) li.findViewById(R.id.phone)).getText());
	}

	@Test
	public void childWithoutRecordsSaysNoData() {
		LoginTest.logIn("wangli");
		ShadowToast.reset();
		// The child st3 has no records, so the screen shows the 无数据 toast and hides load more.
		GrowUpDailyList list = Robolectric.buildActivity(GrowUpDailyList.class, new Intent().putExtra("stuId", "st3")).setup().get();
		Screens.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.findViewById(R.id.loadMoreButton).getVisibility());
	}

	/**
	 * Takes the portal away before the screen (EndTermAssess, GrowUpDailySelect, GrowUpPerformanceSelect)
	 * is made, as it takes its addresses then; taps search and returns the toast.
	 */
	static String searchWithPortalDown(Class<? extends Activity> screen) {
		// The portal must be down before the activity is built.
		Screens.portalDown();
		Activity a = Robolectric.buildActivity(screen).setup().get();
		Screens.idleUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
		// The toast is reset after the initial load, so only a toast raised by the search is
		// returned.
		ShadowToast.reset();
		a.findViewById(R.id.searchbtn).performClick();
		Screens.idleUntil(() -> ShadowToast.getLatestToast() != null);
		// The failed search must leave the loading view hidden.
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void searchWithThePortalDownSaysNoData() {
		LoginTest.logIn("wangli");
		assertEquals("无数据", searchWithPortalDown(GrowUpDailySelect.class));
	}
}
