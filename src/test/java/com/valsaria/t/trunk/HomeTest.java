/*
 * Robolectric tests for the home tab (HomeTabs), the notification detail, the NoticeList tabs and
 * the HomeMsg channel list. @Before logs the teacher in and keeps the MainActivity, which homeTab
 * uses as the context for a separately built HomeTabs. opened consumes one started intent at a
 * time, so the tests call it after each click to keep the queue in step. rows, footer and receiver
 * read panel texts, the load-more row and a receiver entry in the portal's notifications.
 */
package com.valsaria.t.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

import portal.Portal;

/** Jobs 10, 11, 12 and 17: the home tab, reading a notification, the notification lists, HomeMsg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
	MainActivity main;

	@Before
	public void logIn() {
		Screens.portal();
		main = LoginTest.logIn("wangli");
	}

	/** The home tab as MainActivity starts it (Robolectric's TabHost shadow makes no tab screens). */
	static HomeTabs homeTab(Activity main) {
		return Robolectric.buildActivity(HomeTabs.class, new Intent(main, HomeTabs.class)).setup().get();
	}

	/** The next screen started: its class and its extras. */
	static Intent opened(Activity from, Class<?> cls) {
		// getNextStartedActivity removes the intent from the queue; if nothing was started, it
		// returns null and getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The row texts of a panel or list row container, one a line. */
	static String rows(ViewGroup panel) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < panel.getChildCount(); i++) {
			View row = panel.getChildAt(i);
			// Rows without a newscontent child, such as the 查询更多 row, must themselves be
			// TextViews, or the cast fails.
			TextView title = row.findViewById(R.id.newscontent);
			out.append(title != null ? title.getText() : ((TextView) row).getText()).append('\n');
		}
		return out.toString();
	}

	/** The titles of a list's first n rows, one a line. */
	static String rows(ListView list, int n) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < n; i++)
			out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.newscontent)).getText()).append('\n');
		return out.toString();
	}

	static Button footer(ListView list) {
		// The load-more button sits in the adapter's last position.
		return (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.loadMoreButton);
	}

	static JSONObject receiver(String notification, String user) throws Exception {
		// Returns the receivers entry for that user, whose readed flag the tests read or set
		// directly in portal data.
		return portal.School.first(Portal.school().byId("notifications", notification).getJSONArray("receivers"), "userId", user);
	}

	@Test
	public void homeTabShowsThePanelsAndOpensTheirScreens() throws Exception {
		HomeTabs home = homeTab(main);
		Screens.idleUntil(() -> home.guangzhuDiv.getChildCount() > 0);
		String focus = rows(home.guangzhuDiv);
		// The parents' comments are those of the week of today (GrowRoutes.currentWeek).
		assertTrue(focus, focus.matches("接收到最新通知5条，点击查看\n保健医生更新了第4周的食谱\n你第4周的周计划已通过审批，点击查看\n"
				+ "你第\\d周收到\\d条家长评价\n你有6条最新留言回复\n你有6条最新工作任务\n查询更多\n"));
		// The focus tab (headtab4) starts checked.
		assertTrue(home.headtab4.isChecked());
		Screens.png(home, "home_tab");

		home.headtab1.performClick();
		assertEquals(View.VISIBLE, home.schoolDiv.getVisibility());
		assertEquals(View.VISIBLE, home.sendbtn.getVisibility());
		assertEquals(View.GONE, home.guangzhuDiv.getVisibility());
		assertTrue(rows(home.schoolDiv).startsWith("关于开展冬季运动会的通知\n元旦放假安排\n流感季节晨检加强通知\n"));
		// Five notification rows and one more row at index 5, which opens ChildCareList.
		assertEquals(6, home.schoolDiv.getChildCount());
		TextView date = home.schoolDiv.getChildAt(0).findViewById(R.id.newsdate);
		assertEquals("2026-12-10 09:00", date.getText().toString());
		home.schoolDiv.getChildAt(0).performClick();
		Intent detail = opened(home, NewsDetail.class);
		// The detail URL carries the receiver record id, nr1, not the notification id.
		assertTrue(detail.getStringExtra("url").endsWith("mobile/index/find-notification-receiver?id=nr1"));
		assertEquals("2026-12-10 09:00", detail.getStringExtra("date"));
		home.schoolDiv.getChildAt(5).performClick();
		Intent more = opened(home, ChildCareList.class);
		assertEquals("schoolnotification", more.getStringExtra("action"));
		assertEquals("园所通知", more.getStringExtra("title"));
		home.sendbtn.performClick();
		opened(home, HomeSend.class);

		// headtab2 shows the task panel and hides both the notice panel and the send button.
		home.headtab2.performClick();
		assertEquals(View.GONE, home.sendbtn.getVisibility());
		assertEquals(View.GONE, home.schoolDiv.getVisibility());
		assertEquals("提交本周教学反思\n布置冬季主题墙\n整理幼儿成长档案\n安全演练准备\n家长会材料\n查询更多\n", rows(home.whatnewsDiv));
		home.whatnewsDiv.getChildAt(0).performClick();
		assertEquals("r1", opened(home, WorkmessionDetail.class).getStringExtra("id"));
		home.whatnewsDiv.getChildAt(5).performClick();
		opened(home, WorkmessionList.class);

		home.headtab4.performClick();
		ViewGroup panel = home.guangzhuDiv;
		// Rows 1 to 5 of the focus panel each open their own screen, with the id extras checked
		// where given.
		panel.getChildAt(1).performClick();
		assertEquals("rc204", opened(home, ChildMenuDetailPage.class).getStringExtra("id"));
		panel.getChildAt(2).performClick();
		assertEquals("wp1204", opened(home, ChildTeachingDeteailPage.class).getStringExtra("id"));
		panel.getChildAt(3).performClick();
		opened(home, GrowUpPerformanceSelect.class);
		panel.getChildAt(4).performClick();
		opened(home, MessageList.class);
		panel.getChildAt(5).performClick();
		opened(home, WorkmessionList.class);
		// 今日关注's 查询更多 names no screen: the tap starts nothing, and no longer crashes.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		panel.getChildAt(6).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		// Row 0 (new notifications) switches to the notice tab rather than opening a screen.
		panel.getChildAt(0).performClick();
		assertTrue(home.headtab1.isChecked() && home.schoolDiv.getVisibility() == View.VISIBLE);

		// One is read meanwhile; reload shows the new count, on the 今日关注 panel.
		receiver("nf1", "t1").put("readed", true);
		home.findViewById(R.id.reload).performClick();
		Screens.idleUntil(() -> rows(home.guangzhuDiv).startsWith("接收到最新通知4条"));
		assertTrue(home.headtab4.isChecked() && !home.headtab1.isChecked());
		assertEquals(View.VISIBLE, home.guangzhuDiv.getVisibility());
		assertEquals(View.GONE, home.schoolDiv.getVisibility());
		assertEquals(View.GONE, home.sendbtn.getVisibility());
	}

	@Test
	public void readingAReceivedNotificationMarksItRead() throws Exception {
		HomeTabs home = homeTab(main);
		Screens.idleUntil(() -> home.schoolDiv.getChildCount() > 0);
		// Child 1 is the second notification, nf2.
		home.schoolDiv.getChildAt(1).performClick();
		NewsDetail detail = Screens.next(home);
		Screens.idleUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(Screens.texts(detail).contains("元旦放假时间为1月1日至1月3日"));
		// Opening it marks only this user's receiver entry read; the other receiver of nf2 stays
		// unread.
		assertTrue(receiver("nf2", "t1").getBoolean("readed"));
		assertTrue(!receiver("nf2", "t2").getBoolean("readed"));
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void noticeListPagesBothTabsAndReloadsFromPageOne() throws Exception {
		NoticeList notices = Robolectric.buildActivity(NoticeList.class, new Intent().putExtras(new Bundle())).setup().get();
		ListView received = notices.findViewById(R.id.schoollist), sent = notices.findViewById(R.id.classeslist);
		// The received tab's first page makes the list count 6.
		Screens.idleUntil(() -> received.getAdapter() != null && received.getCount() == 6);
		Button more = footer(received);
		assertEquals(View.VISIBLE, more.getVisibility());
		View read = received.getAdapter().getView(2, null, received);
		// A row that is already read is drawn grey (0xFF888888).
		assertEquals(0xFF888888, ((TextView) read.findViewById(R.id.newscontent)).getCurrentTextColor());
		more.performClick();
		Screens.idleUntil(() -> received.getCount() == 8);
		assertEquals(View.GONE, more.getVisibility());
		// Position 6 is the first row of page two, receiver nr19.
		received.performItemClick(null, 6, 6);
		assertTrue(opened(notices, NewsDetail.class).getStringExtra("url").endsWith("find-notification-receiver?id=nr19"));

		// Reload goes back to page one: six rows again, and load more visible again.
		notices.findViewById(R.id.reload).performClick();
		Screens.idleUntil(() -> received.getCount() == 6);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Screens.idleUntil(() -> received.getCount() == 8);

		((RadioButton) notices.findViewById(R.id.headtab2)).performClick();
		Screens.idleUntil(() -> sent.getAdapter() != null);
		assertEquals(View.VISIBLE, notices.findViewById(R.id.classesdiv).getVisibility());
		assertEquals("大一班家长开放日安排\n", rows(sent, 1));
		sent.performItemClick(null, 0, 0);
		// Sent notifications open the sender's view by notification id, not by receiver id.
		assertTrue(opened(notices, NewsDetail.class).getStringExtra("url").endsWith("mobile/notification/send_view?id=nf8"));
		notices.findViewById(R.id.sendbtn).performClick();
		opened(notices, HomeSend.class);
	}

	@Test
	public void homeMsgListsChannelsAndOpensArticles() {
		// HomeMsg is not an activity, so its layout is inflated into a plain Activity and its
		// onCreate is called by hand.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View view = host.getLayoutInflater().inflate(R.layout.homemsg, null);
		host.setContentView(view);
		new HomeMsg(view, host).onCreate();
		ListView channels = view.findViewById(R.id.lvNews);
		Screens.idleUntil(() -> channels.getAdapter() != null);
		assertEquals(View.GONE, view.findViewById(R.id.loading).getVisibility());
		// Four channels are listed, the first with three article titles in its msg container.
		assertEquals(4, channels.getCount());
		View first = channels.getAdapter().getView(0, null, channels);
		assertEquals("护理常识", ((TextView) first.findViewById(R.id.typetitle)).getText().toString());
		ViewGroup titles = first.findViewById(R.id.msg);
		assertEquals("宝宝冬季穿衣的讲究\n如何给幼儿剪指甲\n幼儿午睡的好习惯\n", rows(titles));
		titles.getChildAt(1).performClick();
		Intent article = opened(host, NewsDetail.class);
		assertEquals("如何给幼儿剪指甲", article.getStringExtra("title"));
		assertTrue(article.getStringExtra("url").endsWith("mobile/article/article?id=a2"));
		// The channel image opens that channel's full list, action childcare2.
		first.findViewById(R.id.imgtitle).performClick();
		assertEquals("childcare2", opened(host, ChildCareList.class).getStringExtra("action"));
	}

	@Test
	public void receivedTabPagesByItsOwnPageCountAfterTheSentTab() throws Exception {
		NoticeList notices = Robolectric.buildActivity(NoticeList.class, new Intent().putExtras(new Bundle())).setup().get();
		ListView received = notices.findViewById(R.id.schoollist), sent = notices.findViewById(R.id.classeslist);
		Screens.idleUntil(() -> received.getAdapter() != null && received.getCount() == 6);
		// The sent tab has one page, the received tab two.
		((RadioButton) notices.findViewById(R.id.headtab2)).performClick();
		Screens.idleUntil(() -> sent.getAdapter() != null);
		((RadioButton) notices.findViewById(R.id.headtab1)).performClick();
		Button more = footer(received);
		more.performClick();
		Screens.idleUntil(() -> received.getCount() == 8);
		assertEquals(View.GONE, more.getVisibility());
	}
}
