package com.google.android.gms.analytics;

/**
 * Stand-in for Google Play services' analytics tracker, which no registry serves: a plain
 * stand-in with the switches MyApp sets. Nothing is collected or sent.
 */
public class Tracker {

	Tracker() {
	}

	/**
	 * These switches do nothing here, unlike Play services' tracker.
	 */
	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}
}
