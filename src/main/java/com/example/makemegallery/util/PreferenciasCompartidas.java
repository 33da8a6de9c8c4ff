/*
 * Static helpers that read and write single String, boolean and int values in the app's default
 * shared preferences, always reached through the application context. Writers commit synchronously
 * and return whether the write was stored. Readers return fixed defaults for absent keys.
 */
package com.example.makemegallery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenciasCompartidas {


	/**
	 * Guarda un concepto en las preferencias compartidas de tipo String
	 * @param nombre
	 * @param contenido
	 * @return
	 */
	public static boolean guardarString(Context ctx, String nombre, String contenido) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(nombre, contenido);
		// commit blocks until the write is stored and returns false if it failed.
		return editor.commit();
	}

	/**
	 * Guarda un concepto en las preferencias compartidas de tipo boolean
	 * @param nombre
	 * @param contenido
	 * @return
	 */
	public static boolean guardarBoolean(Context ctx,String nombre, boolean contenido) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(nombre, contenido);
		return editor.commit();
	}
	
	/**
	 * Lee un boolean de las preferencias compartidas 
	 * @param nombre
	 * @return
	 */
	public static boolean leerBoolean(Context ctx, String nombre) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		// A missing key reads as false, so it cannot be told apart from a stored false.
		return preferences.getBoolean(nombre, false);
	}
	/**
	 * Lee un string de las preferencias compartidas 
	 * @param nombre
	 * @return
	 */
	public static String leerString(Context ctx, String nombre) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		// Returns null when the key was never saved.
		return preferences.getString(nombre, null);
	}
	
	public static int leerInt(Context ctx, String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		// Returns -1 for a missing key, so a stored -1 cannot be told apart from no value.
		return preferences.getInt(key, -1);
	}

	public static boolean guardarInt(Context ctx, String key, int contenido) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, contenido);
		// Uses the same synchronous commit as the other writers, and the result reports success.
		return editor.commit();
	}
	

}
