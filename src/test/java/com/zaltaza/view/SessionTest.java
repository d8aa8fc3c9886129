/*
 * Robolectric tests that log in through LoginTest.logIn and then drive the app's screens by taps,
 * swipes, key events and menu items, checking the Intent each action started, the tab marked as
 * selected, and the dialogs, toasts and saved preferences that result. The helpers share the
 * application's queue of started activities: drain empties it before an action, so started()
 * afterwards returns only what that action launched, or null. Some tests first change shared
 * static state (Session.userinfo, UpdateManager.newVerCode or the Portal.school() data) before
 * logging in, so their order of steps matters.
 */
package com.zaltaza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.valsaria.t.trunk.AppGrid;
import com.valsaria.t.trunk.ChildMenuDetailPage;
import com.valsaria.t.trunk.Contacts;
import com.valsaria.t.trunk.EndTermAssess;
import com.valsaria.t.trunk.GrowUpDailySelect;
import com.valsaria.t.trunk.GrowUpDetailList;
import com.valsaria.t.trunk.GrowUpPerformanceSelect;
import com.valsaria.t.trunk.HomeTabs;
import com.valsaria.t.trunk.MainActivity;
import com.valsaria.t.trunk.MessageList;
import com.valsaria.t.trunk.More;
import com.valsaria.t.trunk.NoticeList;
import com.valsaria.t.trunk.QuickCamera;
import com.valsaria.t.trunk.WorkmessionList;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.UpdateManager;

import portal.Portal;

