package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services' analytics entry point, which no registry serves: a plain
 * stand-in with the members MyApp calls. Nothing is collected or sent.
 */
public class GoogleAnalytics {

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		// Every call gives a new object, unlike Play services' shared instance.
		return new GoogleAnalytics();
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
