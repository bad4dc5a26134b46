/*
 * Exercises the past-results screen, opened before each test by signing in, showing menu entry 5
 * and picking the first state and lottery. One test picks a past draw date, types a winning line
 * and a second line, continues to the results screen, spins and checks the revealed numbers and
 * winnings against a direct past_result call. The other checks that empty or short lines are
 * refused with a toast and start nothing. The helpers find views by id in menu, so they rely on
 * the @Before having run.
 */
package com.app.lottery.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.app.lottery.live.activity.MenuActivity;
import com.app.lottery.live.activity.ShowResultsActivity;
import com.app.lottery.live.data.ParsedData;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu entry 5: lines typed by hand checked against a past draw, shown after the spin. */
@RunWith(RobolectricTestRunner.class)
public class PastResultsFragmentTest {

	static {
		AppTestSupport.server();
	}

	private MenuActivity menu;
	private String auth;

	@Before
	public void openPastResults() throws Exception {
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		auth = AppTestSupport.auth(RuntimeEnvironment.getApplication());
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// The state and lottery pickers list this data, so it must be loaded before choose taps
		// them.
		AppTestSupport.idleUntil(() -> ParsedData.getInstance().getStateLotteryData() != null);
		AppTestSupport.openMenuEntry(menu, 5);
		choose(R.id.text_state, 0);
		choose(R.id.text_lottery_name, 0);
	}

	private void choose(int field, int row) {
		menu.findViewById(field).performClick();
		AppTestSupport.pick(menu, row);
	}

	private void click(int id) {
		menu.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView box(ListView list, int row, int id, int child) {
		View view = list.getChildAt(row).findViewById(id);
		// A negative child returns the view found by id itself; otherwise its child at that index,
		// e.g. one number box of a line.
		return (TextView) (child < 0 ? view : ((ViewGroup) view).getChildAt(child));
	}

	private void type(int row, String line) {
		// Splits on "-" and writes group i into box i of the row, so "05-12-23" fills boxes 0 to 2
		// and leaves later boxes as they were.
		String[] groups = line.split("-");
		for (int i = 0; i < groups.length; i++) {
			box((ListView) menu.findViewById(R.id.list_ticket), row, R.id.linear_layout, i).setText(groups[i]);
		}
	}

	@Test
	public void pastDrawIsSpunAndLinesShowTheirWinnings() throws Exception {
		// The date picker holds a future date at today; the user then picks the last drawn Powerball.
		click(R.id.text_draw_date);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = dialog.getDatePicker();
		LocalDate today = LocalDate.now();
		// A year ahead must be held at today, as the next line checks; DatePicker months are
		// zero-based, hence the +1 and -1.
		picker.updateDate(today.getYear() + 1, 0, 1);
		assertEquals(today, LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
		LocalDate day = AppTestSupport.pastPowerballDraw();
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String date = day.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		assertEquals(date, ((TextView) menu.findViewById(R.id.text_draw_date)).getText().toString());

		// One line as drawn, one other line.
		JsonObject answer = AppTestSupport.call("past_result", "{\"state_id\":\"1\",\"lottery_id\":\"1\",\"draw_date\":\""
				+ date + "\",\"ticket_numbers\":[\"01-02-03-04-05-01\"]}", auth);
		JsonObject result = answer.getAsJsonObject("result");
		String winning = AppTestSupport.groups(result.getAsJsonObject("winning_number"), "-").substring(1);
		// Adding a ticket creates row 0; add_another_ticket creates row 1.
		click(R.id.btn_add_ticket);
		type(0, winning);
		click(R.id.add_another_ticket);
		// The same line as the one sent to past_result, so its expected amount is that call's
		// first matching entry.
		type(1, "01-02-03-04-05-01");
		menu.findViewById(R.id.btn_continue).performClick();

		// Continue only records the start intent; the results activity is built by hand from it.
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(ShowResultsActivity.class.getName(), started.getComponent().getClassName());
		ShowResultsActivity results = Robolectric.buildActivity(ShowResultsActivity.class, started).setup().get();
		TextView lottery = (TextView) results.findViewById(R.id.lottery);
		AppTestSupport.idleUntil(() -> lottery.getText().length() > 0);
		assertEquals("Powerball", lottery.getText().toString());
		assertTrue(((TextView) results.findViewById(R.id.draw_date)).getText().toString().endsWith(date));

		results.findViewById(R.id.spinButton).performClick();
		// 25 s of looper time lets the spin run and its dialog show the winning numbers joined by
		// two spaces.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertEquals(AppTestSupport.groups(result.getAsJsonObject("winning_number"), "  "),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.jackpot_text)).getText().toString());
		View tap = results.findViewById(R.id.tap_to_show);
		assertEquals(View.VISIBLE, tap.getVisibility());
		tap.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lines = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.number_list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lines.getChildCount());
		// Row 0's first box holds the first two-digit group of the drawn line.
		assertEquals(winning.substring(0, 2), box(lines, 0, R.id.linear_layout, 0).getText().toString());
		// The fully matching line shows the answer's jackpot, rounded to whole dollars.
		assertEquals(String.format("$%,d", Math.round(answer.get("jackpot").getAsDouble())),
				box(lines, 0, R.id.winning_amount, -1).getText().toString());
		assertEquals(String.format("$%,d", Math.round(result.getAsJsonArray("matching_numbers").get(0).getAsJsonObject()
				.get("winning_amount").getAsDouble())), box(lines, 1, R.id.winning_amount, -1).getText().toString());
	}

	@Test
	public void incompleteOrEmptyLinesAreRefused() throws Exception {
		// Cleared so the final null check sees only what this test starts.
		shadowOf(menu).clearNextStartedActivities();
		click(R.id.btn_add_ticket);
		click(R.id.btn_continue);
		assertEquals(menu.getString(R.string.error_ticket_number), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Five groups only, so the line is incomplete and gets the same error.
		type(0, "05-12-23-34-45");
		click(R.id.btn_continue);
		assertEquals(menu.getString(R.string.error_ticket_number), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
