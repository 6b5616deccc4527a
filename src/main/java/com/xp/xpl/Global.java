/*
 * Application subclass holding the helpers the screens share, which reach it by casting
 * getApplication(). String resources supply the service address and the key and iv pairs. encrypt
 * and decrypt turn values into and out of AES text; the iv must encode to 16 bytes and the key to
 * 16, 24 or 32. Catalogue data lives in the files folder as name.json: hasData finds it, loadJson
 * reads it and getDataVersion versions it. Archives are fetched with download and expanded with
 * unzip.
 */
package com.xp.xpl;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: its settings (res/values/settings.xml), the service's protocol and the
 * catalogue files kept in the files folder.
 */
public class Global extends Application {

	/**
	 * The address is stored URL-encoded; callers pass it through decodeUrl before use, as the
	 * catalogue test does when it builds CHECK.
	 */
	public String getEncodedServerUrl() {
		return getString(R.string.server_url);
	}

	/**
	 * Same as decodeText: percent escapes and plus signs are turned back into characters.
	 */
	public String decodeUrl(String url) throws UnsupportedEncodingException {
		return decodeText(url);
	}

	public String getAuthKey() {
		return getString(R.string.auth_key);
	}

	public String getAuthIv() {
		return getString(R.string.auth_iv);
	}

	/** Encrypts what the app stores in "MyPrefsNew": the activation code and CHECK. */
	public String getPrefsKey() {
		return getString(R.string.prefs_key);
	}

	public String getPrefsIv() {
		return getString(R.string.prefs_iv);
	}

	/** Encrypts the catalogue requests. */
	public String getRequestKey() throws UnsupportedEncodingException {
		return getString(R.string.request_key);
	}

	public String getRequestIv() throws UnsupportedEncodingException {
		return getString(R.string.request_iv);
	}

	public String getAlternatePassword() {
		return getString(R.string.alternate_password);
	}

	/**
	 * Only the path under the files folder is built; nothing is created here, which is what
	 * createFolder is for.
	 */
	public String getPackFolder() throws UnsupportedEncodingException {
		return new File(getFilesDir(), getString(R.string.pack_folder)).getPath();
	}

	public void createFolder(String path) {
		// mkdirs also creates missing parents; its false result, returned both on failure and when
		// the folder already exists, is ignored.
		new File(path).mkdirs();
	}

	/** True while the old "MyPrefs" file still holds entries. */
	public boolean shouldClearPrefs() {
		return !getSharedPreferences("MyPrefs", MODE_PRIVATE).getAll().isEmpty();
	}

	public static void clearPrefs(Context context, String name) {
		// commit writes synchronously, so the emptied file is on disk before the caller continues.
		context.getSharedPreferences(name, MODE_PRIVATE).edit().clear().commit();
	}

	/** A number from min to max, both included. */
	public int randomInt(int min, int max) {
		// Example: min 3 and max 5 give nextInt(3), so 3 plus 0 to 2 yields 3 to 5; a max below
		// min makes the bound non-positive and nextInt throws.
		return min + new Random().nextInt(max - min + 1);
	}

	/** The first 16 hex characters of the text's MD5. */
	public String deriveKey(String text) {
		// md5Hex gives 32 lowercase hex characters, so the result is always 16 ASCII characters,
		// which is 16 bytes in UTF-8, the size encrypt needs for both key and iv.
		return DigestUtils.md5Hex(text).substring(0, 16);
	}

	/**
	 * Derived the same way as a key, so the same text gives the same 16 characters whether it is
	 * used as key or iv.
	 */
	public String deriveIv(String text) {
		return deriveKey(text);
	}

	public String encodeText(String text) throws UnsupportedEncodingException {
		// Spaces become plus signs and reserved bytes become percent escapes, so Base64's plus,
		// slash and equals signs survive storage and come back through decodeText.
		return URLEncoder.encode(text, "UTF-8");
	}

