// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps its markers and shows
// each one's info window (the adapter's view, else its title) in the map fragment's view; a tap
// on one is its info-window click. Camera moves are kept.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();
	}

	private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	private InfoWindowAdapter mAdapter;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private CameraUpdate mCamera;
	private ViewGroup mView;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		if (mView != null) {
			// Every marker's window is shown here at once; Google Maps shows one, for the tapped
			// marker.
			mView.addView(infoWindow(marker));
		}
		return marker;
	}

	/** Removes every marker from the map. */
	public void clear() {
		mMarkers.clear();
		refresh();
	}

	/** The camera moves at once, so the move is finished when this returns. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		mCamera = update;
		if (callback != null) {
			callback.onFinish();
		}
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mAdapter = adapter;
		refresh();
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	/** Called by SupportMapFragment with its view, or null when the view goes. */
	void setView(ViewGroup view) {
		mView = view;
		refresh();
	}

	private void refresh() {
		if (mView == null) {
			return;
		}
		mView.removeAllViews();
		for (Marker marker : mMarkers) {
			mView.addView(infoWindow(marker));
		}
	}

	private View infoWindow(final Marker marker) {
		View v = null;
		if (mAdapter != null) {
			v = mAdapter.getInfoWindow(marker);
			if (v == null) {
				v = mAdapter.getInfoContents(marker);
			}
		}
		if (v == null) {
			TextView title = new TextView(mView.getContext());
			title.setText(marker.getTitle());
			v = title;
		}
		// A click on the view counts as the info-window click; Google Maps draws info windows as
		// images, so their views get no clicks.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mInfoWindowClickListener != null) {
					mInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		return v;
	}
}
