/*
 * Launcher: reads the stored activation code from MyPrefsNew and sends the user either to Login or
 * to Enter. It finishes in both cases, so Back does not return to it.
 */
package com.xp.xpl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;

/**
 * Launcher. With an activation code stored by Enter it opens Enter with that code and the
 * device's ids; otherwise it opens Login.
 */
public class Intro extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global app = (Global) getApplication();
		// The stored code is URL-encoded AES text, so it is decoded and then decrypted with the
		// prefs key and iv; if decryption fails, Enter receives a null code.
		String code = getSharedPreferences("MyPrefsNew", MODE_PRIVATE).getString("ACTIVECODE_SHARE", null);
		if (code == null) {
			startActivity(new Intent(this, Login.class));
		} else {
			try {
				startActivity(Login.enterIntent(this,
						Global.decrypt(app.decodeText(code), app.getPrefsKey(), app.getPrefsIv())));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
