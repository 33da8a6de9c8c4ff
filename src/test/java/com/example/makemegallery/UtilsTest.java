/*
 * Checks, under Robolectric with native bitmap drawing, the contracts of the app's helpers.
 * FacePoints fits an image to the display by one factor and maps screen points onto the fitted
 * size, and Utils names, copies and shares image files. PreferenciasCompartidas keeps saved values
 * and has defaults, and ColorUtil.getAverageColor skips some pixels. Each test gets a fresh
 * Robolectric application, so the preference keys start unset.
 */
package com.example.makemegallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.example.makemegallery.facedetector.FacePoints;
import com.example.makemegallery.util.ColorUtil;
import com.example.makemegallery.util.PreferenciasCompartidas;
import com.example.makemegallery.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The rules of FacePoints' scaling, Utils, PreferenciasCompartidas and ColorUtil (a 320x470 display). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void escalarImgShrinksToTheDisplayByTheSideThatOverflowsMost() {
		FacePoints points = new FacePoints();
		// 640/320 = 2 beats 480/470, so both sides are halved: 320x240.
		assertArrayEquals(new float[] { 320, 240 }, points.escalarImg(ctx, 640, 480), 0.01f);
		// Here the height overflows most, 940/470 = 2, so 160x940 becomes 80x470.
		assertArrayEquals(new float[] { 80, 470 }, points.escalarImg(ctx, 160, 940), 0.01f);
		// An image that already fits keeps its size; it is never enlarged.
		assertArrayEquals(new float[] { 100, 200 }, points.escalarImg(ctx, 100, 200), 0.01f);
	}

	@Test
	public void adjustPointsMapsScreenPointsOntoTheFittedImage() {
		FacePoints points = new FacePoints();
		points.setScreenWidht(320);
		points.setScreenHeight(470);
		points.setOriginalWidht(640);
		points.setOriginalHeight(480);
		points.eyeLeft.set(160, 235);
		points.chin.set(32, 470);
		// Coordinates scale from the screen size to the fitted 320x240: y by 240/470, so 235
		// becomes 120 and 470 becomes 240; x by 320/320, so 160 stays.
		points.adjustPoints(ctx, 0);
		assertEquals(160, points.eyeLeft.x, 0.01);
		assertEquals(120, points.eyeLeft.y, 0.01);
		assertEquals(240, points.chin.y, 0.01);
	}

	@Test
	public void utilsNameCopyAndShareImages() throws IOException {
		// IMG_, eight digits, an underscore, six digits, then the format's extension.
		assertTrue(Utils.randomNameImage(Utils.FORMAT_PNG).matches("IMG_\\d{8}_\\d{6}\\.png"));

		File source = new File(ctx.getExternalFilesDir(null), "source.png");
		Files.write(source.toPath(), new byte[] { 7, 8, 9 });
		File folder = ctx.getExternalFilesDir("copies");
		// The folder is passed ending in a separator; copy returns only the new file's name,
		// resolved back against the folder to read the bytes.
		String name = Utils.copy(ctx, source.getPath(), folder.getPath() + "/", R.string.capturas);
		assertArrayEquals(new byte[] { 7, 8, 9 }, Files.readAllBytes(new File(folder, name).toPath()));
		// The toast text is built from the string resource passed last and that name.
		assertEquals("Image saved in sdcard/Captures/" + name, ShadowToast.getTextOfLatestToast());
		// A missing source gives null, not an exception.
		assertNull(Utils.copy(ctx, new File(folder, "none.png").getPath(), folder.getPath() + "/", R.string.capturas));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.shareFile(host, "Share", source, Utils.MIMETYPE_IMAGE);
		// The shadow records the started intent instead of launching it.
		Intent chooser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent rides inside the chooser, carrying the MIME type and the file's Uri as
		// its stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Utils.MIMETYPE_IMAGE, send.getType());
		assertEquals(Uri.fromFile(source), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void preferencesKeepWhatIsSavedAndHaveTheirDefaults() {
		// Unset keys give false, null and -1.
		assertFalse(PreferenciasCompartidas.leerBoolean(ctx, "b"));
		assertNull(PreferenciasCompartidas.leerString(ctx, "s"));
		assertEquals(-1, PreferenciasCompartidas.leerInt(ctx, "i"));
		assertTrue(PreferenciasCompartidas.guardarBoolean(ctx, "b", true));
		assertTrue(PreferenciasCompartidas.guardarString(ctx, "s", "hola"));
		assertTrue(PreferenciasCompartidas.guardarInt(ctx, "i", 7));
		assertTrue(PreferenciasCompartidas.leerBoolean(ctx, "b"));
		assertEquals("hola", PreferenciasCompartidas.leerString(ctx, "s"));
		assertEquals(7, PreferenciasCompartidas.leerInt(ctx, "i"));
	}

	/**
	 * A 40x40 image whose left 20 columns are one colour and right 20 the other.
	 */
	private static Bitmap bitmap(int left, int right) {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) bitmap.setPixel(x, y, x < 20 ? left : right);
		}
		return bitmap;
	}

	@Test
	public void averageColorCountsOnlyOpaqueSaturatedSamples() {
		assertEquals(Color.RED, ColorUtil.getAverageColor(bitmap(Color.RED, Color.RED)));
		// Gray has no saturation and transparent no opacity, so no sample counts and the result is
		// black.
		assertEquals(Color.BLACK, ColorUtil.getAverageColor(bitmap(Color.GRAY, Color.TRANSPARENT)));
		// only the red half counts
		assertEquals(Color.RED, ColorUtil.getAverageColor(bitmap(Color.RED, Color.GRAY)));
	}
}
