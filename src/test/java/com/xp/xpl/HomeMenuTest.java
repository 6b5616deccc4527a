/*
 * Robolectric tests of the Choose_slider home menu. The SERVER_OK preference decides whether the
 * content tiles open their screens. A tile hands on the session extras and its pack id, and the
 * back key must be pressed twice close together to close the menu.
 */
package com.xp.xpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeMenuTest extends ScreenTest {

	Choose_slider open(String serverOk) {
		// SERVER_OK is written before the menu is built, so the menu reads the chosen value when
		// it is created.
		prefs().edit().putString("SERVER_OK", serverOk).commit();
		Choose_slider menu = Robolectric.buildActivity(Choose_slider.class, session(Choose_slider.class)).setup().get();
		// It asks for the storage permission first.
		assertEquals(1, shadowOf(menu).getLastRequestedPermission().requestCode);
		// Clears whatever the menu started during setup, so each test sees only the screens its
		// own clicks open.
		shadowOf(menu).clearNextStartedActivities();
		return menu;
	}

	@Test
	public void withServerOkTheTilesOpenMoviesAndSeriesWithTheSession() {
		Choose_slider menu = open("true");
		menu.movieImage.performClick();
		Intent movies = shadowOf(menu).getNextStartedActivity();
		assertEquals(Movies_categories.class.getName(), movies.getComponent().getClassName());
		assertEquals("102", movies.getStringExtra("PACK_ID"));
		assertEquals("ABC123", movies.getStringExtra("ACTIVECODE"));
		assertEquals("uid-1", movies.getStringExtra("UID"));
		assertEquals("001 Valid until 2027", movies.getStringExtra("MSG"));
		// The movie click also sets the menu's main text.
		assertEquals("Movies", menu.mainText.getText().toString());

		menu.serieImage.performClick();
		Intent series = shadowOf(menu).getNextStartedActivity();
		assertEquals(Series_categories.class.getName(), series.getComponent().getClassName());
		assertEquals("101", series.getStringExtra("PACK_ID"));
		assertEquals("M2", series.getStringExtra("MODEL"));
	}

	@Test
	public void withoutServerOkOnlySettingsOpens() {
		Choose_slider menu = open("false");
		menu.iptvImage.performClick();
		menu.movieImage.performClick();
		menu.serieImage.performClick();
		menu.radioImage.performClick();
		// Null here means none of the four content tiles started anything.
		assertNull(shadowOf(menu).getNextStartedActivity());
		menu.settingsImage.performClick();
		assertEquals(Settings2.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinThreeSecondsCloses() {
		Choose_slider menu = open("true");
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Three seconds of looper time pass, so the first press's window has run out and the
		// second press counts as a first press again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(menu.isFinishing());
		// No time passes before this press, so it falls inside the window and finishes the menu.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(menu.isFinishing());
	}
}
