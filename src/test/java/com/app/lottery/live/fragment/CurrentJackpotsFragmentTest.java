/*
 * Drives the jackpot screen, menu entry 4. A lottery pick before a state is refused. Then Texas
 * and Lotto Texas are picked, and the request button opens a dialog whose title and price are
 * checked against the server's lottery_list and jackpot answers. Finally the test asks again and
 * leaves for entry 3 before the answer comes back. It then idles for two seconds so the late
 * answer arrives after the screen is gone; an exception there fails the test.
 */
package com.app.lottery.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.app.lottery.live.activity.MenuActivity;
import com.app.lottery.live.utils.UtilityFunctions;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu entry 4: state, then lottery, then the button shows that lottery's next jackpot. */
@RunWith(RobolectricTestRunner.class)
public class CurrentJackpotsFragmentTest {

	static {
		AppTestSupport.server();
	}

	@Test
	public void showsJackpotOfChosenLottery() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppTestSupport.signIn(app);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		AppTestSupport.openMenuEntry(menu, 4);

		// The lottery list needs a state first.
		menu.findViewById(R.id.text_lottery_name).performClick();
		assertEquals(menu.getString(R.string.error_please_select_state_first), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		menu.findViewById(R.id.text_state).performClick();
		// Row 2 is Texas. The server calls below use state_id 3 and lottery_id 7 for these same
		// picks.
		AppTestSupport.pick(menu, 2);
		assertEquals("Texas", ((TextView) menu.findViewById(R.id.text_state)).getText().toString());
		menu.findViewById(R.id.text_lottery_name).performClick();
		AppTestSupport.pick(menu, 2);
		assertEquals("Lotto Texas", ((TextView) menu.findViewById(R.id.text_lottery_name)).getText().toString());

		menu.findViewById(R.id.btn_send_request).performClick();
		// Waits until the latest dialog is the jackpot dialog rather than a progress dialog.
		AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.jackpot_price) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		JsonObject lottery = AppTestSupport.call("lottery_list", "{\"state_id\":\"3\"}", AppTestSupport.auth(app))
				.getAsJsonArray("lotteries").get(2).getAsJsonObject();
		String jackpot = AppTestSupport.call("jackpot", "{\"lottery_id\":\"7\",\"isAuthenticationNeeded\":\"1\"}",
				AppTestSupport.auth(app)).get("jackpot").getAsString();
		// The title is the lottery name, then " on " between line breaks, then the next draw date
		// as formatted by UtilityFunctions.getDrawDate.
		assertEquals("Lotto Texas\n on \n" + UtilityFunctions.getDrawDate(lottery.get("next_draw_date").getAsString()),
				((TextView) dialog.findViewById(R.id.jackpot_text)).getText().toString());
		// The price drops the jackpot string's last three characters; for example, "1000000.00"
		// would show as "$1000000".
		assertEquals("$" + jackpot.substring(0, jackpot.length() - 3),
				((TextView) dialog.findViewById(R.id.jackpot_price)).getText().toString());

		// An answer that comes after the screen has gone shows nothing and breaks nothing.
		dialog.findViewById(R.id.close).performClick();
		menu.findViewById(R.id.btn_send_request).performClick();
		AppTestSupport.openMenuEntry(menu, 3);
		// A wall-clock deadline, because idleUntil waits on a condition; two seconds give the late
		// answer time to arrive.
		long end = System.currentTimeMillis() + 2000;
		AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
	}
}
