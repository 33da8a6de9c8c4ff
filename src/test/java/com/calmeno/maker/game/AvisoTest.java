/*
 * Robolectric tests of the Aviso launcher against a local Parse server. On each launch, Aviso
 * reads one Aviso record and either shows a notice or goes straight to Principal. setUp resets
 * Parse and sets the static ad types to a, a and t. Tests change the record through request, which
 * uses the master key, and after each test the record is deleted and posted again from
 * server/aviso.json. notice and assertPrincipalWithoutNotice tell the two outcomes apart by
 * whether the titulo view exists.
 */
package com.calmeno.maker.game;

import static com.calmeno.maker.game.TestSupport.nextStarted;
import static com.calmeno.maker.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Aviso, the launcher, against the Parse server that server/start.sh runs and seeds. */
@RunWith(RobolectricTestRunner.class)
public class AvisoTest {

	/**
	 * The record's address is this path plus Aviso.ObjectID; change, restoreRecord and the tests
	 * all address that one object.
	 */
	private static final String RECORD = "http://127.0.0.1:1337/parse/classes/Aviso";

	@Before
	public void setUp() {
		TestSupport.grantNetwork();
		ParseTestSupport.reset(RuntimeEnvironment.getApplication(), null);
		// Aviso writes these statics from the record, so each test starts them at a, a and t and
		// can see what the record changed.
		Aviso.TIPOANUNCIO = "a";
		Aviso.TIPOBANNER = "a";
		Aviso.TIPOANUNCIOSEC = "t";
	}

	@After
	public void restoreRecord() throws IOException {
		// Runs after every test, whether it passed or failed, and replaces the record with the
		// seed from server/aviso.json.
		request("DELETE", RECORD + "/" + Aviso.ObjectID, null);
		request("POST", RECORD, new String(Files.readAllBytes(Paths.get("server/aviso.json")), StandardCharsets.UTF_8));
	}

	/** Sends a request with the master key, as the server's admin would. */
	private static void request(String method, String url, String json) throws IOException {
		String config = new String(Files.readAllBytes(Paths.get("server/config.json")), StandardCharsets.UTF_8);
		// Pulls the masterKey value out of the JSON with a regex; (?s) lets .* span line breaks,
		// and $1 keeps only the quoted value.
		String master = config.replaceAll("(?s).*\"masterKey\"\\s*:\\s*\"([^\"]*)\".*", "$1");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Parse-Application-Id", Aviso.PARSE_APPLICATION_ID);
		c.setRequestProperty("X-Parse-Master-Key", master);
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Reading the response code is what actually sends the request. The code itself is never
		// checked.
		c.getResponseCode();
		c.disconnect();
	}

	private static void change(String json) throws IOException {
		request("PUT", RECORD + "/" + Aviso.ObjectID, json);
	}

