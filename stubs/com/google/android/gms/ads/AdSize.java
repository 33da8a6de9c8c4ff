// Stand-in for the AdMob SDK (no ad network here): only the members this app calls.
package com.google.android.gms.ads;

public final class AdSize {
	/**
	 * Has no width or height here; AdMob's smart banner spans the screen width.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
