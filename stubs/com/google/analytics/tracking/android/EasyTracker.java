// Stand-in for Google Analytics' EasyTracker: it only logs each screen's start and stop.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	/**
	 * The context is ignored here; Google Analytics' EasyTracker reads its settings through it.
	 */
	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
		Log.i("EasyTracker", "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i("EasyTracker", "stop " + activity.getClass().getSimpleName());
	}
}
