package com.example.makemegallery.BETA;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.example.makemegallery.R;

import java.io.File;

/**
 * Builds intents that pick, capture or crop an image; each builder returns null instead of an
 * intent when it cannot go ahead.
 */
public class CropImage {

	public static final String PATH_ROOT = Environment
			.getExternalStorageDirectory() + "";
	public static final String SOURCE_GALLERY = "source.gallery";
	public static final String SOURCE_CAM = "source.cam";
	public static final int RESULT_GALLERY = 1;
	public static final int RESULT_CAM = 2;

	/**
	 * Obtiene un Intent para realizar la seleccion de una imagen de la galeria
	 * o de la camara y posteriormente que esta sea generada y almacenada con
	 * las medidas indicadas
	 * 
	 * @param fileRoute
	 *            path que tendra la imagen
	 * @param fileName
	 *            nombre que tendra la imagen
	 * @return Intent con los parametros indicados
	 */
	public static Intent pickAndCrop(Context ctx, String fileRoute,
			String fileName, String source) {
		File aux = new File(fileRoute);

		// Creates the whole directory chain so the free-space check and the output file have a
		// folder to use.
		if (!aux.exists())
			aux.mkdirs();

		// At least 5120 bytes must be free on that volume; otherwise the user gets a toast and
		// null is returned.
		if (aux.getFreeSpace() >= 5120) {
			if (SOURCE_GALLERY.equals(source)) {
				aux = new File(fileRoute, fileName);
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				// Crop box kept at 3:4, width to height.
				intent.putExtra("aspectX", 3);
				intent.putExtra("aspectY", 4);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(aux));
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.PNG.toString());

				return intent;
			} else if (SOURCE_CAM.equals(source)) {
				aux = new File(fileRoute, fileName);

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(aux));
				intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				return intent;
			}
		} else {
			Toast.makeText(ctx,
					ctx.getResources().getString(R.string.error_espacio),
					Toast.LENGTH_LONG).show();
		}
		// Also reached when source matches neither constant.
		return null;
	}

	/**
	 * Obtiene un Intent para realizar la seleccion de una imagen de la galeria
	 * o de la camara y posteriormente que esta sea generada y almacenada con
	 * las medidas indicadas
	 * 
	 * @param targetFile
	 *            fichero donde se almacenara la imagen
	 */
	public static Intent pickAndCrop(Context ctx, File targetFile, String source) {
		// targetFile must have a parent directory, because new File(null) throws
		// NullPointerException.
		return pickAndCrop(ctx, targetFile.getParent(), targetFile.getName(), source);
	}

	/**
	 * Obtiene un Intent para realizar el recorte de una imagen y de esta forma
	 * realizar el almacenado de la nueva imagen en otro directorio o mismo
	 * fichero
	 * 
	 * @param sourceFile
	 *            fichero origen
	 * @return Intent con los parametros indicados
	 */
	public static Intent cropImage(File sourceFile) {
		Intent intent = null;

		// A missing source file gives null, not an intent.
		if (sourceFile.exists()) {

			intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(sourceFile), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 4);
			intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// Asks for the cropped bitmap back in the result extras, since no output file is set
			// here.
			intent.putExtra("return-data", true);
		}

		return intent;
	}
}