	public String decodeText(String text) throws UnsupportedEncodingException {
		return URLDecoder.decode(text, "UTF-8");
	}

	public static String encodeBytes(byte[] bytes) {
		// NO_WRAP leaves out line breaks, so the Base64 text stays on a single line.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/** AES/CBC/PKCS5Padding with the 16 UTF-8 bytes of key and iv; the result in Base64. */
	public static String encrypt(String text, String key, String iv) {
		try {
			// Only security errors, such as a key or iv of the wrong length, become null; a null
			// text, key or iv throws instead.
			return encodeBytes(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/** The inverse of encrypt, or null when the text can't be decrypted with that key. */
	public static String decrypt(String text, String key, String iv) {
		try {
			// Any failure gives null, including bad Base64 or a padding error. A wrong key usually
			// ends in a padding error, which is how Intro can hand a null code to Enter.
			return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.NO_WRAP)),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
		// A new Cipher on every call, so calls share no state; with a fixed key and iv, CBC maps
		// the same text to the same output every time.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}

	/**
	 * Lines are joined without separators, so line breaks are dropped. On a read error, whatever
	 * was read so far is returned.
	 */
	public String readStream(InputStream is) {
		// InputStreamReader without a charset decodes with the platform default, which is UTF-8 on
		// Android.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String data = "";
		String line = "";
		try {
			while ((line = reader.readLine()) != null) {
				data = data + line;
			}
			is.close();
		} catch (Exception e) {

		}
		// An empty stream gives the empty string.
		return data;
	}

	private File jsonFile(String name) {
		// Example: "movie" maps to filesDir/movie.json, the file that the movie catalogue test
		// checks for.
		return new File(getFilesDir(), name + ".json");
	}

	/** Whether the catalogue data filesDir/name.json is there. */
	public boolean hasData(String name) {
		return jsonFile(name).exists();
	}

	/** The saved data's version, or 0, as with no data, when it can't be read. */
	public int getDataVersion(String name) {
		try {
			// Text that is cut short, or that lacks an integer version, throws JSONException and
			// reads as 0, so broken data looks as old as no data.
			return new JSONObject(loadJson(name)).getInt("version");
		} catch (JSONException e) {
			return 0;
		}
	}

	/** The text of filesDir/name.json, or null when there is none. */
	public String loadJson(String name) {
		try {
			// The file is opened before readStream runs, so only a file that can't be opened gives
			// null; readStream closes it after reading.
			return readStream(new FileInputStream(jsonFile(name)));
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	public String fileNameFromUrl(String url) {
		// Example: "a/b/movie.zip" gives "movie.zip"; text without a slash comes back whole, and
		// text ending in a slash gives an empty string.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** A download that fails leaves no file. */
	public void download(String url, File file) {
		// copy creates the file as soon as it starts, so deleting it on failure removes a partial
		// download. Errors are only printed, so the caller must check file.exists().
		try {
			InputStream in = new URL(url).openStream();
			copy(in, file);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}

	public void unzip(File zip, File dir) throws IOException {
		// Entries are read in order from one stream; each call to copy reads only the current
		// entry, up to its end.
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
			// Entry names are used as they stand, relative to dir, so "a/b.json" is written to
			// dir/a/b.json.
			File file = new File(dir, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
			} else {
				// Parents are created because an archive may list a file before its folder entry,
				// or without one.
				file.getParentFile().mkdirs();
				copy(in, file);
			}
		}
		in.close();
	}

	/**
	 * Copies in 8192-byte chunks until read returns 0 or -1, then closes only the output file; the
	 * caller owns and closes the input.
	 */
	private static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		out.close();
	}

	/** Deletes everything inside dir and keeps dir itself. */
	public void clearDirectory(File dir) {
		// dir must be an existing, readable directory: otherwise listFiles returns null and the
		// loop throws.
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				// Subfolders are emptied first because File.delete fails on a directory that still
				// holds files.
				clearDirectory(file);
			}
			file.delete();
		}
	}
}
