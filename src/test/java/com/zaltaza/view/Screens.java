package com.zaltaza.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import com.valsaria.enity.UpdateConfig;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.zaltaza.utils.Config;

import portal.Portal;

/** Runs the app's screens against the stand-in portal, as the tests and the start command do. */
public class Screens {

	/** Starts the stand-in once, seeds it anew and points the app at it, after Config has run. */
	public static String portal() {
		String base = Portal.start();
		// The server starts only once, but every call seeds its data anew.
		Portal.reset();
		Config.configinit = true;
		Const.REQUEST_HOST = base;
		Const.imgFileUrl = base;
		UpdateConfig.UPDATE_SERVER = base + "apkupdate/teacher/";
		// Clearing the session means each test has to log in for itself.
		Session.userinfo = null;
		Session.sessionId = null;
		return base;
	}

	/** The portal is down: the screens built after this point at a closed port of this machine. */
	public static void portalDown() {
		// Nothing listens on port 1 here, so every request fails to connect.
		Const.REQUEST_HOST = "http://127.0.0.1:1/";
	}

	/** Runs the main looper, and what its tasks post, until the condition holds (10 s at most). */
	public static void idleUntil(BooleanSupplier condition) {
		// A wall-clock deadline, because the portal answers on other threads that the looper does
		// not run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs what those threads have posted to the main looper by now. The sleep below gives
			// them time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void idleFor(long millis) {
		// Advances the looper's clock, running delayed posts that fall due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The screen that the activity started last, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		try {
			// The class comes from the intent's component, so a subclass such as
			// PresidentMainActivity is built as itself.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the views that are shown, one a line. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// GONE and INVISIBLE views are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so no blank lines appear.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the screen into target/screens/NAME.png (needs the native graphics mode). */
	public static File png(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, as a view that hasn't been laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value makes no difference.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