	private static Aviso launch() {
		// ACTION_MAIN makes this look like a launch from the home screen, and setup takes the
		// activity through create, start and resume.
		return Robolectric.buildActivity(Aviso.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	/** Waits for Aviso's answer: the notice, or Principal started (null). */
	private static Aviso notice() {
		Aviso aviso = launch();
		// Either outcome ends the wait: the notice's title view appearing, or an activity being
		// queued to start. peek does not take the intent off the queue, so later assertions can
		// still read it.
		waitFor(() -> aviso.findViewById(R.id.titulo) != null || shadowOf(aviso).peekNextStartedActivity() != null);
		return aviso.findViewById(R.id.titulo) != null ? aviso : null;
	}

	private static void assertStarts(Activity activity, Class<?> next) {
		assertEquals(next.getName(), nextStarted(activity).getComponent().getClassName());
	}

	private static void assertPrincipalWithoutNotice() {
		Aviso aviso = launch();
		assertStarts(aviso, Principal.class);
		// A missing titulo view means the notice layout was never set.
		assertNull(aviso.findViewById(R.id.titulo));
	}

	private static void setNoNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void firstLaunchBroadcastsOnceToTheReceiverThatInitialisesStartApp() {
		setNoNetwork();
		launch();
		launch();
		// Counts only broadcasts aimed explicitly at ReceiverBootCompleted. Two launches giving a
		// count of 1 shows the second launch skips the broadcast.
		long toReceiver = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> i.getComponent() != null
						&& ReceiverBootCompleted.class.getName().equals(i.getComponent().getClassName()))
				.count();
		assertEquals(1, toReceiver);
		// The StartApp log line shows the receiver ran with Aviso's developer and app ids.
		assertTrue(ShadowLog.getLogsForTag("StartApp").stream()
				.anyMatch(l -> l.msg.equals("init " + Aviso.DEVELP_ID + " " + Aviso.APP_ID)));
	}

	@Test
	public void recordSetsTheAdTypesAndAMissingFieldKeepsItsDefault() throws IOException {
		// Activo false keeps the notice away, so the launch goes straight to Principal and only
		// the ad types are checked.
		change("{\"Interstitial\":\"s\",\"Banner\":\"s\",\"Interstitialsec\":\"s\",\"Activo\":false}");
		assertStarts(launch(), Principal.class);
		assertEquals("s", Aviso.TIPOANUNCIO);
		assertEquals("s", Aviso.TIPOBANNER);
		assertEquals("s", Aviso.TIPOANUNCIOSEC);

		// Puts the types back to a, a and t so the second half can tell the fields the record sets
		// from the one it lacks.
		setUp();
		// Parse's Delete op removes Banner from the record, so TIPOBANNER keeps the a set by
		// setUp, while Interstitial becomes t.
		change("{\"Banner\":{\"__op\":\"Delete\"},\"Interstitial\":\"t\"}");
		assertStarts(launch(), Principal.class);
		assertEquals("t", Aviso.TIPOANUNCIO);
		assertEquals("a", Aviso.TIPOBANNER);
	}

	@Test
	public void noticeShowsOnceAndItsCloseIconAfterTwoSecondsLeadsToPrincipal() {
		Aviso aviso = notice();
		assertEquals("Oops", ((TextView) aviso.findViewById(R.id.titulo)).getText().toString());
		assertTrue(((TextView) aviso.findViewById(R.id.contenido)).getText().toString().startsWith("There is a new version"));
		assertEquals("OK", ((TextView) aviso.findViewById(R.id.ok)).getText().toString());
		View close = aviso.findViewById(R.id.button_close);
		// The close icon starts hidden and unclickable, and appears only after two seconds on the
		// main looper's clock.
		assertEquals(View.GONE, close.getVisibility());
		assertFalse(close.isClickable());
		// Advances the looper's own clock, so the two seconds pass without real waiting.
		shadowOf(aviso.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, close.getVisibility());
		assertTrue(close.performClick());
		assertStarts(aviso, Principal.class);

		// A second launch with the same record skips the notice, because it has been shown once
		// already.
		setUp();
		assertPrincipalWithoutNotice();
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void noticeForACountryInTheListSpeaksItsLanguageAndOkOpensTheUrlThenPrincipal() throws IOException {
		// Tipoaviso 2 selects the other notice, and Pais lists the countries that see it. The
		// fr-rFR qualifier puts the device in France and in French.
		change("{\"Tipoaviso\":\"2\",\"Pais\":\"DE,FR\"}");
		Aviso aviso = notice();
		assertEquals("Stop", ((TextView) aviso.findViewById(R.id.titulo)).getText().toString());
		assertTrue(((TextView) aviso.findViewById(R.id.contenido)).getText().toString().startsWith("Vous devez"));

		aviso.findViewById(R.id.ok).performClick();
		// OK opens the store page for a result with request code 1, and Principal starts only once
		// that result comes back.
		ShadowActivity.IntentForResult opened = shadowOf(aviso).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, opened.intent.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.calmeno.maker.game"), opened.intent.getData());
		assertEquals(1, opened.requestCode);
		shadowOf(aviso).receiveResult(opened.intent, Activity.RESULT_OK, null);
		assertStarts(aviso, Principal.class);
	}

	@Test
	public void okWhenNoAppOpensTheLinkLeadsToPrincipal() {
		// With checkActivities on, an intent that no activity resolves cannot be started, as on a
		// device without a browser; Aviso must still go on to Principal.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no browser here
		Aviso aviso = notice();
		aviso.findViewById(R.id.ok).performClick();
		assertStarts(aviso, Principal.class);
	}

	@Test
	public void backFromTheNoticeLeadsToPrincipal() {
		Aviso aviso = notice();
		aviso.onBackPressed();
		assertStarts(aviso, Principal.class);
	}

	@Test
	public void noNoticeWhenInactiveForAnotherCountryOrWithoutActivo() throws IOException {
		change("{\"Activo\":false}");
		assertPrincipalWithoutNotice();
		change("{\"Activo\":true,\"Pais\":\"DE,FR\"}");
		assertPrincipalWithoutNotice();
		change("{\"Activo\":{\"__op\":\"Delete\"},\"Pais\":\"todos\"}");
		assertPrincipalWithoutNotice();
	}

	@Test
	public void withNoNetworkPrincipalComesAtOnceAndNothingIsAsked() {
		setNoNetwork();
		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(Principal.class.getName(), next.getComponent().getClassName());
		// Without a network, Aviso never initialises Parse, so no request is sent.
		assertFalse(ParseTestSupport.initialized());
	}

	@Test
	public void withTheServerDownPrincipalComes() {
		// nothing listens on port 9: Parse's request fails as with the server down
		ParseTestSupport.reset(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/parse/");
		// Even after Parse's request fails, Aviso starts Principal, and Principal builds with its
		// Play button.
		Intent next = nextStarted(launch());
		assertEquals(Principal.class.getName(), next.getComponent().getClassName());
		Principal principal = Robolectric.buildActivity(Principal.class, next).setup().get();
		assertEquals("Play", ((TextView) principal.findViewById(R.id.btn_play)).getText().toString());
	}
}
