/*
 * Stand-in for the Flurry analytics library, which can't be had here. It has only the members the
 * app calls, and logs what it is given instead of sending it anywhere.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}

	public static void onPageView() {
		Log.i(TAG, "page view");
	}
}
