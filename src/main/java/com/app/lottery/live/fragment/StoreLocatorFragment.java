/*
 * Finds stores near a typed place or near the device and shows them as map pins and as a list. A
 * search starts in getData, which joins the location, city and state fields into mSearchKeyword
 * and geocodes it with LocationAsyncTask. onPicLocation then stores mLatitude and mLongitude and
 * asks RequestApi for stores at that point. The reply reaches onRequestCompleted, which reads the
 * stores from ParsedData, pins them through setMapData and gives them to the list adapter. The
 * location icon instead reverse-geocodes the device position into the city and state fields, and
 * both list rows and store pins open StoreLocatorDetailsActivity.
 */
package com.app.lottery.live.fragment;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.lottery.live.R;
import com.app.lottery.live.activity.StoreLocatorDetailsActivity;
import com.app.lottery.live.adapter.StoreLocatorListAdapter;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.utils.AddressAsyncTask;
import com.app.lottery.live.utils.CurrentLocation;
import com.app.lottery.live.utils.LocationAsyncTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener, the row listener, the network callback and both geocoder callbacks,
 * so every async step reports back into this one object.
 */
public class StoreLocatorFragment extends BaseFragment implements
		View.OnClickListener, AppRequest, AddressAsyncTask.OnPicAddressListener,
		LocationAsyncTask.OnPicLocationListener, AdapterView.OnItemClickListener {

	EditText enterLocation, enterCity, enterState;
	LinearLayout searchBtn, locationContainer, mapContainer;
	ListView listStore;
	TextView btnList, btnMap;
	ArrayList<JsonModels.StoresDataObject> mStoreList;
	StoreLocatorListAdapter mStoreAdapter;
	/**
	 * Holds the joined search text, which is also the title of the search pin; getInfoContents
	 * compares marker titles against it to tell that pin from store pins.
	 */
	String mSearchKeyword;

	/**
	 * When mLatitude and mLongitude are both 0.0, no search point is known yet. mCurrentLat and
	 * mCurrentLong hold the device position, which is passed only to the details screen.
	 */
	double mLatitude = 0.0, mLongitude = 0.0, mCurrentLat = 0.0,
			mCurrentLong = 0.0;

	/**
	 * Static, so it outlives the fragment instance; onCreateView detaches it from its old parent
	 * and returns it again when a fresh inflate throws.
	 */
	private static View view;

	GoogleMap googleMap;
	MarkerOptions markerOptions;
	Marker marker;

	/**
	 * Links each store pin to its store for the info-window click; the search pin is never put in.
	 */
	private Map<Marker, JsonModels.StoresDataObject> allMarkersMap = new HashMap<Marker, JsonModels.StoresDataObject>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per instance, so the adapter set up in onActivityCreated starts with an empty
		// list.
		mStoreList = new ArrayList<JsonModels.StoresDataObject>();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view kept from an earlier instance may still be attached to its old container, and it
		// has to be removed before it can be attached again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		try {
			view = inflater.inflate(R.layout.fragment_store_locator, container,
					false);
		} catch (InflateException e) {
			/* keep the previously inflated view */
		}
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are found through the activity, not the fragment's view, so these IDs must be
		// unique in the whole activity.
		btnList = (TextView) getActivity().findViewById(R.id.btn_list_view);
		btnList.setSelected(false);
		btnList.setOnClickListener(this);
		btnMap = (TextView) getActivity().findViewById(R.id.btn_map_view);
		btnMap.setOnClickListener(this);
		btnMap.setSelected(true);

		// Both result views start hidden. initilizeMap shows the map once a request starts, and
		// the list only appears through the list button.
		listStore = (ListView) getActivity().findViewById(R.id.ticket_list);
		listStore.setVisibility(View.GONE);
		mapContainer = (LinearLayout) getActivity().findViewById(
				R.id.map_container);
		mapContainer.setVisibility(View.GONE);
		locationContainer = (LinearLayout) getActivity().findViewById(
				R.id.location_container);

		enterLocation = (EditText) getActivity().findViewById(
				R.id.enter_location);
		enterCity = (EditText) getActivity().findViewById(R.id.enter_city);
		enterState = (EditText) getActivity().findViewById(R.id.enter_state);

		getActivity().findViewById(R.id.img_location).setOnClickListener(this);

		searchBtn = (LinearLayout) getActivity().findViewById(
				R.id.btn_send_request);
		searchBtn.setOnClickListener(this);

		// The adapter gets the current list here. onRequestCompleted later swaps mStoreList for a
		// new list and passes it in through onDataChanged.
		mStoreAdapter = new StoreLocatorListAdapter(getActivity(), mStoreList);
		listStore.setAdapter(mStoreAdapter);
		listStore.setOnItemClickListener(this);
	}

	/**
	 * Gets the device position and reverse-geocodes it into the city and state fields.
	 * onPicAddress hides the progress dialog, or the callback does when no position comes.
	 */
	public void getLocation() {
		showProgressDialog(getString(R.string.text_processing));
		CurrentLocation.LocationResult locationResult = new CurrentLocation.LocationResult() {
			@Override
			public void gotLocation(Location mLocation) {
				// Got the location!
				if (mLocation != null) {
					// These coordinates are kept for the details screen; they are never used as
					// the search point.
					mCurrentLat = mLocation.getLatitude();
					mCurrentLong = mLocation.getLongitude();
					AddressAsyncTask task = new AddressAsyncTask(
							getActivity(), mCurrentLat, mCurrentLong);
					task.setOnPicAddressListener(StoreLocatorFragment.this);
					task.execute();
				} else {
					hideProgressDialog();
				}
			}
		};
		CurrentLocation myLocation = new CurrentLocation();
		myLocation.getLocation(getActivity(), locationResult);
	}

	/**
	 * Coordinates become strings by concatenation, so 40.7 is sent as "40.7". This fragment is
	 * passed as the AppRequest, so the reply comes back through its onRequest methods.
	 */
	public void getStoreData(double lat, double longi) {
		RequestApi.getInstance().getStoreData(this, lat + "", longi + "",
				getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Pins each store after initilizeMap has drawn the search pin, and records every pin in
	 * allMarkersMap. Store coordinates arrive as strings and are parsed here. If one fails to
	 * parse, the exception leaves the loop, so that store and all later ones get no pin.
	 */
	public void setMapData() {
		try {
			initilizeMap();
			if (mStoreList.size() > 0) {
				for (int i = 0; i < mStoreList.size(); i++) {
					double lat = Double.parseDouble(mStoreList.get(i).latitude);
					double longi = Double
							.parseDouble(mStoreList.get(i).longitude);
					markerOptions = new MarkerOptions().position(new LatLng(
							lat, longi));
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_pin_base_color));
					markerOptions.title(mStoreList.get(i).retailer);
					marker = googleMap.addMarker(markerOptions);

					googleMap
							.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

								// Use default InfoWindow frame
								@Override
								public View getInfoWindow(Marker marker) {
									return null;
								}

								// Defines the contents of the InfoWindow
								@Override
								public View getInfoContents(Marker marker) {

									// Getting view from the layout file
									// layout_info_window
									View v = null;
									// The search pin's title equals mSearchKeyword, so it gets
									// null here and the map uses its default contents. Store pins
									// get the custom layout with the retailer name.
									if (!marker.getTitle().equalsIgnoreCase(
											mSearchKeyword)) {
										v = getActivity().getLayoutInflater()
												.inflate(
														R.layout.layout_info_window,
														null);
										TextView tv = (TextView) v
												.findViewById(R.id.title);
										tv.setText(marker.getTitle());
									}

									// Returning the view containing
									// InfoWindow contents
									return v;

								}
							});
					allMarkersMap.put(marker, mStoreList.get(i));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the map container and takes the map from the activity's SupportMapFragment. It pins
	 * the current search point and animates the camera to it at zoom 10 over 2000 ms. It also sets
	 * the info-window click listener that opens the details screen. It runs both from
	 * onRequestStarted and from setMapData.
	 */
	private void initilizeMap() {
		mapContainer.setVisibility(View.VISIBLE);

		if (getActivity() != null) {
			googleMap = ((SupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();
			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getActivity(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					markerOptions = new MarkerOptions().position(new LatLng(
							mLatitude, mLongitude));
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_pin_green));
					markerOptions.title(mSearchKeyword);
					marker = googleMap.addMarker(markerOptions);
					// Moving CameraPosition
					googleMap.animateCamera(
							CameraUpdateFactory.newLatLngZoom(new LatLng(
									mLatitude, mLongitude), 10.0f), 2000, null);

					googleMap
							.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

								@Override
								public void onInfoWindowClick(Marker marker) {
									// Only store pins are in allMarkersMap, so tapping the search
									// pin's window finds null and does nothing.
									JsonModels.StoresDataObject data = allMarkersMap
											.get(marker);
									if (data != null) {
										Bundle bundle = new Bundle();
										bundle.putString("state_id",
												data.state_id);
										bundle.putString("address",
												data.address);
										bundle.putString("retailer",
												data.retailer);
										bundle.putString("rlatitude",
												data.latitude);
										bundle.putString("rlongitude",
												data.longitude);
										// This is the device position from the last lookup, or 0.0
										// if no lookup has returned one yet.
										bundle.putDouble("latitude",
												mCurrentLat);
										bundle.putString("phone", data.phone);
										bundle.putDouble("longitude",
												mCurrentLong);
										startActivityWithData(getActivity(),
												StoreLocatorDetailsActivity.class,
												bundle);
									}
								}
							});
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_request:
			// Zeroing the point makes getData geocode the text fields instead of reusing the last
			// search point.
			mLatitude = 0.0;
			mLongitude = 0.0;
			getData();
			break;
		case R.id.img_location:
			getLocation();
			break;
		case R.id.btn_list_view:
			// The tabs only switch which view is visible and which tab is selected; neither view
			// loses its data.
			btnList.setSelected(true);
			btnMap.setSelected(false);
			listStore.setVisibility(View.VISIBLE);
			mapContainer.setVisibility(View.GONE);
			break;
		case R.id.btn_map_view:
			btnList.setSelected(false);
			btnMap.setSelected(true);
			listStore.setVisibility(View.GONE);
			mapContainer.setVisibility(View.VISIBLE);
			break;
		default:
			break;

		}

	}

	/**
	 * Clears old results and pins first. The device-location lookup only fills mCurrentLat and
	 * mCurrentLong for the details screen; the search does not wait for it.
	 */
	public void getData() {
		mStoreList.clear();
		mStoreAdapter.onDataChanged(mStoreList);
		allMarkersMap.clear();
		if (googleMap != null)
			googleMap.clear();
		showProgressDialog(getString(R.string.text_processing));
		CurrentLocation.LocationResult locationResult = new CurrentLocation.LocationResult() {
			@Override
			public void gotLocation(Location mLocation) {
				// Got the location!
				if (mLocation != null) {
					mCurrentLat = mLocation.getLatitude();
					mCurrentLong = mLocation.getLongitude();
				}
			}
		};
		CurrentLocation myLocation = new CurrentLocation();
		myLocation.getLocation(getActivity(), locationResult);
		// Both values must be non-zero, so a point exactly on the equator or the prime meridian
		// counts as unknown.
		if (mLatitude != 0.0 && mLongitude != 0.0) {
			getStoreData(mLatitude, mLongitude);
		} else if (enterCity.getText().toString().isEmpty()
				&& enterLocation.getText().toString().isEmpty()
				&& enterState.getText().toString().isEmpty()) {
			// Only the case where all three fields are empty is rejected; a single filled field is
			// enough to search.
			hideProgressDialog();
			displayToast(getString(R.string.error_please_enter_valid_location));
		} else {
			// The fields are joined with single spaces, so empty ones leave extra spaces: "",
			// "Austin", "TX" gives " Austin TX".
			mSearchKeyword = enterLocation.getText().toString() + " "
					+ enterCity.getText().toString() + " "
					+ enterState.getText().toString();
			LocationAsyncTask task = new LocationAsyncTask(getActivity(),
					mSearchKeyword);
			task.setOnPicLocationListener(StoreLocatorFragment.this);
			task.execute();
		}
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> task) {
		// Shows the location container and draws the search pin and camera move before any stores
		// arrive.
		locationContainer.setVisibility(View.VISIBLE);
		initilizeMap();
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> task) {
		if (this != null) {
			JsonModels.Status data = task.getStatus();
			// Only a 200 status for the store_locator URL replaces the list. The server message is
			// toasted either way, and the dialog is closed afterwards.
			if (data.code == 200) {
				if (task.getRequestTag().contentEquals(
						BASE_URL + "store_locator/")) {
					JsonModels.StoresData storedata = ParsedData.getInstance()
							.getStoreData();

					// setMapData reads mStoreList, so it has to run after this assignment.
					mStoreList = storedata.stores;
					setMapData();
					mStoreAdapter.onDataChanged(mStoreList);

				}
			}
			displayToast(data.message);
		}
		hideProgressDialog();

	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> task) {
		if (this != null) {
			displayNetworkError();
		}
		hideProgressDialog();
	}

	@Override
	public void onPicAddress(Address address) {
		if (address != null) {
			// The free-text field is cleared so that the next search geocodes only the detected
			// city and state.
			enterLocation.setText("");
			enterCity.setText(address.getLocality());
			enterState.setText(address.getAdminArea());
		} else
			displayToast(getString(R.string.error_in_location));
		hideProgressDialog();
	}

	@Override
	public void onPicLocation(Address address) {
		if (address != null) {
			// Saving the point lets initilizeMap place the search pin there. The progress dialog
			// stays up until the store request finishes or fails.
			mLatitude = address.getLatitude();
			mLongitude = address.getLongitude();
			getStoreData(address.getLatitude(), address.getLongitude());
		} else {
			hideProgressDialog();
			displayToast(getString(R.string.error_please_enter_valid_location));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Builds the same extras as the info-window click, so the details screen gets one format
		// from either path: store coordinates as strings and device coordinates as doubles.
		Bundle bundle = new Bundle();
		// position indexes mStoreList, which matches the adapter only while onDataChanged has
		// been given this same list.
		bundle.putString("state_id", mStoreList.get(position).state_id);
		bundle.putString("address", mStoreList.get(position).address);
		bundle.putString("retailer", mStoreList.get(position).retailer);
		bundle.putString("rlatitude", mStoreList.get(position).latitude);
		bundle.putString("rlongitude", mStoreList.get(position).longitude);
		bundle.putString("phone", mStoreList.get(position).phone);
		bundle.putDouble("latitude", mCurrentLat);
		bundle.putDouble("longitude", mCurrentLong);
		startActivityWithData(getActivity(),
				StoreLocatorDetailsActivity.class, bundle);
	}

}
