/*
 * Starts the app from its launcher splash, reaches the login screen and logs users in. The other
 * tests share logIn to get a signed-in main screen. start checks that the splash does not leave at
 * once, then runs a second of looper time and builds the login screen that the splash starts.
 */
package com.zaltaza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.valsaria.t.trunk.MainActivity;
import com.valsaria.t.trunk.PresidentMainActivity;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;

/** Jobs 1 and 2: the launcher's splash leads to Login, and a teacher logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void portal() {
		Screens.portal();
	}

	static Login start() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// The splash starts nothing at once, and the login screen appears only after the idled
		// second.
		assertTrue(shadowOf(welcome).peekNextStartedActivity() == null);
		Screens.idleFor(1000);
		return Screens.next(welcome);
	}

	static void type(Login login, String user, String password) {
		((EditText) login.findViewById(R.id.username_edit)).setText(user);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		login.findViewById(R.id.loginBtn).performClick();
	}

	/** Logs in from the launcher and returns the main screen. */
	public static MainActivity logIn(String user) {
		final Login login = start();
		// Every user these tests log in as uses the password 123456.
		type(login, user, "123456");
		Screens.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The started screen is built and returned as MainActivity, and for a president it is the
		// PresidentMainActivity subclass.
		return Screens.next(login);
	}

	@Test
	public void teacherReachesMainScreen() {
		MainActivity main = logIn("wangli");
		assertTrue(Screens.texts(main).matches("(?s).*首页.*教学应用.*快照.*设置.*"));
	}

	@Test
	public void wrongPasswordIsRefusedAndCleared() {
		Login login = start();
		type(login, "wangli", "nope");
		Screens.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("错误的用户名或密码", ShadowToast.getTextOfLatestToast());
		// The default x tells an absent key apart from one cleared to empty, and the refusal
		// leaves the stored password empty.
		assertEquals("", login.getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0).getString("MAP_LOGIN_PASSWORD_T", "x"));
		assertTrue(shadowOf(login).peekNextStartedActivity() == null);
	}

	@Test
	public void noPortalSaysNetworkUnavailable() throws Exception {
		// Port 0 yields a free port, and closing the socket right after leaves nothing listening
		// there, so the connection is refused. The host is set before start so the login uses it,
		// and the next test's @Before points it back at the portal.
		ServerSocket closed = new ServerSocket(0);
		Const.REQUEST_HOST = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		closed.close();
		Login login = start();
		type(login, "wangli", "123456");
		Screens.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void presidentKeepsTheRoleAndReachesPresidentScreen() {
		MainActivity main = logIn("chenjing");
		assertEquals(PresidentMainActivity.class, main.getClass());
		assertEquals("园长", Session.userinfo.getRole());
	}
}
