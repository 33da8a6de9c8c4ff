/*
 * Builds the hologram bitmap in three layers at the view's current size, then shows it. The owner
 * registers a StateListener and calls setForma from onCreateView, because the width and height are
 * zero until layout. onSizeChanged fires that callback once, on the first non-zero size. The base
 * mask decides where the photo appears, the beam colour tints the photo, and the coloured shape is
 * laid over it at partial opacity.
 */
package com.calmeno.maker.game.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the hologram: the photo cut to a base shape, tinted by the beam colour, with the coloured
 * shape over it. It tells its listener when it has a size, so that the hologram can be made.
 */
public class ImageViewHologram extends ImageView {

	/** Beam colours by number: 0 blue, 1 yellow, 2 red, 3 green. */
	private static final int[] COLORES = { Color.rgb(30, 90, 230), Color.rgb(240, 200, 20),
			Color.rgb(220, 40, 40), Color.rgb(40, 170, 60) };

	/** Opacity of the coloured shape laid over the tinted photo. */
	private static final int ALFA_FORMA = 110;

	public interface StateListener {
		void onCreateView();
	}

	private StateListener listener;
	/**
	 * Later size changes never call the listener again, so the hologram keeps the size it was
	 * first made at unless setForma is called again.
	 */
	private boolean creada = false;

	public ImageViewHologram(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(StateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!creada && w > 0 && h > 0 && listener != null) {
			creada = true;
			listener.onCreateView();
		}
	}

	/**
	 * Makes the hologram at this view's size.
	 * @param base opaque mask of the shape
	 * @param resource the shape in the beam colour
	 * @param path the photo
	 * @param numColor the beam colour: 0 blue, 1 yellow, 2 red, 3 green
	 */
	public void setForma(int base, int resource, String path, int numColor) {
		// Must run after layout, because createBitmap throws when the width or height is zero.
		Rect area = new Rect(0, 0, getWidth(), getHeight());
		Bitmap holograma = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(holograma);
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), base), null, area, null);
		Bitmap foto = BitmapFactory.decodeFile(path);
		// With no readable photo, the hologram is just the mask with the coloured shape over it.
		if (foto != null) {
			Paint tinte = new Paint(Paint.FILTER_BITMAP_FLAG);
			// SRC_IN keeps the photo only where the mask drawn before it is opaque, so the photo
			// takes the shape. MULTIPLY then scales each pixel by the beam colour; for example,
			// white becomes the beam colour itself. A numColor outside 0 to 3 throws
			// ArrayIndexOutOfBoundsException.
			tinte.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			tinte.setColorFilter(new PorterDuffColorFilter(COLORES[numColor], PorterDuff.Mode.MULTIPLY));
			canvas.drawBitmap(foto, null, area, tinte);
		}
		Paint forma = new Paint(Paint.FILTER_BITMAP_FLAG);
		// 110 out of 255 leaves the shape about 43% opaque, so the tinted photo shows through it.
		forma.setAlpha(ALFA_FORMA);
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), resource), null, area, forma);
		setImageBitmap(holograma);
	}
}
