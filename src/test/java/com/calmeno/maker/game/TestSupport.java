/*
 * Helpers for the tests in both packages. One grants the network permissions, and the others let
 * the main looper run until a condition holds or an activity has started another.
 */
package com.calmeno.maker.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: the permissions Android grants at install, and waiting on the main looper. */
public final class TestSupport {

	static void grantNetwork() {
		// Grants the permissions on the application's shadow, so permission checks made by code
		// under test succeed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
	}

	/**
	 * Lets the main looper run, its clock going on 10 ms at a time, until the condition holds;
	 * for at most 60 s of real time.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Each round advances the looper's clock 10 ms, runs what is due, then tests the
			// condition.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				// The short real sleep lets background threads make progress between rounds.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one, and returns that Intent. */
	static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it in a
		// one-element array, which a lambda can assign where it cannot assign a local.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
