/*
 * Stores player statistics, profile fields and account flags in the private "Preferences"
 * SharedPreferences store, and builds the statistics screen from them. Counter keys join a
 * play-mode prefix to a duration suffix, such as "total" or "pending_upload". Lifetime totals are
 * plain ints that displayStats reads. Pending-upload counters are strings from Utils.getEncrypted;
 * sendToServer decodes them into a JSON message for NetworkGame.sendMessage, and updateFromServer
 * writes the server's reply back into the totals, then resends once or clears the pending strings.
 * The accessors that take no Context need LandadexScreen.gs to be set first.
 */
package com.landadex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistics {
	
	
	/**
	 * Suffix for lifetime counters; for example "playedLocal" + "total" gives the key
	 * "playedLocaltotal".
	 */
	public static final String STATISTIC_TOTAL = "total";
	/**
	 * Suffix for counts not yet uploaded, which secureStats, resetPendingStats and sendToServer
	 * handle as encrypted strings.
	 */
	public static final String STATISTIC_PENDING_UPLOAD = "pending_upload";
	
	/**
	 * Each method reassigns this before using it, so no method depends on a value left here by an
	 * earlier call.
	 */
	private static SharedPreferences preferences;
	public static String temporaryEmail = null;
	/**
	 * newNickname holds the name sent by changeNickname's request until the server's reply arrives
	 * and it is saved.
	 */
	public static String newEmail, newNickname;
	/**
	 * Set by updateFromServer after its one resend; being static, it stays set for the rest of the
	 * process.
	 */
	private static boolean updateResent = false;
	
	/**
	 * Reads the legacy key "games_won", which has no duration suffix, and returns 0 when it is
	 * absent.
	 */
	public static int getOldGamesWon() {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		return preferences.getInt("games_won", 0);
	}
	public static int getOldGamesPlayed() {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		return preferences.getInt("games_played", 0);
	}
	/**
	 * A result of -1 means no rank has been stored; displayStats shows that case as "N/A".
	 */
	public static int getRank() {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		return preferences.getInt("rank", -1);
	}
	public static String getNickname() {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		// The fallback is the text before the first "@" of Utils.getEmail(), so "name@host" gives
		// "name"; Utils.getEmail() is called even when a nickname is stored.
		return preferences.getString("nickname", Utils.getEmail().split("@")[0]);
	}
	
	/**
	 * Reads the int at key playMode+duration. When the key is absent, the "wonLocal" mode falls
	 * back to the legacy games_won count and every other mode falls back to 0.
	 */
	public static int  getGamesWon(String playMode, String duration) {
		int defaultValue = playMode == "wonLocal" ? getOldGamesWon() : 0; 
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		// Holds only when the key has an int value; keys that hold encrypted strings are read with
		// getCipherGamesWon instead.
		return preferences.getInt(playMode+duration, defaultValue);
	}
	public static int  getGamesPlayed(String playMode, String duration) {
		int defaultValue = playMode == "playedLocal" ? getOldGamesPlayed() : 0; 
		Utils.log("Getting games played: "+playMode+duration);
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		return preferences.getInt(playMode+duration, defaultValue);
	}
	/**
	 * Shares the key space of getGamesWon but reads a String. The fallback is the encryption of
	 * "0", so decrypting and parsing an absent counter yields 0.
	 */
	public static String getCipherGamesWon(String playMode, String duration) {		
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		return preferences.getString(playMode+duration, Utils.getEncrypted("0"));
	}
	/**
	 * Same body as getCipherGamesWon; only the playMode prefix picks the key.
	 */
	public static String getCipherGamesPlayed(String playMode, String duration) {		
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		return preferences.getString(playMode+duration, Utils.getEncrypted("0"));
	}
	public static int  getPoints(String duration) {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		// Key is "points" joined to the duration, for example "pointstotal".
		return preferences.getInt("points"+duration, 0);
	}
	public static String  getCipherPoints(String duration) {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		return preferences.getString("points"+duration, Utils.getEncrypted("0"));
	}
	
	public static String getEmail() {		
		// Falls back to Utils.getEmail() when no "email" value has been saved.
		return LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE).getString("email", Utils.getEmail());
	}
	
	/**
	 * Takes a Context so it works without LandadexScreen.gs; absent means online (true).
	 */
	public static boolean getOnlineStatus(Context context) {
		preferences = context.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		return preferences.getBoolean("online", true);
	}	
	
	/**
	 * Returns 0 when the value has never been saved.
	 */
	public static int getDaysSinceLastPlayed(Context context) {
		return context.getSharedPreferences("Preferences", Activity.MODE_PRIVATE).getInt("days-since-last-played", 0);
	}

	public static void savePoints(int points, String duration) {		
		// Negative input is clamped to 0 before the comparison below.
		if(points < 0) {
			points = 0;
		}
		// Compares against the stored "pointstotal" whatever the duration. With 120 stored,
		// savePoints(100, "total") only logs, while savePoints(150, "total") writes 150.
		if(points < getPoints("total")) {			
			Utils.log("BINGO: -> Lower points");
		} else {
			preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putInt("points"+duration, points);
			// commit writes synchronously, so a read straight after this returns the new value.
			editor.commit();
		}
	}
	/**
	 * Stores the string as given; the caller must pass output of Utils.getEncrypted for later
	 * decoding to work.
	 */
	public static void saveCipherPoints(String points, String duration) {		
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("points"+duration, points);
		editor.commit();
	}
	/**
	 * Overwrites without any comparison, unlike savePoints.
	 */
	public static void saveGamesWon(int games, String playMode, String duration) {		
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(playMode+duration, games);
		editor.commit();
	}
	public static void saveCipherGamesWon(String games, String playMode, String duration) {		
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(playMode+duration, games);
		editor.commit();
	}
	/**
	 * Identical to saveGamesWon; only the playMode prefix decides which counter changes.
	 */
	public static void saveGamesPlayed(int games, String playMode, String duration) {		
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(playMode+duration, games);
		editor.commit();
	}		
	public static void saveCipherGamesPlayed(String games, String playMode, String duration) {		
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(playMode+duration, games);
		editor.commit();
	}
	/**
	 * displayStats treats the value -1 as "no rank".
	 */
	public static void saveRank(int rank) {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("rank", rank);
		editor.commit();
	}
	
	/**
	 * Overwrites the stored nickname, which replaces the email-derived default that getNickname
	 * returns.
	 */
	public static void saveNickname(String nickname) {
		Utils.log("saving nickname... "+nickname);
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("nickname", nickname);
		editor.commit();
	}
	
	/**
	 * Once saved, getEmail returns this instead of the Utils.getEmail() fallback.
	 */
	public static void saveEmail(String email) {
		Utils.log("Saving email..."+email);
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("email", email);
		editor.commit();
	}

	/**
	 * Uses the passed Context, not LandadexScreen.gs, matching getOnlineStatus.
	 */
	public static void saveOnlineStatus(boolean status, Context context) {
		preferences = context.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("online", status);
		editor.commit();
	}	
	
	/**
	 * Read back by getDaysSinceLastPlayed through the same Context-based store.
	 */
	public static void saveDaysSinceLastPlayed(int days, Context context) {
		preferences = context.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("days-since-last-played", days);
		editor.commit();		
	}
	
	/*
	 *Check if we already moved stats else move them
	 */
	public static void moveStatsToNewSystem() {
		// The "stats_moved" flag in the same store gates the copy so it runs only until the flag
		// is committed.
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		boolean movedStats = preferences.getBoolean("stats_moved", false);
		
		if(movedStats == false) {		
			Utils.log("Moving Stats");
			// Legacy counters have no suffix; the new keys add "total", so old and new never
			// collide until the old ones are removed below.
			int points = preferences.getInt("points", 0);
			int playedLocal = preferences.getInt("playedLocal", 0);
			int wonLocal = preferences.getInt("wonLocal", 0);
			int playedOnline = preferences.getInt("playedOnline", 0);
			int wonOnline = preferences.getInt("wonOnline", 0);
			int playedJoker = preferences.getInt("playedJoker", 0);
			int wonJoker = preferences.getInt("wonJoker", 0);
			
			// Passes through savePoints' not-lower check; with no stored total yet (default 0),
			// any non-negative legacy value is written.
			Statistics.savePoints(points, STATISTIC_TOTAL);
			Statistics.saveGamesPlayed(playedLocal, "playedLocal", STATISTIC_TOTAL);
			Statistics.saveGamesWon(wonLocal, "wonLocal", STATISTIC_TOTAL);
			Statistics.saveGamesPlayed(playedOnline, "playedOnline", STATISTIC_TOTAL);
			Statistics.saveGamesWon(wonOnline, "wonOnline",STATISTIC_TOTAL);
			Statistics.saveGamesPlayed(playedJoker, "playedJoker", STATISTIC_TOTAL);
			Statistics.saveGamesWon(wonJoker, "wonJoker", STATISTIC_TOTAL);
			
			// The copies above were each committed already, so a run stopped before this commit
			// leaves the flag false and the old keys in place, and the next call copies again.
			Editor editor = preferences.edit();
			editor.remove("points");
			editor.remove("playedLocal");
			editor.remove("wonLocal");
			editor.remove("playedJoker");
			editor.remove("wonJoker");
			editor.remove("playedOnline");
			editor.remove("wonOnline");
			
			editor.putBoolean("stats_moved", true);
			editor.commit();
		}
	}	
	
	
	/*
	 * Decrypts the pending stats and sends them to the server
	 */
	public static void sendToServer() {
		// Any exception, such as a decrypted value that is not an integer, is only logged and
		// nothing is sent; the pending values stay until updateFromServer resets them.
		try {
			Utils.log("sending stats to server");
			
			JSONObject message = new JSONObject();
						
			// Each counter is read as a string, passed through Utils.getDecrypted and parsed; an
			// absent key decodes to 0 through the getCipher fallbacks.
			int points = Integer.parseInt(Utils.getDecrypted(getCipherPoints(STATISTIC_PENDING_UPLOAD)));
			int wonLocal = Integer.parseInt(Utils.getDecrypted(getCipherGamesWon("wonLocal", STATISTIC_PENDING_UPLOAD)));
			int playedLocal = Integer.parseInt(Utils.getDecrypted(getCipherGamesPlayed("playedLocal", STATISTIC_PENDING_UPLOAD)));
			int playedJoker = Integer.parseInt(Utils.getDecrypted(getCipherGamesPlayed("playedJoker", STATISTIC_PENDING_UPLOAD)));
			int wonJoker = Integer.parseInt(Utils.getDecrypted(getCipherGamesWon("wonJoker", STATISTIC_PENDING_UPLOAD)));
			int playedOnline = Integer.parseInt(Utils.getDecrypted(getCipherGamesPlayed("playedOnline", STATISTIC_PENDING_UPLOAD)));
			int wonOnline = Integer.parseInt(Utils.getDecrypted(getCipherGamesWon("wonOnline", STATISTIC_PENDING_UPLOAD)));
						
			message.put("serverAction", 8);
			message.put("playedLocal", playedLocal);
			message.put("wonLocal", wonLocal);
			// Losses are derived rather than stored: 10 played and 4 won send lostLocal 6.
			message.put("lostLocal", playedLocal - wonLocal);
			message.put("playedJoker", playedJoker);
			message.put("wonJoker", wonJoker);
			message.put("lostJoker", playedJoker - wonJoker);
			message.put("playedOnline", playedOnline);
			message.put("wonOnline", wonOnline);
			message.put("lostOnline", playedOnline - wonOnline);
			message.put("points", points);
			message.put("source", "kola");
			
			// The profile getters return "" when nothing was saved, so these four keys are always
			// present in the message.
			message.put("fb_id", getFacebookID());
			message.put("fb_bd", getFacebookBirthday());
			message.put("fb_gender", getFacebookGender());
			message.put("fb_avatar", getFacebookAvatarUrl());
			
			Utils.log("Message: "+message.toString());
			
			NetworkGame.sendMessage(message, true);
		} catch(Exception e) {
			Utils.log("Exeception while sending stats to server "+e.getMessage());
		}
	}	
	
	public static void secureStats() {
		// Turns the pending-upload int counters into encrypted strings under the same keys.
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		boolean statsAlreadySecured = preferences.getBoolean("stats_secured", false);
		
		//Stats have not been secured
		if(statsAlreadySecured == false) {		
			//Mark them as secured before encrypting so this only runs once
			Editor editor = preferences.edit();
			editor.putBoolean("stats_secured", true);
			editor.commit();
			
			try {
				// Any exception here is only logged; since the flag was committed above, the
				// conversion is not retried.
				Utils.log("Securing Stats");
				
				// These reads use getInt and so must happen before the saves below replace the
				// same keys with strings.
				int points = Statistics.getPoints(Statistics.STATISTIC_PENDING_UPLOAD);
				int gamesWon = Statistics.getGamesWon("wonLocal", Statistics.STATISTIC_PENDING_UPLOAD);				
				int gamesPlayed = Statistics.getGamesPlayed("playedLocal", Statistics.STATISTIC_PENDING_UPLOAD);
				int jokerWon = Statistics.getGamesWon("playedJoker", Statistics.STATISTIC_PENDING_UPLOAD);				
				int jokerPlayed = Statistics.getGamesPlayed("wonJoker", Statistics.STATISTIC_PENDING_UPLOAD);	
				int onlineWon = Statistics.getGamesWon("playedOnline", Statistics.STATISTIC_PENDING_UPLOAD);				
				int onlinePlayed = Statistics.getGamesPlayed("wonOnline", Statistics.STATISTIC_PENDING_UPLOAD);				
				
				// Each count becomes decimal text before encryption, for example 42 becomes "42",
				// which is what sendToServer parses back.
				String cipherPoints = Utils.getEncrypted(Integer.toString(points));
				String cipherGamesPlayed = Utils.getEncrypted(Integer.toString(gamesPlayed));
				String cipherGamesWon = Utils.getEncrypted(Integer.toString(gamesWon));
				String cipherJokerWon = Utils.getEncrypted(Integer.toString(jokerWon));
				String cipherJokerPlayed = Utils.getEncrypted(Integer.toString(jokerPlayed));
				String cipherOnlineWon = Utils.getEncrypted(Integer.toString(onlineWon));
				String cipherOnlinePlayed = Utils.getEncrypted(Integer.toString(onlinePlayed));
				
				Statistics.saveCipherPoints(cipherPoints, Statistics.STATISTIC_PENDING_UPLOAD);
				Statistics.saveCipherGamesPlayed(cipherGamesPlayed, "playedLocal", Statistics.STATISTIC_PENDING_UPLOAD);
				Statistics.saveCipherGamesWon(cipherGamesWon, "wonLocal", Statistics.STATISTIC_PENDING_UPLOAD);
				Statistics.saveCipherGamesPlayed(cipherJokerWon, "playedJoker", Statistics.STATISTIC_PENDING_UPLOAD);
				Statistics.saveCipherGamesWon(cipherJokerPlayed, "wonJoker", Statistics.STATISTIC_PENDING_UPLOAD);
				Statistics.saveCipherGamesPlayed(cipherOnlineWon, "playedOnline", Statistics.STATISTIC_PENDING_UPLOAD);
				Statistics.saveCipherGamesWon(cipherOnlinePlayed, "wonOnline", Statistics.STATISTIC_PENDING_UPLOAD);
				
			}catch(Exception e) {
				Utils.log("Exception securing stats: "+e.getMessage());
			}
		}		
	}
	
	/**
	 * Writes the encryption of "0" to all seven pending keys, so sendToServer sends zeros until
	 * new play adds to them.
	 */
	public static void resetPendingStats() {		
		saveCipherGamesWon(Utils.getEncrypted(Integer.toString(0)), "wonLocal", STATISTIC_PENDING_UPLOAD);				
		saveCipherGamesPlayed(Utils.getEncrypted(Integer.toString(0)), "playedLocal", STATISTIC_PENDING_UPLOAD);				
		saveCipherGamesWon(Utils.getEncrypted(Integer.toString(0)), "wonJoker", STATISTIC_PENDING_UPLOAD);				
		saveCipherGamesPlayed(Utils.getEncrypted(Integer.toString(0)), "playedJoker", STATISTIC_PENDING_UPLOAD);				
		saveCipherGamesWon(Utils.getEncrypted(Integer.toString(0)), "wonOnline", STATISTIC_PENDING_UPLOAD);				
		saveCipherGamesPlayed(Utils.getEncrypted(Integer.toString(0)), "playedOnline", STATISTIC_PENDING_UPLOAD);
		saveCipherPoints(Utils.getEncrypted(Integer.toString(0)), STATISTIC_PENDING_UPLOAD);		
	}
	
	public static void saveTotalPlayers(int total) {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("total_players", total);
		editor.commit();
	}
	
	/**
	 * Returns 0 when no total has been saved.
	 */
	public static int getTotalPlayers() {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		return preferences.getInt("total_players", 0);
	}
	
	public static void saveFacebookID(String id) {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("facebookID", id);
		editor.commit();
	}
	
	public static String getFacebookID() {
		// Defaults to "", as do the birthday, gender and avatar-URL getters, so sendToServer never
		// puts null for them.
		return LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE).getString("facebookID", "");
	}
	
	public static void saveFacebookName(String id) {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("facebookName", id);
		editor.commit();
	}
	
	public static String getFacebookName() {
		// Unlike the ID getter, this returns null when no name was saved.
		return LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE).getString("facebookName", null);
	}	
	
	public static void saveFacebookAvatar(String avatarPath) {
		Utils.log("Saving facebook Avatar"+avatarPath);
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("facebookAvatar", avatarPath);
		editor.commit();
	}
	
	public static String getFacebookAvatar() {
		// Returns null when no avatar path was saved; getFacebookAvatarUrl reads a different key.
		return LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE).getString("facebookAvatar", null);
	}	
	
	public static void saveFacebookBirthday(String birthday) {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("facebookBirthday", birthday);
		editor.commit();
	}
	
	public static String getFacebookBirthday() {
		return LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE).getString("facebookBirthday", "");
	}	
	
	public static void saveFacebookGender(String gender) {
		Utils.log("Saving Gender -> "+gender);
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// This key uses an underscore, unlike the camel-case keys above, so only getFacebookGender
		// reads it back.
		editor.putString("facebook_gender", gender);
		editor.commit();
	}
	
	public static String getFacebookGender() {
		return LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE).getString("facebook_gender", "");
	}
	
	public static void saveFacebookAvatarUrl(String url) {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("facebook_avatar_url", url);
		editor.commit();
	}
	
	public static String getFacebookAvatarUrl() {
		return LandadexScreen.gs.getSharedPreferences("Preferences", Activity.MODE_PRIVATE).getString("facebook_avatar_url", "");
	}
	
	
	/**
	 * Rebuilds the statistics screen from scratch: it clears the scene, sets the background and
	 * title, adds the touchable nickname and the label/value rows, then adds the two context
	 * buttons and a tip.
	 */
	public static void displayStats() {
		LandadexScreen.scene.clearScreen();
		LandadexScreen.screenType = ScreenType.STATISTICS;
		
		LandadexScreen.scene.setBackground(new SpriteBackground(LandadexScreen.innerBackgroundSprite));
		
		//Display title
		Sprite title = new Sprite(30, 25, 150, 50, LandadexScreen.statisticsTitlteTextureRegion);
		LandadexScreen.scene.attachChild(title);
		
		//Display account info
		MainMenuFunctions.displayAccountInfo(true, true, ScreenType.STATISTICS); 

		//display nickname

		Text nickname = new Text(248, 108, LandadexScreen.statsNicknameFont, Statistics.getNickname()) {
			@Override 
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				Utils.log("nickname touched...");
				switch(event.getAction()) {
					// Pressing enlarges the nickname to 1.25 as feedback; release restores it
					// before acting.
					case MotionEvent.ACTION_DOWN:
						LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
						this.setScale(1.25f);					
						break;
					case MotionEvent.ACTION_UP:
						this.setScale(1.0f);
						// Without a connection only a toast appears and no dialog opens.
						if(!Utils.hasInternetConnection()) { 
							Toast.makeText((LandadexScreen)(LandadexScreen.gs), "Internet connection required.", Toast.LENGTH_LONG).show();							
						} else {
							// Removing the managed dialog first makes Android build it anew
							// instead of reusing the cached instance.
							LandadexScreen.gs.removeDialog(LandadexScreen.ACCOUNT_DIALOG);
							LandadexScreen.gs.showDialog(LandadexScreen.ACCOUNT_DIALOG);
							//If we have many accounts then let's update them
							if(Utils.getAccountEmails().size() > 1) {
								// With more than one account email, the accounts are looked up
								// once dialog 1 is open, since their reply fills it.
								NetworkGame.getAccountsByEmails();
							}
						}
						break;					
				}
				// Returns true for every action, so the scene treats every touch on the nickname
				// as handled.
				return true;
			}
		};
		
		// Backing sprite gets a 5-pixel margin: text 100x20 at (248,108) gives a 110x30 sprite at
		// (243,103). It is attached before the text so it draws behind it.
		Sprite nicknameBg = new Sprite(nickname.getX()-5, nickname.getY()-5, nickname.getWidth()+10, nickname.getHeight()+10, LandadexScreen.nicknameBgTextureRegion);
		LandadexScreen.scene.attachChild(nicknameBg);
		
		// Registering the touch area is what makes onAreaTouched fire for the nickname.
		LandadexScreen.scene.registerTouchArea(nickname);
		LandadexScreen.scene.attachChild(nickname);
		
		
		//display points label
		Text pointsLabel = new Text(248, 285, LandadexScreen.statsLabelFont, "Total Points");
				
		//display games played label
		Text playedLabel = new Text(248, 166, LandadexScreen.statsLabelFont, "Games Played");
		
				
		//display games won label
		Text wonLabel = new Text(248, 193, LandadexScreen.statsLabelFont, "Games Won");
				
		//display games lost label
		Text lostLabel = new Text(248, 220, LandadexScreen.statsLabelFont, "Games Lost");
		
		//display rank label
		Text rankLabel = new Text(248, 253, LandadexScreen.statsLabelFont, "Rank");
		
		//Get stats online and offline
		int playedLocal = Statistics.getGamesPlayed("playedLocal", Statistics.STATISTIC_TOTAL);
		// Totals from all three modes are added together for display.
		int playedJoker = Statistics.getGamesPlayed("playedJoker", Statistics.STATISTIC_TOTAL);
		int playedOnline = Statistics.getGamesPlayed("playedOnline", Statistics.STATISTIC_TOTAL);
		int wonLocal = Statistics.getGamesWon("wonLocal", Statistics.STATISTIC_TOTAL);
		int wonJoker = Statistics.getGamesWon("wonJoker", Statistics.STATISTIC_TOTAL);
		int wonOnline = Statistics.getGamesWon("wonOnline", Statistics.STATISTIC_TOTAL);
		
		
        //display games played value
		Text playedValue = new Text(490, 166, LandadexScreen.mFontBold, ": "+Integer.toString(playedLocal + playedOnline + playedJoker));        
		
        //display games won value
		Text wonValue = new Text(490, 193, LandadexScreen.mFontBold, ": "+Integer.toString(wonLocal + wonOnline + wonJoker));        
		      
        //display games lost value
		Text lostValue = new Text(490, 220, LandadexScreen.mFontBold, ": "+Integer.toString((playedLocal + playedOnline + playedJoker) - (wonLocal + wonOnline + wonJoker)));        
		
		//display rank value
		String rank = (Statistics.getRank()) == -1 ? "N/A" : Integer.toString(Statistics.getRank());
		// getRank runs twice above; both reads hit the same stored value.
		Text rankValue = new Text(490, 253, LandadexScreen.mFontBold, ": "+rank);
		
        // Shows the "pointstotal" value, the one that savePoints never lowers.
        Text pointsValue = new Text(490, 285, LandadexScreen.mFontBold, ": "+Integer.toString(Statistics.getPoints("total")));        
   		
		// The labels and values built above appear only once attached here.
		LandadexScreen.scene.attachChild(playedLabel);
		LandadexScreen.scene.attachChild(wonLabel);
		LandadexScreen.scene.attachChild(lostLabel);
		LandadexScreen.scene.attachChild(rankLabel);
		LandadexScreen.scene.attachChild(pointsLabel);
		
		LandadexScreen.scene.attachChild(playedValue);
		LandadexScreen.scene.attachChild(wonValue);
		LandadexScreen.scene.attachChild(lostValue);
		LandadexScreen.scene.attachChild(rankValue);		
		LandadexScreen.scene.attachChild(pointsValue);
		    	
    	// The tip is centred on the nickname horizontally and placed one text-height above it.
    	showContextButtons();
    	
    	
    	//Show tip to change nickname
    	LandadexScreen.tipsManager.showTip("tap_to_change", nickname.getX() + nickname.getWidth()/2, nickname.getY()-nickname.getHeight());    	
	}
		
	
	private static void showContextButtons() {
		// The last argument is the most characters setText may later use: "     Leaderboards     "
		// is 22, and both shop captions are 21.
		final ChangeableText leaderboards = new ChangeableText(110, 442, LandadexScreen.mFont, "Leaderboards", 22);
		final ChangeableText shop = new ChangeableText(435, 442, LandadexScreen.mFont, "Custom Shop", 21);		
		
		Sprite leaderboardsButton = new Sprite(50, 420, LandadexScreen.mainMenuAccountTextureRegion){        	
			@Override			
            public boolean onAreaTouched(final TouchEvent touchEvent,final float touchAreaLocalX,final float touchAreaLocalY) {
                switch(touchEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                        // The button dims to half alpha while pressed; the action runs on release.
                        setAlpha(0.5f);
                        break;
                case MotionEvent.ACTION_UP:
                        setAlpha(1f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        if(!Utils.hasInternetConnection()) { 
						    Toast.makeText((LandadexScreen)(LandadexScreen.gs), "Internet connection required.", Toast.LENGTH_LONG).show();							
					    } else {
					    	// The leaderboards screen is shown before loadTopTen is called with
					    	// null.
					    	CommonGameFunctions.showLeaderboardsMenuScreen();
                    	    MainMenuFunctions.loadTopTen(null);
					    }
                        break;
                }
                return true;
            }
        };
        LandadexScreen.scene.attachChild(leaderboardsButton);
        LandadexScreen.scene.registerTouchArea(leaderboardsButton);
        
        Sprite shopButton = new Sprite(380, 420, LandadexScreen.mainMenuAccountTextureRegion){        	
			@Override			
            public boolean onAreaTouched(final TouchEvent touchEvent,final float touchAreaLocalX,final float touchAreaLocalY) {
                switch(touchEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                        setAlpha(0.5f);
                        break;
                case MotionEvent.ACTION_UP:
                        setAlpha(1f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        
                        //return early if the user had not "liked" our page on facebook
                		if(!Utils.getFacebookLikeStatus()) {
                			// The like status is saved as true before the browser opens, so the
                			// next tap reaches the unlockable screen.
                			Utils.saveFacebookLikeStatus(true);
                			
                			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/pages/Example-Game/100000000000000"));
        					LandadexScreen.gs.startActivity(browserIntent);
        					
        					//Return early
        					return true;
                		} else {
                			CommonGameFunctions.showUnlockableScreen();
                		}	
                        break;
                }
                return true;
            }
        };
        LandadexScreen.scene.attachChild(shopButton);
        LandadexScreen.scene.registerTouchArea(shopButton);
        
        leaderboards.setText("     Leaderboards     ");
        // The caption is chosen when the screen is built and does not change after the tap until
        // displayStats runs again.
        if(!Utils.getFacebookLikeStatus()) {        	
        	shop.setText("Get Points - Like Us!");
        } else {
        	shop.setText("      Customize      ");
        }      
                
        LandadexScreen.scene.attachChild(leaderboards);
        LandadexScreen.scene.attachChild(shop);
	}
	
	
	//Change nickname
	public static void changeNickname(String newNick, JSONObject response) {
	    // Runs in two phases: called with a null response it sends the request; called again with
	    // the server's reply it applies or rejects the change.
	    Utils.log("Changing nickname "+newNick);
		
	    try {	    	
	    	
	    	//Get result from server and determine if we changed our nickname
	    	
	    	if(response != null) { 
	    		//If error is set then it means the nickname we tried to use was taken
	    		if(response.has("error")) {
	    			// The view changes are posted with runOnUiThread so they run on the UI thread
	    			// whatever thread delivers the reply.
	    			LandadexScreen.gs.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((TextView)(LandadexScreen.accountDialogView.findViewById(R.id.messageLabel))).setText("Nickname Taken");
							LandadexScreen.accountDialogView.findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
							LandadexScreen.accountDialogView.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
							LandadexScreen.accountDialogView.findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
							LandadexScreen.accountDialogView.findViewById(R.id.linearLayout3).setVisibility(View.GONE);
			    		}
					});
	    		} else {
	    			// Success saves newNickname, recorded when the request went out, not the
	    			// newNick argument, then redraws the screen with it.
	    			LandadexScreen.customDialog.dismiss();
	    			
	    			//change locally 
		    		Statistics.saveNickname(Statistics.newNickname);
		    		
		    		//Now refresh the current screen
	    			displayStats();
	    		} 
	    	} else {	    		
	    		// Recorded before sending so that the reply phase knows which name to save.
	    		Statistics.newNickname = newNick;
	    		
	    		JSONObject message = new JSONObject();
	    		
	    		message.put("serverAction", 16);	    		
	    		// The old name comes from getNickname and so may be the email-derived default.
	    		message.put("oldNickname", Statistics.getNickname());	    		
	    		message.put("newNickname", newNick);
	    		
	    		NetworkGame.sendMessage(message, true);	    		
	    	}
	    	
	    } catch(Exception e) {
	    	Utils.log("Error while sending change nickname request "+e.toString());
	    }
	}
	
	//Send campaign points to the server
	public static void updateCampaignPoints(int points, int advertId) {
		// Only sends the message; no local statistic changes.
		Utils.log("Updating: Campaign Points: "+points+" -> "+advertId);
		JSONObject update = new JSONObject();
		try {
			update.put("serverAction", 19);
			update.put("points", points);
			update.put("advert_id", advertId);
			NetworkGame.sendMessage(update, true);
		} catch(JSONException e) {
			Utils.log("Error updating campaign points: "+e.getMessage());
		}
	}
	
	//Save the stats received from the server
	public static void updateFromServer(JSONObject response, boolean refreshStats) {
		// The response must carry every key read below; a missing key throws, the catch logs it,
		// and the saves already made stay in place.
		Utils.log("Updating from server "+response.toString());
				
		try {			
			Statistics.saveRank(response.getInt("rank"));
			Statistics.saveNickname(response.getString("nickname"));			
			
			Statistics.saveGamesWon(response.getInt("wonLocal"), "wonLocal", STATISTIC_TOTAL);
			Statistics.saveGamesPlayed(response.getInt("playedLocal"), "playedLocal", STATISTIC_TOTAL);
			
			Statistics.saveGamesWon(response.getInt("wonJoker"), "wonJoker", STATISTIC_TOTAL);
			Statistics.saveGamesPlayed(response.getInt("playedJoker"), "playedJoker", STATISTIC_TOTAL);
			
			Statistics.saveGamesWon(response.getInt("wonOnline"), "wonOnline", STATISTIC_TOTAL);
			Statistics.saveGamesPlayed(response.getInt("playedOnline"), "playedOnline", STATISTIC_TOTAL);
						
			// The not-lower rule applies here: if the server reports 80 while 100 is stored, 100
			// is kept.
			Statistics.savePoints(response.getInt("points"), STATISTIC_TOTAL);
			
			//This causes stats not to be sent again if we have already sent them in the current session
			if((response.getInt("playedLocal") + response.getInt("playedJoker") + response.getInt("playedOnline") == 0) && !updateResent) {
				Utils.log("Sending stats again");
				Statistics.sendToServer();
				updateResent = true;
			} else {
				Statistics.resetPendingStats();
			}			
			
			
			if(refreshStats) {
				// Only when asked, the main-menu account info is redrawn with the saved values.
				MainMenuFunctions.displayAccountInfo(false, true, ScreenType.MAIN_MENU);
			}
		} catch(Exception e) {
			Utils.log("Exception while updating: "+e.getMessage());
		}
	}
}
