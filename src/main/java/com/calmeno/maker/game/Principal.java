/*
 * Main menu activity. It keeps the chosen shape and beam, dims the options that were not chosen,
 * and forwards the photo that Loading delivers to HoloPreviewMaker along with those choices.
 * Loading calls onSave with an intent it has already filled. This class only redirects that
 * intent, adding the shape name, the beam drawable and the projector drawable. The shape and beam
 * buttons are matched by index to their values, so one index both picks the value and highlights
 * its button.
 */
package com.calmeno.maker.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.makemegallery.Loading;
import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

/**
 * Main menu. The user picks a shape and a beam, then takes or picks a photo (Loading's two
 * buttons); the cropped photo opens HoloPreviewMaker. Play opens the game and Captures the
 * gallery of saved holograms.
 */
public class Principal extends Loading implements Loading.OnImageListener, View.OnClickListener {

	/**
	 * FORMAS with NOMBRES_FORMAS, and HACES with LUCES, are parallel arrays: button i selects
	 * value i. The loop in onCreate walks HACES with the length of FORMAS, so all four arrays must
	 * stay the same length.
	 */
	private static final int[] FORMAS = { R.id.circulo, R.id.estrella, R.id.cuadrado, R.id.corazon };
	private static final String[] NOMBRES_FORMAS = { HoloPreviewMaker.CIRCULO, HoloPreviewMaker.ESTRELLA,
			HoloPreviewMaker.CUADRADO, HoloPreviewMaker.CORAZON };
	private static final int[] HACES = { R.id.haz_azul, R.id.haz_rojo, R.id.haz_verde, R.id.haz_amarillo };
	private static final int[] LUCES = { R.drawable.haz_azul, R.drawable.haz_rojo, R.drawable.haz_verde,
			R.drawable.haz_amarillo };

	/**
	 * These defaults match the buttons that onCreate marks, index 0 of each group.
	 */
	private String forma = NOMBRES_FORMAS[0];
	private int haz = LUCES[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal);
		// Loading receives the file to use for the photo and the ids of its camera and gallery
		// buttons.
		setLoading(new File(getExternalFilesDir(null), "foto.png"), R.id.btn_camera, R.id.btn_galeria);
		setOnImageListener(this);
		for (int i = 0; i < FORMAS.length; i++) {
			findViewById(FORMAS[i]).setOnClickListener(this);
			findViewById(HACES[i]).setOnClickListener(this);
		}
		findViewById(R.id.btn_play).setOnClickListener(this);
		findViewById(R.id.btn_capturas).setOnClickListener(this);
		marcar(FORMAS, 0);
		marcar(HACES, 0);
	}

	@Override
	public void onSave(Intent i) {
		i.setClass(this, HoloPreviewMaker.class);
		i.putExtra("extra.shape", forma);
		i.putExtra("extra.light", haz);
		i.putExtra("extra.proyector", R.drawable.proyector);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_play) {
			startActivity(new Intent(this, HoloGame.class));
		} else if (v.getId() == R.id.btn_capturas) {
			startActivity(new Intent(this, Capturas.class));
		}
		// Play and Captures also reach this loop, but their ids match no shape or beam, so the
		// current choice stays as it is.
		for (int i = 0; i < FORMAS.length; i++) {
			if (v.getId() == FORMAS[i]) {
				forma = NOMBRES_FORMAS[i];
				marcar(FORMAS, i);
			} else if (v.getId() == HACES[i]) {
				haz = LUCES[i];
				marcar(HACES, i);
			}
		}
	}

	/** Shows the picked option of a group in full and dims the others. */
	private void marcar(int[] grupo, int elegido) {
		// For example, a click on the third beam leaves that button at alpha 1 and the other three
		// at 0.35.
		for (int i = 0; i < grupo.length; i++) findViewById(grupo[i]).setAlpha(i == elegido ? 1f : 0.35f);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
}
