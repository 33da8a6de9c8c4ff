/*
 * Tests Galeria as a grid of Foto cells, whether filled from PNG files in HoloCamera's captures
 * folder through Capturas or from resource ids. Helpers write small PNGs into that folder, build a
 * new Capturas that reads the folder, and idle the looper and draw a cell before it is tapped. A
 * tap on the cell's top-right delete icon asks before deleting, and a tap elsewhere opens a menu
 * to view, share or remove.
 */
package com.example.makemegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.calmeno.maker.game.Capturas;
import com.calmeno.maker.game.HoloCamera;
import com.calmeno.maker.game.TestSupport;
import com.example.makemegallery.adapter.FotoAdapter;
import com.example.makemegallery.pojo.Foto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Galeria as the app's Captures and as a caller's list of resources, with its Foto cells. */
@RunWith(RobolectricTestRunner.class)
public class GaleriaTest {

	private static File photo(String name) throws IOException {
		File folder = HoloCamera.carpetaCapturas(RuntimeEnvironment.getApplication());
		File file = new File(folder, name);
		// A new ARGB_8888 bitmap is fully transparent; only the file's presence matters here.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// FileOutputStream makes no folders, so this relies on the captures folder existing.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static GridView captures() {
		// Each call starts a new Capturas, which reads the folder as it is at that moment.
		return Robolectric.buildActivity(Capturas.class).setup().get().findViewById(R.id.grid);
	}

	private static Foto cell(GridView grid, int position) {
		// 100 ms of looper time lets the grid lay out its children before one is fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Foto cell = (Foto) grid.getChildAt(position);
		// Runs the cell's drawing once, as the screen would, before it is tapped; a zero-sized
		// cell would make createBitmap throw.
		cell.draw(new Canvas(Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888)));
		return cell;
	}

	private static void tap(Foto cell, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_UP is sent, straight to onTouchEvent, so the cell must act on the lift
		// alone.
		cell.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aFolderOfPhotosShowsACellPerFileThroughFotoAdapterAndPicasso() throws IOException {
		File a = photo("a.png"), b = photo("b.png");
		GridView grid = captures();
		assertTrue(grid.getAdapter() instanceof FotoAdapter);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, grid.getNumColumns()); // 320 px wide
		// No toast when the folder has photos.
		assertNull(ShadowToast.getLatestToast());
		Foto first = cell(grid, 0);
		// The folder's listing order is not fixed, so either file may come first.
		assertTrue(first.getUrl().equals(a) || first.getUrl().equals(b));
		TestSupport.waitFor(() -> first.getDrawable() != null); // Picasso's load
	}

	@Test
	@Config(qualifiers = "w700dp-h900dp")
	public void aWideDisplayHasThreeColumnsAndAnEmptyFolderShowsTheNoPhotosToast() throws IOException {
		GridView grid = captures();
		// The wider qualifiers give three columns instead of two.
		assertEquals(3, grid.getNumColumns());
		assertEquals(grid.getContext().getString(R.string.no_photos), ShadowToast.getTextOfLatestToast());
		photo("a.png");
		captures();
		// The second Capturas, built after a photo was added, shows no toast of its own.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void resourceIdsMakeTheCellsToo() throws IOException {
		Galeria galeria = Robolectric.buildActivity(Galeria.class).setup().get();
		// Arguments are the layout, the grid id, the resource ids for the cells and the delete
		// icon.
		galeria.setGaleria(R.layout.galeria, R.id.grid, new int[] { R.drawable.circulo_azul, R.drawable.estrella_roja },
				R.drawable.eliminar);
		GridView grid = galeria.findViewById(R.id.grid);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(R.drawable.estrella_roja, ((Foto) grid.getAdapter().getItem(1)).getResource());

		// a cell that showed a file, reused for a resource: no file to view, share or remove
		File a = photo("a.png");
		// Reuses a view made from a file-backed Foto as convertView; the returned cell must take
		// on the resource and drop the file.
		Foto cell = (Foto) ((Foto) grid.getAdapter().getItem(0)).getView(galeria,
				new Foto(galeria, a, R.drawable.eliminar).getView(galeria, null));
		assertNull(cell.getUrl());
		cell.doView();
		cell.doShare();
		cell.doRemove();
		assertNull(shadowOf(galeria).getNextStartedActivity());
		assertEquals(galeria.getString(R.string.error_eliminar), ShadowToast.getTextOfLatestToast());
		// With no file, view and share start nothing and remove only shows the error toast,
		// leaving a.png in place.
		assertTrue(a.exists());
	}

	@Test
	public void theDeleteIconAsksThenDeletesAndRebuildsTheList() throws IOException {
		photo("a.png");
		photo("b.png");
		GridView grid = captures();
		Foto first = cell(grid, 0);
		File a = first.getUrl();
		// 3 px in from the top-right corner lands on the delete icon.
		tap(first, first.getWidth() - 3, 3);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(grid.getContext().getString(R.string.titulo_eliminar), shadowOf(dialog).getTitle().toString());
		// Nothing is deleted before the positive button is pressed.
		assertTrue(a.exists());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets any work posted by the confirm step run before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.exists());
		assertTrue(ShadowToast.showedToast(grid.getContext().getString(R.string.confirmar_eliminar)));
		// The list is rebuilt from the folder, now with one file.
		assertEquals(1, grid.getAdapter().getCount());

		first.doRemove(); // its file is gone already
		assertEquals(grid.getContext().getString(R.string.error_eliminar), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTapElsewhereOpensTheMenuToViewShareOrRemove() throws IOException {
		photo("a.png");
		photo("b.png");
		GridView grid = captures();
		Galeria galeria = (Galeria) grid.getContext();
		Foto first = cell(grid, 0);
		File a = first.getUrl();

		Intent view = choose(first, 0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(a), view.getData());
		Intent chooser = choose(first, 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Item 0 views, 1 shares through a chooser and 2 removes, which starts nothing, deletes
		// the file and rebuilds the list.
		assertNull(choose(first, 2));
		assertFalse(a.exists());
		assertEquals(1, grid.getAdapter().getCount());
	}

	/** Taps the cell off its delete icon and picks an item of the menu; returns what that starts. */
	private static Intent choose(Foto cell, int item) {
		// The centre is away from the delete icon, so the tap opens the menu.
		tap(cell, cell.getWidth() / 2f, cell.getHeight() / 2f);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Choose Action", shadowOf(menu).getTitle().toString());
		shadowOf(menu).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes what it returns, so each call sees only what this pick
		// started, or null.
		return shadowOf((Galeria) cell.getContext()).getNextStartedActivity();
	}
}
