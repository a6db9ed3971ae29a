// Stand-in for Google Analytics v3's EasyTracker (an outside service, not served here): no hit
// leaves the device, each one is only logged.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance;

	/**
	 * The context is ignored here; the real EasyTracker reads its analytics settings from app
	 * resources.
	 */
	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.v("analytics", "activity start: " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.v("analytics", "activity stop: " + activity.getClass().getSimpleName());
	}

	public void send(Map<String, String> hit) {
		Log.v("analytics", "hit: " + hit);
	}
}
