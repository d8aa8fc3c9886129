/*
 * Tests the parents' question list with its filter button and load-more footer, replying from the
 * detail screen, the message home's short list, and a reply the portal refuses. Each test first
 * runs Screens.portal() and logs in as wangli, the user whose id "t1" the reply checks expect. The
 * helper rows flattens a list into lines of "[type]title" by asking its adapter for each row's
 * view, and waitFor idles until the list is visible and holds a text. After each write, the
 * results are read back from the portal's "questions" data.
 */
package com.valsaria.t.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowAlertDialog;

import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

import portal.Portal;

/** Jobs 18 and 19: parents' messages (MessageList, MessageDetail) and the message home (Message). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageTest {

	@Before
	public void portal() {
		Screens.portal();
		LoginTest.logIn("wangli");
	}

	static <T extends Activity> T start(Class<T> cls, Bundle extras) {
		// An extras Bundle is always attached, even when it is empty.
		return Robolectric.buildActivity(cls, new Intent().putExtras(extras)).setup().get();
	}

	/** The rows' texts of a list (without its footer), one a line. */
	static String rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Adding a footer wraps the list's adapter; unwrapping it keeps the footer row out of the
		// count.
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		StringBuilder out = new StringBuilder();
		// A list with no adapter yet yields an empty string, which lets waitFor keep polling.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// getView with no recycled view builds every row, so rows that are off-screen are
			// counted too.
			View row = a.getView(i, null, list);
			TextView type = row.findViewById(R.id.titletype);
			// Rows without a type view contribute only their content text.
			out.append(type == null ? "" : type.getText()).append(((TextView) row.findViewById(R.id.newscontent)).getText()).append('\n');
		}
		return out.toString();
	}

	static void waitFor(ListView list, String text) {
		// The list must be visible as well as contain the text, so a list still hidden behind
		// loading does not count.
		Screens.idleUntil(() -> list.getVisibility() == View.VISIBLE && rows(list).contains(text));
	}

	static JSONObject question(String id) throws Exception {
		return Portal.school().byId("questions", id);
	}

	@Test
	public void readAndReplyToParentsMessages() throws Exception {
		MessageList messages = start(MessageList.class, new Bundle());
		ListView list = messages.findViewById(R.id.childcarelist);
		Button filter = messages.findViewById(R.id.isreply);
		waitFor(list, "孩子最近不爱吃青菜怎么办？");
		// split drops the trailing empty string, so the array length equals the number of rows.
		assertEquals(5, rows(list).split("\n").length);
		assertTrue(rows(list).startsWith("[饮食]孩子最近不爱吃青菜怎么办？\n[健康]午睡时总是咳嗽"));
		assertEquals("已回复", filter.getText().toString());
		// The footer loads one more row and hides once nothing further is left to load.
		HomeTest.footer(list).performClick();
		waitFor(list, "亲子运动会几点开始？");
		assertEquals(6, rows(list).split("\n").length);
		assertEquals(View.GONE, HomeTest.footer(list).getVisibility());

		// The first click turns the label to "未回复" and narrows the list to two rows; a second
		// click brings back the list that holds the vegetables question.
		filter.performClick();
		waitFor(list, "能否提供过敏食谱？");
		assertEquals("未回复", filter.getText().toString());
		assertEquals("[饮食]能否提供过敏食谱？\n[学习]孩子在园里交到朋友了吗？\n", rows(list));
		filter.performClick();
		waitFor(list, "孩子最近不爱吃青菜怎么办？");

		// A null view is enough here: position 0 opens the first question's detail.
		list.performItemClick(null, 0, 0);
		MessageDetail detail = Screens.next(messages);
		Screens.idleUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		String shown = Screens.texts(detail);
		assertTrue(shown, shown.contains("孩子最近不爱吃青菜怎么办？") && shown.contains("小雨在家一口青菜都不吃"));
		((EditText) detail.findViewById(R.id.edittext)).setText("在园里会引导小雨尝试青菜。");
		detail.findViewById(R.id.submit).performClick();
		// The save reports "保存完成", and the detail screen then finishes by itself.
		assertEquals("保存完成", SendTest.sent());
		Screens.idleUntil(detail::isFinishing);
		JSONArray replies = question("q1").getJSONArray("replies");
		// The first reply stored belongs to the logged-in user, "t1".
		assertEquals("t1", replies.getJSONObject(0).getString("userId"));

		Bundle id = new Bundle();
		id.putString("id", "q1");
		MessageDetail again = start(MessageDetail.class, id);
		Screens.idleUntil(() -> again.findViewById(R.id.loading).getVisibility() == View.GONE);
		shown = Screens.texts(again);
		assertTrue(shown, shown.contains("王丽于") && shown.contains("在园里会引导小雨尝试青菜。"));
		// Once a question has a reply, its detail shows the reply with the teacher's name and
		// hides the submit button.
		assertEquals(View.GONE, again.findViewById(R.id.submit).getVisibility());
		Screens.png(again, "message_detail");

		// The question is now among the replied ones; a reload keeps the filter shown.
		filter.performClick();
		waitFor(list, "孩子最近不爱吃青菜怎么办？");
		messages.findViewById(R.id.reload).performClick();
		waitFor(list, "孩子最近不爱吃青菜怎么办？");
		// With the label reading "未回复", the list now holds three rows, the two from before plus
		// the question just answered, and a reload keeps that label.
		assertEquals(3, rows(list).split("\n").length);
		assertEquals("未回复", filter.getText().toString());
	}

	@Test
	public void emptyReplyIsRefused() {
		Bundle id = new Bundle();
		id.putString("id", "q2");
		MessageDetail detail = start(MessageDetail.class, id);
		Screens.idleUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		// Submitting with an empty box is refused with a toast, and the screen stays open.
		detail.findViewById(R.id.submit).performClick();
		assertEquals("内容必填", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void messageHomeListsTopQuestionsFromThePortal() throws Exception {
		Message home = start(Message.class, new Bundle());
		ListView list = home.findViewById(R.id.msghomelist);
		// Home rows cut long titles and end them with "...".
		waitFor(list, "[饮食]孩子最近不爱吃青菜怎么办...");
		// Five rows are shown, and the allergy question is not among them.
		assertEquals(5, rows(list).split("\n").length);
		assertFalse(rows(list).contains("过敏"));
		Screens.png(home, "message_home");

		// Row 1 opens the detail of question q2, passed as the "id" extra.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(MessageDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("q2", open.getStringExtra("id"));
		home.findViewById(R.id.more).performClick();
		assertEquals(MessageList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// A parent asks a new question; a reload shows it at the top, in place of the old list.
		Portal.school().data.getJSONArray("questions").put(new JSONObject(question("q3").toString())
				.put("id", "q99").put("title", "明天几点入园").put("createTime", "2026-11-30 07:00"));
		home.findViewById(R.id.reload).performClick();
		waitFor(list, "明天几点入园");
		assertTrue(rows(list).startsWith("[学习]明天几点入园\n"));
		// The new question tops the list, and the list still holds five rows.
		assertEquals(5, rows(list).split("\n").length);
	}

	@Test
	public void aReplyThePortalRefusesKeepsTheScreenAndTheText() throws Exception {
		Bundle id = new Bundle();
		id.putString("id", "q2");
		MessageDetail detail = start(MessageDetail.class, id);
		Screens.idleUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		// The parent withdraws the question meanwhile, so the portal refuses the reply.
		JSONArray questions = Portal.school().data.getJSONArray("questions");
		// Removal runs from the end so that removing one entry does not shift the indices still to
		// be checked.
		for (int i = questions.length() - 1; i >= 0; i--)
			if ("q2".equals(questions.getJSONObject(i).getString("id"))) questions.remove(i);
		EditText text = detail.findViewById(R.id.edittext);
		text.setText("午睡前会给孩子喝点温水。");
		detail.findViewById(R.id.submit).performClick();
		// The latest dialog at this point is the one the submit opened to wait on the save.
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存失败", SendTest.sent());
		assertFalse(wait.isShowing());
		assertFalse(detail.isFinishing());
		// After the refusal the wait dialog is gone, the screen stays open, and the typed reply is
		// still in the box.
		assertEquals("午睡前会给孩子喝点温水。", text.getText().toString());
	}
}
