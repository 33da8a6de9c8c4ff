/*
 * Drives the app screen by screen: start hands each intent to mostrar, which builds that activity
 * and waits while a dialog shows. mostrar then returns the next intent aimed at this app, or null
 * to end the launch. guardar draws the screen into a numbered PNG, and textos walks its view tree
 * for the texts.
 */
package com.calmeno.maker.game.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here: the launcher activity, then each screen it
 * starts, as Android would, until one starts no other. Each screen is saved as a PNG in
 * target/screens and its visible texts are printed. The app is launched twice, as a new install
 * and once more. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private final File pantallas = new File("target/screens");
	/**
	 * Runs on across both launches, so screens are numbered in the order shown and no file is
	 * overwritten.
	 */
	private int numero = 0;

	@Test
	public void start() throws Exception {
		// Code that checks these permissions finds them granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		pantallas.mkdirs();
		for (int vez = 1; vez <= 2; vez++) {
			System.out.println("=== launch " + vez);
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			while (intent != null) {
				intent = mostrar(intent);
			}
		}
	}

	/** Shows one screen; returns the Intent of the app's screen it starts, or null. */
	private Intent mostrar(Intent intent) throws Exception {
		// Intents reach here only with a component: the launch intent, or one checked at the end
		// of this method.
		Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(clase, intent).setup().get();
		long fin = System.currentTimeMillis() + 60000;
		Intent siguiente;
		// a screen waiting for an answer shows a dialog until it comes
		while ((siguiente = shadowOf(activity).getNextStartedActivity()) == null && esperando()
				&& System.currentTimeMillis() < fin) {
			// Runs posted work, such as the ad stubs' no-fill callbacks; the sleep gives other
			// threads time to answer.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Runs messages posted with delays of up to 3 seconds, such as a timed switch to the next
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// getNextStartedActivity hands each intent out once, so it is asked again only if the wait
		// found none.
		if (siguiente == null) siguiente = shadowOf(activity).getNextStartedActivity();
		// A screen that finished itself and started another is skipped; one that started nothing
		// is always saved.
		if (!activity.isFinishing() || siguiente == null) guardar(activity);
		// Implicit intents and other packages' screens end the launch.
		if (siguiente == null || siguiente.getComponent() == null
				|| !activity.getPackageName().equals(siguiente.getComponent().getPackageName())) {
			return null;
		}
		return siguiente;
	}

	private static boolean esperando() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	private void guardar(Activity activity) throws Exception {
		View raiz = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(bitmap));
		// The third screen saved, of class Foo, becomes 03-Foo.png.
		File png = new File(pantallas, String.format("%02d-%s.png", ++numero, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("--- " + activity.getClass().getSimpleName() + " (" + png.getPath() + ")");
		textos(raiz);
	}

	private static void textos(View view) {
		// isShown is false if the view or any ancestor is hidden, so hidden subtrees print
		// nothing.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textos(((ViewGroup) view).getChildAt(i));
		}
	}
}
