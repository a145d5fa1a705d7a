package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Stand-in for Google Play services maps' SupportMapFragment: a plain view in place of the map, and one GoogleMap. */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setText("Map");
		return view;
	}

	/**
	 * Never null here. The library's getMap is null until the fragment's view exists.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
