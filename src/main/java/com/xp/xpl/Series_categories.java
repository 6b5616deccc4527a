/*
 * Shows the series categories of one pack. It first sends the server an encrypted query asking
 * whether the saved series data is current, then either reads the saved data or downloads and
 * unpacks a new archive before listing entries. The work runs as a chain of AsyncTasks, each
 * started from the previous one's onPostExecute: FetchSeriesTask, then DownloadArchiveTask,
 * UnpackArchiveTask and LoadSeriesTask when an update is needed, and finally LoadCategoriesTask.
 * The tasks share the activity's fields, chiefly sessionInfo filled from the server answer,
 * archiveFile, and the parsed seriesArray that every listing reads. Picking an entry either lists
 * its children in place or opens Series_classic_ with the session values.
 */
package com.xp.xpl;

import android.app.Activity;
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

import app.adapter.CategoriesAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import j5.Category;
import j5.ServerInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Series_categories extends Activity{
	/**
	 * Launch extras are kept in static fields, so every instance of this screen shares them, and
	 * the latest one to start overwrites them.
	 */
	static String serial;
	static String model;
    static String packIdText;
    static String message;
    
    Global app;
    static String activeCode;
    static String uid;
	static String serverUrl;
	ArrayList<Category> categories;
	LinearLayout categoriesLayout;
	LinearLayout progressLayout;
	TextView progressText;
	File filesDir;

	CategoriesAdapter categoriesAdapter;
	
	ListView categoriesList;

	/**
	 * Id of the pack whose children are listed. It starts from the PACK_ID extra and is replaced
	 * by the id of each clicked entry, so later listings use the newest one.
	 */
	int packId;

	/**
	 * Request key and iv, used only to encrypt the outgoing query.
	 */
	String keyOne;
	String keyTwo;
	/**
	 * Set once in onCreate and read later on the background thread of FetchSeriesTask.
	 */
	String responseKey;
	String responseIv;
	
	/**
	 * Key pair that decrypts the server address stored under CHECK in the MyPrefsNew preferences.
	 */
	String deviceKeyOne;
	String deviceKeyTwo;
	
	ServerInfo sessionInfo;
	
	JsonParser jsonParser;
    JsonObject rootJson;
    JsonObject dataObject;
    JsonArray dataArray;
    JsonArray categoriesArray;
    /**
     * Flat array of all entries from b_ser, which loadCategories filters by parent. It stays null
     * until one of the parse steps assigns it.
     */
    JsonArray seriesArray;
	
	/**
	 * Local path of the archive, named after the file part of the session link. It is set in
	 * FetchSeriesTask.onPostExecute before any task that uses it.
	 */
	File archiveFile;
	@Override
   	protected void onCreate(Bundle savedInstanceState) {
       	super.onCreate(savedInstanceState);
       	requestWindowFeature(Window.FEATURE_NO_TITLE);
       	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
       	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       	setContentView(R.layout.series_categories);
       	
       	app = (Global) getApplicationContext();
       	filesDir = new File(getApplicationContext().getFilesDir().getPath());
       	
       	categoriesLayout = (LinearLayout) findViewById(R.id.categories); 
       	progressLayout = (LinearLayout) findViewById(R.id.movies_progress); 
       	progressText = (TextView) findViewById(R.id.progress_text);
   		categoriesList = (ListView) findViewById(R.id.listview_categories);
   		sessionInfo = new ServerInfo();
   		categories = new ArrayList<Category>();

   		try {
			app.createFolder(app.getPackFolder());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

				
		Intent myIntent = getIntent();
		activeCode = myIntent.getExtras().getString("ACTIVECODE");
		uid = myIntent.getExtras().getString("UID");
		serial = myIntent.getExtras().getString("SERIAL");
		model = myIntent.getExtras().getString("MODEL");
		packIdText = myIntent.getExtras().getString("PACK_ID");
		message = myIntent.getExtras().getString("MSG");
		// PACK_ID must hold a decimal integer, otherwise parseInt throws NumberFormatException and
		// the screen fails to start.
		packId = Integer.parseInt(packIdText);
			
		try {
			keyOne = app.getRequestKey();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			keyTwo = app.getRequestIv();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		responseKey = app.deriveKey(activeCode);
		responseIv = app.deriveIv(uid);
								
		deviceKeyOne = app.getPrefsKey();
		deviceKeyTwo = app.getPrefsIv();
		
		SharedPreferences data = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);

		// The adapter wraps the same categories list that the tasks clear and fill, so
		// notifyDataSetChanged is enough to refresh the view.
		categoriesAdapter = new CategoriesAdapter(this, R.layout.row_series_categories, categories);
		categoriesList.setAdapter(categoriesAdapter);	
		
		try {
			serverUrl = Global.decrypt(app.decodeText(data.getString("CHECK", "")), deviceKeyOne, deviceKeyTwo);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			// Version 0 is sent when nothing is saved yet; otherwise the saved version is sent.
			// For example, with version 3 saved, the plain query is activeCode*uid*ser*3 before it
			// is encrypted and encoded.
			int version = 0;
			if (app.hasData("serie")) {
				version = app.getDataVersion("serie");
			}	
			
	        try {
				String dataEncoded = app.encodeText(Global.encrypt(activeCode+"*"+uid+"*ser*"+version, keyOne, keyTwo));

	            // The whole encrypted query is appended after "?" with no parameter name.
	            new FetchSeriesTask().execute(serverUrl + "?" + dataEncoded);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			
		}
    
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// packId is overwritten before branching, so a "c" entry becomes the pack for any
            	// later listing.
            	packId = Integer.parseInt(categories.get(position).getId());
            	String packName = categories.get(position).getName();
				
            	// "c" entries contain sub-categories and are opened in place
            	if (categories.get(position).getAffich().equals("c")) {           		
            		new LoadCategoriesTask().execute(String.valueOf(packId));
            	} else {
	               // Session values from the server answer are forwarded. The list only fills
	               // after FetchSeriesTask has parsed them.
	               Intent intent = new Intent(Series_categories.this, Series_classic_.class);	
	               intent.putExtra("ACTIVECODE", activeCode);
	               intent.putExtra("UID", uid);
	               intent.putExtra("SERIAL", serial);
	               intent.putExtra("MODEL", model);
	               intent.putExtra("MSG", message);
	               intent.putExtra("PACK_ID", String.valueOf(packId));
	               intent.putExtra("PACK_NAME", packName);
	               intent.putExtra("SH", sessionInfo.getSh());
	               intent.putExtra("SK", sessionInfo.getSk());
	               intent.putExtra("SI", sessionInfo.getSi());
	               intent.putExtra("IP", sessionInfo.getIp());
	               startActivity(intent);
            	}
            }
        });
    }
	
	/**
	 * Refills the list for the pack id passed as the first argument. onPreExecute empties the list
	 * on the UI thread first, and doInBackground only posts the filtering back to the UI thread,
	 * because categories backs the adapter and is changed only there.
	 */
	public class LoadCategoriesTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(final String... args) {
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	loadCategories(args[0]);
	            	categoriesAdapter.notifyDataSetChanged();
	            }
	        });
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {			
			// This can run before the posted Runnable, which is why the Runnable repeats the
			// refresh after filling.
			categoriesAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			categories.clear();
			categoriesAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}	
	}	
	
	/**
	 * Appends to categories every seriesArray entry whose parent equals packCat, compared as
	 * strings; for packCat "12", only entries with parent "12" are kept. description and actors
	 * may be absent and default to empty strings, while the other fields are read without a
	 * fallback.
	 */
	private void loadCategories (String packCat) {
		// Saved data that could not be read holds no categories: the list closes.
		if (seriesArray == null) {
			onBackPressed();
			return;
		}
		try {
			Iterator<JsonElement> iter = seriesArray.iterator();
			
			while (iter.hasNext()) {
				JsonObject tmp = iter.next().getAsJsonObject();
				
				if (tmp.get("parent").getAsString().equals(packCat)) {
					Category movieCategory = new Category();
					
					movieCategory.setId(tmp.get("id").getAsString());
					movieCategory.setName(tmp.get("name").getAsString());
					movieCategory.setLogo(tmp.get("logo").getAsString());
					movieCategory.setThumb(tmp.get("thumb").getAsString());	
					movieCategory.setType(tmp.get("type").getAsString());
					movieCategory.setParent(tmp.get("parent").getAsString());
					movieCategory.setMain(tmp.get("main").getAsString());
					movieCategory.setAffich(tmp.get("affich").getAsString());
					movieCategory.setRate(tmp.get("rate").getAsString());
									
					try {
						movieCategory.setDescription(tmp.get("description").getAsString());
					} catch (Exception e) {
						movieCategory.setDescription("");
	                }
					
					try
	                {
						movieCategory.setActors(tmp.get("actors").getAsString());
	                }
	                catch (Exception e)
	                {
	                	movieCategory.setActors("");
	                }

					categories.add(movieCategory);
				}
			}
		} catch (JsonParseException e) {
			
		}		
	}	
	
	/**
	 * Downloads args[0] into archiveFile and always hands over to UnpackArchiveTask, whether or
	 * not the download produced a file. The trailing dots in the progress text mark the stage: one
	 * here, two while unpacking, three while parsing.
	 */
	public class DownloadArchiveTask extends AsyncTask<String, String, String>{
		
		protected String doInBackground(final String... args) {
			app.download(args[0], archiveFile);

			// The saved data gives way only once an archive has come
			File checkIfFile = new File(filesDir + "/serie.json");
			
			if (checkIfFile.exists() && archiveFile.exists())
			{
				checkIfFile.delete();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			new UnpackArchiveTask().execute();
			super.onPostExecute(result);
		}
		
		@Override
	    protected void onProgressUpdate(String... values) {
	        super.onProgressUpdate(values);
	    }
		
		@Override
		protected void onPreExecute() {
			progressText.setText(getString(R.string.loading) + ".");
			super.onPreExecute();
		}
	}
	
	/**
	 * Sends the query URL in args[0] and stores the decrypted answer in sessionInfo; onPostExecute
	 * then chooses between saved data and a new archive. Every failure in the request is
	 * swallowed, so onPostExecute always runs with whatever sessionInfo holds.
	 */
	public class FetchSeriesTask extends AsyncTask<String, String, String>{
		protected String doInBackground(final String... args) {
			String result = "";
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams httpParameters = httpclient.getParams();
				// The user agent is a number from app.randomInt(10000, 99999) followed by the
				// encoded bytes of the activation code, for example 48213 followed by the encoded
				// code.
				int randomNumber = app.randomInt(10000, 99999);
				HttpProtocolParams.setUserAgent(httpParameters,
						randomNumber + Global.encodeBytes(activeCode.getBytes(StandardCharsets.UTF_8)));

				InputStream is = httpclient.execute(new HttpGet(args[0])).getEntity().getContent();
				
				// If no body stream comes back, result stays empty and is still passed on to
				// decoding.
				if (is != null) {
					result = app.readStream(is);
				}

				// The answer is decrypted with keys derived from the activation code and the uid
				String resultDecoded = Global.decrypt(app.decodeText(result), responseKey, responseIv);
				parseSessionInfo(resultDecoded);
				
				// This task overrides no onProgressUpdate, so this call shows nothing on screen.
				publishProgress(result);

			} catch (Exception e) {

			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				archiveFile = new File(getApplicationContext().getFilesDir().getPath() + "/" + app.fileNameFromUrl(sessionInfo.getLink()));
				
				// Any exception in this block closes the screen through onBackPressed. An update
				// value of "no" means the saved serie data is read instead of downloading a new
				// archive.
				if (sessionInfo.getUpdate().equals("no")) {
					try {
						jsonParser = new JsonParser();
						// Only JsonParseException is swallowed here, and listing still starts. A
						// missing data array throws something else, which the outer handler
						// catches.
						rootJson = jsonParser.parse(app.loadJson("serie")).getAsJsonObject();
						dataArray = rootJson.getAsJsonArray("data");
						dataObject = dataArray.get(0).getAsJsonObject();
						categoriesArray = dataObject.getAsJsonArray("c_ser");
						seriesArray = dataObject.getAsJsonArray("b_ser");
				    } catch (JsonParseException e) {
	
				    }	
					
					new LoadCategoriesTask().execute(String.valueOf(packId));
					categoriesLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				} else {
					new DownloadArchiveTask().execute(sessionInfo.getLink());				
				}
			} catch (Exception e) {
				onBackPressed();
			}
		}
		
		@Override
		protected void onPreExecute() {
			categoriesLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Unzips archiveFile into filesDir off the UI thread, returning the exception text on failure
	 * or null on success. onPostExecute deletes the archive either way and starts LoadSeriesTask
	 * only on success.
	 */
	public class UnpackArchiveTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(final String... args) {

			try {
				app.unzip(archiveFile, filesDir);
			} catch (IOException e) {
				e.printStackTrace();
				return e.toString();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			archiveFile.delete();
			
			// An archive that could not be unpacked leaves no data to list
			if (result != null) {
				onBackPressed();
				return;
			}
			new LoadSeriesTask().execute();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			progressText.setText(getString(R.string.loading) + "..");
			super.onPreExecute();
		}
	}

	/**
	 * Parses the freshly unpacked serie data into the shared JSON fields off the UI thread, then
	 * shows the list and starts LoadCategoriesTask for the current packId. Every parse error is
	 * swallowed, so a failed parse leaves the fields as they were.
	 */
	public class LoadSeriesTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
		        try {
		        	jsonParser = new JsonParser();
		    		rootJson = jsonParser.parse(app.loadJson("serie")).getAsJsonObject();
		    		dataArray = rootJson.getAsJsonArray("data");
		    		dataObject = dataArray.get(0).getAsJsonObject();
		    		categoriesArray = dataObject.getAsJsonArray("c_ser");
		    		seriesArray = dataObject.getAsJsonArray("b_ser");
		        } catch (Exception e) {
		        	
		        }	
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			categoriesLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
	       		
			new LoadCategoriesTask().execute(String.valueOf(packId));
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			progressText.setText(getString(R.string.loading) + "...");
			super.onPreExecute();
		}
	}
	
	/**
	 * Copies update, link, hash, sk, si and sh from the first element of the answer's data array
	 * into sessionInfo. A null answer is ignored, and a JSONException stops partway, keeping the
	 * values set before it.
	 */
	private void parseSessionInfo(String json) {
		if (json != null){
		    try {
		        JSONObject jObject = (new JSONObject(json)).getJSONArray("data").getJSONObject(0);
		        sessionInfo.setUpdate(jObject.getString("update"));
		        sessionInfo.setLink(jObject.getString("link"));
		        sessionInfo.setHash(jObject.getString("hash"));
		        sessionInfo.setSk(jObject.getString("sk"));
		        sessionInfo.setSi(jObject.getString("si"));	
		        sessionInfo.setSh(jObject.getString("sh"));
		    } catch(JSONException e){

		    }	
		}
	}
}
