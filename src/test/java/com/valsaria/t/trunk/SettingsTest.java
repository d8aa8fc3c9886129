package com.valsaria.t.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

import portal.Portal;

/** Job 39: 设置 → 关于我们 and 版权 (the workbook's texts in MoreDetail), 意见反馈 (MoreFeedBack) posts feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	MainActivity main;
	More more;

	@Before
	public void settings() {
		Screens.portal();
		main = LoginTest.logIn("wangli");
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
		// The tab's screen starts through the local activity manager, and the idle lets it come up
		// before it is fetched.
		Screens.idleFor(500);
		more = (More) main.getLocalActivityManager().getCurrentActivity();
	}

	<T extends android.app.Activity> T row(int id) {
		more.findViewById(id).performClick();
		// A screen started from inside the tab is recorded on the host, so next reads it from main
		// rather than from more.
		return Screens.next(main);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutUsAndCopyrightShowTheWorkbooksTexts() throws Exception {
		MoreDetail about = row(R.id.aboutus);
		assertTrue(text(about, R.id.newsdetailcontext).startsWith("晨星园是一所以“快乐成长、健康第一”为理念的幼儿园"));
		// The texts come with the screen, so the loading view is already hidden.
		assertEquals(View.GONE, about.findViewById(R.id.loading).getVisibility());
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
		MoreDetail copyright = row(R.id.copyright);
		assertTrue(text(copyright, R.id.newsdetailcontext).contains("版权所有 © 晨星园"));
	}

	MoreFeedBack feedback(String opening) {
		MoreFeedBack screen = row(R.id.feedback);
		// The feedback screen loads an opening text that reports how many feedbacks the user has
		// sent. Waiting on its start makes callers wait for that load.
		Screens.idleUntil(() -> text(screen, R.id.newsdetailcontext).startsWith(opening));
		return screen;
	}

	@Test
	public void feedbackIsPostedAndKept() throws Exception {
		MoreFeedBack screen = feedback("您还没有提交过意见反馈");
		((EditText) screen.findViewById(R.id.edittext)).setText("希望食谱能附上做法");
		screen.findViewById(R.id.submit).performClick();
		Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存完成", shadowOf(done).getMessage().toString());
		JSONArray kept = Portal.school().data.getJSONArray("feedbacks");
		assertEquals(1, kept.length());
		// t1 is the logged-in teacher's id.
		assertEquals("t1", kept.getJSONObject(0).getString("userId"));
		assertEquals("希望食谱能附上做法", kept.getJSONObject(0).getString("content"));
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idleUntil(() -> screen.isFinishing());
		// Reopening the screen shows a count of one, read back from the portal.
		feedback("您已提交1条意见反馈");
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		MoreFeedBack screen = feedback("您还没有提交过意见反馈");
		screen.findViewById(R.id.submit).performClick();
		assertEquals("内容必填", ShadowToast.getTextOfLatestToast());
		// The idle gives any request time to run, so an empty store shows that none was sent.
		Screens.idleFor(500);
		assertEquals(0, Portal.school().data.getJSONArray("feedbacks").length());
		assertTrue(!screen.isFinishing());
	}
}
