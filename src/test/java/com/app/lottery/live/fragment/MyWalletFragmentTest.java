/*
 * Drives the wallet screen end to end against the server AppTestSupport provides. The test first
 * seeds twelve upcoming tickets and one past ticket through direct calls. It then opens the wallet
 * from the menu and checks a tab switch during a held-back load, paging by scrolling, the detail
 * screen's countdown and winning display, and swipe-to-delete. The fields carry state between the
 * helpers and the single test: auth must be set before add, and menu and list before scrollToEnd
 * or openRow. Time moves only when Robolectric's main looper is idled, directly or through
 * AppTestSupport.idleUntil polling a condition.
 */
package com.app.lottery.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.app.lottery.live.activity.MenuActivity;
import com.app.lottery.live.activity.WalletDetailActivity;
import com.app.lottery.live.adapter.MyWalletListAdapter;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.widget.CircularProgressBar;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Menu entry 2: the wallet's two tabs, paging, a ticket's details and deleting a ticket. */
@RunWith(RobolectricTestRunner.class)
public class MyWalletFragmentTest {

	static {
		// Touches AppTestSupport.server() when the class loads, so it exists before any call; the
		// test later locks on this same object.
		AppTestSupport.server();
	}

	private MenuActivity menu;
	private ListView list;
	private String auth;
	/**
	 * Controller of the last detail screen openRow built, kept so the test can drive that screen
	 * through pause, stop and destroy.
	 */
	private ActivityController<WalletDetailActivity> opened;

