/*
 * Runs SplashActivity for its full SPLASH_TIME and follows the activity it starts. With no sign-in
 * it leads to LoginActivity, whose email field must be visible; with a sign-in it leads to
 * MenuActivity showing SettingsFragment and an eight-row menu list. The login case saves a
 * screenshot through AppTestSupport and prints its path, which is why native graphics mode is on.
 */
package com.app.lottery.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.app.lottery.live.fragment.SettingsFragment;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the splash screen routes by the stored token. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

	static {
		AppTestSupport.server();
	}

	private Intent nextAfterSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the main looper's clock by exactly the splash delay, so the delayed routing
		// runs; less time would leave the splash unfinished and the next assert failing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
		assertTrue(splash.isFinishing());
		// Returns the hand-off intent, so each test builds the next screen from it with its extras
		// intact.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void newUserReachesLogin() throws Exception {
		// No signIn call comes first, so the splash routes as for a user without a stored token.
		Intent next = nextAfterSplash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.user_email).getVisibility());
		File shot = AppTestSupport.screenshot(login, "screenshot-LoginActivity");
		System.out.println("Reached " + login.getClass().getSimpleName() + ", screenshot " + shot.getAbsolutePath());
	}

	@Test
	public void signedInUserReachesMenuWithSettingsAndSlidingMenu() throws Exception {
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		Intent next = nextAfterSplash();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		Fragment first = menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(first instanceof SettingsFragment);
		ListView list = (ListView) menu.findViewById(R.id.list);
		// One row per menu entry, Home through Settings.
		assertEquals(8, list.getAdapter().getCount());
	}
}
