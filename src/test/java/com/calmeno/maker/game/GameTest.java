/*
 * Robolectric tests that play the memory game through its screens: Principal's Play button,
 * HoloGame's replays and touches, GameOver's score and buttons, and the ads each screen loads. The
 * tests read HoloGame's private memoria and mp fields by reflection to learn the random sequence
 * and the tone players. They use waitFor while the game's delayed steps run. setUp makes every
 * tone last 500 ms, sets the ad types to a, a and t, and clears the AnunciosNew singleton.
 * PlayerSeekingWhileLeft shadows the media player in one test so that test can hold a replay
 * mid-seek.
 */
package com.calmeno.maker.game;

import static com.calmeno.maker.game.TestSupport.nextStarted;
import static com.calmeno.maker.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The memory game as a player meets it: Principal's Play, HoloGame, GameOver, their ads. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** Buttons and the projection and square drawables of each step: 0 blue, 1 red, 2 green, 3 yellow. */
	private static final int[] BUTTONS = { R.id.btn_blue, R.id.btn_red, R.id.btn_green, R.id.btn_yellow };
	/**
	 * Indexed by step number, like BUTTONS; memoria holds these numbers, from 0 to 3.
	 */
	private static final int[] PROJECTIONS = { R.drawable.azul_pez, R.drawable.rojo_rosa, R.drawable.verde_hoja,
			R.drawable.amarillo_girasol };
	private static final int[] SQUARES = { R.drawable.cuadro_azul, R.drawable.cuadro_rojo, R.drawable.cuadro_verde,
			R.drawable.cuadro_amarillo };
	private static final int[] ACTIVE = { R.drawable.botonazul_activo, R.drawable.botonrojo_activo,
			R.drawable.botonverde_activo, R.drawable.botonamarillo_activo };

	@Before
	public void setUp() throws Exception {
		// the audio device, as a phone has it: each tone lasts 500 ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The primary interstitial and the banner use type a, and the secondary interstitial uses
		// t, which the fallback tests rely on.
		Aviso.TIPOANUNCIO = "a";
		Aviso.TIPOBANNER = "a";
		Aviso.TIPOANUNCIOSEC = "t";
		// Clearing the private static instance makes AnunciosNew build a new one, so ad state from
		// an earlier test does not reach this one.
		Field instance = AnunciosNew.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static int drawable(ImageView view) {
		// Returns 0 when there is no drawable, otherwise the resource id it was created from, so
		// tests can compare against R.drawable ids.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static boolean takesTouches(HoloGame game) {
		// The blue button's touch listener marks whether the game waits for the player. Tests
		// expect it absent while a message shows, and present again when a replay ends.
		return shadowOf((View) game.findViewById(R.id.btn_blue)).getOnTouchListener() != null;
	}

	private static void touch(View button, int action) {
		// Sends an event at (5, 5), inside the button, through dispatchTouchEvent, so the button's
		// touch listener handles it as a real press.
		button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
	}

	/** Waits out a replay, and returns the projection images it showed, in order. */
	private static List<Integer> replay(HoloGame game) {
		ImageView projection = game.findViewById(R.id.proyeccion);
		List<Integer> shown = new ArrayList<>();
		// Samples the projection on each poll and records only changes, so two equal steps in a
		// row are seen once. For example, steps 0, 0, 2 give azul_pez, then verde_hoja.
		waitFor(() -> {
			int now = drawable(projection);
			if (shown.isEmpty() || shown.get(shown.size() - 1) != now) shown.add(now);
			return takesTouches(game);
		});
		// The first sample may still be the transparent image from before the replay, which the
		// expected list does not begin with.
		if (shown.get(0) == R.drawable.transparente) shown.remove(0); // what it showed before
		return shown;
	}

	/** The projections of a sequence, each step once, then the transparent image. */
	private static List<Integer> projections(List<Integer> steps) {
		List<Integer> expected = new ArrayList<>();
		for (int step : steps) {
			// Collapses repeated neighbours to match what polling can see, then adds transparente,
			// which the projection returns to after the last step.
			if (expected.isEmpty() || expected.get(expected.size() - 1) != PROJECTIONS[step]) expected.add(PROJECTIONS[step]);
		}
		expected.add(R.drawable.transparente);
		return expected;
	}

	/** Principal's Play, then a tap on the window: the game up to the end of its first replay. */
	private HoloGame play() {
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		principal.findViewById(R.id.btn_play).performClick();
		Intent started = nextStarted(principal);
		assertEquals(HoloGame.class.getName(), started.getComponent().getClassName());
		// Launched from the very intent Principal started, so any extras that Play adds reach the
		// game.
		HoloGame game = Robolectric.buildActivity(HoloGame.class, started).setup().get();
		assertEquals("1", ((TextView) game.findViewById(R.id.tv_level)).getText().toString());
		View window = game.findViewById(R.id.ventana);
		// Tapping the ventana overlay hides it and starts the ready and go messages.
		window.performClick();
		assertEquals(View.GONE, window.getVisibility());
		// ready, then go, then the message hides and the round starts
		ImageView msg = game.findViewById(R.id.msg);
		// The go image still set but hidden means the messages are over and the first replay is
		// under way.
		waitFor(() -> msg.getVisibility() == View.INVISIBLE && drawable(msg) == R.drawable.go);
		return game;
	}

	@Test
	public void playStartsTheGameThatReplaysItsFirstStepThenTakesTouches() throws Exception {
		HoloGame game = play();
		View blue = game.findViewById(R.id.btn_blue);
		touch(blue, MotionEvent.ACTION_DOWN);
		touch(blue, MotionEvent.ACTION_UP);
		// A touch made before the replay ends adds no square to the secuencia row.
		assertEquals(0, ((LinearLayout) game.findViewById(R.id.secuencia)).getChildCount());

		List<Integer> shown = replay(game);
		List<Integer> steps = field(game, "memoria");
		assertEquals(1, steps.size());
		assertEquals(projections(steps), shown);
		MediaPlayer[] players = field(game, "mp");
		for (int i = 0; i < 4; i++) {
			// the step's tone played and was paused; the others never started
			assertEquals(i == steps.get(0) ? ShadowMediaPlayer.State.PAUSED : ShadowMediaPlayer.State.PREPARED,
					shadowOf(players[i]).getState());
		}
	}

	@Test
	public void theRightSequenceShowsRightThenALongerRoundFromTheStart() throws Exception {
		HoloGame game = play();
		replay(game);
		List<Integer> steps = field(game, "memoria");
		int first = steps.get(0);
		ImageView button = game.findViewById(BUTTONS[first]);
		touch(button, MotionEvent.ACTION_DOWN);
		// While a button is held down, it shows its active drawable.
		assertEquals(ACTIVE[first], drawable(button));
		touch(button, MotionEvent.ACTION_UP);
		LinearLayout squares = game.findViewById(R.id.secuencia);
		assertEquals(1, squares.getChildCount());
		assertEquals(SQUARES[first], drawable((ImageView) squares.getChildAt(0)));
		// A correct press adds a square in the step's colour, shows the right image, and takes
		// touches away until the next replay.
		assertEquals(R.drawable.right, drawable((ImageView) game.findViewById(R.id.msg)));
		assertFalse(takesTouches(game));

		List<Integer> shown = replay(game);
		// The next round keeps the first step, adds one more, and clears the previous round's
		// squares.
		assertEquals("2", ((TextView) game.findViewById(R.id.tv_level)).getText().toString());
		assertEquals(2, steps.size());
		assertEquals(first, (int) steps.get(0));
		assertEquals(projections(steps), shown);
		assertEquals(0, squares.getChildCount());
	}

	@Test
	public void aWrongPressShowsWrongAndOpensGameOverWithTheLevelAttempted() throws Exception {
		HoloGame game = play();
		replay(game);
		List<Integer> steps = field(game, "memoria");
		// (first + 1) % 4 always picks a different button; for example, step 3 picks BUTTONS[0],
		// blue.
		View wrong = game.findViewById(BUTTONS[(steps.get(0) + 1) % 4]);
		touch(wrong, MotionEvent.ACTION_DOWN);
		touch(wrong, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.wrong, drawable((ImageView) game.findViewById(R.id.msg)));

		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		// GameOver opens after a delay, for a result with request code RESULT_GAMEOVER, and
		// carries the level attempted, 1 here.
		waitFor(() -> (opened[0] = shadowOf(game).getNextStartedActivityForResult()) != null);
		assertEquals(GameOver.class.getName(), opened[0].intent.getComponent().getClassName());
		assertEquals(HoloGame.RESULT_GAMEOVER, opened[0].requestCode);
		assertEquals(1, opened[0].intent.getIntExtra(GameOver.EXTRA_LEVEL, -1));
	}

	private static GameOver gameOver(int level) {
		Intent intent = new Intent().putExtra(GameOver.EXTRA_LEVEL, level);
		return Robolectric.buildActivity(GameOver.class, intent).setup().get();
	}

	private static String text(GameOver screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void gameOverShowsTheScoreAndKeepsTheBest() {
		// Scores 3, 5, 2 in order: the best starts at the first score, rises to 5, and stays there
		// for the lower 2, so the best outlives each GameOver screen.
		GameOver first = gameOver(3);
		assertEquals("3", text(first, R.id.score));
		assertEquals("3", text(first, R.id.best_score));
		assertEquals("5", text(gameOver(5), R.id.best_score));
		GameOver lower = gameOver(2);
		assertEquals("2", text(lower, R.id.score));
		assertEquals("5", text(lower, R.id.best_score));
	}

	/** GameOver's answer, handed back to the HoloGame that opened it; returns what that starts. */
	private static Intent answer(GameOver screen) {
		ShadowActivity shadow = shadowOf(screen);
		assertEquals(HoloGame.RESULT_GAMEOVER, shadow.getResultCode());
		assertTrue(screen.isFinishing());
		// GameOver's result is handed to a new HoloGame as the answer to a request that game has
		// just made.
		HoloGame game = Robolectric.buildActivity(HoloGame.class).setup().get();
		Intent opened = new Intent(game, GameOver.class);
		game.startActivityForResult(opened, HoloGame.RESULT_GAMEOVER);
		// Takes GameOver's own start off the queue, so nextStarted returns only what the result
		// handler starts.
		shadowOf(game).getNextStartedActivity();
		shadowOf(game).receiveResult(opened, shadow.getResultCode(), shadow.getResultIntent());
		return nextStarted(game);
	}

	@Test
	public void againStartsAFreshGameWhileExitAndBackReturnToPrincipal() {
		GameOver again = gameOver(4);
		again.findViewById(R.id.btn_again).performClick();
		// The default of true makes a missing cerrar extra fail as well, so Again must send false
		// explicitly.
		assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("cerrar", true));
		Intent fresh = answer(again);
		assertEquals(HoloGame.class.getName(), fresh.getComponent().getClassName());
		HoloGame game = Robolectric.buildActivity(HoloGame.class, fresh).setup().get();
		// The fresh game starts at level 1 with no squares.
		assertEquals(0, ((LinearLayout) game.findViewById(R.id.secuencia)).getChildCount());
		assertEquals("1", ((TextView) game.findViewById(R.id.tv_level)).getText().toString());

		GameOver exit = gameOver(4);
		exit.findViewById(R.id.btn_exit).performClick();
		assertEquals(Principal.class.getName(), answer(exit).getComponent().getClassName());
		GameOver back = gameOver(4);
		back.onBackPressed();
		assertEquals(Principal.class.getName(), answer(back).getComponent().getClassName());

		// Back from the game itself also leads to Principal.
		game.onBackPressed();
		assertEquals(Principal.class.getName(), nextStarted(game).getComponent().getClassName());
	}

	@Test
	public void theGameBannerIsAdMobsForAAndStartAppsForSAndLeavesTheButtonsInTheWindow() {
		HoloGame game = Robolectric.buildActivity(HoloGame.class).setup().get();
		assertTrue(((LinearLayout) game.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
		assertButtonsInWindow(game);
		Aviso.TIPOBANNER = "s";
		game = Robolectric.buildActivity(HoloGame.class).setup().get();
		assertTrue(((LinearLayout) game.findViewById(R.id.banner)).getChildAt(0) instanceof Banner);
		assertButtonsInWindow(game);
	}

	private static void assertButtonsInWindow(HoloGame game) {
		// Layout runs on the main looper; idling it gives the views their sizes and positions.
		shadowOf(Looper.getMainLooper()).idle();
		int height = game.getWindow().getDecorView().getHeight();
		int[] at = new int[2];
		for (int id : BUTTONS) {
			View button = game.findViewById(id);
			button.getLocationInWindow(at);
			// Each button must have a height and end inside the decor view's height, so neither
			// banner type pushes the buttons out of the window.
			assertTrue("button at y=" + at[1] + " in a window " + height + " high",
					button.getHeight() > 0 && at[1] + button.getHeight() <= height);
		}
	}

	private static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(message));
	}

	@Test
	public void gameOverInterstitialFallsBackFromAdMobToTheSecondaryType() {
		gameOver(1);
		// The first GameOver only starts AdMob's load, which ends in no fill, and the secondary
		// type is not used yet.
		waitFor(() -> logged("AdMob", "no fill"));
		assertFalse(logged("Tappx", "interstitial"));
		gameOver(1); // AdMob's load has failed by now: the secondary type "t" is called
		assertTrue(logged("Tappx", "interstitial"));
		shadowOf(Looper.getMainLooper()).idle(); // and AdMob is asked again for the next time
		assertEquals(2, ShadowLog.getLogsForTag("AdMob").size());

		// With s as the secondary type, the fallback goes to StartApp, whose interstitial also
		// reports no fill here.
		Aviso.TIPOANUNCIOSEC = "s";
		gameOver(1);
		waitFor(() -> logged("StartApp", "interstitial: no fill"));
	}

	@Test
	public void gameOverInterstitialOfStartAppOrTappx() {
		Aviso.TIPOANUNCIO = "s";
		// With a primary type other than a, that network's interstitial is requested directly,
		// with no AdMob step.
		gameOver(1);
		waitFor(() -> logged("StartApp", "interstitial: no fill"));
		Aviso.TIPOANUNCIO = "t";
		gameOver(1);
		assertTrue(logged("Tappx", "interstitial"));
	}

	/** The device's player, which lets a test leave the game while a replay seeks its first tone. */
	@Implements(MediaPlayer.class)
	public static class PlayerSeekingWhileLeft extends ShadowMediaPlayer {
		/**
		 * seeking opens when a replay reaches its first seek. left holds that seek until the test
		 * has paused the game, or for one second at most.
		 */
		static CountDownLatch seeking, left;

		@Implementation
		protected void seekTo(int msec) {
			seeking.countDown();
			try {
				// The timed wait keeps a test from hanging when left is never released.
				left.await(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// The seek then goes ahead as in the usual shadow.
			super.seekTo(msec);
		}
	}

	@Test
	@Config(shadows = PlayerSeekingWhileLeft.class)
	public void leavingTheGameWhileItsSequenceReplaysEndsTheReplayWithoutACrash() {
		PlayerSeekingWhileLeft.seeking = new CountDownLatch(1);
		PlayerSeekingWhileLeft.left = new CountDownLatch(1);
		ActivityController<HoloGame> controller = Robolectric.buildActivity(HoloGame.class).setup();
		controller.get().findViewById(R.id.ventana).performClick();
		// The replay is now blocked inside seekTo, so pausing here leaves the game while its first
		// tone is seeking.
		waitFor(() -> PlayerSeekingWhileLeft.seeking.getCount() == 0);
		controller.pause();
		// Releasing the seek lets the replay carry on after the pause. The game must finish it and
		// take touches again rather than crash.
		PlayerSeekingWhileLeft.left.countDown();
		waitFor(() -> takesTouches(controller.get()));
	}

	@Test
	public void screensReportStartStopResumeAndPauseToAnalytics() {
		// Each screen goes from create to stop, so all four analytics calls are logged, each
		// tagged with the screen's name.
		ActivityController<HoloGame> game = Robolectric.buildActivity(HoloGame.class).setup();
		game.pause().stop();
		ActivityController<GameOver> over = Robolectric.buildActivity(GameOver.class,
				new Intent().putExtra(GameOver.EXTRA_LEVEL, 1)).setup();
		over.pause().stop();
		for (String screen : new String[] { "HoloGame", "GameOver" }) {
			assertTrue(logged("EasyTracker", "start " + screen));
			assertTrue(logged("EasyTracker", "stop " + screen));
			assertTrue(logged("AppEvents", "activate " + screen));
			assertTrue(logged("AppEvents", "deactivate " + screen));
		}
	}
}
