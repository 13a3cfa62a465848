/*
 * Static helpers shared across screens; several take LandadexScreen.gs as their context, so it
 * must be set before they run. Stored settings go to the private "Preferences" SharedPreferences
 * under fixed keys, returning a default when a key is absent, while popup ad state lives in Prefs.
 * getEncrypted and getDecrypted are inverses: UTF-8 bytes through AES256Cipher, then Base64
 * without line breaks.
 */
package com.landadex.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Static helpers: logging, the "Preferences" values that are not statistics, encryption through
 * AES256Cipher, device accounts, connectivity and small string helpers.
 */
public class Utils {
	private static final String TAG = "Landadex";
	private static final byte[] KEY = "landadex-statistics-key-32-bytes".getBytes();

	public static void log(String message) {
		// String.valueOf turns a null message into the text "null" before it is logged.
		Log.d(TAG, String.valueOf(message));
	}

	private static SharedPreferences getPreferences() {
		return LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
	}

	/**
	 * Base64 of the AES cipher text; null when it cannot be encrypted.
	 */
	public static String getEncrypted(String text) {
		try {
			// A null text throws inside the try and so also yields null.
			return Base64.encodeToString(AES256Cipher.encrypt(KEY, text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			log("Error encrypting: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Plain text of getEncrypted's output; null when it does not decrypt.
	 */
	public static String getDecrypted(String cipherText) {
		try {
			return new String(AES256Cipher.decrypt(KEY, Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			log("Error decrypting: " + e.getMessage());
			return null;
		}
	}

	public static Bitmap decodeBase64(String input) {
		// Flag 0 is Base64.DEFAULT; the result is null when the bytes are not an image
		// BitmapFactory can read.
		byte[] bytes = Base64.decode(input, 0);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The digest is read as a positive BigInteger and zero-padded to 32 hex digits, so
			// leading zero bytes are kept; any failure returns "".
			return String.format("%032x", new BigInteger(1, digest.digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The e-mail addresses among the device's accounts, each once.
	 */
	public static ArrayList<String> getAccountEmails() {
		ArrayList<String> emails = new ArrayList<String>();
		for (Account account : AccountManager.get(LandadexScreen.gs).getAccounts()) {
			// Account names that are not e-mail addresses are skipped, and duplicates are kept
			// out, so the order is the order of first appearance.
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name))
				emails.add(account.name);
		}
		return emails;
	}

	/**
	 * The first device e-mail, or "" when there is none.
	 */
	public static String getEmail() {
		ArrayList<String> emails = getAccountEmails();
		return emails.isEmpty() ? "" : emails.get(0);
	}

	public static boolean hasInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) LandadexScreen.gs.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * The body of a GET request, or null when it fails.
	 */
	public static String getDataFromUrl(URL url, Context context) throws MalformedURLException {
		StringBuilder data = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
			String line;
			// readLine strips each line ending and a '\n' is appended, so CRLF bodies come back
			// with '\n' only and the result always ends in a newline unless empty.
			while ((line = reader.readLine()) != null)
				data.append(line).append('\n');
			reader.close();
		} catch (Exception e) {
			log("Error reading " + url + ": " + e.getMessage());
			return null;
		}
		return data.toString();
	}

	public static boolean isChampionInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.landadex.champion", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * MemTotal of /proc/meminfo in kB, or null when it cannot be read.
	 */
	public static String getTotalRAM() {
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			String line = reader.readLine();
			reader.close();
			// Only the first line of the file is read, and every non-digit is dropped: "MemTotal:
			// 2048 kB" becomes "2048".
			return line.replaceAll("\\D+", "");
		} catch (Exception e) {
			return null;
		}
	}

	public static String formatIntoHHMMSS(int seconds) {
		// 3725 seconds gives 01:02:05; hours are not wrapped at 24.
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	public static String shortenStringByChars(String text, int chars) {
		// Text longer than chars keeps chars characters and gains "...", e.g. "abcdef" with 3
		// becomes "abc...".
		return text.length() > chars ? text.substring(0, chars) + "..." : text;
	}

	/**
	 * Keeps letters, digits and the path characters / . _ - only.
	 */
	public static String getCleanString(String text) {
		// "a b/c?.txt" becomes "ab/c.txt".
		return text.replaceAll("[^A-Za-z0-9/._-]", "");
	}

	public static String getSavedGame(ScreenType type) {
		// The key includes the ScreenType's name, so each screen type keeps its own save; "" means
		// no saved game.
		return getPreferences().getString("saved_game_" + type, "");
	}

	public static void saveGame(String game, ScreenType type) {
		// commit writes synchronously before returning.
		getPreferences().edit().putString("saved_game_" + type, game).commit();
	}

	public static String getOfflineLeaderboard(LeaderboardType type) {
		// "[]" is the default, an empty list in JSON form.
		return getPreferences().getString("leaderboard_" + type, "[]");
	}

	public static void saveOfflineLeaderboard(String leaderboard, LeaderboardType type) {
		getPreferences().edit().putString("leaderboard_" + type, leaderboard).commit();
	}

	public static boolean getInitialSetupDone() {
		return getPreferences().getBoolean("initial_setup_done", false);
	}

	public static void saveInitialSetupDone(boolean done) {
		getPreferences().edit().putBoolean("initial_setup_done", done).commit();
	}

	public static boolean getFacebookLikeStatus() {
		return getPreferences().getBoolean("facebook_like", false);
	}

	public static void saveFacebookLikeStatus(boolean liked) {
		getPreferences().edit().putBoolean("facebook_like", liked).commit();
	}

	/**
	 * Removes the popup ad's download and forgets it.
	 */
	public static void deleteCurrentPopupAd() {
		// 0 stands for no stored download, so DownloadManager.remove is skipped; the three Prefs
		// keys are cleared either way.
		long id = Prefs.getLong("current_ad_download_id", 0);
		if (id != 0)
			((DownloadManager) LandadexScreen.gs.getSystemService(Context.DOWNLOAD_SERVICE)).remove(id);
		Prefs.remove("current_ad_download_id");
		Prefs.remove("current_ad_action_url");
		Prefs.remove("current_ad_data");
	}
}
