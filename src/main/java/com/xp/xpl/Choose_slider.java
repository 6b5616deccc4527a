/*
 * Shows a full-screen menu of five image tiles plus a clock, and launches a content screen when a
 * tile is clicked. onCreate copies identity extras from the launching intent into static fields,
 * and each open method forwards them as extras to the next activity. The IPTV, Movies, Series and
 * Radio tiles launch only when the SERVER_OK preference read at creation equals "true". Focus
 * listeners swap each tile between a highlighted and a dimmed image and set the caption. A Handler
 * runnable refreshes the clock every second until onDestroy removes it, and the back key must be
 * pressed twice within three seconds to finish.
 */
package com.xp.xpl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Choose_slider extends Activity {

	ImageView iptvImage, movieImage,serieImage, radioImage, settingsImage;
	TextView mainText, timeText;
	SimpleDateFormat timeFormat;
	Handler handler;
	Runnable clockRunnable;
	SharedPreferences prefs;

	/**
	 * Set by the first back press and cleared 3000 ms later by a runnable posted in onKeyDown; a
	 * back press while it is true finishes the activity.
	 */
	boolean exitPressed = false;
	/**
	 * Read once in onCreate; any value other than "true" stops the IPTV, Movies, Series and Radio
	 * tiles from opening their screens, though their caption and image still change.
	 */
	String serverOk = "false";
	/**
	 * Static, so the values set by the most recent onCreate are shared by every instance of this
	 * class; a key missing from the extras leaves its field null.
	 */
	static String activeCode , uid, serial, model, msg, packId;

	/**
	 * Used only on API level M and above, where runtime permission checks exist.
	 */
	private boolean hasWritePermission() {
		return (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * When the system reports that a rationale should be shown, only a toast appears and no
	 * request is made; otherwise the dialog is requested with request code 1, which
	 * onRequestPermissionsResult matches.
	 */
	private void requestWritePermission() {

		if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

			Toast.makeText(Choose_slider.this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();

		} else {
			requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
		}
	}

	/**
	 * Handles the reply for request code 1; grantResults can be empty when the request is
	 * interrupted, hence the length check before index 0.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0) {
					boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
				}
				break;
		}
	}

	/**
	 * Sends MODE "default" but no PACK_ID, unlike the movie, series and radio launches.
	 */
	public void openIptv() {

		Intent openI = new Intent(Choose_slider.this, DB_List_epg_player_exo.class);

		openI.putExtra("ACTIVECODE", activeCode);
		openI.putExtra("UID", uid);
		openI.putExtra("SERIAL", serial);
		openI.putExtra("MODEL", model);
		openI.putExtra("MSG", msg);
		openI.putExtra("MODE", "default");
		startActivity(openI);

	}

	/**
	 * Movies and series pass fixed PACK_ID values ("102" here, "101" for series); only the radio
	 * launch forwards the packId received in onCreate.
	 */
	public void openMovies() {

		Intent openI = new Intent(Choose_slider.this, Movies_categories.class);

		openI.putExtra("ACTIVECODE", activeCode);
		openI.putExtra("UID", uid);
		openI.putExtra("SERIAL", serial);
		openI.putExtra("MODEL", model);
		openI.putExtra("MSG", msg);
		openI.putExtra("PACK_ID", "102");
		startActivity(openI);

	}

	public void openRadio() {

		Intent openI = new Intent(Choose_slider.this, Radio_2.class);
		openI.putExtra("ACTIVECODE", activeCode);
		openI.putExtra("UID", uid);
		openI.putExtra("SERIAL", serial);
		openI.putExtra("MODEL", model);
		openI.putExtra("MSG", msg);
		openI.putExtra("PACK_ID", packId);
		startActivity(openI);
	}

	/**
	 * Passes the identity extras without PACK_ID; its tile is the only one not gated by serverOk.
	 */
	public void openSettings() {

		Intent openI = new Intent(Choose_slider.this, Settings2.class);
		openI.putExtra("ACTIVECODE", activeCode);
		openI.putExtra("UID", uid);
		openI.putExtra("SERIAL", serial);
		openI.putExtra("MODEL", model);
		openI.putExtra("MSG", msg);
		startActivity(openI);
	}

	public void openSeries() {

		Intent openI = new Intent(Choose_slider.this, Series_categories.class);

		openI.putExtra("ACTIVECODE", activeCode);
		openI.putExtra("UID", uid);
		openI.putExtra("SERIAL", serial);
		openI.putExtra("MODEL", model);
		openI.putExtra("PACK_ID", "101");
		openI.putExtra("MSG", msg);
		startActivity(openI);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* Remove notification bar */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.choose_slider_2);

		Global app = (Global) getApplicationContext();

		// Same preferences file that Enter commits SERVER_OK to before starting this activity.
		prefs = Choose_slider.this.getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
		serverOk = prefs.getString("SERVER_OK", "false");

		iptvImage = (ImageView) findViewById(R.id.image_iptv);
		movieImage = (ImageView) findViewById(R.id.image_movie);
		serieImage = (ImageView) findViewById(R.id.image_serie);
		radioImage = (ImageView) findViewById(R.id.image_radio);
		settingsImage = (ImageView) findViewById(R.id.image_settings);
		mainText = (TextView) findViewById(R.id.main_text);
		timeText = (TextView) findViewById(R.id.menu_time);

		// Starts on IPTV to match the tile that takes focus below.
		mainText.setText("IPTV");

		Intent intent = getIntent();
		// getExtras() must not be null here, so the activity must be started with extras.
		activeCode = intent.getExtras().getString("ACTIVECODE");
		uid = intent.getExtras().getString("UID");
		serial = intent.getExtras().getString("SERIAL");
		model = intent.getExtras().getString("MODEL");
		msg = intent.getExtras().getString("MSG");
		packId = intent.getExtras().getString("PACK_ID");

		// Below API level M the permission is granted at install, so no check is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (!hasWritePermission()) {

				requestWritePermission();

			}
		}

		iptvImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Launching is gated by serverOk, but the caption and highlight update either way.
				if(serverOk.equals("true")){
					openIptv();
				}


				mainText.setText("IPTV");

				iptvImage.setAlpha(1f);
				iptvImage.setImageResource(R.drawable.new_iptv_s);

			}
		});
		movieImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(serverOk.equals("true")){

					openMovies();
				}


				mainText.setText("Movies");

				movieImage.setAlpha(1f);
				movieImage.setImageResource(R.drawable.new_movies_s);
			}
		});
		serieImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(serverOk.equals("true")){
					openSeries();
				}


				mainText.setText("Series");

				serieImage.setAlpha(1f);
				serieImage.setImageResource(R.drawable.new_series_s);

			}
		});
		radioImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(serverOk.equals("true")){
					openRadio();
				}



				mainText.setText("Radio");

				radioImage.setAlpha(1f);
				radioImage.setImageResource(R.drawable.new_radio_s);

			}
		});
		settingsImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens unconditionally, so settings stay reachable when the server check failed.
				openSettings();

				mainText.setText("Settings");

				settingsImage.setAlpha(1f);
				settingsImage.setImageResource(R.drawable.new_settings_s);

			}
		});

		// The IPTV tile starts highlighted and focused so key navigation begins there.
		iptvImage.setImageResource(R.drawable.new_iptv_s);
		iptvImage.requestFocus();

		// Each tile's focus listener follows one pattern: gaining focus shows the "_s" drawable at
		// full alpha and sets the caption; losing focus restores the plain drawable at half alpha.
		iptvImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus){
					iptvImage.setAlpha(1f);
					mainText.setText("IPTV");

					iptvImage.setImageResource(R.drawable.new_iptv_s);
				}else {

					iptvImage.setAlpha(0.5f);
					iptvImage.setImageResource(R.drawable.new_iptv);
				}
			}
		});



		movieImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					movieImage.setAlpha(1f);
					mainText.setText("Movies");

					movieImage.setImageResource(R.drawable.new_movies_s);
				}else {

					movieImage.setAlpha(0.5f);
					movieImage.setImageResource(R.drawable.new_movies);
				}
			}
		});



		serieImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					serieImage.setAlpha(1f);
					mainText.setText("Series");

					serieImage.setImageResource(R.drawable.new_series_s);
				}else {

					serieImage.setAlpha(0.5f);
					serieImage.setImageResource(R.drawable.new_series);
				}
			}
		});
		radioImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					radioImage.setAlpha(1f);
					mainText.setText("Radio");

					radioImage.setImageResource(R.drawable.new_radio_s);
				}else {

					radioImage.setAlpha(0.5f);
					radioImage.setImageResource(R.drawable.new_radio);
				}
			}
		});


		settingsImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					settingsImage.setAlpha(1f);
					mainText.setText("Settings");

					settingsImage.setImageResource(R.drawable.new_settings_s);
				}else {

					settingsImage.setAlpha(0.5f);
					settingsImage.setImageResource(R.drawable.new_settings);
				}
			}
		});

		// Created on the UI thread in onCreate, so the runnable it posts can update timeText
		// directly.
		handler = new Handler();
		clockRunnable = new Runnable() {

			@Override
			public void run() {

				timeFormat = new SimpleDateFormat("HH:mm");

				timeText.setText(timeFormat.format(new Date()));

				// Reposts itself every 1000 ms, keeping the minute display at most about a second
				// behind.
				handler.postDelayed(clockRunnable, 1000);
			}
		};

		// The first run is synchronous so the time shows immediately rather than after one second.
		clockRunnable.run();

	}

	@Override
	protected void onDestroy() {
		// The clock reposts itself every second until it is removed
		handler.removeCallbacks(clockRunnable);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// For the back key super is not called, so the default back action never runs; only the
		// second press below closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Second back press within 3 seconds closes the activity
			if (!exitPressed) {
				exitPressed = true;

				// Posted on a view so the reset runs on the UI thread; for example, presses at t=0
				// and t=2 s finish the activity, while a second press at t=4 s counts as a new
				// first press.
				iptvImage.postDelayed(new Runnable() {

					@Override
					public void run() {

						exitPressed = false;

					}
				}, 3000);

			} else {

				this.finish();
			}

			// Reports the key as not handled, but without calling super.
			return false;

		}

		return super.onKeyDown(keyCode, event);

	}

}
