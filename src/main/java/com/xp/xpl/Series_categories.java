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

import c5.a_2;
import c5.b_2;
import c5.e_2;
import c5.f_2;
import c5.g_2;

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

	int packId;

	String keyOne;
	String keyTwo;
	String encodedActiveCode;
	String encodedUid;
	
	String deviceKeyOne;
	String deviceKeyTwo;
	
	ServerInfo sessionInfo;
	
	g_2 apiClient;
    e_2 rootJson;
    e_2 dataObject;
    a_2 dataArray;
    a_2 categoriesArray;
    a_2 seriesArray;
	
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
			app.initialize(app.getInitData());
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
		packId = Integer.parseInt(packIdText);
			
		try {
			keyOne = app.getKeyOne();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			keyTwo = app.getKeyTwo();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		encodedActiveCode = app.encodeActiveCode(activeCode);
		encodedUid = app.encodeUid(uid);
								
		deviceKeyOne = app.getDeviceKeyOne();
		deviceKeyTwo = app.getDeviceKeyTwo();
		
		SharedPreferences data = getSharedPreferences("MyPrefsNew", 0);

		categoriesAdapter = new CategoriesAdapter(this, R.layout.row_series_categories, categories);
		categoriesList.setAdapter(categoriesAdapter);	
		
		try {
			serverUrl = Global.decrypt(app.decode(data.getString("CHECK", "")), deviceKeyOne, deviceKeyTwo);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			int lastCategory = 0;
			if (app.hasLastCategory("serie")) {
				lastCategory = app.getLastCategory("serie");
			}	
			
	        try {
				String dataEncoded = app.encode(Global.encrypt(activeCode+"*"+uid+"*ser*"+lastCategory, keyOne, keyTwo));

	            new FetchSeriesTask().execute(serverUrl + "?" + dataEncoded);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			
		}
    
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
            	packId = Integer.parseInt(categories.get(position).getId());
            	String packName = categories.get(position).getName();
				
            	// "c" entries contain sub-categories and are opened in place
            	if (categories.get(position).getAffich().equals("c")) {           		
            		new LoadCategoriesTask().execute(String.valueOf(packId));
            	} else {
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
	
	public class LoadCategoriesTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(final String... args) {
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	loadCategories(args[0]);
	            }
	        });
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {			
			categoriesAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			categories.clear();
			super.onPreExecute();
		}	
	}	
	
	private void loadCategories (String packCat) {
		try {
			Iterator<b_2> iter = seriesArray.iterator();
			
			while (iter.hasNext()) {
				e_2 tmp = iter.next().b();
				
				if (tmp.k("parent").d().equals(packCat)) {
					Category movieCategory = new Category();
					
					movieCategory.setId(tmp.k("id").d());
					movieCategory.setName(tmp.k("name").d());
					movieCategory.setLogo(tmp.k("logo").d());
					movieCategory.setThumb(tmp.k("thumb").d());	
					movieCategory.setType(tmp.k("type").d());
					movieCategory.setParent(tmp.k("parent").d());
					movieCategory.setMain(tmp.k("main").d());
					movieCategory.setAffich(tmp.k("affich").d());
					movieCategory.setRate(tmp.k("rate").d());
									
					try {
						movieCategory.setDescription(tmp.k("description").d());
					} catch (Exception e) {
						movieCategory.setDescription("");
	                }
					
					try
	                {
						movieCategory.setActors(tmp.k("actors").d());
	                }
	                catch (Exception e)
	                {
	                	movieCategory.setActors("");
	                }

					categories.add(movieCategory);
				}
			}
		} catch (f_2 e) {
			
		}		
	}	
	
	public class DownloadArchiveTask extends AsyncTask<String, String, String>{
		
		protected String doInBackground(final String... args) {
			File checkIfFile = new File(filesDir + "/serie.json");
			
			if (checkIfFile.exists())
			{
				checkIfFile.delete();
			}

			app.download(args[0], archiveFile);
			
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
	
	public class FetchSeriesTask extends AsyncTask<String, String, String>{
		protected String doInBackground(final String... args) {
			String result = "";
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams httpParameters = httpclient.getParams();
				int randomNumber = app.randomInt(10000, 99999);
				HttpProtocolParams.setUserAgent(httpParameters,
						randomNumber + Global.encodeBytes(activeCode.getBytes(StandardCharsets.UTF_8)));

				InputStream is = httpclient.execute(new HttpGet(args[0])).getEntity().getContent();
				
				if (is != null) {
					result = app.readStream(is);
				}

				// The answer is decrypted with keys derived from the activation code and the uid
				String resultDecoded = Global.decrypt(app.decode(result), encodedActiveCode, encodedUid);
				parseSessionInfo(resultDecoded);
				
				publishProgress(result);

			} catch (Exception e) {

			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				archiveFile = new File(getApplicationContext().getFilesDir().getPath() + "/" + app.getFileName(sessionInfo.getLink()));
				
				if (sessionInfo.getUpdate().equals("no")) {
					try {
						apiClient = new g_2();
						rootJson = apiClient.c(app.readJson("serie")).b();
						dataArray = rootJson.l("data");
						dataObject = dataArray.j(0).b();
						categoriesArray = dataObject.l("c_ser");
						seriesArray = dataObject.l("b_ser");
				    } catch (f_2 e) {
	
				    }	
					
					new LoadCategoriesTask().execute(String.valueOf(packId));
					categoriesLayout.setVisibility(0);
					progressLayout.setVisibility(8);
				} else {
					new DownloadArchiveTask().execute(sessionInfo.getLink());				
				}
			} catch (Exception e) {
				onBackPressed();
			}
		}
		
		@Override
		protected void onPreExecute() {
			categoriesLayout.setVisibility(8);
			progressLayout.setVisibility(0);
		}
	}
	
	public class UnpackArchiveTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(final String... args) {

			try {
				app.unpack(archiveFile, filesDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			archiveFile.delete();
			
			new LoadSeriesTask().execute();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			progressText.setText(getString(R.string.loading) + "..");
			super.onPreExecute();
		}
	}

	public class LoadSeriesTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
		        try {
		        	apiClient = new g_2();
		    		rootJson = apiClient.c(app.readJson("serie")).b();
		    		dataArray = rootJson.l("data");
		    		dataObject = dataArray.j(0).b();
		    		categoriesArray = dataObject.l("c_ser");
		    		seriesArray = dataObject.l("b_ser");
		        } catch (f_2 e) {
		        	
		        }	
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			categoriesLayout.setVisibility(0);
			progressLayout.setVisibility(8);
	       		
			new LoadCategoriesTask().execute(String.valueOf(packId));
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			progressText.setText(getString(R.string.loading) + "...");
			super.onPreExecute();
		}
	}
	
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
