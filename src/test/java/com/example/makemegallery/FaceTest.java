/*
 * Tests FaceView, where tracing rectangles places a mask, eyes and a mouth that are saved and
 * shared, and FaceMaker, which scales the photo, sets fallback face points and drags one under a
 * magnifier. The Display shadow gives every SurfaceView a holder whose lockCanvas draws on a new
 * 400×400 bitmap. Results are therefore checked in saved files or in an explicit draw into a test
 * bitmap. faceView plays the display by sending surfaceChanged at 400×400.
 */
package com.example.makemegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.makemegallery.facedetector.FacePoints;
import com.example.makemegallery.facemaker.FaceMaker;
import com.example.makemegallery.pojo.faceview.FaceViewObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** FaceView and FaceMaker hosted in an Activity as a caller would, the test playing the display. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceTest.Display.class)
public class FaceTest {

	/** The display: a SurfaceView's canvas draws on a screen bitmap. */
	@Implements(SurfaceView.class)
	public static class Display extends ShadowSurfaceView {
		/**
		 * A new bitmap on every lockCanvas means nothing drawn to the surface is kept between
		 * frames.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			// Always the same holder, so the callbacks the view registers are the ones the test
			// later calls.
			return holder;
		}
	}

	private static String photo(Activity host, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid grey photo, always written as face.png, overwriting any earlier one.
		bitmap.eraseColor(Color.GRAY);
		File file = new File(host.getExternalFilesDir(null), "face.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event with down time and event time both now and no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger traces the rectangle and lifts. */
	private static void trace(View view, float left, float top, float right, float bottom) {
		// Starts at the top-left corner, moves through the other three, and lifts where the last
		// move ended.
		touch(view, MotionEvent.ACTION_DOWN, left, top);
		touch(view, MotionEvent.ACTION_MOVE, right, top);
		touch(view, MotionEvent.ACTION_MOVE, right, bottom);
		touch(view, MotionEvent.ACTION_MOVE, left, bottom);
		touch(view, MotionEvent.ACTION_UP, left, bottom);
	}

