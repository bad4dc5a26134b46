/*
 * Exercises the store locator screen opened from MenuActivity's menu entry 3. It covers filling
 * city and state from the device, geocoding a typed place, listing stores from the server as rows
 * and map pins, switching views, and opening StoreLocatorDetailsActivity with its route intent.
 * Geocoding goes through the Places shadow registered by @Config, which only knows Austin. Device
 * positions are fed through the shadow LocationManager. The expected store count comes from
 * calling store_locator on the server directly with the coordinates Places gives.
 */
package com.app.lottery.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.app.lottery.live.activity.MenuActivity;
import com.app.lottery.live.activity.StoreLocatorDetailsActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu entry 3: stores near a typed place or the device, as a list and as map pins, then one store's route. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreLocatorFragmentTest.Places.class)
public class StoreLocatorFragmentTest {

	static {
		// Runs once when the class loads, before any test, so the requests the screens send find
		// the server.
		AppTestSupport.server();
	}

	/** The host's geocoder, knowing Austin, TX. (ShadowGeocoder's answers are per object; the app makes a new one per lookup.) */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Builds one Austin address with fixed coordinates, or an empty list; the empty list is
		 * how an unknown place reaches the app, as with Atlantis below.
		 */
		private static List<Address> austinIf(boolean match) {
			List<Address> found = new ArrayList<Address>();
			if (match) {
				Address a = new Address(Locale.US);
				a.setLocality("Austin");
				a.setAdminArea("TX");
				a.setLatitude(30.2672);
				a.setLongitude(-97.7431);
				found.add(a);
			}
			return found;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// Any name containing "Austin" matches; max is ignored, since at most one address is
			// returned.
			return austinIf(name.contains("Austin"));
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Reverse lookup matches within 0.1 degree of 30.27, -97.74; for example 30.265,
			// -97.74 is off by 0.005 and 0, so it yields Austin.
			return austinIf(Math.abs(lat - 30.27) < 0.1 && Math.abs(lng + 97.74) < 0.1);
		}
	}

	/** The text of view id inside an activity or a view. */
	private static String text(Object root, int id) {
		// Takes either an activity or a view, so one helper reads screen fields, adapter rows and
		// map pins.
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static Location at(double lat, double lng) {
		// A GPS-provider fix at the given point, stamped with the current time.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** The map stand-in's view, inside the frame the support library wraps a layout fragment in. */
	private static ViewGroup mapView(FragmentActivity activity) {
		return (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView())
				.getChildAt(0);
	}

	@Test
	public void findsNearestStoresAndOpensOneWithItsRoute() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Signing in gives AppTestSupport.auth(app) a session for the direct store_locator call.
		AppTestSupport.signIn(app);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// An enabled provider with a last known fix lets the location button answer without a
		// simulated update.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(30.265, -97.74));

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		AppTestSupport.openMenuEntry(menu, 3);
		// The <fragment> in the fragment's layout lands in the activity's manager (support-v4 19.1.0).
		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);

		// The location button fills city and state from the device's position.
		menu.findViewById(R.id.img_location).performClick();
		EditText city = (EditText) menu.findViewById(R.id.enter_city);
		// The reverse lookup finishes asynchronously, so wait until the city field has text.
		AppTestSupport.idleUntil(() -> city.length() > 0);
		assertEquals("Austin", text(menu, R.id.enter_city));
		assertEquals("TX", text(menu, R.id.enter_state));

		// Search: the place is geocoded and the nearest stores come back, in the list and as pins.
		menu.findViewById(R.id.btn_send_request).performClick();
		ListView list = (ListView) menu.findViewById(R.id.ticket_list);
		AppTestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
		// Uses the coordinates Places returns for Austin, so the count is what the app's own
		// search should have received.
		JsonArray stores = AppTestSupport.call("store_locator",
				"{\"latitude\":\"30.2672\",\"longitude\":\"-97.7431\"}", AppTestSupport.auth(app))
				.getAsJsonArray("stores");
		assertEquals(stores.size(), list.getAdapter().getCount());
		// getView(0, null, list) builds a fresh row from the adapter, independent of layout.
		assertEquals("Congress Ave Grocery", text(list.getAdapter().getView(0, null, list), R.id.store_retailer));
		// The search pin is put when the request starts and again with the stores, then one pin per store.
		ViewGroup pins = mapView(menu);
		// With three stores the map holds five children: two search pins, then store 0's pin at
		// index 2.
		assertEquals(2 + stores.size(), pins.getChildCount());
		assertEquals("Congress Ave Grocery", text(pins.getChildAt(2), R.id.title));

		// List and map buttons switch the view.
		View map = menu.findViewById(R.id.map_container);
		// After a search the map is the view shown.
		assertEquals(View.VISIBLE, map.getVisibility());
		menu.findViewById(R.id.btn_list_view).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, map.getVisibility());
		menu.findViewById(R.id.btn_map_view).performClick();
		assertEquals(View.VISIBLE, map.getVisibility());

		// A map pin opens the same screen as a list row.
		pins.getChildAt(3).performClick();
		// Child 3 is the pin of store 1, and its intent carries that store's retailer;
		// getNextStartedActivity consumes the intent, so the list click below is read on its own.
		assertEquals(stores.get(1).getAsJsonObject().get("retailer").getAsString(),
				shadowOf(menu).getNextStartedActivity().getBundleExtra("data").getString("retailer"));
		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(menu).getNextStartedActivity();
		assertEquals(StoreLocatorDetailsActivity.class.getName(), details.getComponent().getClassName());

		// Built with the list's intent, so its "data" extras reach the details screen.
		StoreLocatorDetailsActivity store = Robolectric.buildActivity(StoreLocatorDetailsActivity.class, details)
				.setup().get();
		assertEquals("Congress Ave Grocery", text(store, R.id.place_name));
		assertEquals("700 Congress Ave, Austin, TX 78701", text(store, R.id.place_address));
		assertEquals("Phone: 512-555-0159", text(store, R.id.place_phone_number));
		// The details map holds one child, titled with the retailer.
		assertEquals("Congress Ave Grocery", ((TextView) mapView(store).getChildAt(0)).getText().toString());
		store.findViewById(R.id.btn_send_request).performClick();
		Intent route = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The route starts at the device's last known fix, 30.265, -97.74, set at the start of the
		// test.
		assertEquals("http://maps.google.com/maps?saddr=30.265,-97.74&daddr=30.269,-97.742", route.getDataString());

		// Back to the screen after another one (its view is kept and handed back), a place that
		// geocodes to nothing.
		AppTestSupport.openMenuEntry(menu, 4);
		// Reopening entry 3 after entry 4 exercises the screen coming back with its kept view.
		AppTestSupport.openMenuEntry(menu, 3);
		((EditText) menu.findViewById(R.id.enter_location)).setText("Atlantis");
		// With city and state cleared, only the typed place is searched; Places answers it with an
		// empty list, so the error toast is expected.
		city.setText("");
		((EditText) menu.findViewById(R.id.enter_state)).setText("");
		menu.findViewById(R.id.btn_send_request).performClick();
		AppTestSupport.idleUntil(() -> menu.getString(R.string.error_please_enter_valid_location)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void locationButtonWaitsForAFreshFixWhenNoneIsKnown() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Provider enabled but no last known location, so the button must wait for an update.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		AppTestSupport.openMenuEntry(menu, 3);
		menu.findViewById(R.id.img_location).performClick();
		// Delivered after the click, so it reaches the listener the click registered.
		shadowOf(lm).simulateLocation(at(30.27, -97.74));
		AppTestSupport.idleUntil(() -> "TX".equals(text(menu, R.id.enter_state)));
	}

	@Test
	public void backClosesTheProgressBoxWhenNoLocationComes() {
		// No sign-in is needed, since no server request is awaited here.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		AppTestSupport.openMenuEntry(menu, 3);
		// Location off: no position comes at all, and the box goes at once.
		LocationManager lm = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Both providers off, so no position can come.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		menu.findViewById(R.id.img_location).performClick();
		// The progress box the click created; with no provider it is closed at once.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		// A provider with no fix yet: the box waits, and Back closes it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS is on but has no fix, so the box stays open.
		menu.findViewById(R.id.img_location).performClick();
		assertTrue(progress.isShowing());
		// Back on the box itself closes it while no location has come.
		progress.onBackPressed();
		assertFalse(progress.isShowing());
	}
}
