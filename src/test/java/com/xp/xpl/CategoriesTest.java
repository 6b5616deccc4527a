/*
 * Robolectric tests of the movie and series category screens against the server the tests run
 * against. Each test opens a screen with a session intent and a CHECK written into the
 * preferences, then waits for the catalogue to load. It then checks the listed names, the saved
 * name.json, browsing into a subcategory and the extras of the screen opened next. Reopening with
 * edited, truncated or emptied saved data shows when saved data is reused, fetched again or makes
 * the screen close.
 */
package com.xp.xpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Behind the licence check: the test puts SERVER_OK, CHECK and the extras in place itself. */
public class CategoriesTest extends ScreenTest {

	static <T extends Activity> T open(Class<T> screen, String packId, String checkKey) throws Exception {
		// CHECK is the server address plus "/check.php", encrypted with checkKey and the prefs iv,
		// then URL-encoded like the stored code. Passing a key other than the prefs key makes it
		// impossible for the screen to decrypt.
		String check = app().decodeUrl(app().getEncodedServerUrl()) + "/check.php";
		prefs().edit().putString("SERVER_OK", "true")
				.putString("CHECK", app().encodeText(Global.encrypt(check, checkKey, app().getPrefsIv()))).commit();
		// setup runs the full create, start and resume cycle, so loading has already begun when
		// this returns.
		return Robolectric.buildActivity(screen, session(screen).putExtra("PACK_ID", packId)).setup().get();
	}

	/** Renames a category in the saved catalogue, keeping its version. */
	static void rename(String data, String from, String to) throws Exception {
		File file = new File(app().getFilesDir(), data + ".json");
		// A plain text replace keeps the version field, so the screen takes the file as current.
		// Seeing the new name then proves the data was reused, not downloaded again.
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replace(from, to));
	}

	/** Saved data of the current version that holds no categories closes the list. */
	static void assertBrokenDataCloses(Class<? extends Activity> screen, String packId, String data) throws Exception {
		Files.writeString(new File(app().getFilesDir(), data + ".json").toPath(),
				"{\"version\":" + app().getDataVersion(data) + ",\"data\":[{}]}");
		// The prefs key makes CHECK decrypt, so the only reason for closing is the data itself.
		Activity broken = open(screen, packId, app().getPrefsKey());
		waitFor(broken::isFinishing);
		assertTrue(broken.isFinishing());
	}

	static void assertOpened(Intent intent, Class<?> screen, String packId, String packName) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(packId, intent.getStringExtra("PACK_ID"));
		assertEquals(packName, intent.getStringExtra("PACK_NAME"));
		assertEquals("ABC123", intent.getStringExtra("ACTIVECODE"));
		// SK is derived from the activation code and SI from the UID, each the first 16 hex
		// characters of an MD5.
		assertEquals(app().deriveKey("ABC123"), intent.getStringExtra("SK"));
		assertEquals(app().deriveIv("uid-1"), intent.getStringExtra("SI"));
		// SH must be the address of the server the tests run against.
		assertEquals("http://localhost:18765", intent.getStringExtra("SH"));
		// IP is only checked for presence; its value is not asserted.
		assertTrue(intent.hasExtra("IP"));
	}

	@Test
	public void moviesDownloadTheCatalogueListThePackAndReuseItWhenCurrent() throws Exception {
		Movies_categories movies = open(Movies_categories.class, "102", app().getPrefsKey());
		// Three child views means the adapter has drawn every row, not only that the list was
		// filled.
		waitFor(() -> movies.categoryList.getChildCount() == 3);
		assertEquals("[Action, Kids, Comedy]", movies.categories.toString());
		assertEquals("Action", ((TextView) movies.categoryAdapter.getView(0, null, movies.categoryList)).getText().toString());
		assertTrue(app().hasData("movie"));
		// Once loading ends, only movie.json may remain; the downloaded archive must be gone.
		assertFalse(new File(app().getFilesDir(), "movie.zip").exists());

		// "Kids" is of type "2": its children are listed in place.
		movies.categoryList.performItemClick(null, 1, 1);
		// Changes touch mode while the children load; the wait that follows checks that the list
		// still ends up showing them.
		movies.categoryList.onTouchModeChanged(true); // a touch while they load
		waitFor(() -> movies.categories.toString().equals("[Animation, Family]"));
		assertEquals("[Animation, Family]", movies.categories.toString());
		movies.categoryList.performItemClick(null, 0, 0);
		assertOpened(next(movies), Movies_classic.class, "21", "Animation");

		rename("movie", "Action", "Saved action");
		Movies_categories again = open(Movies_categories.class, "102", app().getPrefsKey());
		waitFor(() -> !again.categories.isEmpty());
		assertEquals("[Saved action, Kids, Comedy]", again.categories.toString());

		// Saved data that is cut short is fetched again.
		File saved = new File(app().getFilesDir(), "movie.json");
		// Keeping only the first 20 characters breaks the JSON, so getDataVersion reads 0 and the
		// catalogue is fetched again. The fetch restores the original "Action".
		Files.writeString(saved.toPath(), Files.readString(saved.toPath()).substring(0, 20));
		Movies_categories fetched = open(Movies_categories.class, "102", app().getPrefsKey());
		waitFor(() -> !fetched.categories.isEmpty());
		assertEquals("[Action, Kids, Comedy]", fetched.categories.toString());
		// Ends with data of the current version that holds no usable category.
		assertBrokenDataCloses(Movies_categories.class, "102", "movie");
	}

	@Test
	public void seriesDownloadTheCatalogueListThePackAndReuseItWhenCurrent() throws Exception {
		Series_categories series = open(Series_categories.class, "101", app().getPrefsKey());
		// Two child views means both series categories have been drawn.
		waitFor(() -> series.categoriesList.getChildCount() == 2);
		assertEquals("[Drama, Anime]", series.categories.toString());
		assertTrue(app().hasData("serie"));
		assertFalse(new File(app().getFilesDir(), "serie.zip").exists());

		// "Anime" has affich "c": its children are listed in place.
		series.categoriesList.performItemClick(null, 1, 1);
		series.categoriesList.onTouchModeChanged(true);
		waitFor(() -> series.categories.toString().equals("[Shonen]"));
		assertEquals("[Shonen]", series.categories.toString());
		series.categoriesList.performItemClick(null, 0, 0);
		assertOpened(next(series), Series_classic_.class, "121", "Shonen");

		// The series screen must also reuse saved data whose version is current.
		rename("serie", "Drama", "Saved drama");
		Series_categories again = open(Series_categories.class, "101", app().getPrefsKey());
		waitFor(() -> !again.categories.isEmpty());
		assertEquals("[Saved drama, Anime]", again.categories.toString());
		assertBrokenDataCloses(Series_categories.class, "101", "serie");
	}

	@Test
	public void aCheckThatDoesNotDecryptClosesTheList() throws Exception {
		// The wrong 16-character key still encrypts, but the screen can't decrypt CHECK with the
		// prefs key. So it closes before downloading, and no serie.json appears.
		Series_categories series = open(Series_categories.class, "101", "another key 16ch");
		waitFor(series::isFinishing);
		assertTrue(series.isFinishing());
		assertFalse(app().hasData("serie"));
	}
}
