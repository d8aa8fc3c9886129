/*
 * Robolectric tests for the article, health and notification list screens. Each test runs against
 * a fresh portal with a logged-in user. A test starts a screen with "action" and "title" extras
 * through start and waits in rows until the adapter holds the expected number of non-footer rows.
 * It then taps the footer for the next page, types a search, or taps a row and checks the detail
 * screen or the intent it starts. The last two tests bring the portal down first and check that
 * the loading views still end up hidden.
 */
package com.valsaria.t.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.valsaria.utils.Const;
import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

/** Jobs 13 and 16: article and notification lists, the ChildCare and HeathMsg grids, vaccines. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	/**
	 * Runs before every test, so each test starts from a newly set-up portal; the portalDown calls
	 * in later tests act on top of this.
	 */
	@Before
	public void logIn() {
		Screens.portal();
		LoginTest.logIn("wangli");
	}

	/**
	 * setup() takes the activity through create, start and resume with the extras already on its
	 * intent; a null action or title is still stored as a key.
	 */
	static <T extends Activity> T start(Class<T> cls, String action, String title) {
		Bundle extras = new Bundle();
		extras.putString("action", action);
		extras.putString("title", title);
		return Robolectric.buildActivity(cls, new Intent().putExtras(extras)).setup().get();
	}

	/** The list's row titles (the footer left out), one a line, once the list shows n rows. */
	static String rows(ListView list, int n) {
		// The footer counts as an adapter entry, so it is subtracted: 5 articles plus a footer
		// give a count of 6, and 6 - 1 == 5. Checking visibility as well keeps the list from being
		// read while it is still hidden.
		Screens.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getFooterViewsCount() == n);
		return HomeTest.rows(list, n);
	}

	/** Taps the grid's cell and returns the list it opens, with the extras checked. */
	static ChildCareList open(Activity grid, int cell, String action, String title) {
		GridView cells = grid.findViewById(R.id.MainActivityGrid);
		// The cell view is built from the adapter because performItemClick needs one; position and
		// id are both the cell index.
		cells.performItemClick(cells.getAdapter().getView(cell, null, cells), cell, cell);
		// peek leaves the intent queued, so Screens.next below can still take it and build that
		// screen.
		Intent intent = shadowOf(grid).peekNextStartedActivity();
		assertEquals(action, intent.getStringExtra("action"));
		assertEquals(title, intent.getStringExtra("title"));
		return Screens.next(grid);
	}

	@Test
	public void articleListsPageSearchAndOpen() throws Exception {
		ChildCare care = start(ChildCare.class, null, null);
		ChildCareList list = open(care, 0, "childcare2", "护理常识");
		ListView rows = list.findViewById(R.id.childcarelist);
		assertEquals("宝宝冬季穿衣的讲究\n如何给幼儿剪指甲\n幼儿午睡的好习惯\n预防幼儿烫伤的方法\n幼儿口腔清洁小常识\n", rows(rows, 5));
		assertEquals("护理常识", ((TextView) list.findViewById(R.id.childcarelisttile)).getText().toString());
		// The footer loads the next page: the first page has 5 rows and the second adds 2, so the
		// list reaches 7 and the footer is then expected to be gone.
		HomeTest.footer(rows).performClick();
		assertTrue(rows(rows, 7).endsWith("冬季洗澡的注意事项\n"));
		assertEquals(View.GONE, HomeTest.footer(rows).getVisibility());
		list.findViewById(R.id.searchview).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.searchzone).getVisibility());
		((EditText) list.findViewById(R.id.searchtext)).setText("冬季");
		// Search replaces the paged rows with only the matches, two here, in the same ListView.
		list.findViewById(R.id.searchbtn).performClick();
		assertEquals("宝宝冬季穿衣的讲究\n冬季洗澡的注意事项\n", rows(rows, 2));
		rows.performItemClick(null, 1, 1);
		NewsDetail detail = Screens.next(list);
		// The detail page fills its text only after loading, so the test waits for the loading
		// view to go before reading the text.
		Screens.idleUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(Screens.texts(detail).contains("水温38到40度"));

		// Cell 1 of the HeathMsg grid opens a list with a single row, so the footer is already
		// hidden after the first page.
		ChildCareList disease = open(start(HeathMsg.class, null, null), 1, "f7117f0c37599f6f01376561ee230408", "疾病防疫");
		assertEquals("手足口病的预防\n", rows((ListView) disease.findViewById(R.id.childcarelist), 1));
		assertEquals(View.GONE, HomeTest.footer((ListView) disease.findViewById(R.id.childcarelist)).getVisibility());

		HeathMsgList health = start(HeathMsgList.class, "2", "护理常识");
		ListView hrows = health.findViewById(R.id.childcarelist);
		rows(hrows, 5);
		HomeTest.footer(hrows).performClick();
		rows(hrows, 7);
		health.findViewById(R.id.searchview).performClick();
		((EditText) health.findViewById(R.id.searchtext)).setText("指甲");
		health.findViewById(R.id.searchbtn).performClick();
		assertEquals("如何给幼儿剪指甲\n", rows(hrows, 1));
		hrows.performItemClick(null, 0, 0);
		// HomeTest.opened checks that the tap started NewsDetail; the url is built from the
		// article's id.
		Intent open = HomeTest.opened(health, NewsDetail.class);
		assertEquals("如何给幼儿剪指甲", open.getStringExtra("title"));
		assertTrue(open.getStringExtra("url").endsWith("mobile/article/article?id=a2"));
	}

	@Test
	public void schoolNotificationListPagesAndReadMarksIt() throws Exception {
		ChildCareList list = start(ChildCareList.class, "schoolnotification", "园所通知");
		ListView rows = list.findViewById(R.id.childcarelist);
		assertTrue(rows(rows, 5).startsWith("关于开展冬季运动会的通知\n"));
		// The notification list has no search, unlike the article lists above.
		assertEquals(View.GONE, list.findViewById(R.id.searchview).getVisibility());
		HomeTest.footer(rows).performClick();
		assertTrue(rows(rows, 7).endsWith("教师资格年检材料提交\n"));
		rows.performItemClick(null, 6, 6);
		NewsDetail detail = Screens.next(list);
		Screens.idleUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(Screens.texts(detail).contains("请需要年检的老师于本月15日前提交材料。"));
		// Opening the seventh notification must set the readed flag on the portal record that
		// HomeTest.receiver returns.
		assertTrue(HomeTest.receiver("nf7", "t1").getBoolean("readed"));
	}

	/**
	 * Inflates the row through the adapter rather than reading on-screen children, so rows below
	 * the visible area can be read too.
	 */
	static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.newstitle)).getText().toString();
	}

	@Test
	public void homeWarnHeathPagesSearchesAndOpensOne() {
		// HomeWarnHeath's search text and button are used directly, without tapping searchview
		// first.
		HomeWarnHeath warn = start(HomeWarnHeath.class, "2", "护理常识");
		ListView rows = warn.findViewById(R.id.childcarelist);
		rows(rows, 5);
		assertEquals("宝宝冬季穿衣的讲究", title(rows, 0));
		HomeTest.footer(rows).performClick();
		rows(rows, 7);
		assertEquals("冬季洗澡的注意事项", title(rows, 6));
		assertEquals(View.GONE, HomeTest.footer(rows).getVisibility());
		((EditText) warn.findViewById(R.id.searchtext)).setText("指甲");
		warn.findViewById(R.id.searchbtn).performClick();
		rows(rows, 1);
		assertEquals("如何给幼儿剪指甲", title(rows, 0));
		rows.performItemClick(null, 0, 0);
		NewsDetail detail = Screens.next(warn);
		// Unlike the lists above, no wait is made here: loading must already be gone when
		// NewsDetail is built.
		assertEquals(View.GONE, detail.findViewById(R.id.loading).getVisibility());
		assertTrue(Screens.texts(detail).contains("如何给幼儿剪指甲"));
	}

	@Test
	public void vaccineListShowsTheVaccines() {
		VaccineList vaccines = start(VaccineList.class, null, "防疫接种");
		ListView rows = vaccines.findViewById(R.id.childcarelist);
		Screens.idleUntil(() -> rows.getVisibility() == View.VISIBLE);
		// The vaccine list has no paging footer, so getCount is exactly the 4 vaccines.
		assertEquals(4, rows.getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("乙肝疫苗", ((TextView) first.findViewById(R.id.newtitle)).getText().toString());
		// The content joins the age, count and disease lines, each ending in a newline, the last
		// one included.
		assertEquals("年龄:出生时、1月龄、6月龄\n次数:3\n可预防疾病：乙型病毒性肝炎\n", ((TextView) first.findViewById(R.id.newscontent)).getText().toString());
		assertEquals("防疫接种", ((TextView) vaccines.findViewById(R.id.childcarelisttile)).getText().toString());
	}

	@Test
	public void homeWarnHeathWithoutExtrasListsEveryChannel() {
		// No intent at all: the screen still loads 5 rows and falls back to its own title.
		HomeWarnHeath warn = Robolectric.buildActivity(HomeWarnHeath.class).setup().get();
		rows((ListView) warn.findViewById(R.id.childcarelist), 5);
		assertEquals("健康保健", ((TextView) warn.findViewById(R.id.childcarelisttile)).getText().toString());
	}

	@Test
	public void portalDownHidesTheLoadingOfListAndArticle() {
		// With the portal down, the list still shows and its loading view hides, and the detail
		// page still shows the title passed in its extras.
		Screens.portalDown();
		HeathMsgList health = start(HeathMsgList.class, "2", "护理常识");
		Screens.idleUntil(() -> health.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, health.findViewById(R.id.childcarelist).getVisibility());
		NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, new Intent().putExtra("title", "如何给幼儿剪指甲")
				.putExtra("url", Const.REQUEST_HOST + "mobile/article/article?id=a2")).setup().get();
		Screens.idleUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(Screens.texts(detail).contains("如何给幼儿剪指甲"));
	}

	@Test
	public void articleListLeavesLoadingWhenThePortalIsDown() {
		Screens.portalDown();
		ChildCareList list = start(ChildCareList.class, "childcare2", "护理常识");
		// The only sign of the failed load is the toast, so the test waits on its text and then
		// checks that loading was hidden.
		Screens.idleUntil(() -> "无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
	}
}
