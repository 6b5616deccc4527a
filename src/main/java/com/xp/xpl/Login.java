/*
 * Takes the typed activation code and starts Enter with it and the device's ids. enterIntent is
 * shared with Intro, so both paths build the same extras.
 */
package com.xp.xpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

/** Asks for the activation code and opens Enter with it. */
public class Login extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		final EditText codeText = (EditText) findViewById(R.id.login_code);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed on exactly as typed, even when empty; finishing makes Enter
				// replace this screen.
				startActivity(enterIntent(Login.this, codeText.getText().toString()));
				finish();
			}
		});
	}

	/** Enter's intent: the activation code and the device's UID, SERIAL and MODEL. */
	static Intent enterIntent(Context context, String activeCode) {
		Intent intent = new Intent(context, Enter.class);
		intent.putExtra("ACTIVECODE", activeCode);
		// ANDROID_ID serves as the UID; StartTest sets it to a known value through Settings.Secure
		// and then finds it among the extras.
		intent.putExtra("UID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		intent.putExtra("SERIAL", Build.SERIAL);
		intent.putExtra("MODEL", Build.MODEL);
		return intent;
	}
}
