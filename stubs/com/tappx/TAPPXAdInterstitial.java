// Stand-in for the Tappx SDK: there is no ad network here, so no interstitial is shown.
package com.tappx;

import android.app.Activity;
import android.util.Log;

public final class TAPPXAdInterstitial {
	public static void ConfigureAndShow(Activity activity, String key) {
		Log.i("Tappx", "interstitial " + key + ": no fill");
	}
}
