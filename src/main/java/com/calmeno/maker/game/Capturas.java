/*
 * Opens the shared gallery screen on the folder that HoloCamera saves captures to, using this
 * app's layout, grid and delete icon.
 */
package com.calmeno.maker.game;

import android.os.Bundle;

import com.example.makemegallery.Galeria;

/**
 * The gallery of the holograms that HoloCamera has saved.
 */
public class Capturas extends Galeria {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGaleria(R.layout.galeria, R.id.grid, HoloCamera.carpetaCapturas(this).getAbsolutePath(),
				R.drawable.eliminar);
	}
}
