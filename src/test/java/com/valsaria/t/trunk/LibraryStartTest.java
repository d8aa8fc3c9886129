/*
 * Robolectric tests for starting the app from Welcome. logIn waits 1000 ms for Welcome to open
 * Login, enters the user and password, taps login and returns the screen that login starts. A
 * teacher reaches MainActivity, and the president reaches PresidentMainActivity, whose second tab
 * hosts PresidentAppGrid. Each of the six tiles in that grid must open a screen that the manifest
 * declares.
 */
package com.valsaria.t.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.valsaria.utils.Session;
import com.zaltaza.view.Screens;

/** Job 9: the library's own start, Welcome → its Login → the teacher's or the president's main screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStartTest {

	@Before
	public void portal() {
		Screens.portal();
	}

	static MainActivity logIn(String user) {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Welcome starts nothing right away; Login only follows after the idle time.
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		Screens.idleFor(1000);
		final Login login = Screens.next(welcome);
		((EditText) login.findViewById(R.id.username_edit)).setText(user);
		((EditText) login.findViewById(R.id.password_edit)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		// Login starts the next screen asynchronously, after the portal replies.
		Screens.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Screens.next(login);
	}

	@Test
	public void teacherReachesMainScreen() {
		MainActivity main = logIn("wangli");
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(Screens.texts(main).contains("教学应用"));
	}

	@Test
	public void presidentReachesPresidentScreenAndItsAppGrid() {
		MainActivity main = logIn("chenjing");
		assertEquals(PresidentMainActivity.class, main.getClass());
		assertEquals("园长", Session.userinfo.getRole());
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
		Screens.idleFor(500);
		// The tab's activity is hosted inside the main screen and is reached through its
		// LocalActivityManager.
		PresidentAppGrid apps = (PresidentAppGrid) main.getLocalActivityManager().getCurrentActivity();
		String texts = Screens.texts(apps);
		GridView grid = apps.findViewById(R.id.GridSchool);
		Class<?>[] screens = { ChildMenuDetailPage.class, GrowUpPerFormance.class, EndTermAssess.class, Contacts.class,
				MessageList.class, GrowUpDailySelect.class };
		String[] labels = { "食谱管理", "幼儿评价", "期末总评", "通讯录", "留言管理", "成长日志" };
		assertEquals(6, grid.getCount());
		// Drains intents started so far, so that each tile click reads only its own intent.
		while (shadowOf((Activity) main).getNextStartedActivity() != null) {
		}
		for (int i = 0; i < 6; i++) {
			assertTrue(labels[i], texts.contains(labels[i]));
			// Position i must open screens[i], under the label labels[i].
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent intent = shadowOf((Activity) main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// resolveActivity is non-null only if the manifest declares the target screen.
			assertNotNull("declared", main.getPackageManager().resolveActivity(intent, 0));
		}
	}
}
