package com.elnotor.dovealarm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class StoreLocatorFragment extends Fragment {

	GoogleMap mGoogleMap;

	/**
	 * The map fragment is found through the fragment manager by R.id.map, not through rootView.
	 * The my-location layer is turned on and the zoom buttons are hidden before the view is
	 * returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.store_locator, container,
				false);
		// Getting reference to SupportMapFragment
	    SupportMapFragment frag = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
	   
	    // Getting GoogleMap from SupportMapFragment
	    mGoogleMap =   frag.getMap();
	    
	    // Enabling MyLocation Layer of Google Map
	    mGoogleMap.setMyLocationEnabled(true);

	    // Getting UiSettings of the GoogleMap
	    mGoogleMap.getUiSettings().setZoomControlsEnabled(false);


		return rootView;
	}
}
