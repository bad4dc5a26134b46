package com.app.lottery.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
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
import org.robolectric.shadows.ShadowToast;

/** Menu entry 3: stores near a typed place or the device, as a list and as map pins, then one store's route. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreLocatorFragmentTest.Places.class)
public class StoreLocatorFragmentTest {

	static {
		AppTestSupport.server();
	}

	/**
	 * The host's geocoder. Robolectric's ShadowGeocoder answers per Geocoder object (setFromLocation),
	 * but the app makes a new Geocoder for every lookup, so this one knows one place: Austin, TX.
	 */
	@Implements(Geocoder.class)
	public static class Places {
		static Address austin() {
			Address a = new Address(Locale.US);
			a.setLocality("Austin");
			a.setAdminArea("TX");
			a.setLatitude(30.2672);
			a.setLongitude(-97.7431);
			return a;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<Address>();
			if (name.contains("Austin")) {
				found.add(austin());
			}
			return found;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			List<Address> found = new ArrayList<Address>();
			if (Math.abs(lat - 30.27) < 0.1 && Math.abs(lng + 97.74) < 0.1) {
				found.add(austin());
			}
			return found;
		}
	}

	@Test
	public void findsNearestStoresAndOpensOneWithItsRoute() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppTestSupport.signIn(app);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2650);
		here.setLongitude(-97.7400);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		AppTestSupport.openMenuEntry(menu, 3);
		StoreLocatorFragment fragment = (StoreLocatorFragment) menu.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		// The <fragment> inside the fragment's layout lands in the activity's manager (support-v4 19.1.0).
		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
		assertNull(fragment.getChildFragmentManager().findFragmentById(R.id.map));

		// The location button fills city and state from the device's position.
		menu.findViewById(R.id.img_location).performClick();
		EditText city = (EditText) menu.findViewById(R.id.enter_city);
		AppTestSupport.idleUntil(() -> city.length() > 0);
		assertEquals("Austin", city.getText().toString());
		assertEquals("TX", ((EditText) menu.findViewById(R.id.enter_state)).getText().toString());

		// Search: the place is geocoded and the nearest stores come back, in the list and as pins.
		menu.findViewById(R.id.btn_send_request).performClick();
		ListView list = (ListView) menu.findViewById(R.id.ticket_list);
		AppTestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
		JsonArray stores = AppTestSupport.call("store_locator",
				"{\"latitude\":\"30.2672\",\"longitude\":\"-97.7431\"}", AppTestSupport.auth(app))
				.getAsJsonArray("stores");
		assertEquals(stores.size(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Congress Ave Grocery", ((TextView) row.findViewById(R.id.store_retailer)).getText().toString());
		assertEquals("512-555-0159", ((TextView) row.findViewById(R.id.store_phone)).getText().toString());
		ViewGroup pins = (ViewGroup) menu.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		assertEquals(1 + stores.size(), pins.getChildCount());

		// List and map buttons switch the view.
		View map = menu.findViewById(R.id.map_container);
		assertEquals(View.VISIBLE, map.getVisibility());
		menu.findViewById(R.id.btn_list_view).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, map.getVisibility());
		menu.findViewById(R.id.btn_map_view).performClick();
		assertEquals(View.VISIBLE, map.getVisibility());

		// A map pin opens the same screen as a list row.
		pins.getChildAt(2).performClick();
		Bundle pinned = shadowOf(menu).getNextStartedActivity().getBundleExtra("data");
		assertEquals(stores.get(1).getAsJsonObject().get("retailer").getAsString(), pinned.getString("retailer"));
		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(menu).getNextStartedActivity();
		assertEquals(StoreLocatorDetailsActivity.class.getName(), details.getComponent().getClassName());

		StoreLocatorDetailsActivity store = Robolectric.buildActivity(StoreLocatorDetailsActivity.class, details)
				.setup().get();
		assertEquals("Congress Ave Grocery", ((TextView) store.findViewById(R.id.place_name)).getText().toString());
		assertEquals("700 Congress Ave, Austin, TX 78701",
				((TextView) store.findViewById(R.id.place_address)).getText().toString());
		assertEquals("Phone: 512-555-0159", ((TextView) store.findViewById(R.id.place_phone_number)).getText().toString());
		ViewGroup marker = (ViewGroup) store.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		assertEquals("Congress Ave Grocery", ((TextView) marker.getChildAt(0)).getText().toString());
		store.findViewById(R.id.btn_send_request).performClick();
		Intent route = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("http://maps.google.com/maps?saddr=30.265,-97.74&daddr=30.269,-97.742", route.getDataString());

		// A place that geocodes to nothing.
		((EditText) menu.findViewById(R.id.enter_location)).setText("Atlantis");
		city.setText("");
		((EditText) menu.findViewById(R.id.enter_state)).setText("");
		menu.findViewById(R.id.btn_send_request).performClick();
		AppTestSupport.idleUntil(() -> menu.getString(R.string.error_please_enter_valid_location)
				.equals(ShadowToast.getTextOfLatestToast()));
	}
}
