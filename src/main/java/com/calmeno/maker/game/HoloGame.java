/*
 * Runs a four-colour memory game: a tap on the start window plays a chain of message animations,
 * and then each round adds one random colour number (0 to 3) to memoria. The whole list is then
 * replayed with sound and a projected image on a background task before touch input is handed to
 * the player. Index 0 is the blue button, 1 red, 2 green and 3 yellow, and the same number picks
 * the player in mp and the image in proyecciones. The player's progress is tracked by index, which
 * is reset after each replay; a wrong press opens GameOver for a result, and completing the list
 * starts the next round. The media players exist only between onResume and onPause, and they are
 * shared with the replay thread under the activity's lock.
 */
package com.calmeno.maker.game;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Random;

/**
 * Only the start window gets a click listener; the four colour buttons get this touch listener
 * only while the player is expected to answer.
 */
public class HoloGame extends Anuncios implements View.OnClickListener, View.OnTouchListener{
	
	private enum Turn { Computer, Player; }
	
	/**
	 * Used both as the request code for GameOver and as the result code onActivityResult expects
	 * back.
	 */
	public static final int RESULT_GAMEOVER = 1100;
	
	/**
	 * Images shown on holograma during the replay, indexed by the colour numbers stored in
	 * memoria.
	 */
	private int[] proyecciones ={
			R.drawable.azul_pez,
			R.drawable.rojo_rosa,
			R.drawable.verde_hoja,
			R.drawable.amarillo_girasol
	};
	/**
	 * One player per colour in the same index order; null while paused, so the replay checks it
	 * before each use.
	 */
	private MediaPlayer[] mp;
	/**
	 * Only ever appended to, one entry per round, so its size equals the round being played.
	 */
	private ArrayList<Integer> memoria;
	private ImageView btn_blue;
	private ImageView btn_green;
	private ImageView btn_red;
	private ImageView btn_yellow;
	private ImageView holograma;
	private ImageView msg;
	private Turn turno;
	private LinearLayout ly_ventana;
	/**
	 * Position in memoria that the player's next press must match; it reaches memoria.size() when
	 * the round is complete.
	 */
	private int index;
	private TextView tv_level;
	LinearLayout banner;
	private LinearLayout secuencia;
	/**
	 * in_go and out_go load the same animation resources as in and out but are separate objects,
	 * because each Animation keeps a single listener and theirs continue the chain to newGame.
	 */
	private Animation in;
	private Animation out;
	private Animation in_go;
	private Animation out_go;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estilo_hologame);
		
		// Each HoloGame instance starts with an empty sequence, so a revive after game over starts
		// again from level 1.
		memoria = new ArrayList<Integer>();
		turno=Turn.Computer;
		index = 0;
		
		btn_blue = (ImageView) findViewById(R.id.btn_blue);
		btn_green = (ImageView) findViewById(R.id.btn_green);
		btn_red = (ImageView) findViewById(R.id.btn_red);
		btn_yellow = (ImageView) findViewById(R.id.btn_yellow);
		
		holograma = (ImageView) findViewById(R.id.proyeccion);	
		tv_level = (TextView) findViewById(R.id.tv_level);
		msg    = (ImageView) findViewById(R.id.msg);
		ly_ventana = (LinearLayout) findViewById(R.id.ventana);
		secuencia = (LinearLayout) findViewById(R.id.secuencia);
		// The colour buttons have no touch listener yet; they first get one when the first replay
		// ends.
		ly_ventana.setOnClickListener(this);		
		
		Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/ff.otf");
		tv_level.setTypeface(fuente);
		
		//PUBLICIDAD
		banner = (LinearLayout) findViewById(R.id.banner);
		llamadaPubliBanner(banner);
		
		
		in = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		 // Chain: in shows the ready image, then out runs, then in_go shows the go image, then
		 // out_go hides msg and starts the first round.
		 in.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
			    msg.setImageResource(R.drawable.ready);
		    }
			@Override
		    public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					// Keeps the ready image on screen for one extra second before out starts.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				msg.startAnimation(out);
			}
		 });
		
		 out = AnimationUtils.loadAnimation(this, R.anim.scale_out);
		 out.setAnimationListener(new Animation.AnimationListener() {			
			 @Override
			 public void onAnimationStart(Animation animation) {
			 }
			 @Override
		     public void onAnimationRepeat(Animation animation) {
			 }
			 @Override
			 public void onAnimationEnd(Animation animation) {
				 // The go image is set here because in_go has no start action of its own, unlike
				 // in.
				 msg.setImageResource(R.drawable.go);
				 msg.startAnimation(in_go);
			 }
		 });
		 
		 
		 in_go = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		 in_go.setAnimationListener(new Animation.AnimationListener() {			
			 @Override
			 public void onAnimationStart(Animation animation) {
			 }
			 @Override
			 public void onAnimationRepeat(Animation animation) {
			 }
			 @Override
			 public void onAnimationEnd(Animation animation) {
				try {
					// Holds go for 700 ms, shorter than the one-second hold for ready.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				msg.startAnimation(out_go);
			 }
		 });
		 
		 out_go = AnimationUtils.loadAnimation(this, R.anim.scale_out);
		 out_go.setAnimationListener(new Animation.AnimationListener() {			
			 @Override
			 public void onAnimationStart(Animation animation) {
			 }
			 @Override
			 public void onAnimationRepeat(Animation animation) {
			 }
			 @Override
			 public void onAnimationEnd(Animation animation) {
				 // Hides the message so that only holograma shows the colours during the replay.
				 msg.setVisibility(View.INVISIBLE);
				 newGame();
			 }
		 });			 
		 // Shows level 1 while memoria is empty; later rounds rewrite it as memoria.size()+1
		 // before each replay.
		 tv_level.setText((memoria.size()+1)+"");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		// Rebuilt on each resume because onPause releases the players and drops them; mp[0] is the
		// blue sound.
		mp = new MediaPlayer[]{
				MediaPlayer.create(this, R.raw.p1),
				MediaPlayer.create(this, R.raw.p2),
				MediaPlayer.create(this, R.raw.p3),
				MediaPlayer.create(this, R.raw.p4)
		};	
	}
	@Override
	protected void onPause(){
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		
		// The replay uses the players only while it holds this lock, so they are never released
		// under it.
		synchronized (this) {
			for (int i = 0; i < mp.length ; i++) {
				mp[i].release();			
			}
			// The replay loop tests for this null to stop early.
			mp=null;
		}

	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);  
        // Any other request or result code is ignored.
        if(requestCode==RESULT_GAMEOVER && resultCode==RESULT_GAMEOVER){
        	// A missing cerrar flag reads as false from the Bundle, which leads to the revive
        	// branch.
        	Bundle extra=data.getExtras();
        	if(extra.getBoolean("cerrar")){
        		//regresar al menu principal
        		Intent i =new Intent(HoloGame.this, Principal.class);
	 			startActivity(i);
	 			finish();
        	}else{
        		//revive
        		Intent i =new Intent(HoloGame.this, HoloGame.class);
	 			// Launching a new HoloGame and finishing this one restarts play from an empty
	 			// sequence.
	 			startActivity(i);
	 			finish(); 
        	}
        }
    }
	/**
	 * One computer turn: it adds a step, replays the whole sequence off the UI thread with sleeps
	 * for timing, and then enables the buttons. An AsyncTask runs only once, so each round creates
	 * a new instance.
	 */
	private class SimonSays extends AsyncTask<Void, Integer, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Removes the squares the player added in the previous round.
			secuencia.removeAllViews();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The range is 0 to 3 inclusive; the step is added before the loop, so this replay
			// already includes it.
			int rndInt = new Random().nextInt(4);
			memoria.add(rndInt);	
			// The check is repeated inside the lock because onPause can null mp between the loop
			// test and the use.
			for (int i=0;i<memoria.size()  && mp!=null;i++) {
				int num = memoria.get(i);				
				synchronized (HoloGame.this) {
					if (mp == null) break;
					mp[num].seekTo(0);
					mp[num].start();
				}
				// onProgressUpdate runs on the UI thread and shows the image for num.
				publishProgress(num);	
				try {
					// Step length depends on the size after adding: sizes 1 to 3 give 600 ms per
					// step, and size 4 and up give 520 ms, so round 4 plays four steps of 520 ms.
					if(memoria.size()+1<5){
						Thread.sleep(600);
					}else{
						Thread.sleep(520);						
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				synchronized (HoloGame.this) {
					// Pausing rather than stopping lets the next seekTo(0) and start replay the
					// same player.
					if(mp!=null)
						mp[num].pause();	
				}
			}
			// -1 clears holograma after the last step, and the 400 ms sleep keeps it clear before
			// the buttons return.
			publishProgress(-1);
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);			
			if(values[0]>-1)
				holograma.setImageResource(proyecciones[values[0]]);
			else
				holograma.setImageResource(R.drawable.transparente);
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			// index is reset before the listeners are attached; since they were removed before
			// this replay began, presses during the replay are never counted.
			index=0;
			blockButtons(true);
		}
	}
	
	

	/**
	 * Starts only the first round; later rounds are started from the round-complete animation in
	 * onTouch.
	 */
	private void newGame() {
		turno = Turn.Computer;
		blockButtons(false);	
		new SimonSays().execute();		
	}

	/**
	 * Removes the listeners, shows the wrong image, and opens GameOver for a result only after the
	 * sleep animation ends.
	 */
	private void gameOver() {		
		blockButtons(false);
		msg.setImageResource(R.drawable.wrong);
		msg.setVisibility(View.VISIBLE);
		Animation temp = AnimationUtils.loadAnimation(HoloGame.this, R.anim.sleep);
		temp.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {						
				blockButtons(false);
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Intent i = new Intent(HoloGame.this, GameOver.class);
				// Reports the level being attempted when the mistake was made: memoria already
				// holds that round's steps.
				i.putExtra(GameOver.EXTRA_LEVEL, memoria.size());
				startActivityForResult(i, RESULT_GAMEOVER);
			}
		});
		msg.startAnimation(temp);
	}
	
	/**
	 * true attaches this activity as the touch listener of all four colour buttons; false detaches
	 * it so touches on them do nothing.
	 */
	private void blockButtons(boolean activate) {
		if(activate){
			btn_blue.setOnTouchListener(this);
			btn_red.setOnTouchListener(this);
			btn_green.setOnTouchListener(this);
			btn_yellow.setOnTouchListener(this);
		}else{
			btn_blue.setOnTouchListener(null);
			btn_red.setOnTouchListener(null);
			btn_green.setOnTouchListener(null);
			btn_yellow.setOnTouchListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ventana:
			// Removing the window with GONE also stops a second tap from restarting the message
			// chain.
			v.setVisibility(View.GONE);			
			msg.startAnimation(in);
			break;
		default:			
		
			break;
		}		
		
	}
	@Override
	public void onBackPressed() {
		// Back always goes to Principal and ends this game.
		Intent i =new Intent(HoloGame.this, Principal.class);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		// Built on each touch but used only on ACTION_UP for the square added to secuencia, with
		// 4-pixel margins on both sides.
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(4, 0, 4, 0);
		switch (v.getId()) {
			// Every case follows the same pattern with its own colour number, images and player:
			// blue 0, green 2, red 1 and yellow 3.
			case R.id.btn_blue:
				// On press: light the button, restart its sound from the start, and compare it
				// with memoria at index; presses past the end of the sequence are not compared.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btn_blue.setImageResource(R.drawable.botonazul_activo);
					mp[0].seekTo(0);
					mp[0].start();
					if(index<memoria.size())
					{
						if(memoria.get(index)!=0){
							gameOver();							
						}
						index++;
					}					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btn_blue.setImageResource(R.drawable.botonazul_reposo);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ImageView imgTemp = new ImageView(this); 
					imgTemp.setImageResource(R.drawable.cuadro_azul);
					imgTemp.setLayoutParams(layoutParams);
					secuencia.addView(imgTemp);
					mp[0].pause();	
					// Example: with three steps in memoria, the third correct release leaves index
					// at 3. The buttons are disabled and the right image is shown, and when the
					// sleep animation ends the level reads 4 and a replay adding the fourth step
					// begins.
					if(index >= memoria.size()){			
						blockButtons(false);
						msg.setImageResource(R.drawable.right);		
						msg.setVisibility(View.VISIBLE);							
						Animation temp = AnimationUtils.loadAnimation(this, R.anim.sleep);
						temp.setAnimationListener(new Animation.AnimationListener() {			
						 	@Override
						 	public void onAnimationStart(Animation animation) {						
					        }			
						 	@Override
						    public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {							
								msg.setVisibility(View.INVISIBLE);
								// Set before the new SimonSays adds its step, so size+1 is the
								// level now starting.
								tv_level.setText((memoria.size()+1)+"");
								new SimonSays().execute();				
							}
						});
						msg.startAnimation(temp);
					}					
				}
				break;
			// Same flow as blue with colour 2; the release holds 100 ms rather than 200.
			case R.id.btn_green:
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btn_green.setImageResource(R.drawable.botonverde_activo);
					mp[2].seekTo(0);
					mp[2].start();
					if(index<memoria.size())
					{
						if(memoria.get(index)!=2){
							gameOver();	
						}
						index++;
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btn_green.setImageResource(R.drawable.botonverde_reposo);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ImageView imgTemp = new ImageView(this); 
					imgTemp.setImageResource(R.drawable.cuadro_verde);
					imgTemp.setLayoutParams(layoutParams);
					secuencia.addView(imgTemp);
					mp[2].pause();	
					if(index >= memoria.size()){			
						blockButtons(false);
						msg.setImageResource(R.drawable.right);		
						msg.setVisibility(View.VISIBLE);							
						Animation temp = AnimationUtils.loadAnimation(this, R.anim.sleep);
						temp.setAnimationListener(new Animation.AnimationListener() {			
						 	@Override
						 	public void onAnimationStart(Animation animation) {						
					        }			
						 	@Override
						    public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {								
								msg.setVisibility(View.INVISIBLE);
								tv_level.setText((memoria.size()+1)+"");
								new SimonSays().execute();				
							}
						});
						msg.startAnimation(temp);						
					}					
				}
				break;
			// Same flow with colour 1.
			case R.id.btn_red:
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btn_red.setImageResource(R.drawable.botonrojo_activo);
					mp[1].seekTo(0);
					mp[1].start();
					if(index<memoria.size())
					{
						if(memoria.get(index)!=1){
							gameOver();	
						}
						index++;
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btn_red.setImageResource(R.drawable.botonrojo_reposo);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ImageView imgTemp = new ImageView(this); 
					imgTemp.setImageResource(R.drawable.cuadro_rojo);
					imgTemp.setLayoutParams(layoutParams);
					secuencia.addView(imgTemp);
					mp[1].pause();	
					if(index >= memoria.size()){					
						blockButtons(false);
						msg.setImageResource(R.drawable.right);		
						msg.setVisibility(View.VISIBLE);							
						Animation temp = AnimationUtils.loadAnimation(this, R.anim.sleep);
						temp.setAnimationListener(new Animation.AnimationListener() {			
						 	@Override
						 	public void onAnimationStart(Animation animation) {						
					        }			
						 	@Override
						    public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {							
								msg.setVisibility(View.INVISIBLE);
								tv_level.setText((memoria.size()+1)+"");
								new SimonSays().execute();				
							}
						});
						msg.startAnimation(temp);
					}					
				}
				break;
			// Same flow with colour 3.
			case R.id.btn_yellow:
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btn_yellow.setImageResource(R.drawable.botonamarillo_activo);
					mp[3].seekTo(0);
					mp[3].start();
					if(index<memoria.size())
					{
						if(memoria.get(index)!=3){
							gameOver();	
						}
						index++;
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btn_yellow.setImageResource(R.drawable.botonamarillo_reposo);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ImageView imgTemp = new ImageView(this); 
					imgTemp.setImageResource(R.drawable.cuadro_amarillo);
					imgTemp.setLayoutParams(layoutParams);
					secuencia.addView(imgTemp);
					mp[3].pause();	
					if(index >= memoria.size()){
						blockButtons(false);
						msg.setImageResource(R.drawable.right);		
						msg.setVisibility(View.VISIBLE);							
						Animation temp = AnimationUtils.loadAnimation(this, R.anim.sleep);
						temp.setAnimationListener(new Animation.AnimationListener() {			
						 	@Override
						 	public void onAnimationStart(Animation animation) {						
					        }			
						 	@Override
						    public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {							
								msg.setVisibility(View.INVISIBLE);
								tv_level.setText((memoria.size()+1)+"");
								new SimonSays().execute();				
							}
						});
						msg.startAnimation(temp);							
					}					
				}
				break;
			default:
				break;
		}
		// Returning true consumes ACTION_DOWN, which the view needs in order to receive the
		// matching ACTION_UP.
		return true;
	}
	@Override
    protected void onStart() {
        super.onStart();
        // Analytics session tracking, paired with activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
