/*
 * Authenticates the device against a server at startup and routes to the next screen. onCreate
 * joins the identity extras with "*", encrypts and encodes them with keys from Global, appends the
 * result to the server URL after "/autht.php?" and starts AuthLoadTask. The task fetches the reply
 * on a worker thread, decrypts it and fills the shared authInfo through parseAuthResponse.
 * onPostExecute then commits results to the "MyPrefsNew" preferences and starts Choose_slider or
 * Login depending on the status string.
 */
package com.xp.xpl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import auth.AuthInfo;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Enter extends Activity {
    ProgressBar progressBar;
    AuthInfo authInfo;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean first;
    /**
     * Filled from intent extras in onCreate; read by the task for the user agent and forwarded as
     * extras to the next activity.
     */
    static String activeCode , uid, serial, model;
    /**
     * shareKey1 and shareKey2 are the second and third arguments to Global.encrypt for values
     * stored in preferences, the same positions the auth key and IV take for the request.
     */
    String shareKey1;
    String shareKey2;
    String serverUrl;
    Intent nextIntent;
    Global app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        		|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        		|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        		|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        		|View.SYSTEM_UI_FLAG_FULLSCREEN
        		|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.enter);
        
        authInfo=new AuthInfo();
		progressBar = (ProgressBar) findViewById(R.id.progressBar_enter);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		app = (Global) getApplication();
		
		shareKey1 = app.getPrefsKey();
		shareKey2 = app.getPrefsIv();
		
		// If decoding throws, serverUrl stays null and the concatenation below yields a URL
		// starting with "null".
		try {
			serverUrl = app.decodeUrl(app.getEncodedServerUrl());
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		
		
		prefs = Enter.this
				.getSharedPreferences("MyPrefsNew", MODE_PRIVATE);

		// Defaults to true when absent; every branch of onPostExecute writes it back unchanged.
		first = prefs.getBoolean("FIRST", true);

		Intent intent = getIntent();
		activeCode = intent.getExtras().getString("ACTIVECODE");
		uid = intent.getExtras().getString("UID");
		serial = intent.getExtras().getString("SERIAL");
		model = intent.getExtras().getString("MODEL");

		// Clears "MyPrefs", a different file from the "MyPrefsNew" this activity writes.
		if(app.shouldClearPrefs()){
			Global.clearPrefs(getBaseContext(), "MyPrefs");
		}
		try {
			// The four values are joined as "code*uid*serial*model", then encrypted and
			// text-encoded so the result can follow "?" in the query string.
			String auth = Global.encrypt(activeCode + "*" + uid
					+ "*" + serial + "*" + model,
					app.getAuthKey(),
					app.getAuthIv());
			String authEnc = app.encodeText(auth);
			String urlAuth = serverUrl + "/autht.php?" + authEnc;		
			// doInBackground runs on a worker thread and onPostExecute then runs on the UI thread.
			new AuthLoadTask().execute(urlAuth);

		} catch (Exception e) {
	
		}
    }
    

	/**
	 * Runs the request off the UI thread; the progress bar is shown before it and hidden after it.
	 */
	public class AuthLoadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams params1 = httpclient.getParams();
				// The user agent is a random number from Global.randomInt followed by the encoded
				// bytes of activeCode.
				HttpProtocolParams.setUserAgent(
						params1,
				app.randomInt(10000, 99999) + Global.encodeBytes(activeCode.getBytes(StandardCharsets.UTF_8)));

				HttpGet httpget = new HttpGet(params[0]);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();

				InputStream is = entity.getContent();
				// Stays empty if the entity returns no stream.
				String json = "";
				
				if (is != null) {
					json = app.readStream(is);
				}

				publishProgress(json);
				// The reply is decoded and decrypted with the same auth key and IV used to build
				// the request.
				json = Global.decrypt(app.decodeText(json),
						app.getAuthKey(),
						app.getAuthIv());
				parseAuthResponse(json);
				
			} catch (Exception e) {
				Log.e("error_bg",e.getLocalizedMessage());
			}
			// Always returns null; onPostExecute reads authInfo, not its argument.
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			progressBar.setVisibility(View.GONE);
			
			try{
			// Status "001" stores the account as valid with its check, a and al values, then opens
			// the menu with the server's message.
			if(authInfo.getStatus().equals("001")){

				prefsEditor = prefs.edit();
				prefsEditor.putString("ACTIVECODE_SHARE", app.encodeText(Global.encrypt( activeCode,
						shareKey1, shareKey2)));
				prefsEditor.putString("UID_SHARE", uid);
				prefsEditor.putString("SERVER_OK", "true");
				prefsEditor.putString("ACCOUNT_VALIDE", "true");
				prefsEditor.putString("CHECK", app.encodeText(Global.encrypt(authInfo.getCheck(),
						shareKey1, shareKey2)));
				prefsEditor.putString("A", authInfo.getA());
				prefsEditor.putString("AL", authInfo.getAl());
				prefsEditor.putBoolean("FIRST", first);
				// commit writes synchronously, so SERVER_OK is stored before Choose_slider reads
				// it in its onCreate.
				prefsEditor.commit();
				nextIntent = new Intent(Enter.this,
						Choose_slider.class);
				nextIntent.putExtra("ACTIVECODE", activeCode);
				nextIntent.putExtra("UID", uid);
				nextIntent.putExtra("SERIAL", serial);
				nextIntent.putExtra("MODEL", model);
				nextIntent.putExtra("MSG", authInfo.getMsg());
				startActivity(nextIntent);

				finish();
			}
			else if(authInfo.getStatus().equals("000")){

				prefsEditor = prefs.edit();
				prefsEditor.putString("ACTIVECODE_SHARE", app.encodeText(Global.encrypt( activeCode,
						shareKey1, shareKey2)));
				prefsEditor.putString("UID_SHARE", uid);
				prefsEditor.putString("SERVER_OK", "true");
				prefsEditor.putString("ACCOUNT_VALIDE", "false");
				prefsEditor.putString("CHECK", "");
				prefsEditor.putString("A", "");
				prefsEditor.putString("AL", "");
				prefsEditor.putBoolean("FIRST", first);
				prefsEditor.commit();
				nextIntent = new Intent(Enter.this,
						Login.class);
				startActivity(nextIntent);
				finish();
			}else{

				prefsEditor = prefs.edit();
				prefsEditor.putString("ACTIVECODE_SHARE", app.encodeText(Global.encrypt( activeCode,
						shareKey1, shareKey2)));
				prefsEditor.putString("UID_SHARE", uid);
				prefsEditor.putString("SERVER_OK", "false");
				prefsEditor.putString("CHECK", "");
				prefsEditor.putString("A", "");
				prefsEditor.putString("AL", "");
				prefsEditor.putBoolean("FIRST", first);
				prefsEditor.commit();
					nextIntent = new Intent(Enter.this,
							Choose_slider.class);
					nextIntent.putExtra("ACTIVECODE", activeCode);
					nextIntent.putExtra("UID", uid);
					nextIntent.putExtra("SERIAL", serial);
					nextIntent.putExtra("MODEL", model);
					nextIntent.putExtra("MSG","NO Message");
					startActivity(nextIntent);
				finish();
			}
			} catch (Exception e) {
		
				prefsEditor = prefs.edit();
				try {
					prefsEditor.putString("ACTIVECODE_SHARE", app.encodeText(Global.encrypt( activeCode,
							shareKey1, shareKey2)));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				prefsEditor.putString("UID_SHARE", uid);
				prefsEditor.putString("SERVER_OK", "false");
				prefsEditor.putString("CHECK", "");
				prefsEditor.putString("A", "");
				prefsEditor.putString("AL", "");
				prefsEditor.putBoolean("FIRST", first);
				prefsEditor.commit();
					nextIntent = new Intent(Enter.this,
							Choose_slider.class);
					nextIntent.putExtra("ACTIVECODE", activeCode);
					nextIntent.putExtra("UID", uid);
					nextIntent.putExtra("SERIAL", serial);
					nextIntent.putExtra("MODEL", model);
					nextIntent.putExtra("MSG","NO Message");
				startActivity(nextIntent);
				finish();
				e.getLocalizedMessage();
			}

		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Expects an object holding an "authentification" array; a null response is skipped, and a
	 * JSON error stops the setters where it occurs, e.g. a missing "check" leaves status and msg
	 * set but check, a and al unchanged.
	 */
	private void parseAuthResponse(String response) {

		if (response != null) {
			try {
				JSONObject jObject = new JSONObject(response);
				JSONArray data = jObject.getJSONArray("authentification");

				// Every iteration reads element 0, so the first element's fields win; an empty
				// array sets nothing.
				for (int i = 0; i < data.length(); i++) {
					data.getJSONObject(i);
					authInfo.setStatus(data.getJSONObject(0).getString(
							"status"));
					authInfo.setMsg(data.getJSONObject(0).getString("msg"));
					authInfo.setCheck(data.getJSONObject(0).getString("check"));
					authInfo.setA(data.getJSONObject(0).getString("a"));
					authInfo.setAl(data.getJSONObject(0).getString("al"));
				}

			} catch (JSONException e) {

			}
		}

	}
    
}
