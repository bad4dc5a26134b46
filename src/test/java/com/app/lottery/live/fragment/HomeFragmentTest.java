/*
 * Checks the Home screen for a preferred lottery against the server's last draw. It covers the
 * jackpot, name and draw date, the drum that shows one more ball every three seconds, the result
 * dialog, and the user's ticket lines with their winnings. Preferences are written before
 * MenuActivity opens, as Settings would write them, and openHome waits until the jackpot text is
 * filled. Further tests cover a reload that gets no result, leaving a spin midway, and a result
 * push that shows the pushed lottery instead of the preferred one.
 */
package com.app.lottery.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.app.lottery.live.activity.MenuActivity;
import com.app.lottery.live.activity.ShowResultsActivity;
import com.app.lottery.live.data.AppPreferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

/** Menu entry 0: the preferred lottery's last draw, spun out ball by ball, and the user's tickets for it. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	static {
		AppTestSupport.server();
	}

	/**
	 * An instance field, so each test reads preferences from its own application.
	 */
	private final AppPreferences pref = AppPreferences.getPreferenceInstance(RuntimeEnvironment.getApplication());

	private static JsonObject lastDraw(String state, String lottery, String auth) throws Exception {
		// Asks the server for the last draw of a state and lottery, given by id; the expected
		// values on Home come from this answer.
		return AppTestSupport.call("winning_matching_numbers",
				"{\"state_id\":\"" + state + "\",\"lottery_id\":\"" + lottery + "\"}", auth);
	}

	/**
	 * Normal groups come first, then special ones, so with five normal groups index 5 is the first
	 * special number. This is also the order the drum shows the balls.
	 */
	private static List<String> numbers(JsonObject draw) {
		List<String> all = new ArrayList<String>();
		JsonObject win = draw.getAsJsonObject("result").getAsJsonObject("winning_number");
		for (String kind : new String[] { "normal_groups", "special_groups" }) {
			for (JsonElement g : win.getAsJsonArray(kind)) {
				all.add(g.getAsJsonObject().get("group").getAsString());
			}
		}
		return all;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String jackpot(JsonObject draw) {
		// US grouping and two decimals, for example "Jackpot: $1,234,567.00".
		return String.format(Locale.US, "Jackpot: $%,.2f", draw.get("jackpot").getAsDouble());
	}

	/** The numbers the drum draws on its balls now, sorted. */
	private static List<String> drum(View spinner) {
		// Draws the view onto a throwaway bitmap. The shadow canvas records each drawText call, so
		// the recorded strings are the numbers on the balls.
		Canvas canvas = new Canvas(Bitmap.createBitmap(spinner.getWidth(), spinner.getHeight(), Bitmap.Config.ARGB_8888));
		spinner.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			out.add(drawn.getDrawnTextEvent(i).text);
		}
		// Sorted so the comparison ignores where each ball was drawn.
		Collections.sort(out);
		return out;
	}

	private static void idleFor(long millis) {
		// Moves the main looper's clock forward and runs whatever falls due, so animation delays
		// pass without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private HomeFragment home;

	/** Powerball of New York marked preferred (as Settings stores it), then menu entry 0. */
	private MenuActivity openHome() {
		// The preferred list and the preferred pair are both written before the menu is built, so
		// Home reads them on its first load.
		pref.savePrefferedLottries("[{\"state_id\":\"1\",\"lottery_id\":\"1\"}]");
		pref.setPrefferedPreference("1", "1", "New York", "Powerball");
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.home).performClick();
		AppTestSupport.openMenuEntry(menu, 0);
		home = (HomeFragment) menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// Home counts as loaded once the jackpot text is non-empty.
		AppTestSupport.idleUntil(() -> text(home.getView(), R.id.jackpots).length() > 0);
		return menu;
	}

	@Test
	public void spinShowsTheDrawAndTheUsersWinningTickets() throws Exception {
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		String auth = AppTestSupport.auth(RuntimeEnvironment.getApplication());
		JsonObject draw = lastDraw("1", "1", auth);
		List<String> win = numbers(draw);
		// One line wins it all, one matches three normal numbers only.
		List<String> three = new ArrayList<String>(win.subList(0, 3));
		for (int n = 1; three.size() < 5; n++) {
			String s = String.format("%02d", n);
			if (!win.contains(s)) {
				three.add(s);
			}
		}
		// The last number is "01", or "02" when the draw's sixth is "01", so it never matches that
		// ball.
		three.add(win.get(5).equals("01") ? "02" : "01");
		LocalDate last = LocalDate.parse(draw.get("last_draw_date").getAsString());
		String day = last.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		// Stores both lines for the last draw date in the app's month/day/year form; the type is
		// left empty.
		AppTestSupport.call("add_ticket", "{\"state_id\":\"1\",\"lottery_id\":\"1\",\"type\":\"\",\"draw_date\":\"" + day
				+ "\",\"ticket_numbers\":[\"" + String.join("-", win) + "\",\"" + String.join("-", three) + "\"]}", auth);
		MenuActivity menu = openHome();
		View screen = home.getView();
		assertEquals(jackpot(draw), text(screen, R.id.jackpots));
		assertEquals("Powerball", text(screen, R.id.lottery));
		assertEquals("Draw date: " + last.format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US)),
				text(screen, R.id.draw_date));

		// The timeline: 1 s to start the drum, a ball every 3 s, the dialog 3 s after the last.
		View spinner = screen.findViewById(R.id.spinner);
		View tapToShow = screen.findViewById(R.id.tap_to_show);
		// At 3.9 s no ball is drawn yet; the first shows at 4 s, the 1 s start plus 3 s.
		screen.findViewById(R.id.spinButton).performClick();
		idleFor(1000 + 2900);
		assertEquals(Collections.emptyList(), drum(spinner));
		for (int out = 1; out <= win.size(); out++) {
			// The first step reaches 4 s and each later step adds 3 s, so after step "out" exactly
			// that many balls are on the drum.
			idleFor(out == 1 ? 100 : 3000);
			List<String> expected = new ArrayList<String>(win.subList(0, out));
			Collections.sort(expected);
			assertEquals(expected, drum(spinner));
		}
		assertEquals(View.GONE, tapToShow.getVisibility());
		idleFor(3000);
		WinningResultDialogFragment result = (WinningResultDialogFragment) home.getChildFragmentManager()
				.findFragmentByTag(WinningResultDialogFragment.class.getName());
		View shown = result.getDialog().getWindow().getDecorView();
		// Each number is preceded by two spaces.
		assertEquals("  " + String.join("  ", win), text(shown, R.id.jackpot_text));
		// A touch at the middle of the dialog's window dismisses it, after which getDialog returns
		// null.
		shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shown.getWidth() / 2f, shown.getHeight() / 2f, 0));
		idleFor(100);
		assertNull(result.getDialog());

		// Tickets for this draw: "tap to show" opens them with their winnings.
		assertEquals(View.VISIBLE, tapToShow.getVisibility());
		tapToShow.performClick();
		idleFor(100);
		YourNumberDialogFragment yours = (YourNumberDialogFragment) home.getChildFragmentManager()
				.findFragmentByTag(YourNumberDialogFragment.class.getName());
		ListView lines = (ListView) yours.getDialog().findViewById(R.id.number_list);
		// The full-match line shows the jackpot without decimals; the three-number line is
		// expected to show "$7".
		assertEquals(String.format(Locale.US, "$%,.0f", draw.get("jackpot").getAsDouble()), text(lines.getChildAt(0), R.id.winning_amount));
		assertEquals("$7", text(lines.getChildAt(1), R.id.winning_amount));
		yours.getDialog().findViewById(R.id.close).performClick();
		idleFor(100);

		// Edit: another pick reloads Home for it; no tickets for that draw.
		AddPreferenceDialogFragment edit = pickMegaMillions(menu, screen);
		// Continue reloads Home for the new pick, so the wait keys on the lottery name changing.
		edit.getDialog().findViewById(R.id.continue_btn).performClick();
		AppTestSupport.idleUntil(() -> text(screen, R.id.lottery).equals("Mega Millions"));
		assertEquals(jackpot(lastDraw("1", "2", auth)), text(screen, R.id.jackpots));
		// No tickets were added for Mega Millions, so the empty notice replaces the list.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_tickets_available).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.list_ticket).getVisibility());
	}

	/** Opens Home's edit dialog and picks New York's Mega Millions in it; Continue is left to the caller. */
	private AddPreferenceDialogFragment pickMegaMillions(MenuActivity menu, View screen) {
		screen.findViewById(R.id.edit).performClick();
		idleFor(100);
		AddPreferenceDialogFragment edit = (AddPreferenceDialogFragment) home.getChildFragmentManager()
				.findFragmentByTag(AddPreferenceDialogFragment.class.getName());
		edit.getDialog().findViewById(R.id.state_container).performClick();
		// Row 0 is New York; row 1 of its lotteries is Mega Millions.
		AppTestSupport.pick(menu, 0);
		edit.getDialog().findViewById(R.id.lottery_container).performClick();
		AppTestSupport.pick(menu, 1);
		return edit;
	}

	@Test
	public void reloadWithoutResultStopsSpinAndLeavingStopsARunningSpin() throws Exception {
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		MenuActivity menu = openHome();
		View screen = home.getView(), spinner = screen.findViewById(R.id.spinner);
		// Another pick answered without a result (the server refuses a call with no session).
		AddPreferenceDialogFragment edit = pickMegaMillions(menu, screen);
		// The saved token is put back once the dialog closes, so the rest of the test stays signed
		// in.
		String token = pref.getToken();
		pref.saveToken("");
		edit.getDialog().findViewById(R.id.continue_btn).performClick();
		AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		pref.saveToken(token);
		screen.findViewById(R.id.spinButton).performClick();
		// 25 s is well past a six-ball spin's 22 s (1 + 6 × 3 + 3), so an empty drum shows the
		// spin did not run.
		idleFor(25000);
		assertEquals(Collections.emptyList(), drum(spinner));

		// A spin left after its first ball drops no more balls.
		menu = openHome();
		spinner = home.getView().findViewById(R.id.spinner);
		home.getView().findViewById(R.id.spinButton).performClick();
		// 4.5 s is past the first ball at 4 s and before the second at 7 s.
		idleFor(4500);
		AppTestSupport.openMenuEntry(menu, 4);
		idleFor(25000);
		// The drum keeps the single ball it had when the screen was left.
		assertEquals(1, drum(spinner).size());
	}

	@Test
	public void resultPushShowsThePushedLottery() throws Exception {
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		// The preferred lottery is California's, so seeing New York Powerball's jackpot shows that
		// the push wins over the preference.
		pref.savePrefferedLottries("[{state_id: 2, lottery_id: 6}]");
		pref.setPrefferedPreference("6", "2", "California", "SuperLotto Plus");
		// A result push for New York's Powerball starts the app: MenuActivity opens the results at once.
		Bundle push = new Bundle();
		push.putString("type", "result");
		push.putString("state", "1");
		push.putString("lottery", "1");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("data", push);
		// Only create runs, because MenuActivity starts ShowResultsActivity for the push at once;
		// that intent is then taken as the next started activity.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, start).create().get();
		ShowResultsActivity results = Robolectric.buildActivity(ShowResultsActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		home = (HomeFragment) results.getSupportFragmentManager().findFragmentById(R.id.content);
		AppTestSupport.idleUntil(() -> text(home.getView(), R.id.jackpots).length() > 0);
		// Opening for a push must not bring up the edit dialog.
		assertNull(home.getChildFragmentManager().findFragmentByTag(AddPreferenceDialogFragment.class.getName()));
		assertEquals(jackpot(lastDraw("1", "1", AppTestSupport.auth(RuntimeEnvironment.getApplication()))),
				text(home.getView(), R.id.jackpots));
	}
}
