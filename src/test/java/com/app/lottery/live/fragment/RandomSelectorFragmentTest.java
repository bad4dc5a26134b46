package com.app.lottery.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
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
		return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(
				YourNumberDialogFragment.class.getName());
	}

	private DialogFragment inApp() {
		return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(
				InAppDialogFragment.class.getName());
	}

	/** The numbers on the balls the spinner dropped, read from its physics world. */
	private List<String> balls() {
		Object physics = ReflectionHelpers.getField(menu.findViewById(R.id.spinner), "physics");
		List<String> numbers = new ArrayList<String>();
		for (Body b = ReflectionHelpers.<World>callInstanceMethod(physics, "getWorld").getBodyList(); b != null; b = b.getNext()) {
			if (b.getUserData() != null) {
				numbers.add(ReflectionHelpers.<String>getField(b.getUserData(), "number"));
			}
		}
		Collections.sort(numbers);
		return numbers;
	}

	private static List<String> numbers(JsonModels.TicketNumberObject set) {
		List<String> numbers = new ArrayList<String>();
		for (JsonModels.NormalGroupObject g : set.normal_groups) {
			numbers.add(g.group);
		}
		for (JsonModels.NormalGroupObject g : set.special_groups) {
			numbers.add(g.group);
		}
		Collections.sort(numbers);
		return numbers;
	}

	@Test
	public void spinsShowEachSetUntilTheGateThenAfterPurchase() throws Exception {
		AppPreferences pref = AppPreferences.getPreferenceInstance(RuntimeEnvironment.getApplication());
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		AppTestSupport.openMenuEntry(menu, 6);
		fragment = (RandomSelectorFragment) menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		menu.findViewById(R.id.text_state).performClick();
		AppTestSupport.pick(menu, 0);
		menu.findViewById(R.id.text_lottery_name).performClick();
		AppTestSupport.pick(menu, 0);
		AppTestSupport.idleUntil(() -> menu.findViewById(R.id.spinButton).hasOnClickListeners());

		for (int n = 0; n < 6; n++) {
			if (n == 5) {
				// Free spins used up: the spin offers the number generator; the store answers unpaid.
				menu.findViewById(R.id.spinButton).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				inApp().getDialog().findViewById(R.id.confirm).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertFalse(pref.isNoGenPurchased());
				menu.findViewById(R.id.spinButton).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(5, pref.getNoGenCount());
				BillingService.setPaidForTest(BaseActivity.PRODUCT_NUMBER_GENERATOR, true);
				inApp().getDialog().findViewById(R.id.confirm).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				BillingService.setPaidForTest(BaseActivity.PRODUCT_NUMBER_GENERATOR, false);
				assertTrue(pref.isNoGenPurchased());
			}
			DialogFragment shown = spin();
			JsonModels.TicketNumberObject set = ParsedData.getInstance().getRandomData().random_numbers.get(n);
			assertSame(set, ((ListView) shown.getDialog().findViewById(R.id.number_list)).getAdapter().getItem(0));
			assertEquals(numbers(set), balls());
			assertEquals(n + 1, pref.getNoGenCount());
			shown.getDialog().findViewById(R.id.close).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
