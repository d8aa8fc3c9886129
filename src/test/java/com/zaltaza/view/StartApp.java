package com.zaltaza.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in portal, launches the launcher (or the Activity
 * named by -Dstart=...), lets the splash run and prints the screen it reaches, with a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		System.out.println("portal: " + Screens.portal());
		// The -Dstart property names the first Activity class; Welcome is the default.
		Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(
				System.getProperty("start", Welcome.class.getName()));
		Activity screen = Robolectric.buildActivity(first).setup().get();
		Screens.idleFor(1500);
		// Follows only one hop, and only if the first screen started another within the 1500 ms.
		if (shadowOf(screen).peekNextStartedActivity() != null) {
			screen = Screens.next(screen);
		}
		System.out.println("screen: " + screen.getClass().getName());
		System.out.print(Screens.texts(screen));
		System.out.println("picture: " + Screens.png(screen, "start").getAbsolutePath());
	}
}
