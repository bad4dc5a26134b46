/*
 * Drives the login, registration, password-reset, social-login and sign-out screens with
 * Robolectric against the shared LotteryServer, checking both what the screens show (toasts,
 * dialogs, started activities) and the server's state through direct calls. Raw calls through
 * AppTestSupport.call set up accounts and read status codes, while the UI path types into fields,
 * clicks and waits with idleUntil. Each test makes its own random emails, so the tests need no
 * order, though they share one preferences store.
 */
package com.app.lottery.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.app.lottery.live.data.AppPreferences;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LotteryServer;

/** The account jobs run through the app's own screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	static {
		// Static initializer: the server and its URL property are set before any app class the
		// tests touch is loaded.
		AppTestSupport.server();
	}

	/**
	 * The screens write the session and settings here and the asserts read them back; it is the
	 * same store for every test.
	 */
	private final AppPreferences pref = AppPreferences.getPreferenceInstance(RuntimeEnvironment.getApplication());

	private static String newEmail() {
		return "acc" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
	}

	private static void register(String email, String password) throws Exception {
		AppTestSupport.call("registration", "{\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email\":\"" + email
				+ "\",\"password\":\"" + password + "\",\"confirm_password\":\"" + password + "\"}", "{}");
	}

	/**
	 * Reads status.code from the reply body; the tests expect 200 for a right password and 401 for
	 * a wrong one.
	 */
	private static int loginCode(String email, String password) throws Exception {
		return AppTestSupport.call("login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", "{}")
				.getAsJsonObject("status").get("code").getAsInt();
	}

	/** The code an authenticated call gets with this session. */
	private static int sessionCode(String token, String userId) throws Exception {
		// device_info serves as a probe: 200 means the session works, and 409 is what an ended
		// session gets.
		return AppTestSupport.call("device_info", "{\"device_token\":\"x\",\"device_type\":\"android\"}",
				"{\"user_id\":\"" + userId + "\",\"token\":\"" + token + "\"}").getAsJsonObject("status").get("code")
				.getAsInt();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void waitForToast(final String text) {
		AppTestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start the next screen and returns its intent. */
	private static Intent waitForStart(Activity activity, Class<?> expected) {
		// peek leaves the intent queued and get then removes it, so a later wait sees only later
		// starts.
		AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Returns right after the click; callers then wait on a toast or a started screen, as the
	 * reply comes later.
	 */
	private static LoginActivity logIn(String email, String password) {
		LoginActivity login = loginScreen();
		type(login, R.id.user_email, email);
		type(login, R.id.user_password, password);
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void loginOpensMenuAndStoresTheSession() throws Exception {
		String email = newEmail();
		register(email, "secret1");
		JsonObject user = AppTestSupport.call("login", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}", "{}")
				.getAsJsonObject("user");
		// Settings are stored on the server before the UI login, so the asserts below show login
		// copying them into preferences: notifications off and one preferred lottery.
		AppTestSupport.call("update_settings", "{\"notifications_enabled\":\"0\",\"preferred_lotteries\":"
				+ "[{\"state_id\":\"2\",\"lottery_id\":\"6\"}]}", "{\"user_id\":\"" + user.get("id").getAsString()
				+ "\",\"token\":\"" + user.get("auth_token").getAsString() + "\"}");

		LoginActivity login = logIn(email, "secret1");
		waitForStart(login, MenuActivity.class);
		assertTrue(login.isFinishing());
		assertEquals(user.get("id").getAsString(), pref.getUserId());
		// A 200 here shows the stored token is one the server accepts, not only a matching id.
		assertEquals(200, sessionCode(pref.getToken(), pref.getUserId()));
		assertFalse(pref.getIsNotificationOn());
		org.json.JSONObject preferred = new org.json.JSONArray(pref.getPrefferedLottries()).getJSONObject(0);
		assertEquals("2", preferred.optString("state_id"));
		assertEquals("6", preferred.optString("lottery_id"));
	}

	@Test
	public void loginRefusesBadEmailBeforeAnyCallAndShowsServerMessageForWrongPassword() throws Exception {
		// Empty, missing domain and missing at sign: each gets the email error and no dialog, so
		// no call was made.
		for (String email : new String[] { "", "ann@", "ann.example.com" }) {
			LoginActivity login = logIn(email, "secret1");
			assertEquals(login.getString(R.string.error_email), ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog());
		}
		String email = newEmail();
		register(email, "secret1");
		LoginActivity login = logIn(email, "wrong12");
		waitForToast("Invalid email or password");
		// A progress dialog was shown for the call and must be gone once the reply arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// An empty token means nothing was stored for the failed login.
		assertEquals("", pref.getToken());
	}

	@Test
	public void registrationChecksEachFieldInOrder() {
		LoginActivity login = loginScreen();
		click(login, R.id.register_now);
		Intent next = waitForStart(login, RegisterNowActivity.class);
		RegisterNowActivity form = Robolectric.buildActivity(RegisterNowActivity.class, next).setup().get();
		// Each click shows the first failing check; then the user fills that field (names of spaces pass).
		Object[][] steps = { { R.string.error_user_first_name, R.id.user_first_name, " " },
				{ R.string.error_user_last_name, R.id.user_last_name, " " }, { R.string.error_email, R.id.user_email, "ann@" },
				{ R.string.error_email, R.id.user_email, newEmail() },
				{ R.string.error_password_field_empty, R.id.user_password, "abc12" },
				{ R.string.error_password_length, R.id.user_password, "abc123" },
				{ R.string.error_password_not_matched, R.id.user_confirm_password, "abc124" } };
		// E.g. abc12 brings the length error on the next click, and abc123 passes on to the match
		// check, which the still-empty confirm field fails.
		for (Object[] step : steps) {
			click(form, R.id.btn_register);
			assertEquals(form.getString((Integer) step[0]), ShadowToast.getTextOfLatestToast());
			type(form, (Integer) step[1], (String) step[2]);
		}
		// No dialog ever appeared, as every click stopped at a check before any call.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(form.isFinishing());
	}

	@Test
	public void registrationCreatesAnAccountThatLogsInAndRefusesItsEmailTwice() throws Exception {
		String email = newEmail();
		// The same email twice: the first run succeeds and closes the form, and the second gets
		// the duplicate message while the form stays open.
		for (String message : new String[] { "Registration successful, please log in",
				"An account with this email already exists" }) {
			RegisterNowActivity form = Robolectric.buildActivity(RegisterNowActivity.class).setup().get();
			type(form, R.id.user_first_name, "Zo\u00eb");
			type(form, R.id.user_last_name, "Lee");
			type(form, R.id.user_email, email);
			type(form, R.id.user_password, "secret1");
			type(form, R.id.user_confirm_password, "secret1");
			click(form, R.id.btn_register);
			waitForToast(message);
			assertEquals(message.startsWith("Registration"), form.isFinishing());
		}
		// The new account also works through the login screen.
		waitForStart(logIn(email, "secret1"), MenuActivity.class);
		// A name outside ASCII reaches the server as typed.
		assertEquals("Zo\u00eb", AppTestSupport.call("login", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}", "{}")
				.getAsJsonObject("user").get("first_name").getAsString());
	}

	@Test
	public void forgotPasswordLinkOpensResetThatChangesThePasswordOnce() throws Exception {
		LotteryServer server = AppTestSupport.server();
		String email = newEmail();
		register(email, "secret1");
		LoginActivity login = loginScreen();
		type(login, R.id.user_email, email);
		click(login, R.id.forgot_password);
		waitForToast("A link to reset your password has been sent to " + email);
		// lastResetLink gives the link the server issued, so the test can follow it as a user
		// would.
		String link = server.lastResetLink();
		assertTrue(link, link.startsWith("lotterylive://reset_password?rt="));

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// Resolving the link with the package manager proves the manifest sends this scheme to
		// ResetPasswordActivity.
		ResolveInfo target = login.getPackageManager().resolveActivity(view, 0);
		assertEquals(ResetPasswordActivity.class.getName(), target.activityInfo.name);
		view.setClassName(target.activityInfo.packageName, target.activityInfo.name);

		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, view).setup().get();
		// Each row is password, confirm and the name of the expected error string, looked up by
		// name with getIdentifier.
		String[][] tries = { { "", "", "error_password_field_empty" }, { "new12", "new12", "error_password_length" },
				{ "newpass1", "newpass2", "error_password_not_matched" } };
		for (String[] attempt : tries) {
			type(reset, R.id.user_password, attempt[0]);
			type(reset, R.id.user_confirm_password, attempt[1]);
			click(reset, R.id.btn_send_request);
			int id = reset.getResources().getIdentifier(attempt[2], "string", reset.getPackageName());
			assertEquals(reset.getString(id), ShadowToast.getTextOfLatestToast());
		}
		// Only confirm is retyped: the password field still holds newpass1 from the last try, so
		// both now match.
		type(reset, R.id.user_confirm_password, "newpass1");
		click(reset, R.id.btn_send_request);
		waitForStart(reset, LoginActivity.class);
		assertTrue(reset.isFinishing());
		assertEquals(200, loginCode(email, "newpass1"));
		assertEquals(401, loginCode(email, "secret1"));

		// The same intent carries the same reset token, which the server must now refuse, leaving
		// the password unchanged.
		ResetPasswordActivity again = Robolectric.buildActivity(ResetPasswordActivity.class, view).setup().get();
		type(again, R.id.user_password, "other12");
		type(again, R.id.user_confirm_password, "other12");
		click(again, R.id.btn_send_request);
		waitForToast("This reset link is invalid or has already been used");
		assertFalse(again.isFinishing());
		assertEquals(200, loginCode(email, "newpass1"));
	}

	@Test
	public void facebookAndTwitterLoginsStoreTheSession() throws Exception {
		// Each social button checks the typed email first; an invalid one stops before any dialog.
		for (int button : new int[] { R.id.btn_facebook, R.id.btn_twitter }) {
			LoginActivity login = loginScreen();
			type(login, R.id.user_email, "ann@");
			click(login, button);
			assertEquals(login.getString(R.string.error_email), ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog());
		}
		// The typed email names the social account: the same email is the same user, another is another.
		String email = newEmail();
		// The first two tries share one email, the third uses a new one, and the fourth uses the
		// first email with the other button.
		Object[][] tries = { { R.id.btn_facebook, email }, { R.id.btn_facebook, email }, { R.id.btn_facebook, newEmail() },
				{ R.id.btn_twitter, email } };
		String[] ids = new String[tries.length];
		for (int i = 0; i < tries.length; i++) {
			LoginActivity login = loginScreen();
			type(login, R.id.user_email, (String) tries[i][1]);
			click(login, (Integer) tries[i][0]);
			waitForStart(login, MenuActivity.class);
			// Every social login has to leave a session in preferences that the server accepts.
			assertEquals(200, sessionCode(pref.getToken(), pref.getUserId()));
			ids[i] = pref.getUserId();
		}
		assertEquals(ids[0], ids[1]);
		assertFalse(ids[0].equals(ids[2]));
	}

	@Test
	public void signOutEndsTheSessionAndOpensLogin() throws Exception {
		JsonObject user = AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.signout).performClick();
		Intent next = waitForStart(menu, LoginActivity.class);
		assertTrue(menu.isFinishing());
		// The clear-task flag leaves login as the only screen in the task.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("", pref.getToken());
		assertEquals("", pref.getUserId());
		// The old token now gets 409, the code of an ended session.
		assertEquals(409, sessionCode(user.get("auth_token").getAsString(), user.get("id").getAsString()));
	}

	@Test
	public void expiredSessionLogsOutOnTheNextCall() throws Exception {
		JsonObject user = AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		// Ends the session on the server only: preferences still hold the token, so the menu has
		// to meet the refusal, clear the session and go to login.
		AppTestSupport.call("logout", "{\"device_token\":\"0\"}", "{\"user_id\":\"" + user.get("id").getAsString()
				+ "\",\"token\":\"" + user.get("auth_token").getAsString() + "\"}");
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		waitForStart(menu, LoginActivity.class);
		assertTrue(menu.isFinishing());
		assertEquals("", pref.getToken());
	}
}
