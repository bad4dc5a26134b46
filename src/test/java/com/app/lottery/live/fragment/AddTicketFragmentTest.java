/*
 * Exercises the add-ticket form, menu entry 1, against the backend. It picks state, lottery, play
 * type and draw date, types number lines into rows of EditText boxes, and saves. It then reads the
 * wallet back through AppTestSupport.call to check what was stored, independent of the UI. The
 * @Before method signs in, keeps the auth value for those calls, opens MenuActivity and waits
 * until ParsedData holds the state lottery data before opening the form. The other tests check
 * that out-of-order picks and short lines are refused, and that the form works when its data
 * folder path is taken by a plain file.
 */
package com.app.lottery.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.app.lottery.live.activity.MenuActivity;
import com.app.lottery.live.activity.TicketTypeListActivity;
import com.app.lottery.live.data.ParsedData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu entry 1: a ticket typed by hand lands in the user's wallet. */
@RunWith(RobolectricTestRunner.class)
public class AddTicketFragmentTest {

	static {
		AppTestSupport.server();
	}

	private MenuActivity menu;
	private String auth;

	@Before
	public void openAddTicket() throws Exception {
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		auth = AppTestSupport.auth(RuntimeEnvironment.getApplication());
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		AppTestSupport.idleUntil(() -> ParsedData.getInstance().getStateLotteryData() != null);
		AppTestSupport.openMenuEntry(menu, 1);
	}

	private String text(int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		menu.findViewById(id).performClick();
		// Idles the main looper so that toasts or dialogs posted by the click exist before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void choose(int field, int row) {
		menu.findViewById(field).performClick();
		// Row numbers follow the server's list order; for example, row 0 of the states is New York
		// in these tests.
		AppTestSupport.pick(menu, row);
	}

	private EditText box(int row, int box) {
		// Row is a ticket line in list_ticket and box a number field within it. getChildAt only
		// sees laid-out rows, so row indexes are positions on screen.
		return (EditText) ((ViewGroup) ((ListView) menu.findViewById(R.id.list_ticket)).getChildAt(row)).getChildAt(box);
	}

