// Stand-in for the StartApp SDK: init only logs the ids it was given (no ad network here).
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public final class StartAppSDK {
	/**
	 * returnAds is ignored here; StartApp's init turns return ads on with it.
	 */
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
		Log.i("StartApp", "init " + developerId + " " + appId);
	}
}
