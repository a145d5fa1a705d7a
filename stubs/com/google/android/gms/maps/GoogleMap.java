package com.google.android.gms.maps;

/** Stand-in for Google Play services maps' GoogleMap: keeps the my-location setting and the UI settings. */
public class GoogleMap {
	private boolean myLocationEnabled;
	private final UiSettings uiSettings = new UiSettings();

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
