/*
 * Follows push from device registration to the results screen. A running MenuActivity registers
 * until the preference flag says the server has the device, and a second start is checked to send
 * only its lottery-list request. A GCM RECEIVE broadcast is then traced through the receiver,
 * GCMIntentService and the posted notification. The notification's tap intent goes both to a
 * running menu, which shows a dialog before ShowResultsActivity, and to a cold start, which opens
 * the results at once. A RequestFinishedListener on the RequestManager queue records finished
 * requests so they can be filtered by listener.
 */
package com.app.lottery.live.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.activity.MenuActivity;
import com.app.lottery.live.activity.ShowResultsActivity;
import com.app.lottery.live.data.AppPreferences;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push: the menu registers the device once; a GCM result message becomes a notification that opens the results. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	static {
		// Runs once when the class loads, so the registration and list requests find the server.
		AppTestSupport.server();
	}

	@Test
	public void registersOnceAndTurnsResultMessageIntoNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppPreferences pref = AppPreferences.getPreferenceInstance(app);
		AppTestSupport.signIn(app);
		// The list is read by streams while requests may still finish, so a copy-on-write list
		// avoids concurrent modification.
		List<BaseTask<?>> answered = new CopyOnWriteArrayList<BaseTask<?>>();
		RequestQueue.RequestFinishedListener<Object> record = request -> answered.add((BaseTask<?>) request);
		RequestManager.getnstance(app).addRequestFinishedListener(record);

		ActivityController<MenuActivity> running = Robolectric.buildActivity(MenuActivity.class).setup();
		// Registration runs asynchronously; this flag is set once the server has the device.
		AppTestSupport.idleUntil(() -> pref.isGcmRegisteredOnServer());
		assertFalse(pref.getRegistrationId().isEmpty());

		// The next start sends nothing more: only its lottery list goes out.
		MenuActivity next = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Waits until a request whose listener is the new activity has finished, then stops
		// recording so later requests don't enter the list.
		AppTestSupport.idleUntil(() -> answered.stream().anyMatch(t -> t.getRequestlistener() == next));
		RequestManager.getnstance(app).removeRequestFinishedListener(record);
		// Exactly one URL for the second start: the state lottery list, with no second
		// registration.
		assertEquals(Arrays.asList(AppTestSupport.server().getBaseUrl() + "state_lottery_list/"), answered.stream()
				.filter(t -> t.getRequestlistener() == next).map(t -> t.getUrl()).collect(Collectors.toList()));

		// A result message reaches the receiver, which starts the service, which posts a notification.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("type", "result");
		message.putExtra("lottery", "1");
		message.putExtra("state", "1");
		message.putExtra("message", "Powerball results are out");
		app.sendBroadcast(message);
		// Idling lets the receiver run and start the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// handleIntent runs the service's work on the test thread, so the notification is posted
		// before the next line.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Powerball results are out", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The saved intent is the one a tap on the notification would send.
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(MenuActivity.class.getName(), tap.getComponent().getClassName());

		// While the menu runs: a dialog with the message, whose Ok opens the results.
		running.newIntent(tap);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Powerball results are out", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the Ok click run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent results = shadowOf(running.get()).getNextStartedActivity();
		assertEquals(ShowResultsActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("1", results.getBundleExtra("data").getString("lottery"));

		// On a cold start the tap goes straight to the results.
		MenuActivity cold = Robolectric.buildActivity(MenuActivity.class, tap).setup().get();
		results = shadowOf(cold).getNextStartedActivity();
		assertEquals(ShowResultsActivity.class.getName(), results.getComponent().getClassName());
		Bundle data = results.getBundleExtra("data");
		assertEquals("1", data.getString("state"));
		assertEquals("Powerball results are out", data.getString("message"));
	}
}
