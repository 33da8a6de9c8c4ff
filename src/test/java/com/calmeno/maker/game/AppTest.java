package com.calmeno.maker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.parse.ParseTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The app as its launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/** Idles the main looper until the condition holds, for at most 30 s. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one, and returns that Intent. */
	static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Before
	public void grantNetwork() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
	}

	@Test
	public void launcherWithNoServerUpEndsOnPrincipal() {
		// nothing listens on port 9: the query fails as with the server down
		ParseTestSupport.reset(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/parse/");
		Aviso aviso = Robolectric.buildActivity(Aviso.class).setup().get();

		Intent next = nextStarted(aviso);
		assertEquals(Principal.class.getName(), next.getComponent().getClassName());
		Principal principal = Robolectric.buildActivity(Principal.class, next).setup().get();
		Button play = principal.findViewById(R.id.btn_play);
		assertNotNull(play);
		assertEquals("Play", play.getText().toString());
	}
}
