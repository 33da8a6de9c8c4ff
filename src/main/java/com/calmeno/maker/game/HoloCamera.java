/*
 * Shows the camera preview and saves captures: the camera picture stretched to this view's size,
 * with a hologram centred on top, written as a PNG. The preview starts only when a camera has been
 * given through setCamera and the surface exists. Either of these can happen first, so both call
 * mostrarPreview, which returns until the other has happened. The superficie flag, set and cleared
 * by the surface callbacks, is the state those paths share. screenshot uses the camera directly,
 * so setCamera must have been called before it.
 */
package com.calmeno.maker.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.makemegallery.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the camera preview and saves captures: the camera picture with the hologram laid over
 * its centre, as a PNG in the captures folder.
 */
public class HoloCamera extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;
	/** Whether the surface that shows the preview exists. */
	private boolean superficie = false;

	public HoloCamera(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/** The folder the captures are saved in, and the Captures gallery shows. */
	public static File carpetaCapturas(Context ctx) {
		return ctx.getExternalFilesDir("Captures");
	}

	public void setCamera(Camera camera) {
		mCamera = camera;
		mostrarPreview(getHolder());
	}

	private void mostrarPreview(SurfaceHolder holder) {
		// Returns without doing anything when either the camera or the surface is missing, so
		// whichever of setCamera and surfaceCreated comes second starts the preview.
		if (mCamera == null || !superficie) return;
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("HoloCamera", "preview: " + e.getMessage());
		}
	}

	/**
	 * Takes the camera picture, draws it to this view's size with the hologram centred over it,
	 * and saves the result. The hologram is copied at once, since the caller's drawing cache
	 * changes with the view.
	 */
	public void screenshot(Bitmap holograma) {
		final Bitmap holo = holograma == null ? null : holograma.copy(Bitmap.Config.ARGB_8888, false);
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// takePicture stops the preview, so the preview is restarted first and the view
				// shows live frames again while the capture is built.
				camera.startPreview();
				Bitmap foto = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (foto == null) return;
				// Falls back to the picture's own size when the view has no size yet. Otherwise
				// the picture is scaled to the view's width and height, and its proportions are
				// not kept.
				int ancho = getWidth() > 0 ? getWidth() : foto.getWidth();
				int alto = getHeight() > 0 ? getHeight() : foto.getHeight();
				Bitmap captura = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(captura);
				canvas.drawBitmap(foto, null, new Rect(0, 0, ancho, alto), null);
				if (holo != null) {
					// Draws the hologram at its own size, centred. For example, a 1080x1920
					// capture and a 600x600 hologram put its top-left corner at (240, 660).
					canvas.drawBitmap(holo, (ancho - holo.getWidth()) / 2f, (alto - holo.getHeight()) / 2f, null);
				}
				File fichero = new File(carpetaCapturas(getContext()), Utils.randomNameImage(Utils.FORMAT_PNG));
				try (FileOutputStream out = new FileOutputStream(fichero)) {
					// PNG is lossless, so the quality argument has no effect; the call still needs
					// a value.
					captura.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (IOException e) {
					Log.e("HoloCamera", "capture: " + e.getMessage());
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		superficie = true;
		mostrarPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mostrarPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; this class never stops the preview or releases the camera.
		superficie = false;
	}
}