/** Jobs 3 to 8: stored log-in, remember me, the main tabs, the app grid, update, settings and log-out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	/**
	 * Drawable ids of the four tab icons in their selected look, indexed by tab position; selected
	 * expects ON[i] on tab i when it is the current tab.
	 */
	private static final int[] ON = { com.valsaria.t.trunk.R.drawable.homeicon_a1, com.valsaria.t.trunk.R.drawable.homeicon_a2,
			com.valsaria.t.trunk.R.drawable.homeicon_a3, com.valsaria.t.trunk.R.drawable.homeicon_a5 };
	/**
	 * Unselected counterparts of ON, in the same order; both arrays need at least four entries
	 * because selected checks tabs 0 to 3.
	 */
	private static final int[] OFF = { com.valsaria.t.trunk.R.drawable.homeicon_1, com.valsaria.t.trunk.R.drawable.homeicon_2,
			com.valsaria.t.trunk.R.drawable.homeicon_3, com.valsaria.t.trunk.R.drawable.homeicon_5 };

	/**
	 * Runs before each test, ahead of any log-in the test does.
	 */
	@Before
	public void portal() {
		Screens.portal();
	}

	/** Forgets the screens started so far. */
	static void drain() {
		Application app = RuntimeEnvironment.getApplication();
		// Each call removes one Intent from the queue and the loop stops at the first null, so the
		// empty body is deliberate.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	static Intent started() {
		Application app = RuntimeEnvironment.getApplication();
		// Removes and returns the oldest Intent started since the last drain or started call, or
		// null if none was started.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Taps the tab and returns the screen it shows. */
	static Activity tab(MainActivity main, int i) {
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(i).performClick();
		// Switching tabs is posted to the looper, so idling for 500 ms lets the tab's screen be
		// created before it is read.
		Screens.idleFor(500);
		// Reads the embedded activity from the LocalActivityManager, so the result is the tab's
		// own screen, not MainActivity.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** A fling across the screen, from fromX to toX, as a finger gives it. */
	static void swipe(Activity a, float fromX, float toX) {
		// Uses a fixed y of 15 pixels.
		swipe(a, fromX, toX, 15);
	}

	static void swipe(Activity a, float fromX, float toX, float y) {
		// All three events share the down time t and are spaced 30 ms apart; a swipe from 300 to
		// 20 passes 160 at 30 ms and ends at 60 ms, about 4.7 pixels per ms.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
		// Idling lets a tab switch triggered by the fling finish before the caller checks the
		// selected tab.
		Screens.idleFor(500);
	}

	/** The selected tab, checked against every tab's icon and text colour. */
	static int selected(MainActivity main) {
		TabWidget tabs = main.findViewById(android.R.id.tabs);
		// The text check compares against this single colour, so any other colour counts as
		// unselected.
		int on = main.getResources().getColor(com.valsaria.t.trunk.R.color.homebottomseleted);
		int current = main.getTabHost().getCurrentTab();
		for (int i = 0; i < 4; i++) {
			ImageView icon = tabs.getChildTabViewAt(i).findViewById(com.valsaria.t.trunk.R.id.main_activity_tab_image);
			TextView text = tabs.getChildTabViewAt(i).findViewById(com.valsaria.t.trunk.R.id.main_text);
			// getCreatedFromResId only matches when the icon's background was set from a resource
			// id, so the check covers the background drawable, not the image source.
			assertEquals("icon of tab " + i, i == current ? ON[i] : OFF[i], shadowOf(icon.getBackground()).getCreatedFromResId());
			assertEquals("text of tab " + i, i == current, text.getCurrentTextColor() == on);
		}
		// Reached only when all four tabs passed both checks, so a wrongly drawn tab fails the
		// test rather than returning an index.
		return current;
	}

	@Test
	public void storedLogInGoesStraightToMainScreen() {
		// Logging in once stores the credentials that the next Welcome screen reads.
		LoginTest.logIn("wangli");
		drain();
		// Clearing the in-memory user makes the id check at the end prove that Welcome restored it
		// from the stored log-in.
		Session.userinfo = null;
		Welcome again = Robolectric.buildActivity(Welcome.class).setup().get();
		// The Intent is read from the new Welcome's own shadow right after setup, so MainActivity
		// must be started at once, with no delay.
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue("the splash is left", again.isFinishing());
		assertEquals("t1", Session.userinfo.getId());
	}

	@Test
	public void rememberMeRefillsOnlyWhenTicked() {
		LoginTest.logIn("wangli");
		// After a log-in without ticking remember me, a new Login screen refills the user name but
		// leaves the password empty and the box unticked.
		Login plain = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("wangli", ((EditText) plain.findViewById(R.id.username_edit)).getText().toString());
		assertEquals("", ((EditText) plain.findViewById(R.id.password_edit)).getText().toString());
		assertFalse(((CheckBox) plain.findViewById(R.id.view_rememberMe)).isChecked());

		((CheckBox) plain.findViewById(R.id.view_rememberMe)).setChecked(true);
		LoginTest.type(plain, "liming", "123456");
		// Waits until the log-in has started its next screen, so the credentials are saved before
		// a new Login screen reads them.
		Screens.idleUntil(() -> shadowOf(plain).peekNextStartedActivity() != null);
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("liming", ((EditText) again.findViewById(R.id.username_edit)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.password_edit)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.view_rememberMe)).isChecked());
	}

	@Test
	public void tabsFollowTapAndSwipeMenuExitsAndBackGoesHome() {
		MainActivity main = LoginTest.logIn("wangli");
		assertEquals(0, selected(main));
		HomeTabs first = (HomeTabs) main.getLocalActivityManager().getCurrentActivity();
		// Row 3 must exist before its position is read, so this waits until more than three rows
		// are loaded.
		Screens.idleUntil(() -> first.guangzhuDiv.getChildCount() > 3);
		int[] row = new int[2];
		first.guangzhuDiv.getChildAt(3).getLocationInWindow(row);
		drain();
		// Swiping right to left at the row's height, 10 pixels below its top, must move to tab 1
		// without the row taking it as a tap.
		swipe(main, 300, 20, row[1] + 10);
		assertEquals(1, selected(main));
		assertNull("a swipe over a row taps nothing", started());
		assertTrue(tab(main, 3) instanceof More);
		assertEquals(3, selected(main));
		drain();
		// A left-to-right swipe steps back one tab: from 3 (More) to 2 (QuickCamera).
		swipe(main, 20, 300);
		assertEquals(2, selected(main));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof QuickCamera);
		// From tab 2 two right-to-left swipes give 3 and then stay at 3; further on, four
		// left-to-right swipes give 2, 1, 0 and stay at 0, so the swipes never wrap around.
		swipe(main, 300, 20);
		swipe(main, 300, 20);
		assertEquals(3, selected(main));
		swipe(main, 20, 300);
		swipe(main, 20, 300);
		swipe(main, 20, 300);
		swipe(main, 20, 300);
		assertEquals(0, selected(main));
		assertNull("a swipe taps nothing", started());

		// Back on key down sends an ACTION_MAIN Intent with CATEGORY_HOME while MainActivity keeps
		// running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = started();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A tab's screen that finishes takes MainActivity with it (Activity.finish of a child).
		assertFalse("Back leaves the tabs in the background", main.getLocalActivityManager().getCurrentActivity().isFinishing());

		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("退出", menu.getItem(0).getTitle().toString());
		// The child activity with id "0" is fetched before exiting so its finishing can be checked
		// afterwards.
		Activity home0 = main.getLocalActivityManager().getActivity("0");
		assertTrue(main.onOptionsItemSelected(menu.getItem(0)));
		assertTrue(main.isFinishing());
		assertTrue(home0.isFinishing());
	}

	@Test
	public void appGridTilesStartTheirScreens() {
		MainActivity main = LoginTest.logIn("wangli");
		AppGrid apps = (AppGrid) tab(main, 1);
		// The labels are read once before any click, and labels and screens must be in the grid's
		// item order.
		String texts = Screens.texts(apps);
		Class<?>[] screens = { ChildMenuDetailPage.class, GrowUpPerformanceSelect.class, EndTermAssess.class, GrowUpDetailList.class,
				Contacts.class, MessageList.class, GrowUpDailySelect.class, WorkmessionList.class, NoticeList.class };
		String[] labels = { "食谱管理", "幼儿评价", "期末总评", "相册管理", "联络助手", "留言管理", "成长日志", "工作任务", "通知管理" };
		GridView grid = apps.findViewById(com.valsaria.t.trunk.R.id.GridSchool);
		assertEquals(9, grid.getCount());
		drain();
		for (int i = 0; i < 9; i++) {
			assertTrue(labels[i], texts.contains(labels[i]));
			// Each click's Intent is taken by started(), so every loop step sees only the screen
			// its own tile launched.
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent intent = started();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// A non-null resolveActivity means the screen is declared in the manifest Robolectric
			// loaded.
			assertNotNull("declared", main.getPackageManager().resolveActivity(intent, 0));
		}
	}

	@Test
	public void newerVersionPromptsAfterLogInAndForeignPackageIsRefused() throws Exception {
		// Raising the portal's version to code 2, named 1.1, before log-in makes the check after
		// log-in find a newer version than the installed 1.0.
		Portal.school().data.getJSONObject("version").put("verCode", 2).put("verName", "1.1");
		// Creates the external storage folder that the download writes into.
		Environment.getExternalStorageDirectory().mkdirs();
		MainActivity main = LoginTest.logIn("wangli");
		// The test waits for at least two shown dialogs and takes the latest alert as the update
		// prompt.
		Screens.idleUntil(() -> ShadowDialog.getShownDialogs().size() >= 2);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("软件更新", shadowOf(prompt).getTitle().toString());
		assertEquals("当前版本:1.0, 发现新版本:1.1, 是否更新?", shadowOf(prompt).getMessage().toString());
		drain();

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("正在下载", shadowOf(progress).getTitle().toString());
		Screens.idleUntil(() -> ShadowToast.getLatestToast() != null);
		// The download reaches 100% and is then rejected; the file is removed, the progress dialog
		// closes and no install Intent is started.
		assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
		assertEquals("已下载100%", shadowOf(progress).getMessage().toString());
		assertFalse(progress.isShowing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "perschool_t.apk").exists());
		assertNull("nothing installed", started());
	}

	@Test
	public void checkUpdateWithNoneNewerSaysLatest() {
		// Setting 0 first makes the wait below prove that the check ran and stored version code 1.
		UpdateManager.newVerCode = 0;
		MainActivity main = LoginTest.logIn("wangli");
		More more = (More) tab(main, 3);
		Screens.idleUntil(() -> UpdateManager.newVerCode == 1);
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a missing title into "null", so dialogs with no title pass.
			assertFalse("no prompt for the same version", "软件更新".equals(String.valueOf(shadowOf(d).getTitle())));
		}
		more.findViewById(com.valsaria.t.trunk.R.id.update).performClick();
		Screens.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("您已经安装了最新版本的晨星园", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsShowVersionAndLogOutAsksForLogInAgain() {
		MainActivity main = LoginTest.logIn("wangli");
		More more = (More) tab(main, 3);
		assertEquals("android 1.0", ((TextView) more.findViewById(com.valsaria.t.trunk.R.id.version)).getText().toString());
		drain();
		more.findViewById(com.valsaria.t.trunk.R.id.loginout).performClick();
		assertEquals(Login.class.getName(), started().getComponent().getClassName());
		// The default "x" tells a token that is missing from one cleared to "".
		assertEquals("", more.getSharedPreferences(Login.SHARE_LOGIN_TAG, 0).getString(Const.TOKEN_NAME, "x"));

		Welcome again = Robolectric.buildActivity(Welcome.class).setup().get();
		// Unlike a stored log-in, Welcome starts nothing during setup; Login follows only after
		// idling 1000 ms.
		assertNull(shadowOf(again).peekNextStartedActivity());
		Screens.idleFor(1000);
		assertEquals(Login.class.getName(), started().getComponent().getClassName());
	}
}
