/*
 * Drives the settings screen that MenuActivity puts in R.id.fragment_container against the server
 * that AppTestSupport.server() provides. Each test signs in and may seed AppPreferences with
 * stored preference JSON or a notification flag. It then calls start(), which keeps the activity
 * and the ListView in fields that the row, marked and touch helpers read. Results are checked on
 * screen, in AppPreferences and in the user record that serverUser fetches back from the server.
 * Saves finish asynchronously, so tests wait with idleUntil for the saved toast or an adapter
 * count, then run layout() before reading rows.
 */
package com.app.lottery.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.app.lottery.live.activity.MenuActivity;
import com.app.lottery.live.data.AppPreferences;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The first screen: preferred lotteries (add, show, select, slide-delete) and the notification switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	static {
		// Runs when the class is loaded, ahead of every test, so the requests the activity sends
		// on start find the server in place.
		AppTestSupport.server();
	}

	/**
	 * Toast text the screen shows after a successful save; tests wait on it because the server's
	 * answer arrives outside the test's own call sequence.
	 */
	private static final String SAVED = "Your settings have been saved";
	/**
	 * Tests seed this store before start() and read it back after actions to see what the fragment
	 * wrote locally.
	 */
	private final AppPreferences pref = AppPreferences.getPreferenceInstance(RuntimeEnvironment.getApplication());
	private MenuActivity menu;
	private ListView list;

	/**
	 * setup() takes the activity through create, start and resume, so the fragment's view exists
	 * here; list must be set before row or marked is used.
	 */
	private SettingsFragment start() {
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		SettingsFragment settings = (SettingsFragment) menu.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		list = (ListView) settings.getView().findViewById(R.id.list);
		return settings;
	}

	/**
	 * Advances the main looper clock by 300 ms so posted layout passes and delayed tasks run;
	 * until then getChildAt may find no row views.
	 */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * getChildAt counts visible child views, not adapter positions; the two match only while the
	 * list is not scrolled.
	 */
	private String row(int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	/**
	 * A row counts as selected when its selector view is visible.
	 */
	private boolean marked(int i) {
		return list.getChildAt(i).findViewById(R.id.selector).getVisibility() == View.VISIBLE;
	}

	/**
	 * Logs in again with the user's email and returns the user object from the answer, so checks
	 * see what the server stored rather than the local copy.
	 */
	private JsonObject serverUser(JsonObject user) throws Exception {
		return AppTestSupport.call("login", "{\"email\":\"" + user.get("email").getAsString()
				+ "\",\"password\":\"secret1\"}", "{}").getAsJsonObject("user");
	}

	/**
	 * Looked up by its class-name tag in the child manager; gives null when no dialog was added,
	 * which the stored-preferences test relies on.
	 */
	private AddPreferenceDialogFragment dialog(SettingsFragment settings) {
		return (AddPreferenceDialogFragment) settings.getChildFragmentManager()
				.findFragmentByTag(AddPreferenceDialogFragment.class.getName());
	}

	/** Picks state and lottery rows in the dialog's pickers and taps Continue. */
	private Dialog choose(AddPreferenceDialogFragment dialog, int state, int lottery) {
		// The Dialog is kept and returned so callers can still read its state and lottery fields
		// after Continue.
		Dialog shown = dialog.getDialog();
		shown.findViewById(R.id.state_container).performClick();
		// Arguments are positions in the picker lists, not server ids: in the first test positions
		// 1 and 2 give California and SuperLotto Plus, stored as state_id 2 and lottery_id 6.
		AppTestSupport.pick(menu, state);
		shown.findViewById(R.id.lottery_container).performClick();
		AppTestSupport.pick(menu, lottery);
		shown.findViewById(R.id.continue_btn).performClick();
		return shown;
	}

	/**
	 * Coordinates are window coordinates; sending through the root view lets the list's own touch
	 * handling see a real gesture, and recycle returns the event to the pool after dispatch.
	 */
	private static void touch(View root, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void newUserAddsPreferredLotteryOnce() throws Exception {
		// signIn returns the user JSON that serverUser later uses to log in again.
		JsonObject user = AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		SettingsFragment settings = start();
		// With no stored preferences the add dialog opens by itself on start.
		assertTrue(dialog(settings).getDialog().isShowing());
		// With no preferred lottery yet, the mute switch is sent and stored all the same.
		boolean on = pref.getIsNotificationOn();
		settings.getView().findViewById(R.id.push_switch).performClick();
		AppTestSupport.idleUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(!on, pref.getIsNotificationOn());
		// Cleared so the next wait needs a new saved toast, not the one left by the switch.
		ShadowToast.reset();
		Dialog shown = choose(dialog(settings), 1, 2);
		assertEquals("California", ((TextView) shown.findViewById(R.id.state)).getText().toString());
		assertEquals("SuperLotto Plus", ((TextView) shown.findViewById(R.id.lottery)).getText().toString());
		AppTestSupport.idleUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
		// Rows only exist as child views after a layout pass.
		layout();
		assertEquals("California", row(0, R.id.state));
		assertEquals("SuperLotto Plus", row(0, R.id.lottery));
		assertEquals("[{\"state_id\":\"2\",\"lottery_id\":\"6\"}]", serverUser(user).get("lottery_preferences").toString());

		// The same pair again: nothing is sent, the list keeps one row.
		ShadowToast.reset();
		settings.getView().findViewById(R.id.add_preference).performClick();
		// Idling attaches the dialog fragment, so dialog(settings) finds it.
		shadowOf(Looper.getMainLooper()).idle();
		choose(dialog(settings), 1, 2);
		// Real time passes so that a request, if one were sent, could be answered; without this
		// wait the missing toast would prove nothing.
		Thread.sleep(300);
		layout();
		assertFalse(ShadowToast.showedToast(SAVED));
		// Adapter count rather than child count, so a duplicate row would be seen even if it were
		// off screen.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void storedLotteriesSelectDeleteAndNotificationSwitch() throws Exception {
		JsonObject user = AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		// Stored order decides row order: the pair 1/1 becomes row 0 (New York, Powerball) and 2/6
		// becomes row 1.
		pref.savePrefferedLottries("[{\"state_id\":\"1\",\"lottery_id\":\"1\"},{\"state_id\":\"2\",\"lottery_id\":\"6\"}]");
		pref.saveIsNotificationOn(true);
		SettingsFragment settings = start();
		// Rows fill in asynchronously, so wait for both before layout.
		AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
		layout();
		// With preferences already stored, the add dialog is not opened.
		assertNull(dialog(settings));
		assertEquals("New York", row(0, R.id.state));
		assertEquals("Powerball", row(0, R.id.lottery));
		assertEquals("SuperLotto Plus", row(1, R.id.lottery));
		// Row 0 starts out as the selected lottery.
		assertTrue(marked(0));

		// Tapping row 1 makes it the lottery Home shows.
		shadowOf(list).performItemClick(1);
		layout();
		assertFalse(marked(0));
		assertTrue(marked(1));
		// The item click writes the chosen ids and names under these keys.
		assertEquals("6", pref.getString("lottery_id"));
		assertEquals("2", pref.getString("state_id"));
		assertEquals("California", pref.getString("state_name"));
		assertEquals("SuperLotto Plus", pref.getString("lottery_name"));

		// The switch reads "mute": checking it turns notifications off.
		ShadowToast.reset();
		settings.getView().findViewById(R.id.push_switch).performClick();
		AppTestSupport.idleUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
		// The switch was on (seeded true), so this click stores false on the server.
		assertFalse(serverUser(user).get("notifications_enabled").getAsBoolean());

		// Slide row 0 open to the left, then tap its delete control; the mute stays.
		View root = menu.getWindow().getDecorView();
		// Receives row 0's window position, first for the swipe and later for the delete control.
		int[] at = new int[2];
		list.getChildAt(0).getLocationInWindow(at);
		// y is the middle of row 0 and x sits at 80% of the list width; with a width of 480, x is
		// 384.
		float y = at[1] + list.getChildAt(0).getHeight() / 2f, x = at[0] + list.getWidth() * 0.8f;
		touch(root, MotionEvent.ACTION_DOWN, x, y);
		// Four moves of 12% of the width each, 48% in all: with a width of 480 the finger goes
		// from 384 to 153.6.
		for (int step = 1; step <= 4; step++) {
			touch(root, MotionEvent.ACTION_MOVE, x - step * list.getWidth() * 0.12f, y);
		}
		// Lifts at the same point as the last move, so the slide adds no extra distance.
		touch(root, MotionEvent.ACTION_UP, x - list.getWidth() * 0.48f, y);
		// Lets the slide settle so the delete control has its final position.
		layout();
		View delete = list.getChildAt(0).findViewById(R.id.delete_wallet);
		delete.getLocationInWindow(at);
		// Taps the centre of the delete control at the row's height; down and up come at one
		// point, so the list sees a tap, not a drag.
		touch(root, MotionEvent.ACTION_DOWN, at[0] + delete.getWidth() / 2f, y);
		touch(root, MotionEvent.ACTION_UP, at[0] + delete.getWidth() / 2f, y);
		// Removal goes through the server, so wait until the adapter drops to one row.
		AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		layout();
		assertEquals("SuperLotto Plus", row(0, R.id.lottery));
		JsonObject saved = serverUser(user);
		// Only the untouched pair is left on the server, and the notification flag set earlier
		// stays false.
		assertEquals("[{\"state_id\":\"2\",\"lottery_id\":\"6\"}]", saved.get("lottery_preferences").toString());
		assertFalse(saved.get("notifications_enabled").getAsBoolean());
	}

	@Test
	public void lotteryOfAnEarlierStateOrARefusedAddIsNotKept() throws Exception {
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		pref.savePrefferedLottries("[{\"state_id\":\"1\",\"lottery_id\":\"1\"}]");
		SettingsFragment settings = start();
		// Waits for the stored row before opening the add dialog.
		AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		settings.getView().findViewById(R.id.add_preference).performClick();
		// Idling attaches the dialog fragment before its Dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog shown = dialog(settings).getDialog();
		// New York's Pick3, then California: the lottery goes with its state.
		shown.findViewById(R.id.state_container).performClick();
		AppTestSupport.pick(menu, 0);
		shown.findViewById(R.id.lottery_container).performClick();
		AppTestSupport.pick(menu, 2);
		shown.findViewById(R.id.state_container).performClick();
		AppTestSupport.pick(menu, 1);
		// Changing the state clears the lottery picked for the earlier one.
		assertEquals("", ((TextView) shown.findViewById(R.id.lottery)).getText().toString());

		// The server refuses the add (no session sent); the next mute must not store it.
		shown.findViewById(R.id.lottery_container).performClick();
		AppTestSupport.pick(menu, 2);
		// The token is kept so it can be restored after the refused request.
		String token = pref.getToken();
		// Clearing the token makes the add go out without a session, which the server refuses.
		pref.saveToken("");
		ShadowToast.reset();
		shown.findViewById(R.id.continue_btn).performClick();
		AppTestSupport.idleUntil(() -> ShadowToast.showedToast("Your session has expired, please log in again"));
		// Restored so the following mute request succeeds and its toast can be awaited.
		pref.saveToken(token);
		settings.getView().findViewById(R.id.push_switch).performClick();
		AppTestSupport.idleUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
		// Neither the refused add nor the mute request that follows has written the new pair into
		// the stored preferences.
		assertEquals("[{\"state_id\":\"1\",\"lottery_id\":\"1\"}]", pref.getPrefferedLottries());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void signOutAnswerAfterLeavingTheScreenIsDropped() throws Exception {
		AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		pref.savePrefferedLottries("[{\"state_id\":\"1\",\"lottery_id\":\"1\"}]");
		// Sign-out is requested; then a different menu entry replaces the screen before the answer
		// can arrive.
		start().getView().findViewById(R.id.signout).performClick();
		AppTestSupport.openMenuEntry(menu, 4);
		// The answer reaches a fragment that has left its activity: nothing may break.
		long end = System.currentTimeMillis() + 2000;
		// Idles for two seconds of wall time; the test passes if nothing throws while the late
		// answer is delivered.
		AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
	}
}
