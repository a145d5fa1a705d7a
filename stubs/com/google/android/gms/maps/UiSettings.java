package com.google.android.gms.maps;

/** Stand-in for Google Play services maps' UiSettings: keeps whether the zoom buttons show. */
public class UiSettings {
	private boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
