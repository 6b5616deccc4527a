/*
 * Walks the app's chain of screens under Robolectric. Each screen is built from the intent the
 * previous one started, and its visible texts are collected from the window's view tree. A run
 * shows in order what every screen displays.
 */
package com.xp.xpl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android would: opens Intro, then each screen that the open one starts, and
 * prints each screen's class and visible texts, until a screen starts nothing. Not part of the
 * test run; the README says how to run it.
 */
public class StartExample extends ScreenTest {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(app(), Intro.class);
		while (intent != null) {
			// The class named in the intent is loaded by name, so any screen that gets started can
			// be built.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			StringBuilder texts = new StringBuilder();
			collect(activity.getWindow().getDecorView(), texts);
			System.out.println(screen.getSimpleName() + ":" + texts);
			// next waits up to ten seconds; a screen that starts nothing gives a null intent,
			// which ends the loop.
			intent = next(activity);
		}
	}

	static void collect(View view, StringBuilder texts) {
		// An invisible or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty TextView contributes its hint instead, so empty fields show what they ask
			// for; a field reading "ABC" adds " [ABC]".
			texts.append(" [").append(text.length() > 0 ? text.getText() : text.getHint()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
