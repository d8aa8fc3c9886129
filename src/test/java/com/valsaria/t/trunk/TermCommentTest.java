/*
 * Exercises the term-comment screens: the teacher's EndTermAssess list with its term picker, the
 * EndTermAssessInput editor, the parent's GrowUpEndTrem view, and how they fail when the portal
 * can't be reached. held reads what the portal stores for one child and term. input builds the
 * editor and waits for its load, and save submits text and expects the save message through
 * SendTest.sent. A saved comment shows up in a second editor opened on the same intent, and in the
 * list, where the child's mark changes from minus to plus.
 */
package com.valsaria.t.trunk;

import static com.valsaria.t.trunk.GrowTest.cell;
import static com.valsaria.t.trunk.GrowTest.cells;
import static com.valsaria.t.trunk.GrowTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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

/** Job 30 (term comments: EndTermAssess → EndTermAssessInput, GrowUpEndTrem) and job 32 for EndTermAssess's term picker. */
@RunWith(RobolectricTestRunner.class)
public class TermCommentTest {

	@Before
	public void portal() {
		Screens.portal();
	}

	/** The stand-in's term comments of the child in the term. */
	static JSONArray held(String studentId, String termId) throws Exception {
		// Keeps every stored comment whose student id and term id both match, in the store's
		// order.
		JSONArray all = Portal.school().data.getJSONArray("termComments"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getString("studentId").equals(studentId) && c.getString("termId").equals(termId)) out.put(c);
		}
		return out;
	}

	static EndTermAssessInput input(Intent open) {
		EndTermAssessInput in = Robolectric.buildActivity(EndTermAssessInput.class, open).setup().get();
		// Waiting for the submit button to turn visible is how this waits for the editor's load to
		// end.
		Screens.idleUntil(() -> in.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
		return in;
	}

	static void save(EndTermAssessInput in, String text) {
		((EditText) in.findViewById(R.id.edittext)).setText(text);
		in.findViewById(R.id.submit).performClick();
		assertEquals("保存完成", SendTest.sent());
	}

	@Test
	public void commentIsReadSavedAndTheChildShowsFilled() throws Exception {
		EndTermAssess list = GrowTest.tile("wangli", 2);
		Screens.idleUntil(() -> !cells(list).isEmpty());
		// Each child carries a minus or a plus mark, and the first child's mark turns to plus once
		// her comment is saved.
		assertEquals("刘小雨- 赵子涵+ 孙浩然-", cells(list));
		TextView title = (TextView) list.findViewById(R.id.growupyeartitle);
		assertEquals("2026-2027学年第一学期  ▼", title.getText().toString());
		search(list, "小雨");
		assertEquals("刘小雨-", cells(list));
		cell(list, 0).findViewById(R.id.btn).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		// The list opens the editor with the child's id and the term's id as extras, here st1 and
		// term 2.
		assertEquals("st1 2", open.getStringExtra("stuId") + " " + open.getStringExtra("termId"));

		EndTermAssessInput in = input(open);
		assertEquals("2026-2027学年第一学期  \n     刘小雨", ((TextView) in.findViewById(R.id.growupyeartitle)).getText().toString());
		assertEquals("", ((EditText) in.findViewById(R.id.edittext)).getText().toString());
		save(in, "小雨本学期很有礼貌。");
		// Saving twice keeps a single record for the child and term, holding the later text, so a
		// save replaces the comment rather than adding one.
		save(in, "小雨本学期很有礼貌，爱帮助人。");
		JSONArray held = held("st1", "2");
		assertEquals(1, held.length());
		assertEquals("小雨本学期很有礼貌，爱帮助人。", held.getJSONObject(0).getString("teacherComment"));
		// A fresh editor on the same intent loads the saved text back.
		assertEquals("小雨本学期很有礼貌，爱帮助人。", ((EditText) input(open).findViewById(R.id.edittext)).getText().toString());

		search(list, "");
		assertEquals("刘小雨+ 赵子涵+ 孙浩然-", cells(list));

		// the term picker (MyDialog): the children's comments of another term
		title.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		ListView terms = (ListView) picker.findViewById(R.id.mylistview);
		assertEquals("2025-2026学年第二学期", ((TextView) terms.getAdapter().getView(0, null, terms).findViewById(R.id.item_text)).getText().toString());
		// Tapping item 0, the earlier term, closes the dialog, retitles the list and reloads the
		// marks for that term.
		terms.performItemClick(null, 0, 0);
		assertFalse(picker.isShowing());
		assertEquals("2025-2026学年第二学期  ▼", title.getText().toString());
		Screens.idleUntil(() -> cells(list).equals("刘小雨+ 赵子涵- 孙浩然-"));
		cell(list, 1).findViewById(R.id.btn).performClick();
		// The second child in the earlier term opens the editor with term id 1.
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("termId"));
	}

	/** GrowUpEndTrem is the parents' screen: the user is the child's account, as a parent's log-in gives it. */
	@Test
	public void parentReadsTheTeachersComment() {
		LoginTest.logIn("zhaoqiang");
		// The parent's screen is built with no extras, so the child it shows comes from the log-in
		// alone.
		GrowUpEndTrem end = Robolectric.buildActivity(GrowUpEndTrem.class).setup().get();
		TextView text = (TextView) end.findViewById(R.id.newsdetailcontext);
		Screens.idleUntil(() -> text.getText().length() > 0);
		assertEquals("子涵本学期进步很大，能主动表达自己的想法。", text.getText().toString());
		assertTrue(Screens.texts(end).contains("期末评语"));
	}

	@Test
	public void withThePortalDownSearchLoadAndSaveSaySo() {
		LoginTest.logIn("wangli");
		// After the list reports no data, the editor built next also fails its load, with the
		// access-failure dialog that sent dismisses.
		assertEquals("无数据", GrowTest.searchWithPortalDown(EndTermAssess.class));
		EndTermAssessInput in = input(new Intent().putExtra("stuId", "st1").putExtra("termId", "2"));
		assertEquals("访问失败", SendTest.sent());
		((EditText) in.findViewById(R.id.edittext)).setText("小雨本学期很有礼貌。");
		in.findViewById(R.id.submit).performClick();
		// The progress dialog shown by the submit is caught before the outcome, to check that it
		// is dismissed when the save fails.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("保存失败", SendTest.sent());
		assertFalse(progress.isShowing());
	}
}
