/*
 * Drives MenuActivity's sliding menu. A signed-in start shows Settings, and choosing the entry
 * already shown keeps the same fragment instance. Each of the eight entries, in turn, swaps the
 * fragment container to its own fragment and sets the title bar. After every choice the home
 * button is unselected and the touch-less container is gone, which is how the test tells that the
 * menu closed. Entries are chosen by position, so the screens and titles arrays must stay in menu
 * order.
 */
package com.app.lottery.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.app.lottery.live.fragment.AddTicketFragment;
import com.app.lottery.live.fragment.CurrentJackpotsFragment;
import com.app.lottery.live.fragment.HomeFragment;
import com.app.lottery.live.fragment.MyWalletFragment;
import com.app.lottery.live.fragment.PastResultsFragment;
import com.app.lottery.live.fragment.RandomSelectorFragment;
import com.app.lottery.live.fragment.SettingsFragment;
import com.app.lottery.live.fragment.StoreLocatorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The left menu: each entry opens its screen under its title; the selected entry only closes the menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	static {
		AppTestSupport.server();
	}

	/** Waits, as a user does, until the new screen has loaded (no "Processing" dialog left). */
	private static void settle() throws InterruptedException {
		// The fixed pause lets a newly chosen screen begin loading before the wait looks for a
		// showing progress dialog; without it the wait could pass before any dialog appeared.
		Thread.sleep(500);
		AppTestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void entriesOpenTheirScreensWithTheirTitles() throws Exception {
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		View home = menu.findViewById(R.id.home);
		View touch = menu.findViewById(R.id.touch_less_container);
		TextView title = (TextView) menu.findViewById(R.id.title);
		// Kept for an identity check: reopening entry 7, Settings, must not replace this instance.
		Fragment settings = menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertEquals("Settings", title.getText().toString());

		// Opens the menu first; openMenuEntry then takes the entry's position, 7 here being
		// Settings.
		home.performClick();
		AppTestSupport.openMenuEntry(menu, 7);
		assertSame(settings, menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
		assertFalse(home.isSelected());
		assertEquals(View.GONE, touch.getVisibility());

		Class<?>[] screens = { HomeFragment.class, AddTicketFragment.class, MyWalletFragment.class,
				StoreLocatorFragment.class, CurrentJackpotsFragment.class, PastResultsFragment.class,
				RandomSelectorFragment.class, SettingsFragment.class };
		String[] titles = { "LOTTERY LIVE", "Add New Ticket", "My Wallet", "Store Locator", "Current Jackpot",
				"Past Results", "Random Generator", "Settings" };
		// Eight matches the length of both arrays, and entry i expects screens[i] under titles[i].
		// For example, entry 3 is StoreLocatorFragment titled "Store Locator".
		for (int entry = 0; entry < 8; entry++) {
			home.performClick();
			AppTestSupport.openMenuEntry(menu, entry);
			settle();
			Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			assertEquals(screens[entry], shown.getClass());
			assertEquals(titles[entry], title.getText().toString());
			assertFalse(home.isSelected());
			assertEquals(View.GONE, touch.getVisibility());
		}
	}
}
