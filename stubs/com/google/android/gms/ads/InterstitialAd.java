// Stand-in for the AdMob SDK. There is no ad network here: a load fails with "no fill", reported
// on the main thread, as the SDK does, to the listener set by then; nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * No check here; AdMob's loadAd throws IllegalStateException when no ad unit id is set.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.i("AdMob", "interstitial " + adUnitId + ": no fill");
				if (listener != null) listener.onAdFailedToLoad(3); // AdMob's code for no fill
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
