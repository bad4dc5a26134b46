/*
 * Gives the tests one shared in-process LotteryServer and helpers built on it. server has to run
 * first, as it sets the lottery.api.url property before any app class is used; call posts raw API
 * requests, and signIn and auth build on it and AppPreferences to give the app a logged-in
 * session. The UI helpers tap through Robolectric shadows and wait with idleUntil, which pumps the
 * main looper while replies come in from other threads.
 */
package com.app.lottery.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.app.lottery.live.activity.StateLotteryListActivity;
import com.app.lottery.live.data.AppPreferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.LotteryServer;

/** Shared by the app's tests: one server stand-in, the app pointed at it, a signed-in user. */
public final class AppTestSupport {

	/**
	 * Static, so every test class in the JVM shares one server and its accounts; tests stay apart
	 * by using fresh random emails.
	 */
	private static LotteryServer server;

	private AppTestSupport() {
	}

	/** Starts the stand-in once and points the app at it; call before any app class is used. */
	public static synchronized LotteryServer server() {
		if (server == null) {
			server = LotteryServer.start(0);
			System.setProperty("lottery.api.url", server.getBaseUrl());
		}
		return server;
	}

	/** Runs the main looper until the condition holds, as Volley answers arrive from its threads. */
	public static void idleUntil(BooleanSupplier condition) {
		// A 15-second deadline; each round idles the looper, then sleeps 10 ms so other threads
		// can post their results.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts one call to the stand-in the way the app does: a multipart part named data. */
	public static JsonObject call(String name, String params, String auth) throws Exception {
		String boundary = "b" + UUID.randomUUID();
		// One form field named data holding params and auth; both are pasted in as raw JSON text,
		// so callers pass ready JSON, with "{}" for no session.
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n{\"params\":" + params
				+ ",\"auth\":" + auth + "}\r\n--" + boundary + "--\r\n";
		HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + name + "/").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Registers a new account, logs it in on the stand-in and stores its session in the app; the user gets its email. */
	public static JsonObject signIn(Context context) throws Exception {
		// Eight random hex characters give each call a fresh account on the shared server.
		String email = "user" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
		call("registration", "{\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email\":\"" + email
				+ "\",\"password\":\"secret1\",\"confirm_password\":\"secret1\"}", "{}");
		JsonObject user = call("login", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}", "{}")
				.getAsJsonObject("user");
		AppPreferences pref = AppPreferences.getPreferenceInstance(context);
		// Storing the token and user id is what makes auth and the app's screens act as this user.
		pref.saveToken(user.get("auth_token").getAsString());
		pref.saveUserId(user.get("id").getAsString());
		user.addProperty("email", email);
		return user;
	}

	/** The stored session as the auth part of a call. */
	public static String auth(Context context) {
		AppPreferences pref = AppPreferences.getPreferenceInstance(context);
		return "{\"user_id\":\"" + pref.getUserId() + "\",\"token\":\"" + pref.getToken() + "\"}";
	}

	/** Taps entry n of the menu's left list and lets the new fragment come up. */
	public static void openMenuEntry(Activity menu, int n) {
		shadowOf((ListView) menu.findViewById(R.id.list)).performItemClick(n);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the user in the StateLotteryListActivity the host just started: waits for rows, taps one, returns it. */
	public static void pick(Activity host, int position) {
		// Takes the next started-for-result intent off the host's queue, so the host must have
		// just launched the picker.
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		StateLotteryListActivity picker = Robolectric.buildActivity(StateLotteryListActivity.class, started.intent)
				.setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.list_view);
		// Rows arrive from the server, so the tap waits until the row at position exists.
		idleUntil(() -> rows.getAdapter().getCount() > position);
		shadowOf(rows).performItemClick(position);
		// Hands the picker's result code and intent back to the host as the system would, reaching
		// its onActivityResult.
		shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A ticket answered by the stand-in as its groups, normal then special, each after the separator. */
	public static String groups(JsonObject ticket, String separator) {
		StringBuilder line = new StringBuilder();
		for (String kind : new String[] { "normal_groups", "special_groups" }) {
			for (JsonElement group : ticket.getAsJsonArray(kind)) {
				// Each group is preceded by the separator, so the text starts with it; e.g. groups
				// 05 and 12 with a space give " 05 12".
				line.append(separator).append(group.getAsJsonObject().get("group").getAsString());
			}
		}
		return line.toString();
	}

	/** The last Powerball draw day (Monday, Wednesday, Saturday) before today, so surely drawn. */
	public static LocalDate pastPowerballDraw() {
		// Starts at yesterday so today's draw is never picked, then steps back at most two days;
		// e.g. if yesterday was a Friday, it yields Wednesday.
		LocalDate day = LocalDate.now().minusDays(1);
		while (day.getDayOfWeek() != DayOfWeek.MONDAY && day.getDayOfWeek() != DayOfWeek.WEDNESDAY
				&& day.getDayOfWeek() != DayOfWeek.SATURDAY) {
			day = day.minusDays(1);
		}
		return day;
	}

	/** Draws the activity's window into a PNG under target/ and returns the file. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
