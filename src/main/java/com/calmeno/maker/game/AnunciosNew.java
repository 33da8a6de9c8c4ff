/*
 * Keeps one AdMob interstitial for the process, loaded as soon as the singleton is built and
 * reloaded after each close, and also builds smart banners. getInstance swaps in the caller's
 * context on every call, so banners and the fallback use the latest context. When no interstitial
 * is ready and a load has failed, showInterstitial hands over to the secondary provider in
 * Anuncios and asks AdMob again.
 */
package com.calmeno.maker.game;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AnunciosNew {
	private static AnunciosNew instance = null;

	private Context m_Context;

	// ANUNCIOS
	private InterstitialAd interstitialAd;

	private boolean isLoaded;
	/**
	 * Becomes true on the first failed load and nothing here resets it, so every later show with
	 * no loaded ad takes the fallback path.
	 */
	private boolean isLoadedTap;

	public static AnunciosNew getInstance(Context context) {
		if (instance == null)
			instance = new AnunciosNew(context);
		else // Re-asignamos el contexto para que cada vez que se pida la instancia, ésta
			// tenga su context valido.
			instance.m_Context = context;

		return instance;
	}

	private AnunciosNew(Context context) {
		m_Context = context;
		generateInterstitial();
	}



    public void banner(LinearLayout layout) {
        // BANNER
        AdView adView = new AdView(m_Context);
        adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID"); // ID DEL BANNER!
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    private void generateInterstitial() {

		isLoaded = false;

		interstitialAd = new InterstitialAd(m_Context);
		interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		interstitialAd.loadAd(adRequest);
		// After each close the same InterstitialAd loads again, so the next showInterstitial can
		// find an ad ready.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				isLoadedTap = true;
			}

			@Override
			public void onAdLoaded() {
				isLoaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public boolean isLoadedTap() {
		return isLoadedTap;
	}

	public void showInterstitial() {
		if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (isLoadedTap()) {
			Anuncios anuncio = new Anuncios();
			// Casts the stored context, so the last caller of getInstance must have passed an
			// Activity.
			anuncio.llamadaPubliIntestSec((Activity) m_Context);
			// the last load failed: ask again, so that a later show can have an ad
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}


	}


	
}
