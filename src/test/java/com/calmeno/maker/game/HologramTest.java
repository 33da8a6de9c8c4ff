/*
 * Robolectric tests that drive the hologram maker from start to finish. Principal picks a shape
 * and a beam and gets a camera or gallery photo, which goes through a 3:4 crop screen.
 * HoloPreviewMaker then draws the photo tinted inside that shape, a capture saves a PNG, and
 * Capturas lists it. CameraDevice hands a fixed JPEG to takePicture's callback. The provider
 * registered before each test answers the media store's call with the file's own Uri. The static
 * CameraDevice.jpeg is shared state, so capture() must set it before the capture button is
 * pressed.
 */
package com.calmeno.maker.game;

import static com.calmeno.maker.game.TestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.GridView;
import android.widget.ImageView;

import com.calmeno.maker.game.Views.ImageViewHologram;
import com.example.makemegallery.Loading;
import com.example.makemegallery.pojo.Foto;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/** The hologram maker: Principal, photo, crop, HoloPreviewMaker, capture, Captures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HologramTest.CameraDevice.class)
public class HologramTest {

	/** The camera device: it hands its JPEG picture to takePicture's callback. */
	@Implements(Camera.class)
	public static class CameraDevice extends ShadowCamera {
		/**
		 * Static so a test can set it without reaching the shadow instance; capture() assigns it
		 * before the click, and until then the callback would receive null.
		 */
		static byte[] jpeg;
		/**
		 * Robolectric injects the Camera this shadow belongs to, so the callback gets the same
		 * Camera object the app opened.
		 */
		@RealObject
		Camera camera;

		/**
		 * Only the JPEG callback runs, and it runs synchronously; shutter and raw callbacks are
		 * ignored, so a capture is finished by the time performClick returns.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpegCallback) {
			jpegCallback.onPictureTaken(jpeg, camera);
		}
	}

	/**
	 * The device's media store: for apps of this target Android has the camera's file output
	 * scanned, and takes the Uri the scan gives; here the file's own.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The method name and extras are ignored: any call gets a Bundle whose EXTRA_STREAM is
			// the file Uri built from arg as a path.
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations answer nothing: no cursor, no type, no inserted Uri and zero
		 * rows changed.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void device() {
		// Registers the provider under the media store's authority before every test, so resolver
		// calls to that authority reach MediaStoreProvider instead of failing.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * The order must match INSIDE row by row.
	 */
	private static final String[] SHAPES = { HoloPreviewMaker.CIRCULO, HoloPreviewMaker.ESTRELLA,
			HoloPreviewMaker.CUADRADO, HoloPreviewMaker.CORAZON };
	/**
	 * Parallel to BEAM_COLORS: nearestBeam returns an index into BEAM_COLORS that is compared with
	 * the index into BEAMS, so both arrays must keep the same order.
	 */
	private static final int[] BEAMS = { R.drawable.haz_azul, R.drawable.haz_amarillo, R.drawable.haz_rojo,
			R.drawable.haz_verde };
	private static final int[] BEAM_COLORS = { Color.rgb(30, 90, 230), Color.rgb(240, 200, 20),
			Color.rgb(220, 40, 40), Color.rgb(40, 170, 60) };
	/** Points (fractions of the size) inside or not of circle, star, square, heart. */
	private static final float[][] PROBES = { { 0.1f, 0.1f }, { 0.5f, 0.15f }, { 0.5f, 0.85f } };
	/**
	 * One row per SHAPES entry and one column per PROBES point; true means the pixel there must be
	 * fully opaque. For example, the square's row is all true, while the circle misses the corner
	 * probe (0.1, 0.1).
	 */
	private static final boolean[][] INSIDE = { { false, true, true }, { false, true, false }, { true, true, true },
			{ false, false, true } };

	/**
	 * The left half (x < width / 2) gets leftColor and the rest gets rightColor: with width 30,
	 * columns 0 to 14 are left and 15 to 29 are right. JPEG is lossy even at quality 100, so
	 * colours in a JPEG only roughly survive.
	 */
	private static byte[] image(int width, int height, int leftColor, int rightColor, Bitmap.CompressFormat format) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) bitmap.setPixel(x, y, x < width / 2 ? leftColor : rightColor);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	private static File write(File file, byte[] data) throws IOException {
		// Parent folders are made first because the camera's output Uri can point into a folder
		// that does not yet exist; an existing file is overwritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/** Hands the crop screen's work back to Principal; returns what Principal then starts. */
	private static Intent cropped(Principal principal) {
		IntentForResult crop = shadowOf(principal).getNextStartedActivityForResult();
		// The crop request must name the CropImage screen, ask for a 3:4 aspect and turn scaling
		// off.
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(3, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(4, crop.intent.getIntExtra("aspectY", 0));
		assertFalse(crop.intent.getBooleanExtra("scale", true));
		// Setting up the screen with no user input must leave RESULT_OK as its result, so the crop
		// happens during creation.
		Activity screen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Delivers the crop screen's result Intent to Principal, as Android would on return.
		shadowOf(principal).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// What Principal starts for result after the crop is the next activity, which is the
		// preview in these tests.
		return shadowOf(principal).getNextStartedActivityForResult().intent;
	}

	private static void assertPng(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read, which gives the MIME type and dimensions without decoding
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		assertEquals("image/png", options.outMimeType);
		assertEquals(width, options.outWidth);
		assertEquals(height, options.outHeight);
	}

	@Test
	public void aCameraPhotoCroppedThreeByFourOpensThePreviewWithTheShapeAndBeamPicked() throws IOException {
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		// The shape and the beam are chosen before the photo, so the preview intent must carry
		// both.
		principal.findViewById(R.id.estrella).performClick();
		principal.findViewById(R.id.haz_rojo).performClick();
		principal.findViewById(R.id.btn_camera).performClick();
		IntentForResult camera = shadowOf(principal).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra("output");
		// Plays the camera app by writing a 60×120 JPEG at the output path Principal supplied.
		write(new File(output.getPath()), image(60, 120, Color.WHITE, Color.WHITE, Bitmap.CompressFormat.JPEG));
		// Null data, as a camera app writing to the requested output may return.
		shadowOf(principal).receiveResult(camera.intent, Activity.RESULT_OK, null);

		Intent preview = cropped(principal);
		assertEquals(HoloPreviewMaker.class.getName(), preview.getComponent().getClassName());
		assertEquals(HoloPreviewMaker.ESTRELLA, preview.getStringExtra("extra.shape"));
		assertEquals(R.drawable.haz_rojo, preview.getIntExtra("extra.light", 0));
		assertEquals(R.drawable.proyector, preview.getIntExtra("extra.proyector", 0));
		assertEquals(output.getPath(), preview.getStringExtra(Loading.EXTRA_FILE));
		// A 60×120 photo cropped to 3:4 keeps its full width, 60 × 4 / 3 = 80 high, and is
		// rewritten as a PNG at the same path even though a JPEG was written there.
		assertPng(output.getPath(), 60, 80);
	}

	@Test
	public void aGalleryPickIsCopiedAndCroppedWhileACancelShowsItsToast() {
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		principal.findViewById(R.id.btn_galeria).performClick();
		IntentForResult gallery = shadowOf(principal).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Registers a 90×90 PNG for the content Uri so Principal can copy it from the resolver.
		shadowOf(principal.getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(image(90, 90, Color.WHITE, Color.BLACK, Bitmap.CompressFormat.PNG)));
		shadowOf(principal).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// A 90×90 square cropped to 3:4 keeps its full height; its width is 90 × 3 / 4 = 67.5,
		// which truncates to 67.
		assertPng(cropped(principal).getStringExtra(Loading.EXTRA_FILE), 67, 90);

		principal.findViewById(R.id.btn_camera).performClick();
		IntentForResult camera = shadowOf(principal).getNextStartedActivityForResult();
		// A cancelled camera must show the cancel toast and start nothing further.
		shadowOf(principal).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals(principal.getString(R.string.cancelar_foto), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(principal).peekNextStartedActivityForResult());
	}

	private static ActivityController<HoloPreviewMaker> preview(String shape, int beam, int left, int right)
			throws IOException {
		// Always writes foto.png, so each call overwrites the photo from the previous one; 30×40
		// is already 3:4.
		File photo = write(new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null),
				"foto.png"), image(30, 40, left, right, Bitmap.CompressFormat.PNG));
		// Same extras Principal sends, so the preview starts as it would from the app.
		Intent intent = new Intent().putExtra("extra.shape", shape).putExtra("extra.light", beam)
				.putExtra("extra.proyector", R.drawable.proyector).putExtra(Loading.EXTRA_FILE, photo.getPath());
		// Returns the controller after setup (create, start, resume) so a caller can later pause
		// and stop it.
		return Robolectric.buildActivity(HoloPreviewMaker.class, intent).setup();
	}

	private static Bitmap hologram(HoloPreviewMaker maker) {
		ImageViewHologram view = maker.findViewById(R.id.hologram);
		// Assumes the hologram's drawable is a BitmapDrawable; any other drawable throws
		// ClassCastException here.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static Camera camera(HoloPreviewMaker maker) throws Exception {
		// Reads the private field mCamera by reflection, so renaming or retyping that field breaks
		// this helper.
		Field field = HoloPreviewMaker.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		return (Camera) field.get(maker);
	}

	/** Plays the display's part: the preview surface comes to exist. */
	private static void surfaceCreated(HoloCamera view) {
		// Every callback the view registered on its fake holder is told the surface exists, with
		// the view's own holder.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	@Test
	public void thePreviewShowsBeamProjectorCameraAndThePhotoTintedInsideTheShape() throws Exception {
		ActivityController<HoloPreviewMaker> controller = preview(HoloPreviewMaker.CIRCULO, R.drawable.haz_rojo,
				Color.WHITE, Color.BLACK);
		HoloPreviewMaker maker = controller.get();
		// getCreatedFromResId tells which resource each drawable was loaded from.
		assertEquals(R.drawable.haz_rojo, shadowOf(((ImageView) maker.findViewById(R.id.luz)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.proyector,
				shadowOf(((ImageView) maker.findViewById(R.id.proyector)).getDrawable()).getCreatedFromResId());
		Camera camera = camera(maker);
		ShadowCamera device = shadowOf(camera);
		assertEquals(90, device.getDisplayOrientation());
		// The preview is already running after setup, before any surface exists.
		assertTrue(device.isPreviewing());
		HoloCamera view = maker.findViewById(R.id.holoCamera1);
		surfaceCreated(view);
		// Only after the surface callback does the camera's preview display become the view's
		// holder.
		assertEquals(view.getHolder(), device.getPreviewDisplay());

		Bitmap holo = hologram(maker);
		int w = holo.getWidth(), h = holo.getHeight();
		// Samples the middle row at 3/8 and 5/8 of the width, in the photo's white and black
		// halves, both inside the circle.
		int white = holo.getPixel(w * 3 / 8, h / 2), black = holo.getPixel(w * 5 / 8, h / 2);
		assertEquals(255, Color.alpha(white));
		// Under the red beam the white half must be red well above green and redder than the black
		// half.
		assertTrue(Color.red(white) > Color.green(white) + 100 && Color.red(white) > Color.red(black) + 60);
		assertTrue(Color.red(black) > Color.green(black)); // the red shape over the dark half
		// Near the corner, outside the circle, the hologram is fully transparent.
		assertEquals(0, Color.alpha(holo.getPixel(2, 2)));

		// Pausing and stopping the activity must release the camera.
		controller.pause().stop();
		assertTrue(device.isReleased());
	}

	private static int nearestBeam(int pixel) {
		// Starts at -1, but with four colours and finite distances an index is always found.
		int best = -1;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < BEAM_COLORS.length; i++) {
			// Each beam colour is scaled by a, and the squared RGB distance to the pixel is
			// computed. A pixel (95, 17, 17) lies nearest red (220, 40, 40) × a ≈ (95, 17, 17), so
			// index 2 is returned. The strict < keeps the earlier index on a tie.
			double a = 110 / 255.0; // the coloured shape over the black photo
			double d = Math.pow(Color.red(pixel) - Color.red(BEAM_COLORS[i]) * a, 2)
					+ Math.pow(Color.green(pixel) - Color.green(BEAM_COLORS[i]) * a, 2)
					+ Math.pow(Color.blue(pixel) - Color.blue(BEAM_COLORS[i]) * a, 2);
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	@Test
	public void everyShapeAndBeamMakesItsOwnColouredShape() throws IOException {
		for (int s = 0; s < SHAPES.length; s++) {
			for (int b = 0; b < BEAMS.length; b++) {
				// Builds 16 previews over an all-black photo; each call overwrites foto.png.
				Bitmap holo = hologram(preview(SHAPES[s], BEAMS[b], Color.BLACK, Color.BLACK).get());
				boolean[] inside = new boolean[PROBES.length];
				for (int p = 0; p < PROBES.length; p++) {
					// The fractions are truncated to ints, so 0.5 of an odd size lands just left
					// of or above the centre.
					int pixel = holo.getPixel((int) (PROBES[p][0] * holo.getWidth()), (int) (PROBES[p][1] * holo.getHeight()));
					// Only full opacity counts as inside; a part-transparent edge pixel would fail
					// the else branch, so probes must stay away from shape edges.
					inside[p] = Color.alpha(pixel) == 255;
					if (inside[p]) assertEquals(SHAPES[s] + " " + b, b, nearestBeam(pixel));
					else assertEquals(SHAPES[s] + " " + b, 0, Color.alpha(pixel));
				}
				// The message names the shape and the beam index, so a failure shows which of the
				// 16 cases broke.
				assertArrayEquals(SHAPES[s] + " " + b, INSIDE[s], inside);
			}
		}
	}

	/** Shows the preview, lets its surface exist, and presses capture; returns the captures. */
	private static File[] capture(HoloPreviewMaker maker) throws Exception {
		// The 320×480 magenta JPEG the camera will hand over on takePicture.
		CameraDevice.jpeg = image(320, 480, Color.MAGENTA, Color.MAGENTA, Bitmap.CompressFormat.JPEG);
		// The surface must exist before the capture click.
		surfaceCreated(maker.findViewById(R.id.holoCamera1));
		maker.findViewById(R.id.btn_capture).performClick();
		// Lists every file in the captures folder; listFiles gives null if that folder does not
		// exist.
		return HoloCamera.carpetaCapturas(maker).listFiles();
	}

	@Test
	public void captureSavesTheCameraPictureWithTheHologramOverIt() throws Exception {
		HoloPreviewMaker maker = preview(HoloPreviewMaker.CUADRADO, R.drawable.haz_verde, Color.WHITE, Color.WHITE).get();
		File[] saved = capture(maker);
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		Bitmap shot = BitmapFactory.decodeFile(saved[0].getPath());
		HoloCamera view = maker.findViewById(R.id.holoCamera1);
		// The saved picture matches the HoloCamera view's width, so the camera image is scaled to
		// the view.
		assertEquals(view.getWidth(), shot.getWidth());
		int corner = shot.getPixel(3, 3), centre = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
		// The corner keeps the magenta camera picture: high red and blue, low green.
		assertTrue(Color.red(corner) > 200 && Color.blue(corner) > 200 && Color.green(corner) < 60);
		Bitmap holo = hologram(maker);
		int expected = holo.getPixel(holo.getWidth() / 2, holo.getHeight() / 2);
		// The centre matches the hologram's own centre pixel within 8 in red and green, so the
		// hologram is drawn over the picture there.
		assertTrue(Math.abs(Color.green(centre) - Color.green(expected)) < 8
				&& Math.abs(Color.red(centre) - Color.red(expected)) < 8);
	}

	@Test
	public void capturesListsTheSavedPicture() throws Exception {
		File saved = capture(preview(HoloPreviewMaker.CIRCULO, R.drawable.haz_azul, Color.WHITE, Color.WHITE).get())[0];
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		principal.findViewById(R.id.btn_capturas).performClick();
		// Captures is started with a plain startActivity, so nextStarted waits for it rather than
		// reading a for-result start.
		Intent started = nextStarted(principal);
		assertEquals(Capturas.class.getName(), started.getComponent().getClassName());
		GridView grid = Robolectric.buildActivity(Capturas.class, started).setup().get().findViewById(R.id.grid);
		assertEquals(1, grid.getAdapter().getCount());
		// The grid's one cell must point at the same File that capture saved.
		assertEquals(saved, ((Foto) grid.getAdapter().getItem(0)).getUrl());
	}
}
