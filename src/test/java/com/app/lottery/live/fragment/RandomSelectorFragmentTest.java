/*
 * Drives the random number screen. open signs in, shows menu entry 6, picks a state and lottery
 * and waits until the spin button has its listener. spin taps it, advances the looper 23 s and
 * returns the result dialog found by tag in the fragment's child manager, or null. balls reads the
 * spinner's physics bodies by reflection so the dropped numbers can be compared with the fetched
 * set. The tests check that each spin shows the next set and is counted, that the sixth needs a
 * purchase, that a new lottery restarts at its first set, that an answer with no sets blocks
 * spinning, and that leaving mid-spin drops no balls.
 */
package com.app.lottery.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.app.lottery.live.activity.BaseActivity;
import com.app.lottery.live.activity.MenuActivity;
import com.app.lottery.live.data.AppPreferences;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.object.JsonModels;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.World;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import billing.BillingService;

/** Menu entry 6: spins reveal the fetched quick picks; after five free spins the purchase gate. */
@RunWith(RobolectricTestRunner.class)
public class RandomSelectorFragmentTest {

	static {
		AppTestSupport.server();
	}

	private MenuActivity menu;
	private RandomSelectorFragment fragment;

	private DialogFragment spin() {
		menu.findViewById(R.id.spinButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(23));
		// Null when no result dialog was shown, as in the no-sets case.
		return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(
				YourNumberDialogFragment.class.getName());
	}

	private DialogFragment inApp() {
		return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(
				InAppDialogFragment.class.getName());
	}

	/** The numbers on the balls the spinner dropped, read from its physics world. */
	private static List<String> balls(View spinner) {
		// Reflection reaches the spinner's private physics field and its world; bodies with no
		// user data carry no number and are skipped.
		Object physics = ReflectionHelpers.getField(spinner, "physics");
		List<String> numbers = new ArrayList<String>();
		for (Body b = ReflectionHelpers.<World>callInstanceMethod(physics, "getWorld").getBodyList(); b != null; b = b.getNext()) {
			if (b.getUserData() != null) {
				numbers.add(ReflectionHelpers.<String>getField(b.getUserData(), "number"));
			}
		}
		// Sorted so the comparison ignores drop order; numbers sorts the same way.
		Collections.sort(numbers);
		return numbers;
	}

	private static List<String> numbers(JsonModels.TicketNumberObject set) {
		List<String> numbers = new ArrayList<String>();
		// Normal and special groups together, one string per group.
		for (JsonModels.NormalGroupObject g : set.normal_groups) {
			numbers.add(g.group);
		}
		for (JsonModels.NormalGroupObject g : set.special_groups) {
			numbers.add(g.group);
		}
		Collections.sort(numbers);
		return numbers;
	}

	/** Signs in, opens the screen and picks New York's lottery at the given row. */
	private void open(int lottery) throws Exception {
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		AppTestSupport.openMenuEntry(menu, 6);
		fragment = (RandomSelectorFragment) menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		menu.findViewById(R.id.text_state).performClick();
		AppTestSupport.pick(menu, 0);
		menu.findViewById(R.id.text_lottery_name).performClick();
		AppTestSupport.pick(menu, lottery);
		AppTestSupport.idleUntil(() -> menu.findViewById(R.id.spinButton).hasOnClickListeners());
	}

	@Test
	public void spinsShowEachSetUntilTheGateThenAfterPurchase() throws Exception {
		AppPreferences pref = AppPreferences.getPreferenceInstance(RuntimeEnvironment.getApplication());
		open(0);

		// Six rounds: five free spins, then the sixth after the purchase gate.
		for (int n = 0; n < 6; n++) {
			if (n == 5) {
				// Free spins used up: the spin offers the number generator; the store answers unpaid.
				menu.findViewById(R.id.spinButton).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				inApp().getDialog().findViewById(R.id.confirm).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				// The first confirm, with the store unpaid, leaves the purchase unset.
				assertFalse(pref.isNoGenPurchased());
				menu.findViewById(R.id.spinButton).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				// Spinning again only reopens the gate; the count stays at 5, so no spin ran.
				assertEquals(5, pref.getNoGenCount());
				// Paid only for this confirm and set back right after it, so the flag holds for no
				// other call.
				BillingService.setPaidForTest(BaseActivity.PRODUCT_NUMBER_GENERATOR, true);
				inApp().getDialog().findViewById(R.id.confirm).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				BillingService.setPaidForTest(BaseActivity.PRODUCT_NUMBER_GENERATOR, false);
				assertTrue(pref.isNoGenPurchased());
			}
			DialogFragment shown = spin();
			// Spin n shows set n of the fetched list as the very same object and counts one more
			// spin.
			JsonModels.TicketNumberObject set = ParsedData.getInstance().getRandomData().random_numbers.get(n);
			assertSame(set, ((ListView) shown.getDialog().findViewById(R.id.number_list)).getAdapter().getItem(0));
			assertEquals(numbers(set), balls(menu.findViewById(R.id.spinner)));
			assertEquals(n + 1, pref.getNoGenCount());
			shown.getDialog().findViewById(R.id.close).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void anotherLotterySpinsFromItsFirstSetAndOneWithoutSetsDoesNotSpin() throws Exception {
		open(0);
		spin().getDialog().findViewById(R.id.close).performClick();
		// Kept to notice when the new lottery's data replaces it.
		JsonModels.RandomNumberData first = ParsedData.getInstance().getRandomData();
		menu.findViewById(R.id.text_lottery_name).performClick();
		AppTestSupport.pick(menu, 1);
		AppTestSupport.idleUntil(() -> ParsedData.getInstance().getRandomData() != first);
		DialogFragment shown = spin();
		assertSame(ParsedData.getInstance().getRandomData().random_numbers.get(0),
				((ListView) shown.getDialog().findViewById(R.id.number_list)).getAdapter().getItem(0));
		shown.getDialog().findViewById(R.id.close).performClick();

		// The picker returns row 2 and the answer has no sets (the server refuses a call with no session).
		menu.findViewById(R.id.text_lottery_name).performClick();
		Intent picker = shadowOf(menu).getNextStartedActivityForResult().intent;
		Bundle row = new Bundle();
		row.putInt("position", 2);
		// Cleared before the result is delivered, so the request that choice starts goes out
		// without a session.
		AppPreferences.getPreferenceInstance(menu).saveToken("");
		// Delivers the picker's result by hand with position 2 in the data bundle.
		shadowOf(menu).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", row));
		AppTestSupport.idleUntil(() -> menu.getString(R.string.error_in_data).equals(ShadowToast.getTextOfLatestToast()));
		// With no sets, a spin shows no dialog.
		assertNull(spin());
	}

	@Test
	public void leavingStopsARunningSpin() throws Exception {
		open(0);
		View spinner = menu.findViewById(R.id.spinner);
		menu.findViewById(R.id.spinButton).performClick();
		// Switches to entry 4 right after the tap, while the spin is still running.
		AppTestSupport.openMenuEntry(menu, 4);
		// The full 23 s a spin takes; the old spinner's world still holds no numbered balls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(23));
		assertEquals(Collections.emptyList(), balls(spinner));
	}
}
