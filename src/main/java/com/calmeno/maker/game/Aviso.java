/*
 * Gates app start behind a remotely configured notice. onCreate shows a blocking progress dialog,
 * fetches one record from the Parse class "Aviso" by a fixed id, and copies its ad-type fields
 * into the public static TIPO* values. It then either shows a localized notice or goes straight to
 * Principal. The notice appears only when the record is active, its comma-separated country list
 * matches the device locale, and a stored first-time flag is still set. Every failure path (no
 * network, query error, missing or mistyped fields, a thrown exception) dismisses the dialog and
 * calls inicia_principal, which opens Principal and finishes this activity.
 */
package com.calmeno.maker.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Both screens live in this activity: the loading dialog first, then, if chosen, the notice layout
 * set by inicia_aviso, whose OK and close views report to onClick.
 */
public class Aviso extends Activity implements View.OnClickListener{

	    public static final String APP_ID = "YOUR_APP_ID";
		
		public static final String DEVELP_ID = "YOUR_DEVELOPER_ID";
		public static final String DEV_HASH = "YOUR_DEV_HASH";
		
		public static final String ObjectID = "kIq83RcUEy";
		
		public static final String TAPPX_KEY = "YOUR_TAPPX_KEY";
		public static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
		public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
		public static int pantalla = 1;
		//unidad de publicidad en VIVO de ADMOB intersticial
		static final String AD_UNIT_ID_1 = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
		//unidad de publicidad en VIVO de BANNER ADMOB
		static final String BANNER_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
		/**
		 * Default values, replaced in onCreate by the record's Interstitial, Banner and
		 * Interstitialsec fields when those are non-null; being public static, a replacement lasts
		 * for the process and can be read by any class.
		 */
		public static String TIPOANUNCIO="a";
		public static String TIPOBANNER="a";
		public static String TIPOANUNCIOSEC="t";
		
		/** The titulo view. */
		private TextView tituloView;

		/** The contenido view. */
		private TextView contenidoView;

		/** The aceptar. */
		private Button aceptar;

		/** The cancelar. */
		private  ImageView cancelar;

		/** The titulo. */
		private String titulo = "";

		/** The contenido. */
		private String contenido = "";

		/** The boton. */
		private String boton = "";

		/** The cont. */
		private int cont = 0;
		
		
		/**
		 * Filled inside the query callback before inicia_aviso runs, which depends on it being
		 * non-null for its language tests.
		 */
		String locale;

		
		/**
		 * "1" selects the update message in inicia_aviso; any other value, including null, selects
		 * the recommendation message.
		 */
		String tipoaviso;
	
		
	        /** The p dialog. */
	        ProgressDialog pDialog;

	        
	        String interstitial;
            String banner;
            String interstitialsec;

			/**
			 * Taken from the record's Url field and stays null when the field is absent, a case
			 * lanza_boton handles.
			 */
			String url=null; //url tienda

			/**
			 * Read through a Boolean cast that is then unboxed, so a missing Activo field throws
			 * inside the try and sends the user to Principal.
			 */
			boolean activo=false;
			String pais;

			private SharedPreferences prefe;
	       
