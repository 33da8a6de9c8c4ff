// Stand-in for the StartApp SDK: an empty banner view (no ad network here: no fill), taking no room.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class Banner extends View {
	public Banner(Context context) {
		super(context);
		Log.i("StartApp", "banner: no fill");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