	/**
	 * Needs auth set first; lines is spliced in raw as a JSON array literal, so "[\"123\"]" gives
	 * "ticket_numbers":["123"], and the date goes out as MM/dd/yyyy.
	 */
	private void add(String lotteryId, LocalDate day, String lines) throws Exception {
		AppTestSupport.call("add_ticket", "{\"state_id\":\"1\",\"lottery_id\":\"" + lotteryId + "\",\"draw_date\":\""
				+ day.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) + "\",\"ticket_numbers\":" + lines + "}", auth);
	}

	/** Scrolls to the last row and lets whatever that loads arrive (each answer shows its message). */
	private void scrollToEnd() {
		// Reset so the wait below sees only a toast from this scroll, not an older one.
		ShadowToast.reset();
		list.setSelection(list.getAdapter().getCount() - 1);
		// A 1.5 s wall-clock deadline: when no page is requested no toast ever comes, and the wait
		// ends here instead of hanging, which lets the third scroll see zero toasts.
		long end = System.currentTimeMillis() + 1500;
		AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0 || System.currentTimeMillis() > end);
	}

	private WalletDetailActivity openRow(int position) {
		// The child is indexed from the first visible row, e.g. position 3 with first visible 0 is
		// child 3; the click only records the start intent, so the detail activity is built by
		// hand from it.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		opened = Robolectric.buildActivity(WalletDetailActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		WalletDetailActivity detail = opened.get();
		// A filled prize text is taken as the sign that the ticket's details have loaded.
		AppTestSupport.idleUntil(() -> ((TextView) detail.findViewById(R.id.prize)).getText().length() > 0);
		return detail;
	}

	/** The time the four rings show, in seconds. */
	private static long shown(WalletDetailActivity detail) {
		int[] rings = { R.id.days, R.id.hours, R.id.minutes, R.id.seconds };
		long[] unit = { 86400, 3600, 60, 1 };
		long total = 0;
		for (int i = 0; i < 4; i++) {
			// Each ring's text is parsed as a whole number and weighted by its unit, e.g. 1, 2, 3,
			// 4 gives 86400 + 7200 + 180 + 4 = 93784 seconds; non-numeric text throws.
			total += unit[i] * Long.parseLong(((CircularProgressBar) detail.findViewById(rings[i])).getContent());
		}
		return total;
	}

	/** One touch event at screen point (x, y) for a view whose screen position is at. */
	private static void touch(View view, int action, float x, float y, int[] at) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// The event is built in screen coordinates and shifted by the view's screen position, so
		// the view gets local ones, e.g. screen x 500 with at[0] 40 arrives as 460.
		event.offsetLocation(-at[0], -at[1]);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The number boxes' text at the app's size in pixels, which a high-density screen must not scale again. */
	private static void assertBoxText(TextView box) {
		// Compared as floats with a small tolerance; under xxhdpi a second scaling would triple
		// the size and fail this.
		assertEquals(box.getResources().getDimension(R.dimen.font_xsmall), box.getTextSize(), 0.01f);
	}

	/**
	 * xxhdpi gives a density factor of three, which is what makes assertBoxText able to catch a
	 * double scaling.
	 */
	@Test
	@Config(qualifiers = "xxhdpi")
	public void walletPagesShowsDetailsAndDeletes() throws Exception {
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		auth = AppTestSupport.auth(RuntimeEnvironment.getApplication());
		// The next draw date of the third lottery in the first state, parsed as an ISO date,
		// anchors all the upcoming tickets.
		LocalDate next = LocalDate.parse(AppTestSupport.call("state_lottery_list", "{}", auth).getAsJsonArray("states")
				.get(0).getAsJsonObject().getAsJsonArray("lotteries").get(2).getAsJsonObject().get("next_draw_date")
				.getAsString());
		// Twelve tickets on consecutive days: ten fill the first page and two the second, which
		// the paging checks count on.
		for (int i = 0; i < 12; i++) {
			add("3", next.plusDays(i), "[\"123\"]");
		}
		// The past ticket: the drawn line first, then eleven other lines.
		LocalDate drawn = AppTestSupport.pastPowerballDraw();
		// groups puts the separator before every group, as the box comparison further down shows,
		// so substring(1) drops the leading one.
		String winningLine = AppTestSupport.groups(AppTestSupport.call("past_result", "{\"state_id\":\"1\",\"lottery_id\":\"1\",\"draw_date\":\""
				+ drawn.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) + "\",\"ticket_numbers\":[\"01-02-03-04-05-01\"]}", auth)
				.getAsJsonObject("result").getAsJsonObject("winning_number"), "-").substring(1);
		// Twelve lines: the drawn one, one other, and ten copies of a third, so the details list
		// is long enough to scroll and reuse rows.
		add("1", drawn, "[\"" + winningLine + "\",\"05-12-23-34-45-06\"" + ",\"01-02-03-04-05-07\"".repeat(10) + "]");

		// Past tapped while the first page of current tickets loads (the stand-in's lock holds its answer
		// back): that page stays with the current tickets, and the past list, laid out again, starts at
		// its own first page.
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ShadowToast.reset();
		synchronized (AppTestSupport.server()) {
			AppTestSupport.openMenuEntry(menu, 2);
			list = (ListView) menu.findViewById(R.id.my_wallet_ticket_list);
			menu.findViewById(R.id.btn_past_list).performClick();
			// Runs the tab switch on the main thread while this thread still holds the lock.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The held-back answer arrives once the lock is released and shows its toast.
		AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		// Zero rows: that late page of current tickets did not land in the past list.
		assertEquals(0, list.getAdapter().getCount());
		list.requestLayout();
		// Exactly one past ticket was added, so one row.
		AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		menu.findViewById(R.id.btn_current_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Ten rows, the next ten at the end of the list, and no further call once a page came back empty.
		assertEquals(10, list.getAdapter().getCount());
		scrollToEnd();
		// The second page adds the remaining two.
		assertEquals(12, list.getAdapter().getCount());
		scrollToEnd();
		assertEquals("No more tickets", ShadowToast.getTextOfLatestToast());
		scrollToEnd();
		// After an empty page no request goes out, so no toast comes before the deadline.
		assertEquals(0, ShadowToast.shownToastCount());

		// A coming draw: the rings count down to its draw time (NY Pick3 draws at 19:30), a minute and more.
		WalletDetailActivity detail = openRow(3);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_countdown).getVisibility());
		// Seconds from now to that draw; two seconds of slack cover the real time between building
		// the screen and this calculation.
		long expected = Duration.between(LocalDateTime.now(), next.plusDays(3).atTime(19, 30)).getSeconds();
		long before = shown(detail);
		assertTrue(before + " vs " + expected, Math.abs(before - expected) <= 2);
		// Advancing looper time 65 s must take exactly 65 s off the rings, which crosses the
		// minute ring.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertEquals(before - 65, shown(detail));
		// Once the screen is gone, its countdown stops.
		opened.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Still unchanged after 5 more seconds, so no tick ran after destroy.
		assertEquals(before - 65, shown(detail));

		// A past draw: its winning numbers, and the user's lines with their winnings.
		menu.findViewById(R.id.btn_past_list).performClick();
		AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		String walletId = ((JsonModels.WalletDataObject) list.getAdapter().getItem(0)).wallet_id;
		// Fetched directly to have the expected winning numbers and per-line amounts.
		JsonObject details = AppTestSupport.call("wallet_details", "{\"wallet_id\":\"" + walletId + "\"}", auth)
				.getAsJsonObject("wallet_details");
		detail = openRow(0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_wining_number).getVisibility());
		ViewGroup balls = (ViewGroup) detail.findViewById(R.id.bg_winning_numbers);
		StringBuilder winning = new StringBuilder();
		// Builds the text with a leading "-" per ball, the same shape groups gives, so the two
		// compare directly.
		for (int i = 0; i < balls.getChildCount(); i++) {
			winning.append("-").append(((TextView) balls.getChildAt(i)).getText());
		}
		assertEquals(AppTestSupport.groups(details.getAsJsonObject("winning_number"), "-"), winning.toString());
		assertBoxText((TextView) balls.getChildAt(0));
		ListView lines = (ListView) detail.findViewById(R.id.list_your_numbers);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 2; i++) {
			assertEquals(String.format("$%,d", Math.round(details.getAsJsonArray("ticket_numbers").get(i).getAsJsonObject()
					.get("winning_amount").getAsDouble())),
					((TextView) lines.getChildAt(i).findViewById(R.id.winning_amount)).getText().toString());
		}
		// Scrolled down, rows reused from the top show only the drawn line's boxes as a win.
		lines.scrollListBy(lines.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Proves the list scrolled, so the visible rows include views reused from the top.
		assertTrue(lines.getFirstVisiblePosition() > 0);
		Object purple = detail.getResources().getDrawable(R.drawable.bg_lottery_number_purple).getConstantState();
		for (int i = 0; i < lines.getChildCount(); i++) {
			TextView box = (TextView) ((ViewGroup) lines.getChildAt(i).findViewById(R.id.linear_layout)).getChildAt(0);
			// Purple marks a win; the drawn line is row 0, now out of view, so any visible first
			// box still purple came from a reused row.
			assertTrue(purple != box.getBackground().getConstantState());
			assertBoxText(box);
		}

		// Slide the row open, then tap its delete view.
		View row = list.getChildAt(0);
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		// Starts at 90% of the row's width, halfway down the row, in screen coordinates.
		float x = at[0] + row.getWidth() * 0.9f, y = at[1] + row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y, at);
		// Drags left by 47% of the list's width and lifts at the same point.
		touch(list, MotionEvent.ACTION_MOVE, x - list.getWidth() * 0.47f, y, at);
		touch(list, MotionEvent.ACTION_UP, x - list.getWidth() * 0.47f, y, at);
		// Lets the slide finish before isOpened is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(((MyWalletListAdapter) list.getAdapter()).isOpened(0));
		View delete = row.findViewById(R.id.delete_wallet);
		// The delete view is given local point (5, 5) directly, hence a zero screen offset.
		touch(delete, MotionEvent.ACTION_DOWN, 5, 5, new int[2]);
		touch(delete, MotionEvent.ACTION_UP, 5, 5, new int[2]);
		AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
		// The server agrees: the type 0 list, which held the deleted past ticket and none of the
		// current ones, is now empty.
		assertEquals(0, AppTestSupport.call("wallet_list", "{\"type\":\"0\",\"per_page_count\":\"10\",\"offset\":\"0\"}",
				auth).getAsJsonArray("wallets").size());
	}
}
