// Stand-in for the AdMob SDK: an empty banner view. There is no ad network here, so a load
// only logs that no ad came (no fill) and nothing is shown: like a banner with no ad, it takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/**
	 * Ignored here; AdMob's AdView keeps the size and throws if it is set twice.
	 */
	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i("AdMob", "banner " + adUnitId + ": no fill");
	}
}
