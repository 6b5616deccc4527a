/*
 * Helpers shared by the Robolectric screen tests: the app as Global, the MyPrefsNew preferences
 * the screens read, and a session intent with fixed values. Polling helpers drive the main looper
 * while background work runs.
 */
package com.xp.xpl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the screen tests share. The stub server of stubs/ must be running. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	static Global app() {
		return (Global) RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
	}

	/** A screen's intent with the extras that Enter hands on. */
	static Intent session(Class<?> screen) {
		// These fixed values reappear in the assertions, such as "ABC123" as the code and "uid-1"
		// as the UID.
		return new Intent(app(), screen).putExtra("ACTIVECODE", "ABC123").putExtra("UID", "uid-1")
				.putExtra("SERIAL", "S9").putExtra("MODEL", "M2").putExtra("MSG", "001 Valid until 2027");
	}

	/** Runs the main looper, while background tasks work, until done or for at most ten seconds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms make the ten seconds. The condition is checked before each round, so
		// a met condition returns at once. A condition never met returns quietly at the limit,
		// leaving the caller's assertion to fail.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Idling runs whatever the background work has posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The intent of the screen that the activity starts next, waiting for it. */
	static Intent next(Activity activity) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// getNextStartedActivity also removes the intent, so the next call returns the screen
		// started after it.
		return shadowOf(activity).getNextStartedActivity();
	}
}