	        @SuppressLint("NewApi") @Override
	        protected void onCreate(Bundle savedInstanceState) {
	                super.onCreate(savedInstanceState);
	                
	                
	                prefe = PreferenceManager.getDefaultSharedPreferences(this);
					// Runs before the fetch, so the one-time broadcast goes out even on paths that
					// skip straight to Principal.
					lanza_broadcast();
					
	                // ###########################AVISO###############################
					
					pDialog = new ProgressDialog(this);
					pDialog.setIndeterminate(true);
			        pDialog.setMessage("Loading...");
			        // Not cancelable, so back cannot remove the dialog while the fetch is pending;
			        // each branch below dismisses it itself.
			        pDialog.setCancelable(false);
			        
			        pDialog.show();
	              
				    //aviso
			        try {
						
			        // Without an active connected network the query is skipped entirely and the
			        // app continues to Principal.
			        if(isInternetAllowed(this))
			        {   
				    
			        	// Parse is initialized with the keys above before the query is built; the
			        	// fetch then runs in the background and reports to done.
			        	Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY );
				      ParseQuery<ParseObject> query = ParseQuery.getQuery("Aviso");

				      // Retrieve the object by id
				      query.getInBackground(ObjectID,
				          new GetCallback<ParseObject>() {
				            @Override
				         
								public void done(ParseObject registro, ParseException e) {
				              // A null exception means the record with ObjectID was retrieved.
				              if (e == null) {
				                // Este codigo se ejecuta cuando la descarga es correcta
				            	  pDialog.dismiss();
				            	  
				            	  try{
				            	  // A string such as "es_ES" or "fr_FR", used below for the
				            	  // country match and later for the message language.
				            	  locale = getResources().getConfiguration().locale.toString();
				              	 
				            	  interstitial= (String) registro.get("Interstitial");
                                    banner= (String) registro.get("Banner");
                                    interstitialsec= (String) registro.get("Interstitialsec");
                                    // The null checks keep the defaults for any ad field the
                                    // record lacks.
                                    if (interstitial!=null) {
                                          TIPOANUNCIO = interstitial;
                                    }
                                    if (banner!=null) {
                                          TIPOBANNER = banner;
                                    }
                                    if (interstitialsec!=null) {
                                          TIPOANUNCIOSEC = interstitialsec;
                                    }
				            	  url= (String) registro.get("Url");
				            	  activo= (Boolean) registro.get("Activo");	
				            	  pais= (String) registro.get("Pais");
				            	 
				            	  tipoaviso= (String) registro.get("Tipoaviso");
				            	  
				            	  } catch(Exception c){
				            		  // Any missing or wrongly typed field lands here, and the
				            		  // notice is skipped.
				            		  inicia_principal();
				            		  return;
				            	  }
				            	  //primera vez a true
				            	  if(prefe.getBoolean("primeraVez", true) && activo && pais != null && pais.length()!=0) 
					               {
				            		  //miramos si el pais es el mismo que el configurado en settings.locale
				            		  String[] paises=pais.split(",");
				            		  // Worked example: pais "es,fr" with locale "fr_FR" splits
				            		  // into "es" and "fr"; "es" is not in "fr_FR" but "fr" is, so
				            		  // encontrado becomes true. Entries are not trimmed, so "es,
				            		  // fr" would test " fr", which "fr_FR" does not contain.
				            		  boolean encontrado=false;
				            		  // The loop stops at the first matching entry.
				            		  for (int i = 0; i < paises.length && !encontrado; i++) {
									
				            			  if(locale.contains(paises[i]) || ("todos").equals(paises[i])){ //en caso de encontrarlo encontrado a true aunque sea solo un pais
				            				  encontrado=true;
				            			  }
				            		  }
				            		  
				            		  // The flag is committed before the notice is shown, so it
				            		  // will not appear again even if the user leaves without
				            		  // pressing anything.
				            		  if(encontrado){
				            			 // guardamos la primera vez
				            			 prefe.edit().putBoolean("primeraVez", false).commit();
				            			 inicia_aviso();
				            	  }else{
				            		  inicia_principal();
				            	  }
					               }else{

					            	    // Reached when the flag is already cleared, the record is
					            	    // inactive, or the country list is null or empty.
					            	    inicia_principal(); //enviamos a la aplicacion como si nada
					               }
							} else {
				                // something went wrong
				            	  pDialog.dismiss();
				            	  // The query failed, for example when the record cannot be found.
				            	  inicia_principal(); 
				              }
				            }
				            
				          });
				      
				      
			      } else {
			    	  // No usable network, so no notice.
			    	  pDialog.dismiss();
		            	  inicia_principal(); 
			      }
			        } catch(Exception e){
			        	 // Catches only what is thrown synchronously while setting up Parse and
			        	 // the query; the callback runs later, outside this try.
			        	 pDialog.dismiss();
	            	  inicia_principal(); 
			        }
	        }
	        /**
	         * Replaces the loading screen with the notice layout and fills title, message and
	         * button text. Each branch starts from an English message, then runs substring tests
	         * on the locale string in sequence, so the last test that matches sets the text. A
	         * locale matching none keeps English.
	         */
	        @SuppressLint("NewApi") public void inicia_aviso(){
	        	if (Build.VERSION.SDK_INT >= 11)
				{   
	             // setFinishOnTouchOutside exists from API 11 on; false keeps a touch outside the
	             // window from closing the notice.
	             setFinishOnTouchOutside(false);
				}
	 	        setContentView(R.layout.aviso);
	 	        
					   // For example, with tipoaviso "1" and locale "pt_BR", only the "pt" test
					   // matches, so the title is "Oops" with the Portuguese update text.
					   if("1".equals(tipoaviso)){
							 titulo="Oops";
							 contenido="There is a new version available more optimized for Android > 2.3 and have more features \nDonwload the new version\nIts FREE";
							
							  if (locale.contains("es")){
								  contenido="Hay una nueva version disponible mas optimizada para Android > 2.3 y tiene mas opciones.\nDescarga la nueva version\nEs Gratis !";
							  }
							  
							  if (locale.contains("fr")){
								  contenido="Une nouvelle version améliorée avec plus d'options est disponible pour Android > 2.3.\nTélécharge la nouvelle version.\nC'est gratuit !";
							  }
							  if (locale.contains("ru")){
								  contenido="\u0421\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442 \u043d\u043e\u0432\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f \u0431\u043e\u043b\u0435\u0435 \u043e\u043f\u0442\u0438\u043c\u0430\u043b\u044c\u043d\u0430\u044f \u0434\u043b\u044f \u0410\u043d\u0434\u0440\u043e\u0438\u0434\u0430 >2.3 \u0438\u043c\u0435\u0435\u0442 \u0431\u043e\u043b\u044c\u0448\u0435 \u0438\u043d\u0441\u0442\u0440\u0443\u043c\u0435\u043d\u0442\u043e\u0432.\n\u0421\u043a\u0430\u0447\u0430\u0439 \u043d\u043e\u0432\u0443\u044e \u0432\u0435\u0440\u0441\u0438\u044e \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u043e.!";
							  }
							  if (locale.contains("it")){
								  contenido="\u00c9 disponibile una nuova versione ottimizzata per Android > 2.3 possiede pi\u00fa strumenti\nScarica la nuova versione.\nè gratis!";
							  }
							  if (locale.contains("uk")){
								  contenido="\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u0430 \u043d\u043e\u0432\u0430, \u0431i\u043b\u044c\u0448 \u043e\u043f\u0442\u0438\u043ci\u0437\u043e\u0432\u0430\u043d\u0430 \u0432\u0435\u0440\u0441i\u044f \u0434\u043b\u044f \u0410\u043d\u0434\u0440\u043ei\u0434 >  2.3 \u044f\u043a\u0430 \u043c\u0430\u044d \u0431i\u043b\u044c\u0448\u0435 \u0438\u043d\u0441\u0442\u0440\u0443\u043c\u0435\u043d\u0442i\u0432.\n\u0417\u0430\u0432\u0430\u043d\u0442\u0430\u0436\u0443\u0439 \u043d\u043e\u0432\u0443 \u0432\u0435\u0440\u0441i\u044e.";
							  }
							  if (locale.contains("tr")){
								  contenido="Daha fazla Android> 2.3 daha fazla araç var için optimize edilmiş mevcut yeni bir sürümü var.\nYeni sürümünü indirin.\nBu Bedava var.";
							  }
							  if (locale.contains("pl")){
								  contenido="Jest nowa , zoptymalizowana  wersja dla systemu Android> 2.3 ma więcej narzędzi.\nPobierz nową wersję.\nZa darmo";
							  }
							  if (locale.contains("bg")){
								  contenido="\u041d\u0430\u043b\u0438\u0446\u0435 \u0435 \u043d\u043e\u0432\u0430  \u043e\u043f\u0442\u0438\u043c\u0438\u0437\u0438\u0440\u0430\u043d\u0430 \u0432\u0435\u0440\u0441\u0438\u044f \u0437\u0430 Android> 2.3 \u0438\u043c\u0430 \u043f\u043e\u0432\u0435\u0447\u0435 \u0438\u043d\u0441\u0442\u0440\u0443\u043c\u0435\u043d\u0442\u0438.\n\u0418\u0437\u0442\u0435\u0433\u043b\u0435\u0442\u0435 \u043d\u043e\u0432\u0430\u0442\u0430 \u0432\u0435\u0440\u0441\u0438\u044f.\n\u0411\u0435\u0437\u043f\u043b\u0430\u0442\u043d\u043e.";
							  }
							  if (locale.contains("pt")){
								  contenido="Há uma nova versão disponível mais otimizado para Android> 2.3 e tem mais opções\nBaixe a nova versão\nÉ grátis!";
							  }
							  if (locale.contains("de")){
								  contenido="Es gibt eine neue Version optimiert für Android> 2.3 verfügbar, die weitere Optionen hast.\nDownloaden Sie die neue Version\nEs ist kostenlos!";
							  }
							

							// Both branches use the same button label.
							boton="OK";
					   } else {
								
								titulo = "Stop";
								 contenido="You need to download this other application if you like free applications.\nWe recommend it";
								
							
								if (locale.contains("es")){
									  contenido="Tú necesitas descargar esta otra aplicacion si te gustan las aplicaciones gratuitas .\nTe la recomendamos";
				 				  }
								  
								  if (locale.contains("fr")){
									  contenido="Vous devez télécharger cette autre application si vous aimez les applications gratuites.\nNous recommandons";
				 				  }
								 
								  if (locale.contains("ru")){
									  contenido="\u0412\u044b \u0434\u043e\u043b\u0436\u043d\u044b \u0441\u043a\u0430\u0447\u0430\u0442\u044c \u044d\u0442\u043e\u0442 \u0434\u0440\u0443\u0433\u043e\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435, \u0435\u0441\u043b\u0438 \u0412\u0430\u043c \u043d\u0440\u0430\u0432\u0438\u0442\u0441\u044f \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0445 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439.\n\u041c\u044b \u0440\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c \u0435\u0433\u043e";
								  }
								  if (locale.contains("it")){
									  contenido="È necessario scaricare altre applicazioni, se volete applicazioni gratuite.\nLo consigliamo";
								  }
								  if (locale.contains("uk")){
									  contenido="\u0412\u0438 \u043f\u043e\u0432\u0438\u043d\u043d\u0456 \u0437\u0430\u0432\u0430\u043d\u0442\u0430\u0436\u0438\u0442\u0438 \u0446\u0435\u0439 \u0456\u043d\u0448\u0438\u0439 \u0434\u043e\u0434\u0430\u0442\u043e\u043a, \u044f\u043a\u0449\u043e \u0412\u0430\u043c \u043f\u043e\u0434\u043e\u0431\u0430\u0454\u0442\u044c\u0441\u044f \u0431\u0435\u0437\u043a\u043e\u0448\u0442\u043e\u0432\u043d\u0438\u0445 \u0434\u043e\u0434\u0430\u0442\u043a\u0456\u0432.\n\u041c\u0438 \u0440\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0454\u043c\u043e \u0439\u043e\u0433\u043e";
								  }
								  if (locale.contains("tr")){
									  contenido="Sen ücretsiz uygulamalar isterseniz bu diğer uygulamayı indirmeniz gerekir.\nBiz bunu tavsiye";
								  }
								  if (locale.contains("pl")){
									  contenido="Należy pobrać tę inną aplikację, jeśli lubisz darmowe aplikacje.\nPolecamy";
								  }
								  if (locale.contains("bg")){
									  contenido="\u0412\u0438\u0435 \u0442\u0440\u044f\u0431\u0432\u0430 \u0434\u0430 \u0438\u0437\u0442\u0435\u0433\u043b\u0438\u0442\u0435 \u0442\u0430\u0437\u0438 \u0434\u0440\u0443\u0433\u0430 \u0437\u0430\u044f\u0432\u043a\u0430, \u0430\u043a\u043e \u0438\u0441\u043a\u0430\u0442\u0435 \u0431\u0435\u0437\u043f\u043b\u0430\u0442\u043d\u0438 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f.\n\u041d\u0438\u0435 \u0433\u043e \u043f\u0440\u0435\u043f\u043e\u0440\u044a\u0447\u0432\u0430\u043c";
								  }
								  
								  if (locale.contains("pt")){
									  contenido="Você precisa baixar este outro aplicativo se você gosta de aplicações gratuitas.\nRecomendamos";
								  }
								  if (locale.contains("de")){
									  contenido="Sie müssen diese andere Anwendung herunterladen, wenn Sie kostenlose Anwendungen wie.\nWir empfehlen";
								  }	
								
								// Non-"1" types, null included, end here with the "Stop" title.
								boton="OK";

						}
		        tituloView = (TextView) findViewById(R.id.titulo);
		        contenidoView = (TextView) findViewById(R.id.contenido);
		        aceptar = (Button) findViewById(R.id.ok);
		        cancelar = (ImageView) findViewById(R.id.button_close);
		        tituloView.setText(titulo);
		        contenidoView.setText(contenido);
		        aceptar.setText(boton);
		        aceptar.setOnClickListener(this);
		        cancelar.setOnClickListener(this);
		        // The close icon starts hidden and unclickable, so the notice stays up at least
		        // two seconds unless OK is pressed, which works at once.
		        cancelar.setVisibility(ImageView.GONE);
				cancelar.setClickable(false);

				// el boton de cerrar aparece pasados dos segundos
				Handler handler2 = new Handler();

		        // The Handler posts to the looper of the thread that called inicia_aviso; after
		        // 2000 ms the Runnable shows the close icon and makes it clickable.
		        handler2.postDelayed(new Runnable(){

		            public void run(){
		                
		            	cancelar.setVisibility(ImageView.VISIBLE);
		        		cancelar.setClickable(true);

		            }
		      
		        }, 2000);
		} 
	        
	        /**
	         * Finishing here removes the notice or loading screen from the back stack, so back
	         * from Principal does not return to it; every exit path of this activity ends in this
	         * method.
	         */
	        public void inicia_principal(){
	        	
	        	Intent i = new Intent(getApplicationContext(), Principal.class);  
				startActivity(i);  
				finish();
				
	        }


	 	/**
	 	 * The OK button opens the store url, and the close icon, available only after its delay,
	 	 * goes straight to Principal.
	 	 */
	 	public void onClick(View v) {
	 		switch (v.getId()) {
	 		case R.id.ok:
	 				lanza_boton();
	 			break;
	 		case R.id.button_close:
                  inicia_principal();
	 			break;

	 		default:
	 			break;
	 		}
	 	}

	 	public void lanza_boton(){
	 		
	 		
	 		  Intent intent = new Intent(Intent.ACTION_VIEW);

	 	        try {
	 	            // A null url makes Uri.parse throw, and no matching viewer makes the start
	 	            // throw. Either way the catch retries with an ACTION_VIEW that has no data,
	 	            // and when no app takes that either, the notice ends on Principal.
	 	            intent.setData(Uri.parse(url));
	 	            // Request code 1 is matched in onActivityResult, so returning from the opened
	 	            // viewer continues to Principal.
	 	            startActivityForResult(intent,1);
	 	        } catch (Exception e) {
	 	            // the call failed
	 	             intent = new Intent(Intent.ACTION_VIEW);
	 	            try {
	 	            	startActivityForResult(intent,1);
	 	            } catch (Exception noViewer) {
	 	            	inicia_principal();
	 	            }
	 	            
	 	        }
	 		
	 	}
	 	
	 	@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// Any result for request 1, whatever its code, moves on to Principal.
			if (requestCode == 1) {
				inicia_principal();
				
			}
			
		}
	 	
	 	@Override
		public void onBackPressed() {
			// super finishes this activity, then Principal is opened, so back leads on into the
			// app instead of out of it.
			super.onBackPressed();
			inicia_principal();
		}
	 	
	 	
	 	@Override
	 	protected void onStart() {
	 	    super.onStart();
	 	    // activityStart here and activityStop in onStop are paired so EasyTracker reports this
	 	    // screen to Google Analytics.
	 	    EasyTracker.getInstance(this).activityStart(this);
	 	}

	 	@Override
	 	protected void onStop() {
	 	    super.onStop();
	 	    EasyTracker.getInstance(this).activityStop(this);
	 	}
	 	
	 	/**
	 	 * True only when there is an active network that is both available and connected;
	 	 * getActiveNetworkInfo returns null when no network is active.
	 	 */
	 	private boolean isInternetAllowed(Activity activity){
			boolean isInternetAllowed = false;
		 
			// check network connection 
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		 
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if(ni == null || !ni.isAvailable() || !ni.isConnected()){
				isInternetAllowed = false;
			}
			else{
				isInternetAllowed = true;
			}
		 
			return isInternetAllowed;
		}
	 	
	 	 		

	 		/**
	 		 * Sends an explicit broadcast to ReceiverBootCompleted only while the
	 		 * "primeraVezBroad" flag is unset; the flag is cleared before sending, so the
	 		 * broadcast is not repeated on later launches.
	 		 */
	 		public void lanza_broadcast(){
	 			prefe = PreferenceManager
	 					.getDefaultSharedPreferences(this);
	 			if (prefe.getBoolean("primeraVezBroad", true)) {

	 				// guardamos la primera vez
	 				prefe.edit().putBoolean("primeraVezBroad", false).commit();

	 				//LANZAMOS EL BROAD
	 				
	 				  Intent intent = new Intent(this,ReceiverBootCompleted.class);
	 			    		 sendBroadcast(intent);
	 			}
	 		}
	     		
}
