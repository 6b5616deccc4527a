/*
 * Robolectric tests of the start path. Intro with no stored code goes to Login. A code typed in
 * Login goes through Enter to the service; afterwards the code is stored encrypted and Intro uses
 * it.
 */
package com.xp.xpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ScreenTest {

	@Test
	public void introWithoutStoredCodeOpensLogin() {
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		assertEquals(Login.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void codeTypedInLoginIsRefusedByTheServiceAndIntroThenUsesIt() throws Exception {
		// Sets ANDROID_ID so the UID extra can be compared with a known value.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "uid-7");
		// An entry in the old MyPrefs file, which Enter must clear.
		app().getSharedPreferences("MyPrefs", 0).edit().putString("OLD", "x").commit();

		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_code)).setText("ABC123");
		login.findViewById(R.id.login_button).performClick();
		Intent enter = shadowOf(login).getNextStartedActivity();
		assertEquals(Enter.class.getName(), enter.getComponent().getClassName());
		assertEquals("ABC123", enter.getStringExtra("ACTIVECODE"));
		assertEquals("uid-7", enter.getStringExtra("UID"));
		// SERIAL and MODEL are compared with Robolectric's own Build values, whatever they are.
		assertEquals(Build.SERIAL, enter.getStringExtra("SERIAL"));
		assertEquals(Build.MODEL, enter.getStringExtra("MODEL"));

		// The stub service always refuses: "000" opens Login again.
		Enter screen = Robolectric.buildActivity(Enter.class, enter).setup().get();
		// next waits for Enter's background request to finish before reading the screen it opens.
		assertEquals(Login.class.getName(), next(screen).getComponent().getClassName());
		assertEquals("true", prefs().getString("SERVER_OK", null));
		assertEquals("false", prefs().getString("ACCOUNT_VALIDE", null));
		assertEquals("uid-7", prefs().getString("UID_SHARE", null));
		// The stored code must URL-decode and decrypt, with the prefs key and iv, back to what was
		// typed.
		assertEquals("ABC123", Global.decrypt(app().decodeText(prefs().getString("ACTIVECODE_SHARE", null)),
				app().getPrefsKey(), app().getPrefsIv()));
		assertTrue(app().getSharedPreferences("MyPrefs", 0).getAll().isEmpty());

		// A fresh Intro now finds the stored code and opens Enter directly, without Login.
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		Intent again = shadowOf(intro).getNextStartedActivity();
		assertEquals(Enter.class.getName(), again.getComponent().getClassName());
		assertEquals("ABC123", again.getStringExtra("ACTIVECODE"));
		assertEquals("uid-7", again.getStringExtra("UID"));
	}
}
