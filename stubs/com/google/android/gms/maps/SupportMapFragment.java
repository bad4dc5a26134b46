// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a support Fragment
// whose view lists the markers of its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(inflater.getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		mMap.setView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		mMap.setView(null);
		super.onDestroyView();
	}

	public GoogleMap getMap() {
		// Never null here; the library's getMap can return null until the map is ready.
		return mMap;
	}
}
