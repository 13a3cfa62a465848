/*
 * Holds one theme's settings, stores it as a row in the SQLite themes table, and turns its single
 * theme.png sheet into the textures, sprites and fonts the game draws. resourceType decides where
 * the sheet comes from. ASSETS themes are bundled under gfx/themes in the app assets. Other themes
 * live in a directory whose path is kept in the row. save, delete, getFilePath and hit each open
 * their own database connection and key every query on id. loadResources writes the theme fonts,
 * and in fallback cases LandadexScreen.theme, into shared LandadexScreen fields, so it changes
 * state for the whole screen.
 */
package com.landadex.themes;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.CommonGameFunctions;
import com.landadex.common.Constants;
import com.landadex.common.DatabaseManager;
import com.landadex.common.LoadingGameScreen;
import com.landadex.common.MainMenuFunctions;
import com.landadex.common.LandadexScreen;
import com.landadex.common.TableSprite;
import com.landadex.common.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class Theme {
	
	public BitmapTextureAtlas themeTextureAtlas;
	public ThemeResourceType resourceType;
	

	
	public int id;
	public TableSprite table;
	public Sprite background;
	public Sprite activeTurnSprite;
	public Sprite inactiveTurnSprite;
	

	public TextureRegion cardBackTextureRegion;
	
	public Calendar startCalendar;
	public Calendar endCalendar;
	public Date startDate;
	public Date endDate;
	public String startTimeString;
	public String endTimeString;
	public String startDateString;
	public String endDateString;
	
	public TextureRegion endgameBackgroundTR;
	public TextureRegion pauseButtonTextureRegion;
	public TextureRegion actionButtonTextureRegion;
	
	public String name;
	public String assetPath;
    public String fontColor;
    /**
     * With the default of -1, the first hit() on an object whose count was never loaded stores 0
     * in the row.
     */
    public int hits = -1;
    public int frequency;
    public int version = 0;
    public String company;
    public String actionLink;
    /**
     * Null until loadResources fills it with one back sprite per Card value.
     */
    public HashMap<Card, CardSprite> cardBacks = null;
    
    public Theme(String name, String path, String color, int frequency) {
    	this.assetPath = path;
    	this.name = name;
    	this.fontColor = color;
    	this.frequency = frequency;
    }
    
    public Theme() {
    	
    }
    
    /**
     * The path comes from the row, so it is read before the row is deleted. With no row, path
     * stays empty, isDirectory is false and nothing on disk is touched.
     */
    public void delete() {
    	DatabaseManager dbAdapter = new DatabaseManager(LandadexScreen.gs);
		SQLiteDatabase db =  dbAdapter.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT path FROM themes WHERE id = " + id, null);
		String path = "";
		if(c.moveToFirst()){
			path = c.getString(0);	  
		} 
		db.execSQL("DELETE FROM themes WHERE id = " + id);
		File dir = new File(path);
		if(dir.isDirectory()) {
			for(File file : dir.listFiles()) {
				file.delete();
			}
			dir.delete();
		}
		c.close();
		db.close();
    }
    
    /**
     * Prefers the path stored for this id. Only for an id with no row does it build one. For
     * example, company "A/B", id 7 and name "Sea" give the themes directory plus "A_B_7_Sea",
     * which is then passed through Utils.getCleanString.
     */
    public String getFilePath() {
    	
		DatabaseManager dbAdapter = new DatabaseManager(LandadexScreen.gs);
		SQLiteDatabase db =  dbAdapter.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT path FROM themes WHERE id = " + id, null);
		String path = "";
		if(c.moveToFirst()){
			path = c.getString(0);	  
		} else {
			path = Utils.getCleanString(ThemeFunctions.getThemesDir(LandadexScreen.gs) + toPathSegment(company) + "_"  + id + "_" + toPathSegment(this.name));
		}
		c.close();
		db.close();
		return path;
	}
    
    /**
     * Turns both slash kinds and the platform separator into '_', so the value adds no directory
     * level of its own. For example, "x\y" becomes "x_y". Null is returned as null, and string
     * concatenation then inserts the text "null".
     */
    private static String toPathSegment(String value) {
    	if(value == null) return null;
    	return value.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
    }
    
    /**
     * Skipped for id -1. Otherwise it writes the new count to the themes row and appends a hits
     * row that holds the id under ad_id plus the current date and time.
     */
    public void hit() {
    	
    	if(this.id != -1) {
    		DatabaseManager dbAdapter = new DatabaseManager(LandadexScreen.gs);
        	SQLiteDatabase db =  dbAdapter.getWritableDatabase();
        	ContentValues values = new ContentValues();
        	// The stored count is this object's hits plus one, and the field follows it.
        	values.put("hits", ++this.hits);
        	db.update("themes", values, "id = ?", new String[] { Integer.toString(id) });
	    	
	    	final Calendar c = new GregorianCalendar();
	    	Date date = new Date(c.getTimeInMillis());
	    	
	    	// Date and time are formatted separately with the device's default locale and zone, so
	    	// the hit row records local wall-clock time.
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());	        
	        sdf.setTimeZone(TimeZone.getDefault());
	        String dateString = sdf.format(date);
	        
	        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());	        
	        sdf2.setTimeZone(TimeZone.getDefault());
	        String timeString = sdf2.format(date);
	    	
	    	ContentValues hitValues = new ContentValues();
	    	hitValues.put("ad_id", this.id);
	    	hitValues.put("date", dateString);
	    	hitValues.put("time", timeString);
	    	db.insert("hits", null, hitValues);
	    	db.close();
    	}
    }
    
    /**
     * The atlas must be filled before regions are cut and before it is handed to the texture
     * manager. fontColor must get its '#' before Color.parseColor reads it.
     */
    public void loadResources() {
    	
    	// Every region below is a fixed rectangle of this 1024 by 1024 atlas. For example, the
    	// endgame background starts at y 544 with height 480 and ends exactly at 1024.
    	this.themeTextureAtlas = new BitmapTextureAtlas(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		if(this.resourceType == ThemeResourceType.ASSETS) {
			BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.themeTextureAtlas, LandadexScreen.gs, "gfx/themes/" + this.assetPath + "/theme.png", 0, 0);
		} else {
			
			try {
				File file = new File(this.assetPath + "/theme.png");
				// A missing file also has length 0, so it falls back to the active theme's bundled
				// image and replaces LandadexScreen.theme.
				if(file.length() != 0) {
					FileBitmapTextureAtlasSource fileBitmap = new FileBitmapTextureAtlasSource(file);
					BitmapTextureAtlasTextureRegionFactory.createFromSource(this.themeTextureAtlas, fileBitmap,  0, 0);	
				} else {
					LandadexScreen.theme = ThemeFunctions.getActiveTheme();
					BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.themeTextureAtlas, LandadexScreen.gs, "gfx/themes/" + LandadexScreen.theme.assetPath + "/theme.png", 0, 0);
				}
			} catch (Exception e) {		
				// Any failure while loading the file removes this theme's row and files through
				// delete(). It then switches to the active theme's bundled image, so the regions
				// below still have a sheet to come from.
				Utils.log("Error loading external theme, sometimes due to low disk space");
				this.delete();
				LandadexScreen.theme = ThemeFunctions.getActiveTheme();
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.themeTextureAtlas, LandadexScreen.gs, "gfx/themes/" + LandadexScreen.theme.assetPath + "/theme.png", 0, 0);
			}
		}
		
		final TextureRegion tableTextureRegion = TextureRegionFactory.extractFromTexture(this.themeTextureAtlas, 725, 0, 236, 490, false);
		final TextureRegion backgroundTextureRegion = TextureRegionFactory.extractFromTexture(this.themeTextureAtlas, 0, 0, 720, 480, false);
		this.endgameBackgroundTR = TextureRegionFactory.extractFromTexture(this.themeTextureAtlas, 0, 544, 720, 480, false);

		final TextureRegion inactiveTurnTextureRegion = TextureRegionFactory.extractFromTexture(this.themeTextureAtlas, 839, 546, 35, 23, false);
		final TextureRegion activeTurnTextureRegion = TextureRegionFactory.extractFromTexture(this.themeTextureAtlas, 839, 521, 35, 24, false);
		this.actionButtonTextureRegion = TextureRegionFactory.extractFromTexture(this.themeTextureAtlas, 0, 718, 242, 46, false);
		this.pauseButtonTextureRegion = TextureRegionFactory.extractFromTexture(this.themeTextureAtlas, 739, 519, 89, 54, false);
		final TextureRegion cardBackTR = TextureRegionFactory.extractFromTexture(this.themeTextureAtlas, 888, 518, 80, 110, false);

		this.table = new TableSprite(100, 220, 180, 490, tableTextureRegion);
		this.background = new Sprite(0, 0, LoadingGameScreen.CAMERA_WIDTH, LoadingGameScreen.CAMERA_HEIGHT, backgroundTextureRegion);
		// Both turn markers start at y equal to the camera height, which is the bottom edge of the
		// visible area.
		this.inactiveTurnSprite = new Sprite(Constants.ACTIVETURN_X, LoadingGameScreen.CAMERA_HEIGHT, inactiveTurnTextureRegion);
		this.activeTurnSprite = new Sprite(Constants.ACTIVETURN_X, LoadingGameScreen.CAMERA_HEIGHT, activeTurnTextureRegion);
		this.cardBackTextureRegion = cardBackTR;
		
		this.cardBacks = new HashMap<Card, CardSprite>();
		// Every Card value gets its own CardSprite, and all of them share the one card-back
		// region.
		for(Card card : Card.values()) {
			cardBacks.put(card, new CardSprite(0, 0, cardBackTR, card));
		}
		
		LandadexScreen.gs.getEngine().getTextureManager().loadTextures(this.themeTextureAtlas);
		// Color.parseColor needs the leading '#', so for example "ff0000" becomes "#ff0000".
		if(!fontColor.startsWith("#")) fontColor = "#" + fontColor;
		
		// Bundled themes get a fixed link. External ones keep whatever link was set on the object.
		if(resourceType == ThemeResourceType.ASSETS) {
			actionLink = "http://www.facebook.com/pages/Example-Page/100000000000000";
		}
		// Sizes 28 and 20 replace the shared LandadexScreen fonts, so code reading them after this
		// call gets this theme's colour.
		LandadexScreen.themeFont = LandadexScreen.fontManager.getFont(28, Color.parseColor(fontColor), Typeface.DEFAULT_BOLD, true);
        LandadexScreen.themeFontSmall = LandadexScreen.fontManager.getFont(20, Color.parseColor(fontColor), Typeface.DEFAULT_BOLD, true);
        
        MainMenuFunctions.loadCommonItems();
		
    }
   
    /**
     * Each save writes active 1 and hits 0, so updating an existing row also resets its hit count.
     * The id goes into the values only on insert; an update finds the row by id instead.
     */
    public void save() {
    	DatabaseManager dbAdapter = new DatabaseManager(LandadexScreen.gs);
    	SQLiteDatabase db =  dbAdapter.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put("name", name);
    	values.put("company",  company);
    	values.put("color", fontColor);
    	values.put("action_link", actionLink);
    	values.put("frequency", frequency);
    	values.put("path", assetPath);
    	values.put("active", 1);
    	values.put("hits",  0);
    	values.put("start_time", startTimeString);
    	values.put("end_time", endTimeString);
    	values.put("start_date", startDateString);
    	values.put("end_date", endDateString);
    	values.put("version", version);
    	
    	Cursor c = db.rawQuery("SELECT * FROM themes WHERE id = " + id , null);
    	if(c.moveToFirst()) {
    		Utils.log("Updating Theme: " + name);
    		db.update("themes", values, "id = ?", new String[]{ Integer.toString(id) });
    	} else {
    		Utils.log("Inserting new Theme: " + name);
    		values.put("id", id);
    		db.insert("themes", null,  values);
    	}
    	c.close();
    	
	    db.close();
		
    }
    
    /**
     * A null or empty link only logs. Otherwise the button uses endgameBackgroundTR, which is set
     * only by loadResources.
     */
    public void showActionButton() {
    	if(actionLink != null && actionLink.length() != 0) {
    		Utils.log("Showing Action Link: -> " + actionLink);
    		CommonGameFunctions.showActionButton(actionLink, this.endgameBackgroundTR);
    	} else {
    		Utils.log("No action link");
    	}
    }
    
    /**
     * Writes only name, path, color and version. On a JSONException it logs and returns the object
     * with whatever was put so far.
     */
    public JSONObject toJSONObject() {
    	JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("name", this.name);
			jsonObject.put("path", this.assetPath);
			jsonObject.put("color", this.fontColor);
			jsonObject.put("version", this.version);
    	} catch (JSONException e) {Utils.log("Error converting theme to JSON Object");}
    	return jsonObject;
    }
}
