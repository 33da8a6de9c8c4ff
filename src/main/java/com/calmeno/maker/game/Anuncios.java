/*
 * Routes ad requests to one of three ad libraries according to the single-letter codes in Aviso:
 * "a" goes to the AnunciosNew singleton, "s" to StartApp and "t" to Tappx. The no-argument methods
 * use this activity as context, while the Activity overloads use the one passed in. Every path
 * stores its context in mActivity before the SDK call.
 */
package com.calmeno.maker.game;

import android.app.Activity;
import android.widget.LinearLayout;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.tappx.TAPPXAdInterstitial;

public class Anuncios extends Activity {

	private Activity mActivity;

	private static final String LOG_TAG = "Anuncios";

	public void StartApp() {

		mActivity = this;

		StartApp(mActivity);
	}

	public void Tapx() {

		mActivity = this;

		Tapx(mActivity);
	}

	public void banStartApp(LinearLayout banner) {

		mActivity = this;
		StartAppSDK.init(mActivity, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);

		Banner startAppBanner = new Banner(mActivity);

		banner.addView(startAppBanner);

		
	}

	/**
	 * An unmatched TIPOBANNER code adds no banner.
	 */
	public void llamadaPubliBanner(LinearLayout ban) {
		// Tipo de anuncio banner a mostrar
		if (Aviso.TIPOBANNER.equals("a"))
			AnunciosNew.getInstance(this).banner(ban);
		else if (Aviso.TIPOBANNER.equals("s"))
			banStartApp(ban);

	}

	public void llamadaPubliIntest() {
		if (Aviso.TIPOANUNCIO.equals("a"))
			AnunciosNew.getInstance(this).showInterstitial();
		// This test is not chained to the "a" test, but the codes are exclusive, so at most one
		// provider runs.
		if (Aviso.TIPOANUNCIO.equals("s")) {
			StartApp();
		} else if (Aviso.TIPOANUNCIO.equals("t")) {
			Tapx();
		}
	}

	public void llamadaPubliIntestSec(Activity cont) {

		if (Aviso.TIPOANUNCIOSEC.equals("s")) {
			StartApp(cont);
		} else if (Aviso.TIPOANUNCIOSEC.equals("t")) {
			Tapx(cont);
		}

	}

	public void StartApp(Activity con) {
		
		final StartAppAd startAppAdSec = new StartAppAd(con);
		mActivity = con;
		StartAppSDK.init(mActivity, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);

		// The interstitial is shown only once loading succeeds; a failed load is ignored, so
		// nothing appears.
		startAppAdSec.loadAd(new AdEventListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				startAppAdSec.showAd();

			}

			@Override
			public void onFailedToReceiveAd(Ad ad) {

			}

		});
	}

	public void Tapx(Activity con) {
		mActivity = con;
		TAPPXAdInterstitial.ConfigureAndShow(mActivity,
				"YOUR_TAPPX_KEY");
	}

}