	private JsonArray wallets() throws Exception {
		// Fetches the user's first ten wallets of type 1 straight from the server.
		return AppTestSupport.call("wallet_list", "{\"type\":\"1\",\"per_page_count\":\"10\",\"offset\":\"0\"}", auth)
				.getAsJsonArray("wallets");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "xxhdpi")
	public void handTypedPowerballTicketIsSavedAndFormResets() throws Exception {
		choose(R.id.text_state, 0);
		choose(R.id.text_lottery_name, 0);
		assertEquals("Powerball", text(R.id.text_lottery_name));
		// Reads the next draw date of the first state's first lottery, the pair just picked, to
		// compare with the date the form filled in itself.
		LocalDate next = LocalDate.parse(AppTestSupport.call("state_lottery_list", "{}", auth).getAsJsonArray("states")
				.get(0).getAsJsonObject().getAsJsonArray("lotteries").get(0).getAsJsonObject().get("next_draw_date")
				.getAsString());
		// The form shows month/day/year, while LocalDate.parse reads the server's ISO dates.
		DateTimeFormatter app = DateTimeFormatter.ofPattern("MM/dd/yyyy");
		assertEquals(next.format(app), text(R.id.text_draw_date));

		assertEquals("Powerball", text(R.id.text_ticket_type));
		menu.findViewById(R.id.text_ticket_type).performClick();
		// The type field starts TicketTypeListActivity for a result. The test runs that activity
		// itself and hands its result back to the menu, as the system would.
		IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		TicketTypeListActivity types = Robolectric.buildActivity(TicketTypeListActivity.class, started.intent).setup().get();
		// Row 1 is the play type later stored as "power play".
		shadowOf((ListView) types.findViewById(R.id.list_view)).performItemClick(1);
		shadowOf(menu).receiveResult(started.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

		// The picker opens at the draw date, holds a date two years back at one year back, takes a week later.
		click(R.id.text_draw_date);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = dialog.getDatePicker();
		assertEquals(next.getDayOfMonth(), picker.getDayOfMonth());
		// Months are zero-based here, so 0 is January. The assert shows the picker clamps a date
		// two years back to exactly one year before today.
		picker.updateDate(LocalDate.now().getYear() - 2, 0, 1);
		assertEquals(LocalDate.now().minusYears(1), LocalDate.of(picker.getYear(), picker.getMonth() + 1,
				picker.getDayOfMonth()));
		LocalDate week = next.plusDays(7);
		// getMonthValue is one-based and the picker zero-based, hence the minus one.
		picker.updateDate(week.getYear(), week.getMonthValue() - 1, week.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(week.format(app), text(R.id.text_draw_date));

		// Six boxes, the last one red; a full box hands the focus on; a third digit is not taken.
		click(R.id.btn_add_ticket);
		// Read as a colour value, for comparison with each box's ColorDrawable background.
		int red = menu.getResources().getColor(R.color.red);
		assertEquals(red, ((ColorDrawable) box(0, 5).getBackground()).getColor());
		assertTrue(red != ((ColorDrawable) box(0, 4).getBackground()).getColor());
		// A box is wide enough inside its padding for a whole two-digit number.
		EditText box = box(0, 0);
		assertTrue(box.getWidth() - box.getTotalPaddingLeft() - box.getTotalPaddingRight() >= box.getPaint().measureText("88"));
		// Each value gets a third digit "9" appended. The box keeps only two, so "05"+"9" stays
		// "05", and a full box moves focus to the next box except after the sixth.
		String[] first = { "05", "12", "23", "34", "45", "06" };
		for (int i = 0; i < 6; i++) {
			box(0, i).requestFocus();
			box(0, i).setText(first[i] + "9");
			assertEquals(first[i], box(0, i).getText().toString());
			assertTrue(i == 5 || box(0, i + 1).isFocused());
		}
		// Adding a second line must not clear the first; box 2 still holds "23".
		click(R.id.add_another_ticket);
		assertEquals("23", box(0, 2).getText().toString());
		String[] second = { "01", "02", "03", "04", "05", "26" };
		for (int i = 0; i < 6; i++) {
			box(1, i).setText(second[i]);
		}
		menu.findViewById(R.id.btn_save).performClick();
		// Waits for the save to end in a plain AlertDialog. ProgressDialog is itself an
		// AlertDialog, so it is excluded to skip the loading spinner.
		AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

		// Index 0 is taken to be the ticket just saved.
		JsonObject wallet = wallets().get(0).getAsJsonObject();
		assertEquals("power play", wallet.get("ticket_name").getAsString());
		assertEquals(week.toString(), wallet.get("draw_date").getAsString());
		JsonArray lines = AppTestSupport.call("wallet_details", "{\"wallet_id\":\"" + wallet.get("wallet_id").getAsString()
				+ "\"}", auth).getAsJsonObject("wallet_details").getAsJsonArray("ticket_numbers");
		// The expected strings show each number group preceded by the separator given to groups.
		assertEquals("-05-12-23-34-45-06", AppTestSupport.groups(lines.get(0).getAsJsonObject(), "-"));
		assertEquals("-01-02-03-04-05-26", AppTestSupport.groups(lines.get(1).getAsJsonObject(), "-"));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the saved dialog must reset the form to its empty start.
		shadowOf(Looper.getMainLooper()).idle();
		// Joining the three texts checks that all of them are empty at once.
		assertEquals("", text(R.id.text_state) + text(R.id.text_lottery_name) + text(R.id.text_draw_date));
		assertEquals(View.GONE, menu.findViewById(R.id.list_ticket).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bg_entry_type).getVisibility());

		// The next ticket, for another lottery, goes without the play type picked for Powerball.
		choose(R.id.text_state, 0);
		choose(R.id.text_lottery_name, 2);
		click(R.id.btn_add_ticket);
		// This lottery's box keeps three digits, so "123" fits where Powerball boxes keep two.
		box(0, 0).setText("123");
		// Drops the earlier confirmation dialog, so the wait below can only match this save's
		// dialog.
		ShadowDialog.reset();
		menu.findViewById(R.id.btn_save).performClick();
		AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		// The order of the two wallets is not assumed. Each is matched by lottery name: the Pick3
		// ticket must be named Pick3, and the other must keep "power play".
		for (int i = 0; i < 2; i++) {
			wallet = wallets().get(i).getAsJsonObject();
			assertEquals(wallet.get("lottery_name").getAsString().equals("Pick3") ? "Pick3" : "power play",
					wallet.get("ticket_name").getAsString());
		}
	}

	/** A plain file where the OCR folder goes: Past Results, then Add Ticket again, still take a state. */
	@Test
	public void formsTakeTicketsWhenTheOcrFolderCannotBeMade() throws Exception {
		// Both fragments' DATA_PATH folders are emptied, including their tessdata subfolder, then
		// deleted and replaced by plain files, so no folder can be made at either path.
		File[] folders = { new File(PastResultsFragment.DATA_PATH), new File(AddTicketFragment.DATA_PATH) };
		try {
			for (File folder : folders) {
				for (File dir : new File[] { new File(folder, "tessdata"), folder }) {
					// listFiles returns null for a missing path or a non-directory, so an empty
					// array stands in.
					for (File file : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
						file.delete();
					}
					dir.delete();
				}
				// The parent folders must exist for createNewFile to make the blocking file.
				folder.getParentFile().mkdirs();
				folder.createNewFile();
			}
			// Entry 5, Past Results, then entry 1, Add Ticket; each must still take a state.
			for (int entry : new int[] { 5, 1 }) {
				AppTestSupport.openMenuEntry(menu, entry);
				choose(R.id.text_state, 0);
				assertEquals("New York", text(R.id.text_state));
			}
		} finally {
			folders[0].delete();
			folders[1].delete();
		}
	}

	@Test
	public void choicesOutOfOrderAndIncompleteLinesAreRefused() throws Exception {
		// A lottery before a state, or a draw date before a lottery, only toasts an error and
		// starts nothing.
		click(R.id.text_lottery_name);
		assertEquals(menu.getString(R.string.error_please_select_state_first), ShadowToast.getTextOfLatestToast());
		click(R.id.text_draw_date);
		assertEquals(menu.getString(R.string.error_please_select_lottery), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		choose(R.id.text_state, 0);
		// Row 4, Lotto, hides the play type field; row 2 shows it with "Straight" preset.
		choose(R.id.text_lottery_name, 4);
		assertEquals("Lotto", text(R.id.text_lottery_name));
		assertEquals(View.GONE, menu.findViewById(R.id.bg_ticket_type).getVisibility());
		choose(R.id.text_lottery_name, 2);
		assertEquals("Straight", text(R.id.text_ticket_type));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bg_ticket_type).getVisibility());
		click(R.id.btn_add_ticket);
		// This box keeps three digits and drops the fourth.
		box(0, 0).setText("1234");
		assertEquals("123", box(0, 0).getText().toString());
		box(0, 0).setText("12");
		// Two digits where three are needed are refused with a toast, and nothing reaches the
		// wallet.
		click(R.id.btn_save);
		assertEquals(menu.getString(R.string.error_ticket_number), ShadowToast.getTextOfLatestToast());
		assertEquals(0, wallets().size());
	}
}