	private static FaceView faceView(Activity host, String photo) {
		FaceView face = new FaceView(host);
		// Resource ids for the mask, the left and right eyes and the mouth, later checked by the
		// colours they leave in the saved image.
		face.setIdMascara(R.drawable.cuadro_rojo);
		face.setIdOjoL(R.drawable.cuadro_azul);
		face.setIdOjoR(R.drawable.cuadro_verde);
		face.setIdBoca(R.drawable.cuadro_amarillo);
		face.setTipo(FaceViewObject.TypeResources.Zombie1);
		// The listener runs init with the photo in Mask mode once the view reports its size.
		face.setListener((width, height) -> face.init(photo, FaceView.EditMode.Mask));
		host.setContentView(face);
		// The cast works because Display returns a FakeSurfaceHolder; each callback is told of a
		// 400×400 surface.
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) face.getHolder()).getCallbacks()) {
			callback.surfaceChanged(face.getHolder(), 0, 400, 400);
		}
		return face;
	}

	@Test
	public void aTracedMaskEyesAndMouthAreSavedOverThePhotoAndShared() throws IOException {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FaceView face = faceView(host, photo(host, 150, 200));
		// The mask is traced in the default Mask mode before any other mode is selected.
		trace(face, 100, 100, 300, 300);
		face.selectMode(FaceView.EditMode.EyeLeft);
		trace(face, 130, 150, 170, 190);
		face.selectMode(FaceView.EditMode.EyeRight);
		trace(face, 230, 150, 270, 190);
		face.selectMode(FaceView.EditMode.Mouth);
		trace(face, 170, 240, 230, 270);

		String dir = host.getExternalFilesDir("faces").getPath();
		// Writes dir/face.png and returns a SEND intent whose stream is that file's Uri.
		Intent share = face.saveAndShare(dir, "face.png");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(dir, "face.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));
		Bitmap saved = BitmapFactory.decodeFile(new File(dir, "face.png").getPath());
		assertEquals(300, saved.getWidth()); // the photo scaled to the view's height
		assertEquals(400, saved.getHeight());
		int offset = 50; // the photo is centred in the 400 px view
		// Photo x 10 at y 50 is outside every traced rectangle, so it stays grey.
		assertEquals(Color.GRAY, saved.getPixel(60 - offset, 50));
		// View coordinates minus the offset give photo pixels: the mask is sampled at view x 125,
		// which is photo x 75, inside the mask trace but off the eyes and mouth.
		int mask = saved.getPixel(125 - offset, 285), eye = saved.getPixel(143 - offset, 184);
		int mouth = saved.getPixel(197 - offset, 240);
		assertTrue(Color.red(mask) > Color.green(mask) + 60);
		assertTrue(Color.blue(eye) > Color.red(eye) + 60);
		// The mouth pixel must be high in red and green with low blue.
		assertTrue(Color.red(mouth) > 150 && Color.green(mouth) > 150 && Color.blue(mouth) < 100);
	}

	@Test
	public void sharingIsNullWhenNothingCouldBeSaved() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The view is never laid out or initialised, so saveAndShare has no image and must return
		// null.
		FaceView face = new FaceView(host); // never initialised: no image to save
		assertNull(face.saveAndShare(host.getExternalFilesDir("faces").getPath(), "none.png"));
	}

	private static boolean green(int pixel) {
		// Blue is not checked, only high green with low red.
		return Color.green(pixel) > 150 && Color.red(pixel) < 100;
	}

	@Test
	public void faceMakerCentresThePhotoFindsTheFacePointsAndDragsOneWithTheMagnifier() throws IOException {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String photo = photo(host, 150, 200);
		FaceMaker maker = new FaceMaker(host);
		maker.setListener((width, height) -> maker.init(photo, R.drawable.cuadro_verde));
		host.setContentView(maker);
		// Idling lets layout run and the size listener call init.
		shadowOf(host.getMainLooper()).idle();
		// For a 200-high photo, scaled is the width at the view's height, by integer math: height
		// 400 gives 300.
		int height = maker.getHeight(), scaled = height * 150 / 200;
		assertEquals(height, maker.getLienzo().getHeight());
		assertEquals(scaled, maker.getLienzo().getWidth());
		// The offset that centres the photo horizontally: width 500 and scaled 300 give 250 - 150
		// = 100.
		assertEquals(maker.getWidth() / 2 - scaled / 2, maker.getDesfase());

		// no face here: the fallback points, centred on the photo
		FacePoints points = maker.getPoints();
		// With height 400 and scaled 300, the expected points are: eyes 75 apart at y 133, the
		// mouth at y 208 and the chin at y 283.
		float centre = maker.getDesfase() + scaled / 2;
		assertEquals(centre, points.mouth.x, 1);
		assertEquals(centre, (points.eyeLeft.x + points.eyeRight.x) / 2, 1);
		assertEquals(scaled / 4, points.eyeRight.x - points.eyeLeft.x, 1);
		assertEquals(height / 3, points.eyeLeft.y, 1);
		assertEquals(height / 3 + scaled / 4, points.mouth.y, 1);
		assertEquals(height / 3 + scaled / 2, points.chin.y, 1);

		Bitmap screen = Bitmap.createBitmap(maker.getWidth(), height, Bitmap.Config.ARGB_8888);
		// An explicit draw into the test bitmap, since the surface keeps nothing.
		maker.draw(new Canvas(screen));
		PointF eye = new PointF(points.eyeLeft.x, points.eyeLeft.y);
		touch(maker, MotionEvent.ACTION_DOWN, eye.x, eye.y);
		// A drag of (-10, +20) from the left eye must move that point exactly with the finger.
		touch(maker, MotionEvent.ACTION_MOVE, eye.x - 10, eye.y + 20);
		assertEquals(eye.x - 10, points.eyeLeft.x, 0.01);
		assertEquals(eye.y + 20, points.eyeLeft.y, 0.01);
		maker.draw(new Canvas(screen));
		// the magnifier, lifted above the finger, shows the glass
		int glassX = (int) (eye.x - 10 - 0.08f * maker.getWidth());
		int glassY = (int) (eye.y + 20 - 0.38f * maker.getWidth());
		// The magnifier shows the green glass resource given to init.
		assertTrue(green(screen.getPixel(glassX, glassY)));
		touch(maker, MotionEvent.ACTION_UP, eye.x - 10, eye.y + 20);
		// Cleared first, so a pixel left over from the earlier draw cannot pass as the glass.
		screen.eraseColor(Color.TRANSPARENT);
		maker.draw(new Canvas(screen));
		assertNotEquals(true, green(screen.getPixel(glassX, glassY)));
		// After the finger lifts, the magnifier is gone but the point stays where it was dropped.
		assertEquals(eye.x - 10, points.eyeLeft.x, 0.01);
	}
}
