/*
 * Tests Loading through Principal: crop turned off, a chosen aspect ratio, and a crop result with
 * no path. It also tests the intents built by BETA.CropImage's static methods. pick plays the
 * phone's gallery by registering bytes for a content Uri and returning that Uri to Principal.
 */
package com.example.makemegallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.calmeno.maker.game.HoloPreviewMaker;
import com.calmeno.maker.game.Principal;
import com.example.makemegallery.BETA.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Loading's rules, hosted by the app's Principal, and BETA.CropImage's intents. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	/**
	 * Five bytes that are not an image, used only where bytes are compared or the crop screen is
	 * never run.
	 */
	private static final byte[] PICKED = { 1, 2, 3, 4, 5 };

	/** The phone's gallery hands back a content Uri of the picked picture. */
	private static void pick(Principal principal) {
		principal.findViewById(R.id.btn_galeria).performClick();
		IntentForResult gallery = shadowOf(principal).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media/external/images/media/3");
		// The resolver serves these bytes for the picked Uri, so Principal can copy them.
		shadowOf(principal.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PICKED));
		shadowOf(principal).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	public void withCroppingOffTheListenerGetsTheCopiedFileAtOnce() throws IOException {
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		// With cropping off, the copied file goes straight to the preview, with no crop screen in
		// between.
		principal.setCropImage(false);
		pick(principal);
		Intent preview = shadowOf(principal).getNextStartedActivityForResult().intent;
		assertEquals(HoloPreviewMaker.class.getName(), preview.getComponent().getClassName());
		// The copy must match the picked bytes byte for byte.
		assertArrayEquals(PICKED, Files.readAllBytes(new File(preview.getStringExtra(Loading.EXTRA_FILE)).toPath()));
	}

	@Test
	public void theAspectRatioSetReachesTheCropScreenAndACropWithoutItsPathIsDropped() {
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		// A 1:1 ratio must replace the default 3:4 in the crop request.
		principal.setAspectRatio(1, 1);
		pick(principal);
		IntentForResult crop = shadowOf(principal).getNextStartedActivityForResult();
		assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
		// An empty result Intent carries no path, so Principal must start nothing after it.
		shadowOf(principal).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertNull(shadowOf(principal).getNextStartedActivityForResult());
	}

	@Test
	public void pickAndCropGivesTheGalleryOrCameraIntentAndNullForAnotherSource() {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("pick");
		Uri output = Uri.fromFile(new File(dir, "x.png"));
		// each source an equal string, as read from an Intent, not the constant itself
		Intent gallery = CropImage.pickAndCrop(RuntimeEnvironment.getApplication(), dir.getPath(), "x.png",
				new String(CropImage.SOURCE_GALLERY));
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		assertEquals("true", gallery.getStringExtra("crop"));
		assertEquals(3, gallery.getIntExtra("aspectX", 0));
		assertEquals(4, gallery.getIntExtra("aspectY", 0));
		// The output Uri is the file Uri of dir/x.png, the same as the camera overload takes from
		// its File.
		assertEquals(output, gallery.getParcelableExtra("output"));
		assertEquals("PNG", gallery.getStringExtra("outputFormat"));

		Intent camera = CropImage.pickAndCrop(RuntimeEnvironment.getApplication(), new File(dir, "x.png"),
				new String(CropImage.SOURCE_CAM));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(output, camera.getParcelableExtra("output"));

		// An unknown source string gives null instead of an intent.
		assertNull(CropImage.pickAndCrop(RuntimeEnvironment.getApplication(), dir.getPath(), "x.png", "source.other"));
	}

	@Test
	public void cropImageIsNullForAMissingFileAndACropIntentForAnExistingOne() throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "c.png");
		// The file does not exist yet, so no crop intent is made.
		assertNull(CropImage.cropImage(file));
		Files.write(file.toPath(), PICKED);
		Intent crop = CropImage.cropImage(file);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(file), crop.getData());
		// The crop intent carries the file's Uri as data and asks for the data to be returned.
		assertEquals(true, crop.getBooleanExtra("return-data", false));
	}
}
