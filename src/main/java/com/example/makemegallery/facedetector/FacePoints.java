/*
 * Holds four editable face landmarks (left eye, right eye, mouth, chin), draws them as markers on
 * a canvas, and lets the user drag them by touch while a magnifier shows the area under the
 * finger. A drag goes through startTouch, which picks the landmark whose square hit box contains
 * the touch, then moveTouch, which clamps the finger position to the screen and rebuilds that
 * landmark's box and the magnifier box, then stopTouch, which clears both. The dibujar method
 * reads the same shared boxes and drag state, so it reflects the latest move on each redraw. The
 * screen size must be set before the boxes or scaling are computed, because every box size and
 * scale factor is derived from screenWidht and screenHeight.
 */
package com.example.makemegallery.facedetector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class FacePoints {

	/**
	 * Identifies which landmark is being dragged; the touch field holds one of these, or null when
	 * no drag is active.
	 */
	public enum TypePoint {
		EyeRight, EyeLeft, Mouth, Chin;
	}

	public PointF eyeRight, eyeLeft, mouth, chin;
	/**
	 * Half-side of each landmark hit box, as a fraction of screenWidht; for a 480 px wide screen
	 * each box is about 57 px square.
	 */
	private float autoSize = 0.06f;
	/**
	 * How far, as a fraction of screenWidht, the magnifier is raised above the finger so it is not
	 * hidden under it.
	 */
	private float altura = 0.30f;
	/**
	 * Both stay 0 until set; adjustRects then builds zero-sized boxes, and adjust divides by them.
	 */
	private int screenWidht = 0, screenHeight = 0;
	private int originalWidht = 0, originalHeight = 0;
	/**
	 * Hit boxes built by adjustRects; startTouch reads them, so dibujar or moveTouch must have
	 * filled them first.
	 */
	private Rect eyeRightR, eyeLeftR, mouthR, chinR, glassR;
	private TypePoint touch = null;
	private Paint cleanGlass = new Paint(), circleAux = new Paint();
	Paint p = new Paint();

	public FacePoints() {
		eyeRight = new PointF();
		eyeLeft = new PointF();
		mouth = new PointF();
		chin = new PointF();
		circleAux.setAntiAlias(true);
		circleAux.setColor(Color.WHITE);
		circleAux.setStyle(Paint.Style.STROKE);
		circleAux.setStrokeWidth(5);
	}

	/**
	 * Stores the given PointF objects themselves, so later changes made through quitarDesfase or
	 * ponerDesfaseOjos are visible to whoever passed them in, until moveTouch replaces a point.
	 */
	public FacePoints(PointF eyeRight, PointF eyeLeft, PointF mouth, PointF chin) {
		this.eyeRight = eyeRight;
		this.eyeLeft = eyeLeft;
		this.mouth = mouth;
		this.chin = chin;
		circleAux.setAntiAlias(true);
		circleAux.setColor(Color.WHITE);
		circleAux.setStyle(Paint.Style.STROKE);
		circleAux.setStrokeWidth(5);

	}

	@Override
	public String toString() {
		return "FacePoints [eyeRight=" + eyeRight + ", eyeLeft=" + eyeLeft
				+ ", mouth=" + mouth + ", chin=" + chin + "]";

	}

	/**
	 * Establece cual es el punto cogido para su posterior tratamiento
	 */
	public void startTouch(float x, float y) {

		// Boxes are tested in a fixed order, so where boxes overlap the left eye wins, then right
		// eye, mouth and chin; a touch outside all of them leaves touch null and starts no drag.
		if (eyeLeftR.contains((int) x, (int) y)) {
			touch = TypePoint.EyeLeft;

			moveTouch(x, y);
		} else if (eyeRightR.contains((int) x, (int) y)) {
			touch = TypePoint.EyeRight;

			moveTouch(x, y);
		} else if (mouthR.contains((int) x, (int) y)) {
			touch = TypePoint.Mouth;

			moveTouch(x, y);
		} else if (chinR.contains((int) x, (int) y)) {
			touch = TypePoint.Chin;

			moveTouch(x, y);
		}
	}

	/**
	 * Lugar donde se mueve por la pantalla posicionado el punto x,y ya en
	 * concreto este moveTouch realizara un cambio en los puntos y rectangulos
	 * de los elementos de eyeLeftR, EyeRightR, mouthR, chinR
	 */
	public void moveTouch(float x, float y) {
		// Each coordinate is kept if it lies within the screen, set to the screen size if too
		// large, or 0 if negative; with screenWidht 480, x = 500 gives 480 and x = -5 gives 0.
		float x1 = 0, y1 = 0;
		// k tocado el punto
		if (touch != null) {
			switch (touch) {
			case EyeLeft:
				x1 = (x - autoSize * 2 >= 0 && (x + autoSize * 2) <= screenWidht) ? x
						: ((x - autoSize * 2 >= 0) ? screenWidht : 0);
				y1 = (y - autoSize * 2 >= 0 && (y + autoSize * 2) <= screenHeight) ? y
						: ((y - autoSize * 2 >= 0) ? screenHeight : 0);
				// The point is replaced with a new PointF rather than edited in place, and its hit
				// box is rebuilt so the next startTouch and dibujar use the new position.
				eyeLeft = new PointF(x1, y1);
				eyeLeftR = adjustRects(eyeLeft);
				break;
			case EyeRight:
				x1 = (x - autoSize * 2 >= 0 && (x + autoSize * 2) <= screenWidht) ? x
						: ((x - autoSize * 2 >= 0) ? screenWidht : 0);
				y1 = (y - autoSize * 2 >= 0 && (y + autoSize * 2) <= screenHeight) ? y
						: ((y - autoSize * 2 >= 0) ? screenHeight : 0);
				eyeRight = new PointF(x1, y1);
				eyeRightR = adjustRects(eyeRight);
				break;
			case Mouth:
				x1 = (x - autoSize * 2 >= 0 && (x + autoSize * 2) <= screenWidht) ? x
						: ((x - autoSize * 2 >= 0) ? screenWidht : 0);
				y1 = (y - autoSize * 2 >= 0 && (y + autoSize * 2) <= screenHeight) ? y
						: ((y - autoSize * 2 >= 0) ? screenHeight : 0);
				mouth = new PointF(x1, y1);
				mouthR = adjustRects(mouth);
				break;
			case Chin:
				x1 = (x - autoSize * 2 >= 0 && (x + autoSize * 2) <= screenWidht) ? x
						: ((x - autoSize * 2 >= 0) ? screenWidht : 0);
				y1 = (y - autoSize * 2 >= 0 && (y + autoSize * 2) <= screenHeight) ? y
						: ((y - autoSize * 2 >= 0) ? screenHeight : 0);
				chin = new PointF(x1, y1);
				chinR = adjustRects(chin);
				break;
			default:
				break;
			}
		}

		// k se mueve
		x1 = (x - autoSize * 2 >= 0 && (x + autoSize * 2) <= screenWidht) ? x
				: ((x - autoSize * 2 >= 0) ? screenWidht : 0);
		y1 = (y - autoSize * 2 >= 0 && (y + autoSize * 2) <= screenHeight) ? y
				: ((y - autoSize * 2 >= 0) ? screenHeight : 0);
		// The magnifier box follows the finger even when no landmark is held, but dibujar only
		// draws it while touch is set.
		glassR = adjustGlass(new PointF(x1, y1));

	}

	/**
	 * Dejamos de tocar el punto
	 */
	public void stopTouch() {

		touch = null;
		// Clearing glassR as well as touch makes the next dibujar skip the magnifier.
		glassR = null;

	}

	/**
	 * Lugar donde se deberia devolver el pintado de los puntos consistiendo en
	 * Canvas y Paint del pintado.
	 */
	public void dibujar(Canvas canvas, Bitmap glass, Bitmap lienzo, int desfase) {
		// Hit boxes are built here on first draw if any is missing, which is what lets startTouch
		// work before any move.
		if (eyeLeftR == null || eyeRightR == null || mouthR == null
				|| chinR == null) {
			chinR = adjustRects(chin);
			eyeLeftR = adjustRects(eyeLeft);
			eyeRightR = adjustRects(eyeRight);
			mouthR = adjustRects(mouth);
		}

		p.setColor(Color.RED);
		p.setStrokeWidth(5);
		// The style is reset because the end of the previous call leaves circleAux set to FILL.
		circleAux.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(eyeLeftR.centerX(), eyeLeftR.centerY(),
				eyeLeftR.width() / 6, circleAux);

		canvas.drawCircle(eyeRightR.centerX(), eyeRightR.centerY(),
				eyeRightR.width() / 6, circleAux);
		// The mouth box is widened by 20% on each side and flattened by 30% top and bottom, then
		// drawn as a full 360 degree oval.
		canvas.drawArc(new RectF(
				mouthR.left - mouthR.width() * 0.20f,
				mouthR.top + mouthR.height() * 0.30f,
				mouthR.right + mouthR.width() * 0.20f,
				mouthR.bottom - mouthR.height() * 0.30f), 0, 360, false,
				circleAux);
		canvas.drawCircle(mouthR.centerX(), mouthR.centerY(),
				mouthR.width() / 6, circleAux);
		// Same widened, flattened box as the mouth, but sweeping from 0 to 180 degrees, which in
		// Android's clockwise angles is the lower half, giving a chin curve.
		canvas.drawArc(new RectF(
				chinR.left - chinR.width() * 0.20f,
				chinR.top + chinR.height() * 0.30f,
				chinR.right + chinR.width() * 0.20f,
				chinR.bottom - chinR.height() * 0.30f), 0, 180, false,
				circleAux);
		canvas.drawCircle(chinR.centerX(), chinR.centerY(), chinR.width() / 6,
				circleAux);
		circleAux.setStyle(Paint.Style.FILL);
		canvas.drawCircle(eyeLeftR.centerX(), eyeLeftR.centerY(),
				eyeLeftR.width() * 0.03f, circleAux);
		canvas.drawCircle(eyeRightR.centerX(), eyeRightR.centerY(),
				eyeRightR.width() * 0.03f, circleAux);
		canvas.drawCircle(mouthR.centerX(), mouthR.centerY(),
				mouthR.width() * 0.03f, circleAux);
		canvas.drawCircle(chinR.centerX(), chinR.centerY(),
				chinR.width() * 0.03f, circleAux);
		// The magnifier needs a drag in progress, a box from moveTouch, and both bitmaps;
		// otherwise only the markers are drawn.
		if (glassR != null && glass != null && lienzo != null && touch != null) {

			cleanGlass = new Paint();
			cleanGlass.setAntiAlias(true);
			cleanGlass.setFilterBitmap(true);
			cleanGlass.setDither(true);

			cleanGlass.setColor(Color.parseColor("#BAB399"));

			// An off-screen bitmap the size of the magnifier is composed first and then copied to
			// the canvas in one step.
			Bitmap aux = Bitmap.createBitmap(glassR.width(), glassR.height(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(aux);
			c.drawARGB(0, 0, 0, 0);
			switch (touch) {
			case EyeLeft:
				c.drawCircle(glassR.width() / 2, glassR.height() / 2,
						glassR.width() / 2, cleanGlass);
				// After the filled circle is drawn, SRC_IN keeps the image only where that circle
				// is, so the zoomed image comes out round.
				cleanGlass.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				// Hit boxes are in screen coordinates while lienzo starts desfase pixels to the
				// right, so the box is shifted left to pick the matching source area; a 57 px box
				// drawn into a 115 px magnifier zooms about 2x.
				Rect rectC = new Rect(eyeLeftR);
				rectC.left -= desfase;
				rectC.right -= desfase;
				c.drawBitmap(lienzo, rectC,
						new Rect(0, 0, glassR.width(), glassR.height()),
						cleanGlass);
				c.drawBitmap(glass,
						new Rect(0, 0, glass.getWidth(), glass.getHeight()),
						new Rect(0, 0, glassR.width(), glassR.height()), null);
				// Se crea un circulo pequeño al que va a escalarse la imagen
				circleAux.setStyle(Paint.Style.STROKE);
				c.drawCircle(glassR.width() / 2, glassR.height() / 2,
						glassR.width() / 6, circleAux);
				circleAux.setStyle(Paint.Style.FILL);
				c.drawCircle(glassR.width() / 2, glassR.height() / 2,
						glassR.width() * 0.03f, circleAux);
				// The composed bitmap is stretched to glassR, which is the same size, so it is
				// drawn 1:1 above the finger.
				canvas.drawBitmap(aux,
						new Rect(0, 0, glassR.width(), glassR.height()),
						glassR, null);
				break;
			case EyeRight:
				// zoom ojo oposicion
				c.drawCircle(glassR.width() / 2, glassR.height() / 2,
						glassR.width() / 2, cleanGlass);
				cleanGlass.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				Rect rectR = new Rect(eyeRightR);
				rectR.left -= desfase;
				rectR.right -= desfase;
				c.drawBitmap(lienzo, rectR,
						new Rect(0, 0, glassR.width(), glassR.height()),
						cleanGlass);
				c.drawBitmap(glass,
						new Rect(0, 0, glass.getWidth(), glass.getHeight()),
						new Rect(0, 0, glassR.width(), glassR.height()), null);
				// Se crea un circulo pequeño al que va a escalarse la imagen
				circleAux.setStyle(Paint.Style.STROKE);
				c.drawCircle(glassR.width() / 2, glassR.height() / 2,
						glassR.width() / 6, circleAux);
				circleAux.setStyle(Paint.Style.FILL);
				c.drawCircle(glassR.width() / 2, glassR.height() / 2,
						glassR.width() * 0.03f, circleAux);
				canvas.drawBitmap(aux,
						new Rect(0, 0, glassR.width(), glassR.height()),
						glassR, null);
				break;
			case Mouth:
				c.drawCircle(glassR.width() / 2, glassR.height() / 2,
						glassR.width() / 2, cleanGlass);
				cleanGlass.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				Rect rectM = new Rect(mouthR);
				rectM.left -= desfase;
				rectM.right -= desfase;
				c.drawBitmap(lienzo, rectM,
						new Rect(0, 0, glassR.width(), glassR.height()),
						cleanGlass);
				c.drawBitmap(glass,
						new Rect(0, 0, glass.getWidth(), glass.getHeight()),
						new Rect(0, 0, glassR.width(), glassR.height()), null);
				// Se crea un circulo pequeño al que va a escalarse la imagen
				circleAux.setStyle(Paint.Style.STROKE);
				c.drawCircle(glassR.width() / 2, glassR.height() / 2,
						glassR.width() / 6, circleAux);
				circleAux.setStyle(Paint.Style.FILL);
				c.drawCircle(glassR.width() / 2, glassR.height() / 2,
						glassR.width() * 0.03f, circleAux);
				canvas.drawBitmap(aux,
						new Rect(0, 0, glassR.width(), glassR.height()),
						glassR, null);
				break;
			case Chin:
				c.drawCircle(glassR.width() / 2, glassR.height() / 2,
						glassR.width() / 2, cleanGlass);
				cleanGlass.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				Rect rectCh = new Rect(chinR);
				rectCh.left -= desfase;
				rectCh.right -= desfase;
				c.drawBitmap(lienzo, rectCh,
						new Rect(0, 0, glassR.width(), glassR.height()),
						cleanGlass);
				c.drawBitmap(glass,
						new Rect(0, 0, glass.getWidth(), glass.getHeight()),
						new Rect(0, 0, glassR.width(), glassR.height()), null);
				// Se crea un circulo pequeño al que va a escalarse la imagen
				circleAux.setStyle(Paint.Style.STROKE);
				c.drawCircle(glassR.width() / 2, glassR.height() / 2,
						glassR.width() / 6, circleAux);
				circleAux.setStyle(Paint.Style.FILL);
				c.drawCircle(glassR.width() / 2, glassR.height() / 2,
						glassR.width() * 0.03f, circleAux);
				canvas.drawBitmap(aux,
						new Rect(0, 0, glassR.width(), glassR.height()),
						glassR, null);
				break;
			default:
				break;
			}

			// The temporary bitmap is released here because a new one is made on every draw during
			// a drag.
			aux.recycle();

		}

	}

	public int getScreenWidht() {

		return screenWidht;
	}

	public void setScreenWidht(int screenWidht) {
		this.screenWidht = screenWidht;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getOriginalWidht() {
		return originalWidht;
	}

	public void setOriginalWidht(int originalWidht) {
		this.originalWidht = originalWidht;
	}

	public int getOriginalHeight() {
		return originalHeight;
	}

	public void setOriginalHeight(int originalHeight) {
		this.originalHeight = originalHeight;
	}

	/**
	 * Converts all four landmarks from the screen-sized frame to the displayed image size using
	 * adjust.
	 */
	public void adjustPoints(Context ctx, int desfase) {
		this.adjust(ctx, eyeLeft, desfase);
		this.adjust(ctx, eyeRight, desfase);
		this.adjust(ctx, mouth, desfase);
		this.adjust(ctx, chin, desfase);
	}

	/**
	 * Moves all four landmarks from screen coordinates back to image coordinates by removing the
	 * horizontal offset.
	 */
	public void quitarDesfase(int desfase) {

		eyeLeft.x -= desfase;
		eyeRight.x -= desfase;
		mouth.x -= desfase;
		chin.x -= desfase;
	}

	/**
	 * Only the eyes get the offset, because FaceDetectorMK already adds desfase to mouth and chin
	 * x but not to the eyes.
	 */
	public void ponerDesfaseOjos(int desfase) {

		eyeLeft.x += desfase;
		eyeRight.x += desfase;
	}

	/**
	 * Lugar donde se deberia ajustar los puntos relacionados con la anchura y
	 * altura de la imagen y su canvas definido en FacePoints, los unicos puntos
	 * sin ajustar son los directos de faceDetector que saca el primer calculo
	 * sin modificadores. Para cada coordenada x,y se debera realizar una
	 * ecuacion en concreto.
	 */
	private void adjust(Context ctx, PointF p, int desfase) {

		// The original image size is multiplied by scaledDensity and fitted to the display by
		// escalarImg to get the size the image is shown at.
		float[] medidas = escalarImg(ctx, originalWidht
				* ctx.getResources().getDisplayMetrics().scaledDensity,
				originalHeight
						* ctx.getResources().getDisplayMetrics().scaledDensity);

		// Each coordinate is scaled by displayed size divided by screen size; screenWidht and
		// screenHeight must be non-zero, since float division by 0 gives infinity or NaN.
		p.x = (p.x * medidas[0]) / screenWidht;
		p.y = (p.y * medidas[1]) / screenHeight;
		Log.e("medidas fp", medidas[0] + " x " + medidas[1]);

	}

	/**
	 * Metodo que obtiene las medidas de anchura y altura reajustadas a las
	 * dimensiones que se pueden mostrar por la pantalla conservando la
	 * proporcion del tamaño original de la imagen no pudiendo ser mayor por que
	 * podria salirse por los limites del visor y no tampoco por pocho ya que se
	 * vera muy pequeña
	 * 
	 * @param ctx
	 *            Contexto del control
	 * @param anchoRecibido
	 *            anchura a ajustar
	 * @param altoRecibido
	 *            altura a ajustar
	 */
	public float[] escalarImg(Context ctx, float anchoRecibido,
			float altoRecibido) {
		float nuevaAnchura = anchoRecibido
				/ ctx.getResources().getDisplayMetrics().widthPixels;
		float nuevaAltura = altoRecibido
				/ ctx.getResources().getDisplayMetrics().heightPixels;

		// Only images larger than the display are shrunk, along the axis that overflows most,
		// keeping aspect ratio; on a 480x800 display, 960x1200 gives ratios 2 and 1.5, so width
		// becomes 480 and height 1200 / 2 = 600.
		if (anchoRecibido > ctx.getResources().getDisplayMetrics().widthPixels
				|| altoRecibido > ctx.getResources().getDisplayMetrics().heightPixels) {
			if (nuevaAnchura > nuevaAltura) {
				anchoRecibido = ctx.getResources().getDisplayMetrics().widthPixels;
				altoRecibido = altoRecibido / nuevaAnchura;
			} else {
				altoRecibido = ctx.getResources().getDisplayMetrics().heightPixels;
				anchoRecibido = anchoRecibido / nuevaAltura;
			}
		}
		return new float[] { anchoRecibido, altoRecibido };
	}

	public Rect adjustRects(PointF p) {
		// Square centred on the point, its half-side screenWidht * autoSize; with screenWidht 480
		// and point (100,200) the half-side is 28.8 and the int casts give Rect(71,171,128,228).
		return new Rect((int) (p.x - screenWidht * autoSize),
				(int) (p.y - screenWidht * autoSize),
				(int) (p.x + screenWidht * autoSize),
				(int) (p.y + screenWidht * autoSize));
	}

	private Rect adjustGlass(PointF p) {
		float autoSizeGlass = 0.12f;
		// Twice the hit-box size and raised by screenWidht * altura; with screenWidht 480 and
		// finger at (100,300), half-side 57.6 and lift 144 give Rect(42,98,157,213).
		return new Rect((int) (p.x - screenWidht * autoSizeGlass),
				(int) (p.y - screenWidht * autoSizeGlass - screenWidht
						* altura), (int) (p.x + screenWidht * autoSizeGlass),
				(int) (p.y + screenWidht * autoSizeGlass - screenWidht * altura));

	}

}
