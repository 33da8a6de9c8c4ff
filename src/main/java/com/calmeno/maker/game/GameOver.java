/*
 * Shows the end-of-game screen: it reads the reached level from the starting intent, updates the
 * best score stored under the same key, and displays both in a custom font. The player's choice
 * goes back to the caller through setResult with HoloGame.RESULT_GAMEOVER and a boolean "cerrar"
 * extra, false to play again and true on exit or back. Analytics and App Events are reported
 * across the lifecycle.
 */
package com.calmeno.maker.game;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.makemegallery.util.PreferenciasCompartidas;
import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Extends Anuncios, whose llamadaPubliIntest is called once during creation.
 */
public class GameOver extends Anuncios implements View.OnClickListener {

	/**
	 * Used both as the intent extra carrying the level and as the preference key for the best
	 * score.
	 */
	public static final String EXTRA_LEVEL = "extra.level";
	private TextView tv_score;
	private TextView tv_best_score;
	private int level;
	private FrameLayout btn_again;
	private FrameLayout btn_exit;
	LinearLayout banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estilo_gameover);

		banner = (LinearLayout) findViewById(R.id.banner);
		
		// The starting intent must carry EXTRA_LEVEL, since getExtras is dereferenced without a
		// check.
		level = (getIntent().getExtras().getInt(EXTRA_LEVEL));
		tv_score = (TextView) findViewById(R.id.score);
		tv_best_score = (TextView) findViewById(R.id.best_score);
		tv_score.setText(level+"");

		Typeface fuente = Typeface
				.createFromAsset(this.getAssets(), "fonts/ff.otf");
		tv_best_score.setTypeface(fuente);
		tv_score.setTypeface(fuente);
		btn_again = (FrameLayout) findViewById(R.id.btn_again);
		btn_exit = (FrameLayout) findViewById(R.id.btn_exit);
		llamadaPubliIntest();
		//  mirar record y mostrar (no record reads -1, so the first level is stored too)
		if(PreferenciasCompartidas.leerInt(this, EXTRA_LEVEL) < level){
			 // Worked example: a stored record of 5 and level 7 gives 5 < 7, so 7 is stored and
			 // shown as best; level 3 leaves 5 in place.
			 PreferenciasCompartidas.guardarInt(this, EXTRA_LEVEL, level);
		}
		// Shows the best score, or the current level while there is still no record.
		if(PreferenciasCompartidas.leerInt(this, EXTRA_LEVEL) !=-1){
			 
			 tv_best_score.setText(PreferenciasCompartidas.leerInt(this, EXTRA_LEVEL)+"");
		}else{
			tv_best_score.setText(level+"");
		}
		 
		btn_again.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		
	}

	


	@Override
	public void onBackPressed() {

		// The result reuses the starting intent, so it also carries EXTRA_LEVEL back along with
		// "cerrar".
		Intent i = getIntent();
		i.putExtra("cerrar", true);
		setResult(HoloGame.RESULT_GAMEOVER, i);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_again:

			Intent i = getIntent();

			// false tells the caller to start a new game, while back and exit send true.
			i.putExtra("cerrar", false);
			setResult(HoloGame.RESULT_GAMEOVER, i);
			finish();
			break;
		case R.id.btn_exit:
			Intent in = getIntent();

			in.putExtra("cerrar", true);
			setResult(HoloGame.RESULT_GAMEOVER, in);
			finish();
			break;

		default:
			break;
		}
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
		// activateApp here and deactivateApp in onPause are paired for App Events.
		super.onResume();

		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Logs 'app deactivate' App Event.
		AppEventsLogger.deactivateApp(this);
	}

}
