package com.zaltaza.view;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's side of MainActivity's tabs (robolectric.properties names these shadows for every
 * test). Robolectric's own TabHost, TabSpec and TabActivity are stand-ins that put the tab
 * indicators into the host itself and never start the tab screens. These give the real classes
 * back, so the tabs run in the TabWidget and their screens run in a LocalActivityManager as on a
 * device. The one call that Robolectric's package manager can't answer on that path (is the intent
 * an SDK sandbox activity?) is answered "no", as it is for every screen of this app.
 */
public class PlatformTabs {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * This class is not in the public SDK, so it is named by string with isInAndroidSdk false.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
