/*
 * Shows a camera preview behind a hologram overlay, built from a shape name, a beam image and a
 * projector image passed in the launching Intent, and captures the composed overlay when the
 * capture button is tapped. Once the hologram view reports through onCreateView, the shape and
 * beam are turned into a base drawable, a coloured shape drawable and a colour number. The camera
 * is opened in onStart, previewed and handed to hCamera in onResume, and stopped and released in
 * onStop.
 */
package com.calmeno.maker.game;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.makemegallery.Loading;
import com.facebook.appevents.AppEventsLogger;
import com.calmeno.maker.game.Views.ImageViewHologram;

public class HoloPreviewMaker extends Anuncios implements
		ImageViewHologram.StateListener, View.OnClickListener {
	/**
	 * getBase and getResource compare extra.shape against these with equals, so the spelling and
	 * case must match exactly.
	 */
	public static final String CIRCULO = "circulo";
	public static final String ESTRELLA = "estrella";
	public static final String CUADRADO = "cuadrado";
	public static final String CORAZON = "corazon";
	private HoloCamera hCamera;
	private ImageView btn_capture;
	private ImageViewHologram holograma;
	private Camera mCamera;
	private String makerShape;
	private int makerLight;
	private ImageView luz;
	private ImageView proyector;
	private int makerProyector;
	private RelativeLayout contenedor_holo;
	private String path;
	LinearLayout banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estilo_holopreviewmaker);

		hCamera = (HoloCamera) findViewById(R.id.holoCamera1);
		btn_capture = (ImageView) findViewById(R.id.btn_capture);
		luz = (ImageView) findViewById(R.id.luz);
		proyector = (ImageView) findViewById(R.id.proyector);
		contenedor_holo = (RelativeLayout) findViewById(R.id.contenedor_holograma);
		// Lets onClick read the container as a drawing-cache bitmap.
		contenedor_holo.setDrawingCacheEnabled(true);

		// The Intent must carry extras. extra.light and extra.proyector are used directly as
		// drawable ids, and a null extra.shape would throw in the equals calls.
		makerShape = getIntent().getExtras().getString("extra.shape");
		makerLight = getIntent().getExtras().getInt("extra.light");
		makerProyector = getIntent().getExtras().getInt("extra.proyector");
		path = getIntent().getExtras().getString(Loading.EXTRA_FILE);

		banner = (LinearLayout) findViewById(R.id.banner);
		holograma = (ImageViewHologram) findViewById(R.id.hologram);
		holograma.setListener(this);
		btn_capture.setOnClickListener(this);

		llamadaPubliBanner(banner);
		luz.setImageResource(makerLight);
		proyector.setImageResource(makerProyector);
	}

	@Override
	public void onCreateView() {
		holograma.setForma(getBase(makerShape), getResource(makerShape,
				makerLight), path, getNumColor(makerLight));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens camera 0 and turns the preview 90 degrees; onResume relies on this because onStart
		// always runs first.
		mCamera = Camera.open(0);
		mCamera.setDisplayOrientation(90);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Setting the field to null makes a repeated onStop harmless and lets onStart reopen the
		// camera.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		mCamera.startPreview();
		hCamera.setCamera(mCamera);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_capture:
			hCamera.screenshot(contenedor_holo.getDrawingCache());

			break;
		default:

			break;
		}
	}

	/**
	 * Maps a beam drawable to a number: haz_verde gives 3, haz_rojo 2, haz_amarillo 1, and any
	 * other id, haz_azul included, gives 0.
	 */
	private int getNumColor(int res) {

		int num = 0;
		switch (res) {

		case R.drawable.haz_verde:
			num = 3;
			break;
		case R.drawable.haz_rojo:
			num = 2;
			break;
		case R.drawable.haz_amarillo:
			num = 1;
			break;
		default:
			break;
		}
		return num;
	}

	/**
	 * Returns -1 when tipo matches none of the four shape names.
	 */
	private int getBase(String tipo) {

		if (tipo.equals(CIRCULO)) {
			return R.drawable.circulo_base;
		} else if (tipo.equals(ESTRELLA)) {
			return R.drawable.estrella_base;
		} else if (tipo.equals(CUADRADO)) {
			return R.drawable.cuadrado_base;
		} else if (tipo.equals(CORAZON)) {
			return R.drawable.corazon_base;
		}
		return -1;
	}

	/**
	 * Picks the coloured shape for a shape and beam pair, for example ESTRELLA with haz_rojo gives
	 * estrella_roja; an unknown shape or beam returns 0.
	 */
	private int getResource(String tipo, int haz) {

		if (tipo.equals(CIRCULO)) {
			switch (haz) {
			case R.drawable.haz_amarillo:
				return R.drawable.circulo_amarillo;
			case R.drawable.haz_azul:
				return R.drawable.circulo_azul;
			case R.drawable.haz_rojo:
				return R.drawable.circulo_rojo;
			case R.drawable.haz_verde:
				return R.drawable.circulo_verde;

			default:
				break;
			}

		} else if (tipo.equals(CORAZON)) {
			switch (haz) {
			case R.drawable.haz_amarillo:
				return R.drawable.corazon_amarillo;
			case R.drawable.haz_azul:
				return R.drawable.corazon_azul;
			case R.drawable.haz_rojo:
				return R.drawable.corazon_rojo;
			case R.drawable.haz_verde:
				return R.drawable.corazon_verde;

			default:
				break;
			}

		} else if (tipo.equals(ESTRELLA)) {
			switch (haz) {
			case R.drawable.haz_amarillo:
				return R.drawable.estrella_amarilla;
			case R.drawable.haz_azul:
				return R.drawable.estrella_azul;
			case R.drawable.haz_rojo:
				return R.drawable.estrella_roja;
			case R.drawable.haz_verde:
				return R.drawable.estrella_verde;
			default:
				break;
			}

		} else if (tipo.equals(CUADRADO)) {
			switch (haz) {
			case R.drawable.haz_amarillo:
				return R.drawable.cuadrado_amarillo;
			case R.drawable.haz_azul:
				return R.drawable.cuadrado_azul;
			case R.drawable.haz_rojo:
				return R.drawable.cuadrado_rojo;
			case R.drawable.haz_verde:
				return R.drawable.cuadrado_verde;
			default:
				break;
			}

		}
		return 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
}
