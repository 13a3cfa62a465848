/*
 * Manages the app's visual themes: which theme is active, which themes can be listed, the
 * swipeable theme picker, and ad-hit reporting. The active theme is kept as a JSON string in the
 * "Preferences" shared preferences, and getActiveTheme rebuilds a Theme from it. showThemes builds
 * thumbnails into a ThemeScroller, and its apply button saves the centred item's theme through
 * ThemeThumbnail.setActiveTheme. Hit rows in the local database are posted by postHits, and the
 * server's reply goes to deleteHits, which removes the rows it confirms. Most methods reach the
 * Android context through the static LandadexScreen.gs, so it must be set before they run.
 */
package com.landadex.themes;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.landadex.common.Constants;
import com.landadex.common.CustomScene;
import com.landadex.common.DatabaseManager;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Statistics;
import com.landadex.common.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeFunctions {
	/**
	 * Column names of the themes table. getAvailableThemes reads rows by index rather than by
	 * these names, so the indexes used there must follow the table's real column order.
	 */
	public static final String TABLE_NAME = "themes";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_COMPANY = "company";
	public static final String COLUMN_COLOR = "color";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_FREQUENCY = "frequency";
	public static final String COLUMN_ACTION = "action_link";
	public static final String COLUMN_START_DATE = "start_date";
	public static final String COLUMN_END_DATE = "end_date";
	public static final String COLUMN_START_TIME = "start_time";
	public static final String COLUMN_END_TIME = "end_time";
	public static final String COLUMN_ACTIVE = "active";
	public static final String COLUMN_HITS = "hits";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_MD5_HASH = "md5";
	
	/**
	 * The hits table holds one row per recorded ad hit; postHits reads it by index in the order
	 * id, ad_id, date, time.
	 */
	public static final String HITS_TABLE = "hits";
	public static final String HITS_AD_ID = "ad_id";
	public static final String HITS_DATE = "date";
	public static final String HITS_TIME = "time";
	
	public static final String FACEBOOK_TABLE = "facebook";
	
	/**
	 * Shared by every preference method and reassigned on each call, so no earlier call has to set
	 * it up.
	 */
	private static SharedPreferences preferences = null;
	
	/**
	 * The path ends with a slash, so callers add the theme's assetPath straight after it.
	 */
	public static String getThemesDir(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/themes/";
	}
	
	/**
	 * commit() writes synchronously, so a getActiveTheme call straight afterwards already sees the
	 * new value.
	 */
	public static void saveActiveTheme(String theme) {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("active_theme", theme);
		
		editor.commit();
	}
	
	/**
	 * Always returns a Theme. A missing preference is first replaced by the saved Default theme,
	 * and a stored value that fails to parse is replaced by the Default theme and overwritten in
	 * preferences.
	 */
	public static Theme getActiveTheme() {
		Utils.log("Getting Active Theme");
		String themeData = null;
		Theme theme = null;
		
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		themeData = preferences.getString("active_theme", null);
		Utils.log("Theme Data: " + themeData);
		// On first run nothing is stored, so the Default theme is written and then parsed below
		// like any other stored value.
		if(themeData == null) {
			theme = new Theme("Default", "default", "#f7f1e7", -1);
			theme.version = 2;
			themeData = theme.toJSONObject().toString();
			ThemeFunctions.saveActiveTheme(themeData);
		}
		
		try {
			// Each of name, path, color and version must be present; if getString or getInt
			// throws, the catch block falls back to Default.
			JSONObject t = new JSONObject(themeData);
			theme = new Theme();
			theme.name = t.getString("name");
			theme.assetPath = t.getString("path");
			theme.fontColor = t.getString("color");
			theme.version = t.getInt("version");
			
			// Set to ASSETS whatever theme was stored, because the type is not part of the parsed
			// JSON.
			theme.resourceType = ThemeResourceType.ASSETS;
		} catch(JSONException e) {
			Utils.log("Error Setting active Theme: " + e.getMessage());
			theme = new Theme("Default", "default", "#f7f1e7", -1);
			theme.version = 2;
			
			theme.resourceType = ThemeResourceType.ASSETS;
			
			ThemeFunctions.saveActiveTheme(theme.toJSONObject().toString());
		}
		
		return theme;
	}
	
	/**
	 * ASSETS returns the three bundled themes, Default, Uganda and Modern, in that order. Any
	 * other value reads every row of the themes table and keeps only themes whose time window
	 * contains the current moment; rows outside it are passed to theme.delete().
	 */
	public static ArrayList<Theme> getAvailableThemes(ThemeResourceType resource) {
		ArrayList<Theme> themes = new ArrayList<Theme>();
		if(resource == ThemeResourceType.ASSETS) {
			Theme theme = new Theme("Default", "default", "#f7f1e7", -1);
			theme.version = 2;
			
			theme.resourceType = ThemeResourceType.ASSETS;
			
			themes.add(theme);
			
			theme = new Theme("Uganda", "uganda", "#ffbd33", -1);
			theme.version = 2;
			
			theme.resourceType = ThemeResourceType.ASSETS;
			
			themes.add(theme);
			
			theme = new Theme("Modern", "modern", "#5a79b5", -1);
			theme.version = 2;
			
			theme.resourceType = ThemeResourceType.ASSETS;
			themes.add(theme);
		} else {
			DatabaseManager dbManager = new DatabaseManager(LandadexScreen.gs);
			SQLiteDatabase db = dbManager.getReadableDatabase();
			
			Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
			if(cur.moveToFirst()) {
				Theme theme;
				do {
					try {
						theme = new Theme();
						theme.id = cur.getInt(0);
						theme.name = cur.getString(1);
						theme.company = cur.getString(2);
						theme.assetPath = cur.getString(3);
						theme.fontColor = cur.getString(4);
						theme.frequency = cur.getInt(5);
						theme.actionLink = cur.getString(6);
						
						// The hit count is read from index 13, and index 7 is skipped, so these
						// indexes depend on the table's physical column layout.
						theme.hits = cur.getInt(13);
						
						theme.startDateString = cur.getString(8);
						theme.endDateString = cur.getString(9);
						theme.startTimeString = cur.getString(10);
						theme.endTimeString = cur.getString(11);
						
						theme.resourceType = ThemeResourceType.EXTERNAL;
						
						// The date and time columns are joined with one space, so they must
						// together match "yyyy-MM-dd HH:mm:ss"; a parse failure throws into the
						// catch block and that row is neither listed nor deleted.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						theme.startDate = sdf.parse(theme.startDateString + " " + theme.startTimeString);
						theme.endDate = sdf.parse(theme.endDateString + " " + theme.endTimeString);
						
						theme.startCalendar = new GregorianCalendar();
						theme.startCalendar.setTime(theme.startDate);
						
						theme.endCalendar = new GregorianCalendar();
						theme.endCalendar.setTime(theme.endDate);
						
						Date now = new GregorianCalendar().getTime();
						
						// Both ends are exclusive: a theme whose start equals the current moment
						// is deleted rather than shown.
						if(theme.startDate.before(now) && theme.endDate.after(now)) {
							themes.add(theme);
						} else {
							theme.delete();
						}
					} catch(Exception e) {
						Utils.log("Error parsing dates: " + e.getMessage());
					}
				} while(cur.moveToNext());
			}
			// The cursor and database are closed only after the loop, since each row's failure is
			// caught inside the loop.
			cur.close();
			
			db.close();
		}
		return themes;
	}
	
	/**
	 * Hold only the most recently loaded thumbnail; every pass of the loop in showThemes replaces
	 * both.
	 */
	static BitmapTextureAtlas thumbnailAtlas;
	static TextureRegion thumbnailRegion;
	
	/**
	 * Builds the theme picker on LandadexScreen.scene. Only the bundled themes are listed, and the
	 * active one is centred at the end.
	 */
	public static void showThemes() {
		//First get all the themes available
		Sprite sprite = new Sprite(20, 8, LandadexScreen.customizeTitleTextureRegion);
		LandadexScreen.scene.attachChild(sprite);
		
		Text pointsText = new Text(547, 25, LandadexScreen.mFontBold40, "Points\n" + Statistics.getPoints("total"));
		LandadexScreen.scene.attachChild(pointsText);

		// Only bundled themes are requested, so every thumbnail here is loaded from the APK's
		// assets.
		ArrayList<Theme> themes = getAvailableThemes(ThemeResourceType.ASSETS);

		ThemeScroller scroller = new ThemeScroller(0, 150);
		
		// The loading animation is attached and removed within the same call, since the loop below
		// runs synchronously.
		LandadexScreen.scene.attachChild(LandadexScreen.loadingSprite);
		
		LandadexScreen.loadingSprite.animate(Constants.LOADING_ANIMATION_SPEED);
		
		// Used to pick the start position: the index of the listed theme whose name matches this
		// one, ignoring case, or 0 if none does.
		Theme activeTheme = getActiveTheme();
		
		int centerPos = 0;
		ThemeThumbnail thumbnail;
		
		for(int i=0; i<themes.size(); i++) {
			final Theme theme = themes.get(i);
			// A new 512x256 atlas per theme gives each thumbnail its own texture, with the image
			// placed at the origin.
			ThemeFunctions.thumbnailAtlas = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			
			Utils.log("Type:" + theme.resourceType.toString());
			
			if(theme.resourceType == ThemeResourceType.ASSETS) {
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(ThemeFunctions.thumbnailAtlas, LandadexScreen.gs, "gfx/themes/" + theme.assetPath + "/thumbnail.png", 0, 0);
			} else {
				File thumbnailFile = new File(getThemesDir(LandadexScreen.gs) + theme.assetPath + "/thumbnail.png");
				
				Utils.log("Showing from file: " + thumbnailFile.getAbsolutePath());
				
				
				// File.length() returns 0 for a missing file too, so a missing or empty thumbnail
				// skips that theme.
				if(thumbnailFile.length() == 0) {
					Utils.log("File DOES NOT exisit: -> showing now--");
					continue;
				} else {
					Utils.log("File exisits: -> showing now--");
					
					FileBitmapTextureAtlasSource bitmapSource = new FileBitmapTextureAtlasSource(thumbnailFile);
					BitmapTextureAtlasTextureRegionFactory.createFromSource(ThemeFunctions.thumbnailAtlas, bitmapSource, 0, 0);
				}
			}
			
			// Cuts the 300x200 thumbnail area out of the atlas; the atlas must be loaded into the
			// texture manager before it is drawn.
			ThemeFunctions.thumbnailRegion = TextureRegionFactory.extractFromTexture(ThemeFunctions.thumbnailAtlas, 0, 0, 300, 200, false);
			LandadexScreen.gs.getEngine().getTextureManager().loadTexture(ThemeFunctions.thumbnailAtlas);
			// Thumbnails sit THUMBNAIL_WIDTH + SPACING = 340 pixels apart, so the third theme (i =
			// 2) starts at x = 680 inside the scroller.
			thumbnail = new ThemeThumbnail(i * (ThemeThumbnail.THUMBNAIL_WIDTH+ThemeScroller.SPACING), 0, ThemeFunctions.thumbnailRegion, theme);
			
			scroller.attachChild(thumbnail);
			scroller.items.add(thumbnail);
			// Scaling about the centre lets ThemeScroller.fling grow and shrink the thumbnail in
			// place.
			thumbnail.setScaleCenter(thumbnail.getWidth()/2, thumbnail.getHeight()/2);
			
			if(theme.name.equalsIgnoreCase(activeTheme.name)) {
				centerPos = i;
			}
		}

		LandadexScreen.scene.attachChild(scroller);
		// Registering the scroller lets it receive the drag events that
		// ThemeScroller.onAreaTouched turns into swipes.
		LandadexScreen.scene.registerTouchArea(scroller);
		
		CustomScene.removeEntity(LandadexScreen.loadingSprite);
		
		final ThemeScroller finalScroller = scroller;
		// Pressing dims the button to half alpha; releasing restores it and makes whatever theme
		// the scroller has centred the active one.
		Sprite applyButton = new Sprite(200, 421, LandadexScreen.mainMenuAccountTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent event, float pX, float pY){
		        switch(event.getAction()) {
		            case TouchEvent.ACTION_DOWN:
		            	setAlpha(0.5f);
		                break;
		            case TouchEvent.ACTION_UP:
		            	setAlpha(1);
		            	finalScroller.setCurrentItemActive();
		                break;
		        }   
		        return true;    
		    }
		};
		LandadexScreen.scene.attachChild(applyButton);
		LandadexScreen.scene.registerTouchArea(applyButton);
		
		Text applyText = new Text(250, 440, LandadexScreen.mFontBold, "Apply Theme");
		LandadexScreen.scene.attachChild(applyText);
		
		// Centres and enlarges the active theme's thumbnail once all items are attached; fling
		// needs items to hold a valid index centerPos.
		scroller.fling(centerPos);
	}
	
	/**
	 * Returns false until setThemesClearedStatus has been called once; after that the flag stays
	 * true.
	 */
	public static boolean getThemesClearedStatus() {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		return preferences.getBoolean("themes_cleared", false);
	}
	
	public static void setThemesClearedStatus() {
		preferences = LandadexScreen.gs.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("themes_cleared", true);
		
		editor.commit();
	}
	
	/**
	 * Sends every stored hit to the server in one request. Each row becomes an object with id,
	 * advertId, date, time and the player's nickname, and the whole array is encrypted by
	 * Utils.getEncrypted and sent as the "data" parameter. Nothing is sent when the table is
	 * empty.
	 */
	public static void postHits() {
		AQuery aq = new AQuery(LandadexScreen.gs);
		DatabaseManager dbManager = new DatabaseManager(LandadexScreen.gs);
		SQLiteDatabase db = dbManager.getReadableDatabase();
		
		JSONObject data;
		JSONArray dataArray;
		
		
		Cursor cur = db.rawQuery("SELECT * FROM " + ThemeFunctions.HITS_TABLE, null);
		if(cur.moveToFirst()) {
			dataArray = new JSONArray();
			do {
				try {
					data = new JSONObject();
					data.put("id", cur.getInt(0));
					data.put("advertId", cur.getInt(1));
					data.put("date", cur.getString(2));
					data.put("time", cur.getString(3));
					data.put("nickname", Statistics.getNickname());
					
					dataArray.put(data);
				} catch(Exception e) {
					Utils.log("Error saving hit: " + e.getMessage());
				}
			} while(cur.moveToNext());
			
			Utils.log("HITS DATA: " + dataArray.toString());
			
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", Utils.getEncrypted(dataArray.toString()));
				// AQuery runs the request asynchronously, so the cursor and database below close
				// before the response arrives; deleteHits opens its own connection.
				aq.ajax("http://adverts.example/api/adverts/hit/", params, JSONObject.class, new AjaxCallback<JSONObject>() {
			    	@Override
			    	public void callback(String url, JSONObject json, AjaxStatus status) {
			    		// Rows are deleted only for the ids the server reports back, so
			    		// unconfirmed hits stay and are sent again on the next call.
			    		ThemeFunctions.deleteHits(json);
			    	}
			    });
			} catch(Exception e) {
				Utils.log("Error posting hits: " + e.getMessage());
			}
		}
		cur.close();
		db.close();
	}

	/**
	 * Expects an object whose "error" is false and whose "data" is a string holding a JSON array
	 * of hit ids; each listed id is deleted from the hits table. A null response or any parse
	 * error is only logged, and nothing is deleted.
	 */
	public static void deleteHits(JSONObject json) {
		try {
			Utils.log("Response Hits: " + json.toString());
			if(!json.getBoolean("error")) {
				String data = json.getString("data");
				JSONArray hitsData = new JSONArray(data);
				
				DatabaseManager dbManager = new DatabaseManager(LandadexScreen.gs);
				SQLiteDatabase db = dbManager.getWritableDatabase();
				
				for(int i=0; i<hitsData.length(); i++) {
					db.execSQL("DELETE FROM hits WHERE id = " + hitsData.getInt(i));
				}
				
				db.close();
			}
		} catch(Exception e) {
			Utils.log("Error decoding: " + e.getMessage());
		}
	}
	
	/**
	 * Records the MD5 hash of the given theme string as a new row in the facebook table; each call
	 * inserts a row, even for a theme string already recorded.
	 */
	public static void facebookClicked(String theme) {
		//Get db
		DatabaseManager dbManager = new DatabaseManager(LandadexScreen.gs);
		SQLiteDatabase db = dbManager.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_MD5_HASH, Utils.md5(theme));
		
		db.insert(ThemeFunctions.FACEBOOK_TABLE, null, values);
		db.close();
	}
}
