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

	private static final int[] FORMAS = { R.id.circulo, R.id.estrella, R.id.cuadrado, R.id.corazon };
	private static final int[] HACES = { R.id.haz_azul, R.id.haz_rojo, R.id.haz_verde, R.id.haz_amarillo };

	private String forma = HoloPreviewMaker.CIRCULO;
	private int haz = R.drawable.haz_azul;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal);
		setLoading(new File(getExternalFilesDir(null), "foto.png"), R.id.btn_camera, R.id.btn_galeria);
		setOnImageListener(this);
		for (int id : FORMAS) findViewById(id).setOnClickListener(this);
		for (int id : HACES) findViewById(id).setOnClickListener(this);
		findViewById(R.id.btn_play).setOnClickListener(this);
		findViewById(R.id.btn_capturas).setOnClickListener(this);
		marcar(FORMAS, R.id.circulo);
		marcar(HACES, R.id.haz_azul);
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
		switch (v.getId()) {
		case R.id.circulo:
			forma = HoloPreviewMaker.CIRCULO;
			break;
		case R.id.estrella:
			forma = HoloPreviewMaker.ESTRELLA;
			break;
		case R.id.cuadrado:
			forma = HoloPreviewMaker.CUADRADO;
			break;
		case R.id.corazon:
			forma = HoloPreviewMaker.CORAZON;
			break;
		case R.id.haz_azul:
			haz = R.drawable.haz_azul;
			break;
		case R.id.haz_rojo:
			haz = R.drawable.haz_rojo;
			break;
		case R.id.haz_verde:
			haz = R.drawable.haz_verde;
			break;
		case R.id.haz_amarillo:
			haz = R.drawable.haz_amarillo;
			break;
		case R.id.btn_play:
			startActivity(new Intent(this, HoloGame.class));
			return;
		case R.id.btn_capturas:
			startActivity(new Intent(this, Capturas.class));
			return;
		default:
			return;
		}
		marcar(FORMAS, v.getId());
		marcar(HACES, v.getId());
	}

	/** Shows the picked option of a group in full and dims the others. */
	private void marcar(int[] grupo, int elegido) {
		boolean enGrupo = false;
		for (int id : grupo) enGrupo |= id == elegido;
		if (!enGrupo) return;
		for (int id : grupo) findViewById(id).setAlpha(id == elegido ? 1f : 0.35f);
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
