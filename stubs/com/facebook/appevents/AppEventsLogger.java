// Stand-in for Facebook's AppEventsLogger: it only logs each screen's activation.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
	public static void activateApp(Context context) {
		Log.i("AppEvents", "activate " + context.getClass().getSimpleName());
	}

	public static void deactivateApp(Context context) {
		Log.i("AppEvents", "deactivate " + context.getClass().getSimpleName());
	}
}
