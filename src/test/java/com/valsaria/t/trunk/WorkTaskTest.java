/*
 * Tests the work-task screens for a teacher logged in by the @Before method. It covers the paged
 * list with its done filter and search, the detail screen that takes a memo and marks the task
 * done, and the plain page built from extras. open builds the detail screen for a receiver id and
 * waits for its loading view to go. After a task is handled, the detail screen starts a new list,
 * which no longer shows that task.
 */
package com.valsaria.t.trunk;

import static com.valsaria.t.trunk.HomeTest.footer;
import static com.valsaria.t.trunk.MessageTest.rows;
import static com.valsaria.t.trunk.MessageTest.start;
import static com.valsaria.t.trunk.MessageTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

import portal.Portal;

/** Job 20: work tasks (WorkmessionList, WorkmessionDetail) and the static task page (Workmession). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkTaskTest {

	@Before
	public void portal() {
		Screens.portal();
		LoginTest.logIn("wangli");
	}

	static WorkmessionDetail open(String receiverId) {
		Bundle id = new Bundle();
		id.putString("id", receiverId);
		WorkmessionDetail detail = start(WorkmessionDetail.class, id);
		// Loading is over once the loading view is gone, and the texts checked by callers are
		// filled by then.
		Screens.idleUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		return detail;
	}

	@Test
	public void listReadAndHandleATask() throws Exception {
		WorkmessionList tasks = start(WorkmessionList.class, new Bundle());
		ListView list = tasks.findViewById(R.id.childcarelist);
		waitFor(list, "提交本周教学反思");
		// The first page holds five undone tasks.
		assertEquals("提交本周教学反思\n布置冬季主题墙\n整理幼儿成长档案\n安全演练准备\n家长会材料\n", rows(list));
		// Page 2 keeps the undone filter.
		footer(list).performClick();
		// The footer loads the second page, which adds one undone task for six rows in all. The
		// footer then hides because nothing is left to load.
		waitFor(list, "晨检记录上报");
		assertEquals(6, rows(list).split("\n").length);
		assertEquals(View.GONE, footer(list).getVisibility());

		CheckBox done = tasks.findViewById(R.id.missionsta);
		// Checking the box lists the done tasks instead: two of them on one page, so there is no
		// footer.
		done.performClick();
		waitFor(list, "教具清点");
		assertEquals("教具清点\n观摩课报名\n", rows(list));
		assertEquals(View.GONE, footer(list).getVisibility());
		// Unchecking returns to the undone list before a row is opened.
		done.performClick();
		waitFor(list, "提交本周教学反思");
		Screens.png(tasks, "workmession_list");

		// Tapping row 0 starts the detail screen for the first task in the undone list.
		list.performItemClick(null, 0, 0);
		WorkmessionDetail detail = Screens.next(tasks);
		Screens.idleUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		String shown = Screens.texts(detail);
		for (String s : new String[] {"提交本周教学反思", "请各位老师提交本周的教学反思。", "2026-11-26 08:00", "2026-11-30 17:00", "不少于300字"})
			assertTrue(s + " in " + shown, shown.contains(s));
		Screens.png(detail, "workmession_detail");
		((EditText) detail.findViewById(R.id.newMemo)).setText("已提交，共五百字");
		detail.findViewById(R.id.submitBtn).performClick();
		assertEquals("办理成功", ShadowToast.getTextOfLatestToast());
		// The submit writes the memo and a finish flag of "1" into the first receiver of notice
		// n1, the task just handled.
		JSONObject receiver = Portal.school().byId("workNotices", "n1").getJSONArray("receivers").getJSONObject(0);
		assertEquals("已提交，共五百字", receiver.getString("memo"));
		assertEquals("1", receiver.getString("isFinish"));

		// After the submit, the detail screen starts the list anew, and the handled task is gone
		// from the undone rows.
		WorkmessionList after = Screens.next(detail);
		ListView list2 = after.findViewById(R.id.childcarelist);
		waitFor(list2, "布置冬季主题墙");
		assertFalse(rows(list2).contains("提交本周教学反思"));
	}

	@Test
	public void taskWithoutMemoRequestHasNoSubmit() {
		// Receiver r8's task asks for no memo, so the memo box, the line2 view and the submit
		// button all stay gone.
		WorkmessionDetail detail = open("r8");
		assertTrue(Screens.texts(detail).contains("安全演练准备"));
		assertEquals(View.GONE, detail.findViewById(R.id.submitBtn).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.newMemo).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.line2).getVisibility());
	}

	@Test
	public void staticTaskPageShowsItsExtras() {
		Bundle extras = new Bundle();
		extras.putString("title", "园务会议");
		extras.putString("context", "周五下午三点在会议室召开园务会议。");
		extras.putString("date", "2026-11-27");
		Workmession page = start(Workmession.class, extras);
		String shown = Screens.texts(page);
		assertTrue(shown, shown.contains("园务会议") && shown.contains("周五下午三点在会议室召开园务会议。") && shown.contains("2026-11-27"));
		// The close view finishes the page.
		page.findViewById(R.id.newsdetatilclose).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void searchZoneSearchesTheTasks() {
		WorkmessionList tasks = start(WorkmessionList.class, new Bundle());
		ListView list = tasks.findViewById(R.id.childcarelist);
		waitFor(list, "提交本周教学反思");
		// The first tap on the search view comes before the text is typed, and the second tap runs
		// the search with it, narrowing the list to the one matching task.
		tasks.findViewById(R.id.searchview).performClick();
		((EditText) tasks.findViewById(R.id.searchtext)).setText("冬季");
		tasks.findViewById(R.id.searchview).performClick();
		Screens.idleUntil(() -> rows(list).equals("布置冬季主题墙\n"));
	}

	@Test
	public void listLeavesLoadingWhenThePortalIsDown() {
		Screens.portalDown();
		WorkmessionList tasks = start(WorkmessionList.class, new Bundle());
		// With the portal down, the list toasts that there is no data and hides its loading view.
		Screens.idleUntil(() -> "无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, tasks.findViewById(R.id.loading).getVisibility());
	}
}
