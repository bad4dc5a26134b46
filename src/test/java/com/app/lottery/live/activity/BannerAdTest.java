/*
 * Opens six ad-bearing screens one after another with one signed-in session and one shared intent.
 * For each, it checks that R.id.adView is an AdView and that the failed ad load showed its no-fill
 * toast.
 */
package com.app.lottery.live.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Every screen that calls loadAdd() asks its ad view for a banner; the unfilled answer is toasted. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

	static {
		// Runs once when the class loads, before any test method.
		AppTestSupport.server();
	}

	@Test
	public void everyAdScreenReportsNoFill() throws Exception {
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		// One Bundle goes to every screen, so it carries the type, wallet id and coordinates
		// together.
		Bundle data = new Bundle();
		data.putString("type", "state");
		data.putString("wallet_id", "1");
		data.putString("rlatitude", "30.269");
		data.putString("rlongitude", "-97.742");
		Class<?>[] screens = { MenuActivity.class, StateLotteryListActivity.class, TicketTypeListActivity.class,
				StoreLocatorDetailsActivity.class, WalletDetailActivity.class, ShowResultsActivity.class };
		for (Class<?> screen : screens) {
			// Clears the previous screen's toasts, so the toast check below can only pass on this
			// screen's own toast.
			ShadowToast.reset();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", data);
			@SuppressWarnings("unchecked")
			BaseActivity activity = Robolectric.buildActivity((Class<BaseActivity>) screen, intent).setup().get();
			// Runs the work queued on the main looper during setup, so a posted failure toast has
			// already appeared before the asserts.
			shadowOf(Looper.getMainLooper()).idle();
			// The screen's simple name is the assertion message, so a failure names the screen
			// that broke.
			assertTrue(screen.getSimpleName(), activity.findViewById(R.id.adView) instanceof AdView);
			assertTrue(screen.getSimpleName(), ShadowToast.showedToast("onAdFailedToLoad(No fill)"));
		}
	}
}
