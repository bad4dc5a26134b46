/*
 * Shows one retailer on a map with its name, address and phone, and can hand a route off to the
 * Maps app. onCreate reads every value from the "data" bundle before initilizeMap uses the store
 * coordinates to place a marker and move the camera, so the reads must come first. The
 * send-request button builds a directions intent from the start point to the store and then closes
 * this screen.
 */
package com.app.lottery.live.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.lottery.live.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class StoreLocatorDetailsActivity extends BaseActivity implements View.OnClickListener{
	String mAddress;
	Marker marker;
	GoogleMap googleMap;
	MarkerOptions markerOptions;
	/**
	 * Start point of the route, read from the bundle as doubles.
	 */
	double mLatitude = 0.0,mLongitude = 0.0;
	/**
	 * Store coordinates; unlike the start point, they arrive as strings and are parsed.
	 */
	double mLatr;
	double mLongr;
	String mRetailer;
	String mPhone;
	
	String mStateId; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setStatusBarTint();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_route);
		loadAdd();
		
		Bundle bundle = getIntent().getBundleExtra("data");
		
		mStateId = bundle.getString("state_id");
		
		mAddress = bundle.getString("address");
		
		mRetailer = bundle.getString("retailer");
		
		mLatitude = bundle.getDouble("latitude");
		mLongitude = bundle.getDouble("longitude");
		// Double.parseDouble throws if "rlatitude" or "rlongitude" is missing or not a number, so
		// the caller must supply both.
		mLatr = Double.parseDouble(bundle.getString("rlatitude"));
		mLongr = Double.parseDouble(bundle.getString("rlongitude"));
		mPhone = bundle.getString("phone");
		initilizeMap();

		
		TextView placeName = (TextView) findViewById(R.id.place_name);
		placeName.setText(mRetailer);
		
		TextView placeAddress = (TextView) findViewById(R.id.place_address);
		placeAddress.setText(mAddress);
		
		TextView placePhoneNumber = (TextView) findViewById(R.id.place_phone_number);
		placePhoneNumber.setText("Phone: "+mPhone);
		
		findViewById(R.id.back).setOnClickListener(this);
		
		findViewById(R.id.btn_send_request).setOnClickListener(this);

	}



	private void initilizeMap() {
		
	      if (googleMap == null && this != null) {
	    	  
	         googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
	                              R.id.map)).getMap();
	     
	         // getMap can return null when the map is not ready. In that case the screen shows
	         // only this toast and the text fields, with no marker.
	         if (googleMap == null) {
	             Toast.makeText(StoreLocatorDetailsActivity.this, "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
	         }else{
	        	 try {
	 				markerOptions = new MarkerOptions().position(new LatLng(mLatr, mLongr));
	 				// setting custom marker icon
	 				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_base_color));
	 				markerOptions.title(mRetailer);
	 				marker = googleMap.addMarker(markerOptions);
	 				// Centres on the store at zoom level 10, animated over 1000 ms with no
	 				// completion callback.
	 				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatr, mLongr), 10),1000, null);
	 				googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
	 					
	 					@Override
	 					public void onInfoWindowClick(Marker marker) {
	 					
	 					}
	 				});
	 		
	 			} catch (Exception e) {
	 			}
	         }
	         
	      }
	      
	   }
	
	public void showRoute(){
		// saddr is the start point and daddr the store. For example, start 40.0,-74.0 and store
		// 40.5,-74.2 give saddr=40.0,-74.0 and daddr=40.5,-74.2.
		String url= "http://maps.google.com/maps?saddr="+mLatitude+","+mLongitude+"&daddr="+mLatr+","+mLongr;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Names the Maps app's activity directly, so the route opens there rather than through a
		// chooser.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		case R.id.back:
			
				finish();
					
			break;
			
		case R.id.btn_send_request:
			showRoute();
			// The screen closes right after the route is handed off.
			finish();
			break;
		default:
			break;
		}
	}

}
