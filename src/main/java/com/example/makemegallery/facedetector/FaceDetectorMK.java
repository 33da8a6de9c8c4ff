package com.example.makemegallery.facedetector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.Log;

public class FaceDetectorMK {

	/**
	 * Returns points in screen pixels; if detection throws, all four points stay at (0,0).
	 */
	public static FacePoints getFacePoints(Context ctx, Bitmap mBitmap) {
		FacePoints fp = new FacePoints();
		FaceDetector fd = new FaceDetector(mBitmap.getWidth(),
				mBitmap.getHeight(), 1);
		// One slot, matching the one-face limit, so the loop below runs at most once.
		FaceDetector.Face[] faces = new FaceDetector.Face[1];
		PointF eyescenter = new PointF();
		float eyesdist = 0.0f;
		int found = 0;

		try {
			fd = new FaceDetector(mBitmap.getWidth(), mBitmap.getHeight(), 1);
			found = fd.findFaces(mBitmap, faces); // Find the face(s)
		} catch (Exception e) {
			Log.e("adv", "setFace(): " + e.toString());
			return fp;// devuelve el facePoint vacio
		}
		if (found == 0) {
			// Offset that centres the bitmap on the display, e.g. a 480 px screen and a 400 px
			// bitmap give 40; negative when the bitmap is wider.
			int desfase = (ctx.getResources().getDisplayMetrics().widthPixels - mBitmap
					.getWidth()) / 2;
			// reinicializamos los puntos
			eyescenter.x = mBitmap.getWidth() / 2;
			eyescenter.y = mBitmap.getHeight() / 3;
			// Fallback face for a 400x600 bitmap with offset 40: eyes (150,200) and (250,200),
			// which get the offset from the caller as detected eyes do, mouth (240,300), chin
			// (240,400).
			eyesdist = mBitmap.getWidth() / 4;

			fp.eyeLeft.x = (eyescenter.x - eyesdist / 2);
			fp.eyeLeft.y = (eyescenter.y);
			fp.eyeRight.x = (eyescenter.x + eyesdist / 2);
			fp.eyeRight.y = (eyescenter.y);
			fp.mouth.x = desfase + (eyescenter.x);
			fp.mouth.y = (eyescenter.y + eyesdist);
			fp.chin.x = desfase + (eyescenter.x);
			fp.chin.y = (eyescenter.y + 2 * eyesdist);

		}
		for (int i = 0; i < found; i++) {
			try {
				faces[i].getMidPoint(eyescenter);
				eyesdist = faces[i].eyesDistance(); // Get the distance between
													// the two eyes

				int desfase = (ctx.getResources().getDisplayMetrics().widthPixels - mBitmap
						.getWidth()) / 2;

				// los puntos tomados deben ajustarse a las dimensiones de la
				// imagen que se esta visualizando
				// los puntos del facedetector estan ajustados con la imagen
				// original
				fp.eyeLeft.x = (eyescenter.x - (eyesdist / 2));
				fp.eyeLeft.y = (eyescenter.y);

				fp.eyeRight.x = (eyescenter.x + (eyesdist / 2));
				fp.eyeRight.y = (eyescenter.y);

				fp.mouth.x = desfase + (eyescenter.x);
				fp.mouth.y = (eyescenter.y + eyesdist);

				fp.chin.x = desfase + (eyescenter.x);
				// Chin sits 1.6 eye distances below the eye midpoint here, against 2 in the
				// fallback.
				fp.chin.y = (eyescenter.y + 1.6f * eyesdist);

			} catch (Exception e) {
				Log.v("no caras", "no caras");
			}
		}

		return fp;
	}

}
