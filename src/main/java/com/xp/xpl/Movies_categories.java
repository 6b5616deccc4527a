/*
 * Shows the movie categories under one pack and keeps their saved data in step with the server.
 * onCreate reads the caller's extras, sends an encrypted request carrying the saved data version,
 * and FetchCategoriesTask decrypts the reply into the shared ServerInfo. If the reply says no
 * update is needed, the saved JSON is read at once; otherwise the chain runs DownloadTask, then
 * UnzipTask, then LoadMovieDataTask. Every path ends in LoadCategoriesTask, which fills the list
 * with entries whose parent matches the chosen id. Tapping an entry either opens Movies_classic or
 * shows that entry's own children in the same list.
 */
package com.xp.xpl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.ThumbnailAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import j5.ServerInfo;
import model.ThumbnailItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class Movies_categories extends Activity {

	/**
	 * Id of the pack being listed; it starts from the PACK_ID extra and changes to whichever
	 * category the user taps.
	 */
	int packNumber;
	TextView progressText;
	/**
	 * Filled from the saved data's "c_movie" and "b_mov" arrays; only movieBanners feeds the list,
	 * and it stays null if the saved data could not be read.
	 */
	JsonArray movieCategories, movieBanners;
	LinearLayout contentLayout, progressLayout;
	ServerInfo settings;
	/**
	 * Static, so these values are shared by every instance of this activity and outlive it.
	 */
	static String activeCode, uid, packId, message, baseUrl, serial, model;
	String keyOne, keyTwo, responseKey, responseIv, keyPart1, keyPart2;
	Global app;
	JsonParser jsonParser;
	JsonObject jsonRoot, dataObject;
	JsonArray dataArray;
	ArrayList<ThumbnailItem> categories;
	ThumbnailAdapter categoryAdapter;
	ListView categoryList;
	/**
	 * downloadFile is set only in FetchCategoriesTask.onPostExecute and is used afterwards by
	 * DownloadTask and UnzipTask.
	 */
	File downloadFile, filesDir;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.movies_categories);

		// Application instance
		app = (Global) getApplicationContext();
		// Get application folder
		filesDir = new File(getApplicationContext().getFilesDir().getPath());
		contentLayout = (LinearLayout) findViewById(R.id.categories);
		progressLayout = (LinearLayout) findViewById(R.id.movies_progress);
		progressText = (TextView) findViewById(R.id.progress_text);
		categoryList = (ListView) findViewById(R.id.listview_categories);

		settings = new ServerInfo();
		
		categories = new ArrayList<ThumbnailItem>();
		// Initialize pack folder
		try {
			app.createFolder(app.getPackFolder());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Get extras from main activity
		Intent intent = this.getIntent();
		activeCode = intent.getExtras().getString("ACTIVECODE");
		uid = intent.getExtras().getString("UID");
		serial = intent.getExtras().getString("SERIAL");
		model = intent.getExtras().getString("MODEL");
		packId = intent.getExtras().getString("PACK_ID");
		message = intent.getExtras().getString("MSG");
		// PACK_ID must be a decimal integer string; Integer.parseInt throws otherwise, and nothing
		// here catches it.
		packNumber = Integer.parseInt(packId);
		// Request keys
		try {
			keyOne = app.getRequestKey();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			keyTwo = app.getRequestIv();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Response keys from active code and uid
		responseKey = app.deriveKey(activeCode);
		responseIv = app.deriveIv(uid);
		// Keys for the stored server address
		keyPart1 = app.getPrefsKey();
		keyPart2 = app.getPrefsIv();
		// Load shared preferences
		SharedPreferences mainPreference = this.getSharedPreferences("MyPrefsNew",
				Context.MODE_PRIVATE);
		// Load categories
		categoryAdapter = new ThumbnailAdapter(this,
				R.layout.row_movies_categories, categories);
		categoryList.setAdapter(categoryAdapter);
		// Server address
		try {
		// The server address is kept encrypted under the "CHECK" preference; it is decoded first
		// and then decrypted with the preference keys.
		baseUrl = Global.decrypt(app.decodeText(mainPreference
				.getString("CHECK", "")), keyPart1,
				keyPart2);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// Saved data version
			int version = 0;
			// With no saved data the version stays 0, which tells the server that nothing is
			// stored yet.
			if (app.hasData("movie")) {
				version = app.getDataVersion("movie");
			}
			// Build request
			String request = Global.encrypt(activeCode + "*" + uid + "*mov*" + version,
					keyOne, keyTwo);
			request = app.encodeText(request);
			new FetchCategoriesTask().execute(new String[] { baseUrl + "?"
					+ request });
		} catch (Exception ex) {
			ex.getLocalizedMessage();
		}
		// Select category
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The tapped id becomes the current pack, so a later reload of the list uses it as
				// the parent filter.
				packNumber = Integer.parseInt(categories.get(position).getId());
				String packName = categories.get(position).getName();
				// Type "2" marks a category that holds sub-categories, so the list reloads in
				// place; any other type opens Movies_classic with the server values from
				// ServerInfo.
				if (!categories.get(position).getType().equals("2")) {
					Intent pl = new Intent(Movies_categories.this, Movies_classic.class);
					pl.putExtra("ACTIVECODE", activeCode);
					pl.putExtra("UID", uid);
					pl.putExtra("SERIAL", serial);
					pl.putExtra("MODEL", model);
					pl.putExtra("MSG", message);
					pl.putExtra("PACK_ID", String.valueOf(packNumber));
					pl.putExtra("PACK_NAME", packName);
					pl.putExtra("SH", settings.getSh());
					pl.putExtra("SK", settings.getSk());
					pl.putExtra("SI", settings.getSi());
					pl.putExtra("IP", settings.getIp());
					startActivity(pl);
				} else {
					new LoadCategoriesTask()
					.execute(new String[] { String
							.valueOf(packNumber) });
				}
			}
		});
	}

	// Read server settings from the decrypted answer
	private void parseServerInfo(String answer) {
		if (answer != null) {
			try {
				// Only the first object of the "data" array is read; a missing key throws
				// JSONException, and any fields set before it keep their new values.
				JSONObject server = new JSONObject(answer).getJSONArray("data")
						.getJSONObject(0);
				settings.setUpdate(server.getString("update"));
				settings.setLink(server.getString("link"));
				settings.setHash(server.getString("hash"));
				settings.setSk(server.getString("sk"));
				settings.setSi(server.getString("si"));
				settings.setSh(server.getString("sh"));
			} catch (JSONException ex) {
				ex.getLocalizedMessage();
			}
		}
	}

	/**
	 * Appends, in the data's order, every banner whose "parent" string equals cid. For example,
	 * cid "5" keeps only entries with parent "5". It expects the list to have been cleared first
	 * and must run on the UI thread, because the adapter reads the same list.
	 */
	private void loadCategories(String cid) {

		// Saved data that could not be read holds no categories: the list closes.
		if (movieBanners == null) {
			onBackPressed();
			return;
		}
		try {
			// Load categories
			for (JsonElement c : movieBanners) {

				JsonObject movieBanner = c.getAsJsonObject();
				// A banner without a "parent" field makes get return null, so the loop throws
				// there; only JsonParseException is caught.
				if (movieBanner.get("parent")
						.getAsString().equals(cid)) {

					// Add thumbnails to array
					ThumbnailItem thumbnail = new ThumbnailItem();
					thumbnail.setId(movieBanner.get("id")
							.getAsString());
					thumbnail.setName(movieBanner
							.get("name").getAsString());
					thumbnail.setLogo(movieBanner
							.get("logo").getAsString());
					thumbnail.setThumb(movieBanner
							.get("thumb").getAsString());
					thumbnail.setType(movieBanner
							.get("type").getAsString());
					thumbnail.setParent(movieBanner
							.get("parent").getAsString());
					thumbnail.setMain(movieBanner
							.get("main").getAsString());
					thumbnail.setKids(movieBanner
							.get("kids").getAsString());
					categories.add(thumbnail);
				}
			}
		} catch (JsonParseException ex) {
			ex.getLocalizedMessage();
		}
	}

	// Load saved data
	public class LoadMovieDataTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			String loading = getString(R.string.loading);
			progressText.setText(loading + "...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Load json object
				jsonParser = new JsonParser();
				// Same parse as in the no-update path of FetchCategoriesTask; here it runs off the
				// UI thread, after a fresh archive has been unpacked.
				jsonRoot = jsonParser.parse(app
						.loadJson("movie")).getAsJsonObject();
				dataArray = jsonRoot.getAsJsonArray("data");
				dataObject = dataArray.get(0).getAsJsonObject();
				// Categories
				movieCategories = dataObject
						.getAsJsonArray("c_movie");
				movieBanners = dataObject
						.getAsJsonArray("b_mov");
			} catch (Exception ex) {
				ex.getLocalizedMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			contentLayout.setVisibility(LinearLayout.VISIBLE);
			progressLayout.setVisibility(LinearLayout.GONE);
			// Runs even if parsing failed; loadCategories then sees a null movieBanners and closes
			// the screen.
			new LoadCategoriesTask().execute(new String[] { String
					.valueOf(packNumber) });
			super.onPostExecute(result);
		}
	}

	public class LoadCategoriesTask extends
			AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// Clearing on the UI thread before the reload makes the new level replace the old one
			// instead of being added to it.
			categories.clear();
			categoryAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final String... params) {

			// The real work is posted back to the UI thread, so the list and adapter are only ever
			// changed on that thread.
			runOnUiThread(new Runnable() {
				public void run() {
					loadCategories(params[0]);
					categoryAdapter.notifyDataSetChanged();
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			categoryAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	public class UnzipTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			String loading = getString(R.string.loading);
			progressText.setText(loading + "..");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Unpacks the downloaded archive into the app's files folder, which is where
				// loadJson("movie") later reads from.
				app.unzip(downloadFile, filesDir);
			} catch (IOException e) {
				e.printStackTrace();
				return e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Clean up
			downloadFile.delete();
			// An archive that could not be unpacked leaves no data to list
			if (result != null) {
				onBackPressed();
				return;
			}
			// Load categories
			new LoadMovieDataTask().execute();
			super.onPostExecute(result);
		}
	}

	public class DownloadTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			String loading = getString(R.string.loading);
			progressText.setText(loading + ".");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Download category file
			app.download(params[0], downloadFile);
			// The saved data gives way only once an archive has come
			File resCheck = new File(filesDir + "/movie.json");
			// The old movie.json is deleted only when the new archive exists, so a failed download
			// still leaves the saved data in place.
			if (resCheck.exists() && downloadFile.exists()) {
				resCheck.delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Starts unpacking even if the download failed; the resulting IOException then sends
			// the user back.
			new UnzipTask().execute();
			super.onPostExecute(result);
		}
	}

	public class FetchCategoriesTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			contentLayout.setVisibility(LinearLayout.GONE);
			progressLayout.setVisibility(LinearLayout.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Http client
				HttpClient client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();
				// The user agent is a random five-digit number from 10000 to 99999, followed by
				// the encoded UTF-8 bytes of the active code.
				int randomNumber = app
                        .randomInt(10000, 99999);
                byte[] bytes = activeCode.getBytes(StandardCharsets.UTF_8);
				HttpProtocolParams.setUserAgent(httpParams, randomNumber
						+ Global.encodeBytes(bytes));
				HttpGet httpReq = new HttpGet(params[0]);
				// Get answer
				InputStream instream = client.execute(httpReq).getEntity()
						.getContent();
				String results;
				// A null body is treated as an empty reply and still goes through decryption and
				// parsing.
				if (instream != null) {
					results = app.readStream(instream);
				} else {
					results = "";
				}
				// Parse and decrypt results
				parseServerInfo(Global.decrypt(app.decodeText(results),
						responseKey, responseIv));
				publishProgress(results);
			} catch (Exception ex) {
				ex.getLocalizedMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Set download file location
				downloadFile = new File(getApplicationContext().getFilesDir()
						.getPath()
						+ "/"
						+ app.fileNameFromUrl(settings.getLink()));
				// Check for update
				String update = settings.getUpdate();
				// "no" means the saved data is current, so it is read directly and no download
				// happens.
				if (update.equals("no")) {
					try {
						// Load json object
						jsonParser = new JsonParser();
						jsonRoot = jsonParser.parse(app
								.loadJson("movie")).getAsJsonObject();
						dataArray = jsonRoot.getAsJsonArray("data");
						dataObject = dataArray.get(0).getAsJsonObject();
						// Categories
						movieCategories = dataObject
								.getAsJsonArray("c_movie");
						movieBanners = dataObject
								.getAsJsonArray("b_mov");
					} catch (JsonParseException ex) {
						ex.getLocalizedMessage();
					}
					// Update layout
					contentLayout.setVisibility(LinearLayout.VISIBLE);
					progressLayout.setVisibility(LinearLayout.GONE);
					new LoadCategoriesTask().execute(new String[] { String
							.valueOf(packNumber) });
				} else {
					// Any other update value triggers the download, unpack and reload chain.
					new DownloadTask().execute(new String[] { settings.getLink() });
				}
			} catch (Exception ex) {
				// Any exception while choosing a path, including one thrown by the settings
				// values, closes the screen.
				onBackPressed();
			}
		}
	}
}
