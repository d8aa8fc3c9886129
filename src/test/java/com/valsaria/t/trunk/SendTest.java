/*
 * Drives the send screens, HomeSend and PresidentHomeSend, through the Selection picker and checks
 * what the portal stores afterwards. pick opens the picker, waits for its list, taps rows and
 * feeds the picker's result back into the send screen. send types the content and taps send. sent
 * waits past the progress dialog, closes the final dialog and returns its message. receivers then
 * reads the newest stored notification with that content. The @Before method reseeds the portal
 * through Screens.portal, so each test begins from the same seed data.
 */
package com.valsaria.t.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

import portal.Portal;

/** Jobs 14 and 15: a notice sent from the home tab through the recipient picker, or to all; the president's send. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendTest {

	@Before
	public void portal() {
		Screens.portal();
	}

	/** Opens the picker from the send screen, picks the class and taps the rows; OK hands the result back. */
	static void pick(Activity send, int classIndex, int... rows) throws Exception {
		// The picker is only recorded as started, not built, so it is built here from that very
		// intent, which must ask for the home-send list.
		send.findViewById(R.id.select).performClick();
		Intent toPicker = shadowOf(send).getNextStartedActivity();
		assertEquals("homesend", toPicker.getStringExtra("action"));
		Selection picker = Robolectric.buildActivity(Selection.class, toPicker).setup().get();
		ListView list = picker.findViewById(R.id.list);
		// The adapter is set once the class members have loaded, and rows can't be tapped before
		// that.
		Screens.idleUntil(() -> list.getAdapter() != null);
		if (classIndex > 0) {
			// Choosing another class replaces the adapter, so the old one is kept in order to wait
			// until the reload has landed. Without this wait the taps would hit the first class.
			Object before = list.getAdapter();
			((Spinner) picker.findViewById(R.id.spinner)).setSelection(classIndex);
			Screens.idleUntil(() -> list.getAdapter() != before);
		}
		// Each row is tapped with its position as its id, and its view is built from the adapter.
		// Rows count the letter headers, so row 3 of 中一班 is 张华, after W, 吴俊杰 and Z.
		for (int row : rows) list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		picker.findViewById(R.id.yes).performClick();
		assertTrue(picker.isFinishing());
		// Handing the picker's result code and intent to the send screen runs its result handling,
		// after which the picked names show on it.
		shadowOf(send).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static void send(Activity send, String text) {
		((EditText) send.findViewById(R.id.editcontent)).setText(text);
		send.findViewById(R.id.send).performClick();
	}

	/** The message of the dialog that ends a send or a save, its button tapped. */
	static String sent() {
		// A ProgressDialog is an AlertDialog too, so it is skipped: the wait goes on until the
		// dialog reporting the outcome has replaced it.
		Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// The short idle after the negative button runs what that click posts, such as finishing
		// the send screen after a success.
		done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idleFor(10);
		return shadowOf(done).getMessage().toString();
	}

	/** The receivers' user ids of the newest notification with that content. */
	static List<String> receivers(String content) throws Exception {
		JSONArray all = Portal.school().data.getJSONArray("notifications");
		List<String> to = new ArrayList<String>();
		// Walks from the newest notification backwards and stops at the first one with this
		// content that has receivers. Older ones with the same text are ignored, and no match
		// gives an empty list.
		for (int i = all.length() - 1; i >= 0 && to.isEmpty(); i--) {
			JSONObject n = all.getJSONObject(i);
			for (int j = 0; content.equals(n.getString("content")) && j < n.getJSONArray("receivers").length(); j++)
				to.add(n.getJSONArray("receivers").getJSONObject(j).getString("userId"));
		}
		// Sorted so tests can compare against a fixed order, such as st1 before t2.
		java.util.Collections.sort(to);
		return to;
	}

	@Test
	public void teacherSendsANoticeToPickedTeachersAndToAll() throws Exception {
		HomeTabs tab = HomeTest.homeTab(LoginTest.logIn("wangli"));
		// The first head tab holds the send button, and the send screen it starts is read off the
		// tab screen.
		tab.headtab1.performClick();
		tab.sendbtn.performClick();
		HomeSend send = Screens.next(tab);

		// 大一班: L 李明 刘小雨, S 孙浩然, W 王丽, Z 赵子涵; the header L (row 0) is no pick.
		pick(send, 0, 0, 1, 2);
		String names = ((TextView) send.findViewById(R.id.newsdetailcontext)).getText().toString();
		// The header letter L must not show among the names, only the picked people.
		assertTrue(names, names.contains("李明") && names.contains("刘小雨") && !names.contains("L"));
		Screens.png(send, "home_send");
		send(send, "明天上午九点开教研会");
		assertEquals("发送完成", sent());
		assertTrue(send.isFinishing());
		assertEquals(List.of("st1", "t2"), receivers("明天上午九点开教研会"));

		// The second send builds the screen directly, with an empty bundle of extras, and ticks
		// send-to-all instead of picking anyone.
		HomeSend all = Robolectric.buildActivity(HomeSend.class, new Intent().putExtras(new Bundle())).setup().get();
		((CheckBox) all.findViewById(R.id.isall)).setChecked(true);
		send(all, "全园停电通知");
		assertEquals("发送完成", sent());
		// Sending to all gives four receivers, and the sender's own id, t1, is not among them.
		assertEquals(List.of("p1", "s2u", "t2", "t3"), receivers("全园停电通知"));

		// Both reach the lists of a recipient, who logs in anew.
		send.getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0).edit().clear().commit();
		// The stored log-in preferences are cleared first so that this recipient's log-in starts
		// anew.
		LoginTest.logIn("liming");
		NoticeList notices = Robolectric.buildActivity(NoticeList.class, new Intent().putExtras(new Bundle())).setup().get();
		ListView received = notices.findViewById(R.id.schoollist);
		Screens.idleUntil(() -> received.getAdapter() != null);
		// The recipient's list shows the newest first: the send-to-all notice above the meeting
		// notice.
		assertEquals("全园停电通知\n明天上午九点开教研会\n", HomeTest.rows(received, 2));
	}

	@Test
	public void sendNeedsTextAndRecipientsAndForgetsPicksUnderAll() throws Exception {
		LoginTest.logIn("wangli");
		HomeSend send = Robolectric.buildActivity(HomeSend.class, new Intent().putExtras(new Bundle())).setup().get();
		// Tapping send with no content stops at the content check, before any recipient check
		// runs.
		send.findViewById(R.id.send).performClick();
		assertEquals("内容必填", ShadowToast.getTextOfLatestToast());
		send(send, "午睡时间调整");
		assertEquals("请选择接受者", ShadowToast.getTextOfLatestToast());

		// Row 1 is picked and then dropped, because checking and unchecking send-to-all clears the
		// picks. Only the row-8 pick reaches the portal, which gives st2 alone.
		pick(send, 0, 1);
		CheckBox isall = send.findViewById(R.id.isall);
		isall.setChecked(true);
		isall.setChecked(false);
		pick(send, 0, 8);
		send(send, "午睡时间调整");
		assertEquals("发送完成", sent());
		assertEquals(List.of("st2"), receivers("午睡时间调整"));
	}

	@Test
	public void presidentSendsToAnotherClass() throws Exception {
		LoginTest.logIn("chenjing");
		// Spinner index 1 selects 中一班, whose rows are listed below.
		PresidentHomeSend send = Robolectric.buildActivity(PresidentHomeSend.class, new Intent().putExtras(new Bundle())).setup().get();
		// 中一班: W 吴俊杰, Z 张华 周欣怡 郑可欣.
		pick(send, 1, 3);
		assertEquals("张华", ((TextView) send.findViewById(R.id.newsdetailcontext)).getText().toString());
		send(send, "请张老师下午到园长室");
		assertEquals("发送完成", sent());
		// Only t3 receives the notice, so a pick from another class is sent as picked.
		assertEquals(List.of("t3"), receivers("请张老师下午到园长室"));
	}

	@Test
	public void aSendThePortalRefusesKeepsTheScreenAndTheText() throws Exception {
		// 王丽 picks only herself (row 6): the portal has no one to send to and answers "false".
		LoginTest.logIn("wangli");
		HomeSend send = Robolectric.buildActivity(HomeSend.class, new Intent().putExtras(new Bundle())).setup().get();
		pick(send, 0, 6);
		send(send, "备课材料周五前交");
		// A refused send shows the failure message and leaves the screen open with the typed
		// content still in place.
		assertEquals("发送失败", sent());
		assertTrue(!send.isFinishing());
		assertEquals("备课材料周五前交", ((EditText) send.findViewById(R.id.editcontent)).getText().toString());

		// 张华 leaves the school after the president picked her.
		send.getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0).edit().clear().commit();
		LoginTest.logIn("chenjing");
		PresidentHomeSend president = Robolectric.buildActivity(PresidentHomeSend.class, new Intent().putExtras(new Bundle())).setup().get();
		pick(president, 1, 3);
		// The user t3 is removed from the portal's data after the pick but before the send.
		// Walking backwards keeps the unvisited indices valid while removing.
		JSONArray users = Portal.school().data.getJSONArray("users");
		for (int i = users.length() - 1; i >= 0; i--)
			if ("t3".equals(users.getJSONObject(i).getString("id"))) users.remove(i);
		send(president, "请张老师下午到园长室");
		assertEquals("发送失败", sent());
		assertTrue(!president.isFinishing());
		// Nothing is stored for a failed send, so no notification with this content exists.
		assertEquals(List.of(), receivers("请张老师下午到园长室"));
	}

	@Test
	public void pickerEmptiesForAClassWithNobodyYet() throws Exception {
		LoginTest.logIn("chenjing");
		// 中一班 has neither teachers nor children yet.
		Portal.school().classOf("2").put("teacherIds", new JSONArray());
		JSONArray kids = Portal.school().students("2");
		for (int i = 0; i < kids.length(); i++) kids.getJSONObject(i).put("classId", "");
		// The picker is built directly with the home-send action, the same action pick receives
		// from the send screen.
		Selection picker = Robolectric.buildActivity(Selection.class, new Intent().putExtra("action", "homesend")).setup().get();
		ListView list = picker.findViewById(R.id.list);
		// Waiting for the first class's rows makes sure the initial load is done before the
		// switch.
		Screens.idleUntil(() -> list.getChildCount() > 0);
		((Spinner) picker.findViewById(R.id.spinner)).setSelection(1);
		Screens.idleUntil(() -> list.getAdapter().getCount() == 0);
		// The extra idle lets the list lay out again, so a child count of zero shows that no stale
		// rows remain.
		Screens.idleFor(100);
		assertEquals(0, list.getChildCount());
	}
}
