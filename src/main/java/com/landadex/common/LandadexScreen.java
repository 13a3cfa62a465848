/*
 * Runs the card game's main Android activity on the AndEngine framework and keeps the whole game's
 * shared state in static fields that the mode-specific function classes read and change.
 * assetsToLoad fills the texture regions, fonts, theme, tips and sounds, and it stores the
 * activity in gs so that the static helpers can reach a Context. onAssetsLoaded then creates the
 * root scene. After that, turn changes, scoring, the colour picker, pause and game-over overlays,
 * dialogs and back/menu keys all branch on screenType and on the current theme. Game-over and
 * pause both reuse mPauseScene as a child scene layered over scene.
 */
package com.landadex.common;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.landadex.classic.ClassicGameFunctions;
import com.landadex.joker.JokerGameFunctions;
import com.landadex.network.NetworkGameFunctions;
import com.landadex.themes.Theme;
import com.landadex.themes.ThemeFunctions;
import com.landadex.themes.ThemeResourceType;
import com.landadex.timed.TimedGameFunctions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandadexScreen extends LoadingGameScreen {
	
	/**
	 * Dialog ids that onCreateDialog switches on; populateAccountsForm and the cancel button
	 * dismiss by the same id.
	 */
	public static final int ACCOUNT_DIALOG = 1;
	/**
	 * Id for the dialog that picks which email the statistics are saved under.
	 */
	public static final int EMAIL_SELECTION = 2;
	
	//Dialogs 
	public static Dialog customDialog = null;
	/**
	 * Content view of the account dialog, kept so that the save handler and populateAccountsForm
	 * can reach its rows and spinner after the dialog is built.
	 */
	public static View accountDialogView;
	/**
	 * Holds one reusable CardSprite per Card value, built in assetsToLoad from an 80x110 region of
	 * the card-fronts atlas.
	 */
	public static HashMap<Card, CardSprite> cardFrontsHashMap;
	public static KolaFontManager fontManager;
	public static Camera mCamera; 
	public static Engine engine;
	public static AnimatedSprite loadingSprite;
	public static CustomScene scene;
	public static FirebaseAnalytics mFirebaseAnalytics;
	public static FrameLayout frameContainer;
	public static VerticalScroller scroller;
	/**
	 * Decides which branch the key handling, scoring, turn switching, tips and game-over code
	 * takes; it starts at SPLASH before any menu is shown.
	 */
	public static ScreenType screenType = ScreenType.SPLASH;
	public static Turn turn;
	
	/**
	 * The running activity, assigned at the start of assetsToLoad; static methods use it as their
	 * Context, so calling them before that point finds it null.
	 */
	public static BaseGameActivity gs;
	
	//Backgrounds sprites
	public static Sprite mainMenuBackgroundSprite;
	public static Sprite shareIcon;
	public static Sprite askerBackground;
	
	//Social Connect textures
	public static TextureRegion tryItNowTextureRegion;
	public static TextureRegion facebookLoginTextureRegion;
	public static TextureRegion facebookLikeTextureRegion;
	public static TextureRegion shareTextureRegion;
	public static Sprite innerBackgroundSprite;
	
	public static TextureRegion onlineStatusBackgroundTextureRegion;
	public static TextureRegion avatarTextureRegion;
	public static TextureRegion avatarTextureRegionLarge;
	public static TextureRegion avatarMaskLargeTextureRegion;

	public static TiledTextureRegion loadingTextureRegion;
	public static TextureRegion avatarMaskTextureRegion;
	public static TextureRegion mainMenuLogoTextRegion; 
	public static TextureRegion mainMenuClassicTextureRegion;
	public static TextureRegion mainMenuJokerTextureRegion ;
	public static TextureRegion mainMenuTimedTextureRegion; 
	public static TextureRegion mainMenuMultiplayerTextureRegion;
	public static TextureRegion mainMenuLeaderboardsBackgroundTextureRegion;
	
	public static TextureRegion mainMenuAccountTextureRegion;
	public static TextureRegion mainMenuHelpBackgroundTextureRegion;
	public static TextureRegion landadexAboutTextureRegion;
	public static TextureRegion goldenStarTextureRegion;
	public static TextureRegion silverStarTextureRegion;
	public static TextureRegion mainMenuGameModeBottomBorderTextureRegion;
	public static TextureRegion gameModeBackgroundRegion;
	public static TextureRegion connectButtonTextureRegion;
	public static TextureRegion statisticsTitlteTextureRegion;
	public static TextureRegion customizeTitleTextureRegion;
	public static TextureRegion leaderboardsTitleTextureRegion;
	public static TextureRegion multiplayerTitleTextureRegion;
	public static TextureRegion topTenTitleTextureRegion;
	public static TextureRegion pauseMenuMenuTextureRegion;
	public static TextureRegion nicknameBgTextureRegion;
	public static TextureRegion gamePausedTitleTextureRegion;
	public static TextureRegion resumeTextureRegion;
	public static TextureRegion replayTextureRegion;
	public static TextureRegion youLoseTextureRegion;
	public static TextureRegion youWinTextureRegion;
	public static TextureRegion rankHeaderTextureRegion;
	public static TextureRegion nameHeaderTextureRegion;
	public static TextureRegion pointsHeaderTextureRegion;
	public static TextureRegion gameRequestTitleTextureRegion;
	public static TextureRegion acceptTextureRegion;
	public static TextureRegion declineTextureRegion;
	public static TextureRegion topBarTextureRegion;
	public static TextureRegion bottomBarTextureRegion;
	public static TextureRegion restartTextureRegion;
	public static TextureRegion overlayTextureRegion;

	public static TextureRegion overlayTextureRegionLight;
	public static TextureRegion helpTextureRegion;
	public static TextureRegion tipsDismiss;
	public static TextureRegion fancyExitTextureRegion;

	public static TextureRegion scrollerItemBackground;
	private static TextureRegion askPromtTextureRegion;
	public static TextureRegion diamondAskerTextureRegion;
	public static TextureRegion clubAskerTextureRegion;
	public static TextureRegion spadeAskerTextureRegion;
	public static TextureRegion heartsAskerTextureRegion;
	
	public static TextureRegion blueBackButton;
	/**
	 * Status labels built by loadOnlineStateSprites; updateOnlineStatus swaps one for the other on
	 * the scene.
	 */
	private static Text onlineText; 
	private static Text offlineText;

	//Fonts
	public static Font mFont;
	public static Font mFontFacebookPrompt;
	public static Font mFontBrown;
	public static Font mFontBold;
	public static Font mFontBold40;
	public static Font mainMenuFont;
	public static Font mainMenuFontRed;
	public static Font menuScoreFont;
	public static Font menuOnlinePlayersFont;
	public static Font gameOverMenuLabelFont;
	public static Font gameOverMenuPointsFont;
	public static Font statsLabelFont;
	public static Font statsNicknameFont;
	public static Font statsValueFont;
	public static Font themeFont;
	public static Font themeFontSmall;
	
	public static Font ingamepointsFont;
	public static ChangeableText changeableText;
	public static ChangeableText scoreText;
	public static Text pointsLabel;
	
	//Sounds
	public static Sound cardDrawSound;
	public static Sound cardDropSound;
	public static Sound misileSound;
	public static Sound invalidSound;
	public static Sound askerSound;
	public static Sound disappointmentSound;
	public static Sound applauseSound;
	public static Sound cutterSound;
	public static Sound menuSelectionSound;
	public static Sound networkTurnNotification;
	
	//Themes
	public static Theme theme = null;
	
	/**
	 * Created in assetsToLoad over the tips atlas and used by showRelevantTips to place a hint
	 * near a card.
	 */
	public static TipsManager tipsManager;
	
	//Game state
	public static TableSprite table = null;
	/**
	 * The sprite that showRelevantTips points the "tap_to_pick" tip at when the player has no best
	 * card.
	 */
	public static Sprite cutterSprite = null;	
	/**
	 * Cleared by registerCardRequest so that only the requested colour, not a value, constrains
	 * the next play.
	 */
	public static Value valueOnTable = null;
	public static Color colorOnTable = null;
	public static Deck deck = null;
	public static boolean gameOver = false;
	public static boolean soundOn = true;
	public static boolean isOnline = true;
	public static boolean isActivityVisible = false;
	public static Card cutter = null;
	/**
	 * Colour chosen by the last registerCardRequest; the next showAskSprites reads it once and
	 * then resets it to null.
	 */
	private static Color colorAsked = null;
	/**
	 * Set by pauseGame and cleared by unpauseGame; toggleTurn reads it to defer the computer's
	 * move.
	 */
	public static boolean isPaused = false;	
	public static boolean isnetworkPause = false;
	/**
	 * Becomes true once showAskSprites has run; toggleTurn then skips tips so that they don't
	 * cover the colour picker.
	 */
	public static boolean askSpritesShowing = false;
	public static boolean themeChanged = false;

	/**
	 * Count that getNextTheme tests against each theme's frequency; it starts at 1, so a theme of
	 * frequency 1 always qualifies on count.
	 */
	public static int consecutiveGamesPlayed = 1;
	/**
	 * Set when a dialog or the image chooser takes focus, so that the next onWindowFocusChanged
	 * keeps reporting focus to the engine.
	 */
	public static boolean dialogIsShowing = false;
	
	public static TextureRegion tipsCircleTextureRegion;
	/**
	 * Request code that showGallery sends and onActivityResult matches before it reads the picked
	 * image.
	 */
	private static final int SELECT_IMAGE_CODE = 3;

	/**
	 * Child scene shared by the pause overlay and the game-over screen; each use builds a new
	 * Scene and assigns it here, and unpauseGame detaches its children.
	 */
	public static Scene mPauseScene;
	/**
	 * Prompt shown with the colour picker when no colour has been requested yet; removed again by
	 * removeAskSprites or by a later showAskSprites.
	 */
	private static Sprite askPromptSprite;

	
	//Atlas	
	private BitmapTextureAtlas landadexAboutTexture, helpTextureAtlas;
	/**
	 * Atlas for the card fronts; unlike the others it is loaded at once, so the card regions are
	 * usable straight after extraction.
	 */
	private BitmapTextureAtlas mCardDeckTexture;	
	private BitmapTextureAtlas mainAtlas;	
	private BitmapTextureAtlas secondAtlas;
	private BitmapTextureAtlas tipsAtlas;
	private BitmapTextureAtlas loadingAtlas;

	//Declare Texture regions
	private TextureRegion mainMenuBackgroundTextureRegion;
	private TextureRegion innerBackgroundTextureRegion;



	/**
	 * Puts a card on the root scene and registers it as a touch area; without the registration the
	 * scene never routes taps to the sprite.
	 */
	public static void addCard(Sprite sprite) {
		scene.attachChild(sprite);	
		scene.registerTouchArea(sprite);
	}
	
	/**
	 * Takes the table sprite from the current theme, so a theme change must run before this for
	 * the new table to appear.
	 */
	public static void addTable() {
		table = theme.table;
		table.setZIndex(0);
		scene.attachChild(table);	

		// Z index 0 keeps the table beneath cards attached later; the x offset scales with
		// X_FACTOR while y stays fixed at 10 pixels.
		table.setPosition(220 * X_FACTOR, 10);
		scene.registerTouchArea(table);
	}

	/**
	 * Picks the external theme to show after a game, or returns null when the pick equals the
	 * theme already loaded. A theme qualifies when the play count is a positive multiple of its
	 * frequency and the current time of day falls strictly inside its window. Among qualifying
	 * themes the one with the fewest hits wins, and on equal hits the earlier one in the list is
	 * kept. When nothing qualifies it falls back to the active theme.
	 */
	public static Theme getNextTheme() {
		Utils.log( "Getting next theme");

		// Example: with 6 consecutive games, a theme of frequency 3 qualifies (6 >= 3 and 6 % 3 ==
		// 0), while one of frequency 4 does not (6 % 4 == 2).
		int numberOfPlays = consecutiveGamesPlayed;
		ArrayList<Theme> availableThemes = ThemeFunctions.getAvailableThemes( ThemeResourceType.EXTERNAL );
		Calendar currentDateTime = new GregorianCalendar();
		Theme selectedTheme = null;
		// getAvailableThemes is already asked for EXTERNAL themes, and the loop also skips any
		// entry of another type.
		for( int i = 0; i < availableThemes.size(); i ++ ) {
			Theme t = availableThemes.get( i );
			Utils.log( "Analysing: " + t.name );
			if( t.resourceType != ThemeResourceType.EXTERNAL ) continue;

			//Check if the time slot is valid
			t.startCalendar.set(currentDateTime.get(Calendar.YEAR), currentDateTime.get(Calendar.MONTH), currentDateTime.get(Calendar.DAY_OF_MONTH));
			// Both calendars are moved to today's date, so only their time of day counts. A window
			// of 09:00 to 18:00 is valid at 12:00 but not at 08:59 or at exactly 18:00, because
			// before and after are strict.
			t.endCalendar.set(currentDateTime.get(Calendar.YEAR), currentDateTime.get(Calendar.MONTH), currentDateTime.get(Calendar.DAY_OF_MONTH));
			boolean validTimeSlot = t.startCalendar.before( currentDateTime ) && t.endCalendar.after( currentDateTime );
			if( validTimeSlot ) Utils.log( "Valid Time SLot" );
			else Utils.log( "Invalid Time Slot");
			
			// A strictly smaller hit count is needed to replace the current choice, so ties keep
			// the first theme found.
			if( numberOfPlays >= t.frequency && numberOfPlays % t.frequency == 0 && validTimeSlot ) {				
				//This is a valid theme to be shown now, check which one has the least number of hits				
				if( selectedTheme == null || (t.hits < selectedTheme.hits) ) {
					selectedTheme = t;
				}				
			}
		}

		// Falls back to the active theme only when no external theme qualified this round.
		if( selectedTheme == null ) {
			selectedTheme = ThemeFunctions.getActiveTheme();			
			Utils.log( "Using default theme: " + selectedTheme.name );
		}

		//Skip the selected theme if it is already the current one
		if( theme != null && selectedTheme.assetPath.equalsIgnoreCase(theme.assetPath) ) {
			// The asset paths are compared case-insensitively; a null return tells showGameOver to
			// keep the current theme and only pause.
			Utils.log( "Same theme, not loading" );
			selectedTheme = null;
		}

		return selectedTheme;
	}

	/**
	 * Turns a content Uri from the image picker into a file path by reading the MediaStore DATA
	 * column of the first row of the result.
	 */
	public static String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor's lifecycle to the activity, so the method does not close
		// it itself.
		Cursor cursor = gs.managedQuery(uri, projection, null, null, null);
		int column_index = cursor
		        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Reads only the first row; the Uri identifies a single image.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Must run before updateOnlineStatus, which attaches these Text objects; both sit at the same
	 * spot, so only one is attached at a time.
	 */
	public static void loadOnlineStateSprites() {
		onlineText = new Text(9, 8, mainMenuFont, "Online");
		offlineText = new Text(9, 8, mainMenuFontRed, "Offline");		
	}
	
	/**
	 * Attaches the theme's two turn indicator sprites; any failure is logged and the game
	 * continues without them.
	 */
	public static void loadTurnSprites() {
		try {
			scene.attachChild(theme.activeTurnSprite);
			scene.attachChild(theme.inactiveTurnSprite);
		} catch( Exception e ) {
			Utils.log( "Error loading turn sprites" );
		}
	}	
		
	/**
	 * Shows the pause overlay by clearing any current child scene, marking the game paused and
	 * layering a fresh transparent scene over the game scene.
	 */
	public static void pauseGame() {
		if(scene != null) {			
			// Clears a previous child scene, such as an earlier pause overlay, so that only one
			// overlay is active.
			scene.clearChildScene();	
			isPaused = true;		
			// This scene rescales every entity attached to it along one axis, using the factors
			// that adapt the fixed layout to the screen. When scaleX is true, x and width are
			// scaled by X_FACTOR; otherwise y and height are scaled by Y_FACTOR. For example, with
			// X_FACTOR 1.2 an entity added at x 100 moves to x 120 and is stretched by 1.2.
			mPauseScene = new Scene() {				
			    @Override 
			    public void attachChild(IEntity pEntity){
			    	try {
			    		super.attachChild(pEntity);	
			    		if(scaleX) {
			    			pEntity.setPosition(pEntity.getX() * X_FACTOR, pEntity.getY());	
			    			pEntity.setScaleX(X_FACTOR);	
			    		} else {
			    			pEntity.setPosition(pEntity.getX(), pEntity.getY() * Y_FACTOR);
			    			pEntity.setScaleY(Y_FACTOR);
			    		}
			    	} catch( Exception e ) {
			    		Utils.log("Class cast exception on attachChild: Pause Scene");
			    	}			        
			    }			
			};
			// With its background disabled the overlay is transparent, so the paused game stays
			// visible beneath it.
			mPauseScene.setBackgroundEnabled(false);
			// Touches reach the top-most pause entity first.
			mPauseScene.setOnAreaTouchTraversalFrontToBack();
			// The flags are AndEngine's modal draw, update and touch: the game scene keeps drawing
			// but stops updating and getting touches while the overlay is set.
			scene.setChildScene(mPauseScene, false, true, true);
		}		
	}
	
	/**
	 * Does nothing when sound is off. Each sound plays on its own short-lived thread, and any
	 * exception, including a null sound left by a failed load in assetsToLoad, is swallowed.
	 */
	public static void playSound(final Sound sound) {
		if(soundOn) {
			new Thread(new Runnable() {			
				@Override
				public void run() {
					try {
						sound.play();
					}catch(Exception e) {
						
					}
				}
			}).start();
		}
	}

	/**
	 * Replaces the base content view with a FrameLayout that holds a new render surface bound to
	 * the engine, so that Android views can be layered over the GL surface through frameContainer.
	 */
	@Override
	protected void onSetContentView() {
		Utils.log( "onSetContentView()" );
		super.onSetContentView();
		// Both the container and the surface fill the window; the surface uses the layout params
		// from the base class so that its sizing matches the engine's settings.
		frameContainer = new FrameLayout(this);
		FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.FILL_PARENT);

		//---create the engine view and then add it to the FrameLayout---
		this.mRenderSurfaceView = new RenderSurfaceView(this);		

		// The renderer must be set before the surface is added to a window.
		this.mRenderSurfaceView.setRenderer(getEngine()); 

		FrameLayout.LayoutParams lp = super.createSurfaceViewLayoutParams();

		frameContainer.addView(this.mRenderSurfaceView, lp);
		// This call replaces whatever content view the base class set just above.
		this.setContentView(frameContainer, framelayout_params);

	}

	/**
	 * Builds every shared graphics, font, theme, tip and sound resource before the first scene
	 * exists. Regions are cut from four large atlases at fixed pixel rectangles, so moving a
	 * graphic inside an image means updating its rectangle here. Fonts, the theme and the tips
	 * manager depend on the engine's managers being ready, which they are once this runs.
	 */
	@Override
	public void assetsToLoad() {
		// Set up bitmap textures
		gs = this;
		// Texture region buffers are created unmanaged for every region built after this call.
		BitmapTextureAtlasTextureRegionFactory.setCreateTextureRegionBuffersManaged(false);
		// Atlas sizes are powers of two, as OpenGL textures need; each atlas takes one image drawn
		// at its top-left corner.
		mainAtlas = new BitmapTextureAtlas(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainAtlas, this, "gfx/1.png", 0, 0);
		secondAtlas = new BitmapTextureAtlas(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(secondAtlas, this, "gfx/2.png", 0, 0);
		tipsAtlas = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(tipsAtlas, this, "gfx/tips.png", 0, 0);
		
		loadingAtlas = new BitmapTextureAtlas(256, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The loading animation is a tiled region of 1 column and 12 rows in the loading image.
		loadingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(loadingAtlas, this, "gfx/loading.png", 0, 0, 1, 12);

		overlayTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 211, 685, 38, 38, false);
		overlayTextureRegionLight = TextureRegionFactory.extractFromTexture(secondAtlas, 829, 871, 95, 61, false);
		mainMenuBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 0, 0, 720, 480, false);
		// Background sprites are stretched to the camera size, whatever the size of the 720x480
		// region.
		mainMenuBackgroundSprite = new Sprite(0, 0,  CAMERA_WIDTH, CAMERA_HEIGHT, mainMenuBackgroundTextureRegion);			
		
		mainMenuLogoTextRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 485, 481, 289, 49, false); 

		avatarTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 815, 163, 40, 40, false);

		avatarTextureRegionLarge = TextureRegionFactory.extractFromTexture(secondAtlas, 720, 2, 196, 196, false);
		avatarMaskLargeTextureRegion = TextureRegionFactory.extractFromTexture(secondAtlas, 724, 202, 191, 191, false);

		mainMenuClassicTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 724, 164, 84, 90, false);
		mainMenuJokerTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 723, 256, 86, 93, false);
		mainMenuTimedTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 723, 351, 77, 90, false); 
		
		mainMenuMultiplayerTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 883, 2, 128, 58, false);
		mainMenuLeaderboardsBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 0, 596, 195, 50, false);
		mainMenuAccountTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 171, 482, 314, 57, false);
		
		mainMenuHelpBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 0, 541, 171, 50, false);
		
		gameModeBackgroundRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 724, 2, 155, 154, false);
		mainMenuGameModeBottomBorderTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 0, 651, 158, 28, false);
		avatarMaskTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 816, 245, 40, 40, false);

		connectButtonTextureRegion = TextureRegionFactory.extractFromTexture(secondAtlas, 744, 978, 280, 46, false);

		statisticsTitlteTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 281, 543, 160, 44, false);
		customizeTitleTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 686, 902, 329, 83, false);
		leaderboardsTitleTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 547, 760, 310, 31, false);
		multiplayerTitleTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 544, 793, 335, 31, false);
		topTenTitleTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 542, 825, 383, 31, false);

		pauseMenuMenuTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 812, 474, 128, 48, false);
		gamePausedTitleTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 10, 947, 327, 37, false);
		resumeTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 810, 286, 177, 67, false); 
		
		replayTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 811, 357, 175, 65, false);
		youLoseTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 478, 548, 539, 112, false);
		youWinTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 513, 660, 509, 100, false);
		rankHeaderTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 543, 886, 78, 21, false);
		nameHeaderTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 543, 864, 81, 21, false);
		pointsHeaderTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 543, 907, 98, 20, false);
		gameRequestTitleTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 8, 892, 266, 33, false);
		acceptTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 364, 792, 151, 43, false);
		declineTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 364, 847, 151, 43, false);
		restartTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 287, 600, 130, 50, false);
		askPromtTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 541, 956, 136, 22, false);
		
		scrollerItemBackground = TextureRegionFactory.extractFromTexture(secondAtlas, 0, 831, 693, 20, false);
		
		goldenStarTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 879, 63, 73, 69, false);
		silverStarTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 951, 63, 73, 69, false);

		facebookLikeTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 391, 925, 79, 74, false);

		//Inner background
		innerBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(secondAtlas, 0, 0, 720, 480, false);
		innerBackgroundSprite = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, innerBackgroundTextureRegion);				
		topBarTextureRegion = TextureRegionFactory.extractFromTexture(secondAtlas, 0, 857, 720, 90, false);
		bottomBarTextureRegion = TextureRegionFactory.extractFromTexture(secondAtlas, 0, 950, 720, 74, false);
		diamondAskerTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 955, 210, 59, 63, false);
		clubAskerTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 950, 145, 67, 64, false);
		spadeAskerTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 887, 208, 55, 64, false);
		heartsAskerTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 887, 146, 56, 63, false);
		shareTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 812, 424, 128, 48, false);
		onlineStatusBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mainAtlas, 0, 482, 168, 50, false);
		
		blueBackButton = TextureRegionFactory.extractFromTexture(tipsAtlas, 496, 236, 97, 57, false);
		
		//About and help screens
		landadexAboutTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(landadexAboutTexture, this, "gfx/about.jpg", 0, 0);
		landadexAboutTextureRegion = TextureRegionFactory.extractFromTexture(landadexAboutTexture, 0, 0, 720, 480, false);
		
		helpTextureAtlas = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(helpTextureAtlas, this, "gfx/help.png", 0, 0);
		helpTextureRegion = TextureRegionFactory.extractFromTexture(helpTextureAtlas, 0, 0, 720, 480, false);
		
		tryItNowTextureRegion = TextureRegionFactory.extractFromTexture(secondAtlas, 0, 790, 404, 37, false);

		// The card-fronts atlas is 2048 wide so that all card faces fit in one image.
		mCardDeckTexture = new BitmapTextureAtlas( 2048, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA );				
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCardDeckTexture, this, "gfx/fronts.png", 0, 0);
		// Loaded straight away; the other atlases are loaded together after all regions are
		// extracted.
		mEngine.getTextureManager().loadTexture( mCardDeckTexture );		
		cardFrontsHashMap = new HashMap<Card, CardSprite>();

		// Each Card supplies its own position in the fronts image, and every face is an 80x110
		// cut-out wrapped in a CardSprite at the origin.
		for( Card card : Card.values() ) {
			TextureRegion region = TextureRegionFactory.extractFromTexture(mCardDeckTexture, card.getTexturePositionX(), card.getTexturePositionY(), 80, 110, false);							
			cardFrontsHashMap.put( card, new CardSprite( 0, 0, region, card ) );
		}

		// Fonts come from the shared manager: size, colour, typeface and a final boolean flag per
		// font. Several menu fonts share the same orange and differ only in size or that flag.
		fontManager = new KolaFontManager( mEngine, getApplicationContext() );
		mFont = fontManager.getFont(20, android.graphics.Color.rgb(249, 161, 27), Typeface.DEFAULT_BOLD, true);
		mFontFacebookPrompt = fontManager.getFont(30, android.graphics.Color.rgb(255, 255, 255), Typeface.DEFAULT_BOLD, true);
		mFontBrown = fontManager.getFont(20, android.graphics.Color.parseColor("#361702"), Typeface.DEFAULT_BOLD, true);		
		mFontBold = fontManager.getFont(30, android.graphics.Color.rgb(249, 161, 27), Typeface.DEFAULT_BOLD, true);
		mFontBold40 = fontManager.getFont(40, android.graphics.Color.rgb(249, 161, 27), Typeface.DEFAULT_BOLD, true);
		mainMenuFont = fontManager.getFont(20, android.graphics.Color.rgb(249, 161, 27), Typeface.DEFAULT_BOLD, true);
		mainMenuFontRed = fontManager.getFont(20, android.graphics.Color.rgb(158, 0, 0), Typeface.DEFAULT_BOLD, true);
		menuScoreFont = fontManager.getFont(20, android.graphics.Color.rgb(249, 161, 27), Typeface.DEFAULT_BOLD, false);
		menuOnlinePlayersFont = fontManager.getFont(15, android.graphics.Color.rgb(249, 161, 27), Typeface.DEFAULT_BOLD, false);
		gameOverMenuLabelFont = fontManager.getFont(30, android.graphics.Color.rgb(255, 255, 255), Typeface.DEFAULT_BOLD, true);
		gameOverMenuPointsFont = fontManager.getFont(40, android.graphics.Color.rgb(255, 255, 255), Typeface.DEFAULT_BOLD, true);
		statsNicknameFont = fontManager.getFont(40, android.graphics.Color.parseColor("#d60107"), Typeface.DEFAULT_BOLD, true);
		statsLabelFont = fontManager.getFont(30, android.graphics.Color.parseColor("#d60107"), Typeface.DEFAULT_BOLD, true);		

		tipsCircleTextureRegion = TextureRegionFactory.extractFromTexture(tipsAtlas, 9, 4, 66, 66, false);
		tipsDismiss = TextureRegionFactory.extractFromTexture(tipsAtlas, 89, 6, 97, 57, false);
		fancyExitTextureRegion = TextureRegionFactory.extractFromTexture(tipsAtlas, 193, 8, 128, 64, false);
		nicknameBgTextureRegion = TextureRegionFactory.extractFromTexture(tipsAtlas, 403, 358, 186, 48, false);
		facebookLoginTextureRegion = TextureRegionFactory.extractFromTexture(tipsAtlas, 667, 218, 337, 59, false);


		//Load Textures
		mEngine.getTextureManager().loadTextures(loadingAtlas, landadexAboutTexture, mainAtlas, secondAtlas, tipsAtlas, helpTextureAtlas);

		// Keeps a theme chosen earlier, such as one set by showGameOver, and only falls back to
		// the active theme when none is set.
		if( theme == null ) theme = ThemeFunctions.getActiveTheme();			
		// Theme resources are loaded after the shared atlases so that the theme can rely on the
		// engine's texture manager.
		theme.loadResources();
		
		//Load tips manager
		tipsManager = new TipsManager( tipsAtlas );
		// Loads the tip graphics from the tips atlas passed to the manager's constructor.
		tipsManager.loadResources();
		
		// Load Sounds		
		try {
			// All sounds load in a single try, so a failure leaves that sound and every later one
			// null.
			cardDrawSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "mfx/draw_card.ogg");
			cardDropSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "mfx/card_placed_on_deck.ogg");
			misileSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "mfx/misile.ogg");
			invalidSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "mfx/invalid.ogg");
			askerSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "mfx/asker.ogg");
			disappointmentSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "mfx/disappointment.ogg");
			applauseSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "mfx/applause.ogg");
			cutterSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "mfx/cutter.ogg");
			menuSelectionSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "mfx/menu_selection.ogg");
			networkTurnNotification = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "mfx/network_turn.ogg"); 
		} catch (IllegalStateException e) {			
			// Load errors are only printed; the game runs without the missing sounds, and
			// playSound ignores them.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing extra to do once loading completes; set-up lives in assetsToLoad and onAssetsLoaded.
	 */
	@Override
	public void onLoadComplete() {
	}


	/**
	 * Engine creation is left wholly to the base loading screen.
	 */
	@Override
	public Engine onLoadEngine() {
		return super.onLoadEngine();
	}


	/**
	 * Scene creation is delegated; the game's own scene comes from onAssetsLoaded.
	 */
	@Override
	public Scene onLoadScene() {
		return super.onLoadScene();

	}

	/**
	 * Resource loading is delegated; the base class is expected to call assetsToLoad.
	 */
	@Override
	public void onLoadResources() {
		super.onLoadResources();
	}

	/**
	 * Creates the root game scene that all static helpers attach to, and registers an FPS logger
	 * on the engine.
	 */
	@Override
	public Scene onAssetsLoaded() {
		// The FPS logger runs for the life of the engine.
		mEngine.registerUpdateHandler(new FPSLogger());		
		scene = new CustomScene();
		// Front-to-back traversal gives a touch to the top-most registered area first, so cards
		// drawn over the table win the tap.
		scene.setOnAreaTouchTraversalFrontToBack();
		// Binding keeps sending move and up events to the area that received the down, even when
		// the finger leaves it.
		scene.setTouchAreaBindingEnabled(true);
		return scene;
	}	

	/**
	 * Builds the account-settings or email-selection dialog with the custom builder. The created
	 * dialog is stored in customDialog and dialogIsShowing is set, so that onWindowFocusChanged
	 * treats the focus change as still focused. An unknown id gives an empty dialog from the same
	 * builder.
	 */
	@Override
	public Dialog onCreateDialog(final int id) {
		Utils.log( "On create dialog called" );
		// Calls removeDialog for this id before building, so that state kept for the id is
		// dropped.
		gs.removeDialog( id );
		View v = null;	        
		// One builder serves both cases; each case adds its own content, title and buttons.
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);

		switch (id) {	
			// With several account emails the form opens on the layout3 row only, the same state
			// the save handler treats as waiting. Otherwise the nickname rows are shown and rows 3
			// and 4 are hidden.
			case ACCOUNT_DIALOG:				
				LayoutInflater factory = (LayoutInflater) gs.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View textEntryView = factory.inflate(R.layout.register, null);
				accountDialogView = textEntryView;
				
				// Only a count above one counts as several; a device with zero or one account
				// email gets the nickname form.
				if( Utils.getAccountEmails().size() > 1 ) {
					Utils.log( "Emails greater than 1" );
				
					textEntryView.findViewById( R.id.linearLayout1 ).setVisibility(View.GONE);
					textEntryView.findViewById( R.id.linearLayout2 ).setVisibility(View.GONE);
					textEntryView.findViewById( R.id.linearLayout4 ).setVisibility(View.GONE);
					textEntryView.findViewById( R.id.linearLayout3 ).setVisibility(View.VISIBLE);
				} else {
					Utils.log( "Emails is just one" );
					
					textEntryView.findViewById( R.id.linearLayout1 ).setVisibility(View.VISIBLE);
					textEntryView.findViewById( R.id.linearLayout2 ).setVisibility(View.VISIBLE);
					textEntryView.findViewById( R.id.linearLayout4 ).setVisibility(View.GONE);
					textEntryView.findViewById( R.id.linearLayout3 ).setVisibility(View.GONE);
					
				}

				builder.setTitle("Account Settings");
				builder.setContentView( textEntryView );
				// Save first checks whether the form is in its waiting state, then validates the
				// nickname, and then either switches to another registered account or renames the
				// current one.
				builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The views are looked up through accountDialogView at click time, so they
						// reflect changes made by populateAccountsForm.
						EditText et =  (EditText) accountDialogView.findViewById( R.id.nicknameText );
						TextView tv =  (TextView) accountDialogView.findViewById( R.id.messageLabel );
						LinearLayout spinnerl = (LinearLayout) accountDialogView.findViewById( R.id.linearLayout3 );						
						
						// A second press while layout3 is visible only shows a toast, so one
						// request finishes before another starts.
						if( spinnerl.isShown() == true ) {
							Toast.makeText( gs, "Please wait...", Toast.LENGTH_SHORT ).show();
							return;
						}

						// Trimmed length is checked: " ab " trims to "ab", length 2, and is
						// rejected with a message instead of being saved.
						if( et.getText().toString().trim().length() < 3 ) {
							tv.setText("Nickname should be 3 or more characters");
						} else if( et.getText().toString().equalsIgnoreCase( Statistics.getNickname() ) ) {
							tv.setText("Set a different nickname");
						}
						else {
							// From here on the form shows only layout3, which also blocks further
							// saves through the check above.
							spinnerl.setVisibility( View.VISIBLE );
							//Nickname change happening.							
							accountDialogView.findViewById( R.id.linearLayout1 ).setVisibility(View.GONE);
							accountDialogView.findViewById( R.id.linearLayout2 ).setVisibility(View.GONE);
							accountDialogView.findViewById( R.id.linearLayout4 ).setVisibility(View.GONE);
							accountDialogView.findViewById( R.id.linearLayout3 ).setVisibility(View.VISIBLE);

							// The emailList spinner supplies the account to switch to when several
							// emails are registered.
							Spinner s = (Spinner) accountDialogView.findViewById(R.id.emailList);
							
							// Switching accounts happens only when more than one email is
							// registered and the selected one differs from the current email,
							// ignoring case; otherwise only the nickname changes.
							if( NetworkGame.registeredEmails.size() > 1 && 
									!s.getSelectedItem().toString().equalsIgnoreCase( Statistics.getEmail() ) ) {
								Utils.log("Just saving new account and ignoring nickname");															
								try {
									// With no user objects loaded, the nickname change is used
									// instead of a switch.
									if( NetworkGame.registeredUserObjects.length() < 1 ) {
										Utils.log( "Registered users is zero" );
										Statistics.changeNickname( et.getText().toString().trim(), null );
									} else {
										// The first user object whose email matches the selection,
										// ignoring case, becomes the saved email, and its data is
										// applied from the server copy.
										for( int i = 0; i < NetworkGame.registeredUserObjects.length(); i ++ ) {
											JSONObject o = NetworkGame.registeredUserObjects.getJSONObject(i);
											// When no object matches, nothing is saved, but the
											// dialog is still dismissed below.
											if( o.getString( "email" ).equalsIgnoreCase( s.getSelectedItem().toString() ) ) {
												Statistics.saveEmail(o.getString( "email" ));
												Statistics.updateFromServer(o, true);
												Utils.log("User Found: " + o.toString() );
												break;
											}
										}
									}
								} catch(Exception e) {
									// Any JSON or lookup error falls back to a plain nickname
									// change.
									Utils.log("Error while switching user accounts");
									Statistics.changeNickname( et.getText().toString().trim(), null );
								}
								// Only this account-switch path dismisses the dialog here.
								customDialog.dismiss();

							}else {
								// Reached when there is only one registered email or the current
								// one is still selected.
								Utils.log("Nickname change only");
								Statistics.changeNickname( et.getText().toString().trim(), null );
							}							
						}
					}
				});

				// Cancel dismisses by id through the activity's managed dialog handling.
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog( ACCOUNT_DIALOG );
					}
				});
				break;	
			// Lists emails to pick from and saves the choice as the statistics email.
			case EMAIL_SELECTION:
				LayoutInflater inflater = (LayoutInflater) gs.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.email_selection, null);				
				final Spinner sEmailList =  ((Spinner) v.findViewById( R.id.email_accounts_list ));

				// Registered emails are used when any are known; otherwise the device's account
				// emails fill the list.
				ArrayList<String> emails = NetworkGame.registeredEmails.size() == 0 ? Utils.getAccountEmails() : NetworkGame.registeredEmails;
				ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, emails );							
				adp.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
				sEmailList.setAdapter( adp );				
				// Preselects the saved email, ignoring case; when none matches, the spinner stays
				// on its first entry.
				for( int i = 0; i < emails.size(); i ++ ) {
					if( emails.get(i).equalsIgnoreCase(Statistics.getEmail()) ) {
						sEmailList.setSelection(i);
						break;
					}
				}


				builder.setTitle("Select Email");
				builder.setContentView( v );
				// OK saves the selected email, and during initialisation it also moves on to the
				// main menu.
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Reads the selection when OK is pressed, not when the dialog is built.
						Statistics.saveEmail(sEmailList.getSelectedItem().toString());
						gs.dismissDialog( EMAIL_SELECTION );
						
						// Only the initialisation screen moves on; from other screens the user
						// stays where they were.
						if( screenType == ScreenType.INITIALIZATION ) {
							CommonGameFunctions.showMenuScreen();
						}
					}
				});
				break;	                
		}
		// The built dialog is also kept in customDialog so that the account save handler can
		// dismiss it directly.
		customDialog = builder.create();	       
		// Marks the coming loss of window focus as one caused by this dialog.
		dialogIsShowing = true;
		return customDialog;
	}

	/**
	 * Maps the Back and Menu keys per screen: in games, Menu toggles pause, and Back resumes,
	 * saves and leaves, or starts a new game after game over. Handled keys return true; anything
	 * else falls through to false so that the platform handles it.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch( screenType ) {
		// On the main menu, Back first closes a showing popup ad and redraws the menu; only
		// without a popup does it take the player offline and finish the activity.
		case MAIN_MENU:
			if( keyCode == KeyEvent.KEYCODE_BACK ) {
				// The break leaves the switch and still returns false after closing the ad.
				if( MainMenuFunctions.popupAdShowing ) {
					Utils.deleteCurrentPopupAd();
					CommonGameFunctions.showMenuScreen();
					break;
				}
				// Going offline before finish keeps the player from staying listed online after
				// leaving.
				NetworkGame.goOffline();
				gs.finish();
			}
			break;
		// The single-player modes share one pattern, each calling its own mode's functions.
		case CLASSIC:
			// Menu is ignored after game over but still consumed.
			if( keyCode == KeyEvent.KEYCODE_MENU ) {
				if( !gameOver ) {
					if( isPaused ) ClassicGameFunctions.hidePauseMenu();
					else CommonGameFunctions.showPauseMenu();
				}
				// Returning true keeps the platform from also handling the Menu key.
				return true;
			}
			// Back while playing either resumes from pause or saves the game and leaves for the
			// menu; after game over it starts a fresh game of the same mode.
			if( keyCode == KeyEvent.KEYCODE_BACK ) {
				if( !gameOver ) {
					if( isPaused ) {
						ClassicGameFunctions.hidePauseMenu();
					} else {
						ClassicGameFunctions.saveGame();
						CommonGameFunctions.showMenuScreen();
					}
				} else {
					// A new game after game over reuses the current setting for in-game tips.
					CommonGameFunctions.newGame(ScreenType.CLASSIC, CommonGameFunctions.showInGameTips);
				}
				return true;
			}
			break;
		// Timed mode follows the same key rules as classic, using the timed functions.
		case TIMED:
			if( keyCode == KeyEvent.KEYCODE_MENU ) {
				if( !gameOver ) {
					if( isPaused ) TimedGameFunctions.hidePauseMenu();
					else CommonGameFunctions.showPauseMenu();
				}
				return true;
			}
			if( keyCode == KeyEvent.KEYCODE_BACK ) {
				if( !gameOver ) {
					if( isPaused ) {
						TimedGameFunctions.hidePauseMenu();
					} else {
						TimedGameFunctions.saveGame();
						CommonGameFunctions.showMenuScreen();
					}
				} else {
					CommonGameFunctions.newGame(ScreenType.TIMED, CommonGameFunctions.showInGameTips);
				}
				return true;
			}
			break;
		// Joker mode follows the same key rules, using the joker functions.
		case JOKER:
			if( keyCode == KeyEvent.KEYCODE_MENU ) {
				if( !gameOver ) {
					if( isPaused ) JokerGameFunctions.hidePauseMenu();
					else CommonGameFunctions.showPauseMenu();
				}
				return true;
			}
			if( keyCode == KeyEvent.KEYCODE_BACK ) {
				if( !gameOver ) {
					if( isPaused ) {
						JokerGameFunctions.hidePauseMenu();
					} else {
						JokerGameFunctions.saveGame();
						CommonGameFunctions.showMenuScreen();
					}
				} else {
					CommonGameFunctions.newGame(ScreenType.JOKER, CommonGameFunctions.showInGameTips);
				}
				return true;
			}
			break;
		// Multiplayer checks the waiting state first, so Back while waiting for an opponent aborts
		// instead of reaching the pause logic.
		case MULTIPLAYER:
			// The false argument is passed to abortGame, unlike the game-over menu button, which
			// passes true.
			if( NetworkGame.isWaiting && keyCode == KeyEvent.KEYCODE_BACK ) {
				NetworkGameFunctions.abortGame(false);
				return true;
			}
			if( keyCode == KeyEvent.KEYCODE_MENU ) {
				if( !gameOver ) {
					if( isPaused ) NetworkGameFunctions.hidePauseMenu();
					else CommonGameFunctions.showPauseMenu();
				}
				return true;
			}
			// During play Back only closes the pause and confirmation screens; after game over the
			// server starts a new game, while a client clears the screen.
			if( keyCode == KeyEvent.KEYCODE_BACK ) {
				// Back during unpaused multiplayer play is consumed with no effect, so the player
				// can't leave mid-game with it.
				if( !gameOver ) {
					if( isPaused ) {
						NetworkGameFunctions.hidePauseMenu();
						NetworkGameFunctions.hideConfirmationScreen();
					}
				} else if( NetworkGame.isServer ) {
					CommonGameFunctions.newGame(ScreenType.MULTIPLAYER, false);
				} else {
					// A client can't start a game itself, so it just clears the finished game off
					// the screen.
					scene.clearScreen();
				}
				return true;
			}
			break;
		// Every menu-like screen in this group returns to the main menu on Back.
		case NETWORK_MENU:
		case HELPOPTIONS:
		case LEADERBOARDS:
		case TOPTEN:
		case UNLOCKABLES:
		case HELP:
		case ABOUT:
		case INITIALIZATION:
		case STATISTICS:
			if( keyCode == KeyEvent.KEYCODE_BACK ) {
				CommonGameFunctions.showMenuScreen();
				return true;
			}
			break;
		default:
			break;
		}
		// Keys not handled above return false so that default key handling still runs.
		return false;
	}

	/**
	 * Saves the online flag, shows the matching status label and tells the network layer to go
	 * online or offline. loadOnlineStateSprites must have run first, or the labels are null.
	 */
	public static void updateOnlineStatus( boolean status ) {
		isOnline = status;
		
		// The status is saved before the scene changes, so it is kept even if the scene update
		// fails.
		Statistics.saveOnlineStatus(isOnline, gs);
		// Only one label stays attached; the other is removed first so that they don't overlap at
		// the same position.
		if(isOnline) {
			CustomScene.removeEntity( offlineText );
			scene.attachChild( onlineText );
			scene.registerTouchArea( onlineText );
			NetworkGame.goOnline();
		} else {
			CustomScene.removeEntity( onlineText );
			scene.attachChild( offlineText );
			scene.registerTouchArea( offlineText );
			NetworkGame.goOffline();
		}
	}

	/**
	 * Initialises preferences and the ads SDK once per activity creation, before any saved
	 * settings are read.
	 */
	@Override
	protected void onCreate( Bundle bundle ) {
		super.onCreate( bundle );
		// Prefs must be set up before any Prefs read or write elsewhere in the game.
		Prefs.initPrefs(this);
		// The string is the app id passed to the ads SDK.
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000" );
					
	}

	/**
	 * On pause it shows the pause menu in the classic, multiplayer and joker modes, goes offline
	 * once the activity is set up, and marks the activity hidden. The timed mode isn't in the
	 * list, so it gets no pause menu here.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Utils.log( "Application paused" );
		// Timed mode is not in this list.
		if( screenType == ScreenType.CLASSIC || screenType == ScreenType.MULTIPLAYER || screenType == ScreenType.JOKER ) {
			CommonGameFunctions.showPauseMenu();
		}
		// gs is null until assetsToLoad has run, so an early pause skips the network call.
		if( gs != null ) {
			NetworkGame.goOffline();
		}
		isActivityVisible = false;
	}

	/**
	 * On resume it redraws the statistics screen if that is showing, goes back online once set up,
	 * and marks the activity visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Utils.log( "Application resumed" );
		// Returning from the image picker lands here, so the statistics screen is redrawn.
		if( screenType == ScreenType.STATISTICS ) {
			Statistics.displayStats();
		}
		// gs is null before assetsToLoad runs, which keeps a first resume from going online before
		// set-up.
		if( gs != null ) {
			NetworkGame.goOnline();
		}
		isActivityVisible = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		Utils.log( "Window focus changed" );
		//Losing focus to one of our own dialogs is treated as still having focus
		boolean wasDialogShowing = dialogIsShowing;
		// The flag is used only once: after this call, a later loss of focus is passed to the
		// engine as it is.
		dialogIsShowing = false;
		// The engine is told it still has focus when it really does or when the loss came from one
		// of the game's dialogs, so those dialogs don't pause the engine.
		super.onWindowFocusChanged( hasFocus || wasDialogShowing );
	}
	
	/**
	 * Hides the colour picker: the ask sprites go off screen, the prompt is removed if it is
	 * attached, the backdrop moves to the right edge, and in multiplayer the opponent avatar
	 * slides back to 550 * X_FACTOR over half a second. It always returns true.
	 */
	public static boolean removeAskSprites() {
		AskingTextures.moveOffScreen();
		if(askPromptSprite != null && askPromptSprite.hasParent()) CustomScene.removeEntity( askPromptSprite );
		// The backdrop moves to x = CAMERA_WIDTH, just off the right edge, and keeps its y.
		askerBackground.setPosition(CAMERA_WIDTH, askerBackground.getY());
		
		// Undoes the avatar move made in showAskSprites, which pushed it to the screen edge.
		if(screenType == ScreenType.MULTIPLAYER) {
			NetworkGameFunctions.opponentAvatar.registerEntityModifier(new MoveModifier( 0.5f, NetworkGameFunctions.opponentAvatar.getX(),
					550 * X_FACTOR, NetworkGameFunctions.opponentAvatar.getY(), NetworkGameFunctions.opponentAvatar.getY()));
		}
		
		return true;
	}
	
	/**
	 * Removes a card sprite through CustomScene's shared removal; always returns true.
	 */
	public static boolean removeCard(final Sprite sprite) {		
		CustomScene.removeEntity( sprite );
		return true;
	}		
	
	/**
	 * Shows a plain alert with a fixed title and message; Accept does nothing beyond closing, and
	 * Cancel has no listener.
	 */
	public static void saySamantha() {
		AlertDialog.Builder builder = new AlertDialog.Builder(gs);
		builder.setTitle("Lena");
		builder.setMessage("I love LENA and Omar!");
		builder.setPositiveButton("Accept", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}		
	
	/**
	 * Schedules a daily alarm for 17:00 local time that broadcasts to AlarmReceiver.
	 */
	public static void setRepeatitiveTasks( Context context ) {
		Utils.log( "Setting Repeatition" );
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone( TimeZone.getDefault() );
		// Only the time of day is set, so the first trigger is today at 17:00; if that time has
		// already passed, the first trigger time lies in the past.
		calendar.set(Calendar.HOUR_OF_DAY, 17);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Utils.log( calendar.toString() );
		
		Intent intent = new Intent(context, AlarmReceiver.class);
		// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so calling
		// this again reschedules instead of adding a second alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService( ALARM_SERVICE );
		// RTC_WAKEUP wakes the device at the wall-clock time, and the alarm then repeats every
		// INTERVAL_DAY.
		alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}	
	
	/**
	 * Shows the colour picker and its backdrop. If registerCardRequest has just set colorAsked,
	 * only the matching ask sprite is enlarged and moved to the selected spot and no prompt is
	 * shown. Otherwise every ask sprite animates to its home position and a prompt asking for a
	 * colour appears. colorAsked is cleared at the end, so each request is shown only once.
	 */
	public static void showAskSprites() {	
		//Move Opponent avatar
		if(screenType == ScreenType.MULTIPLAYER) {
			// In multiplayer the opponent avatar slides to the right edge over 0.5 s so that it
			// doesn't cover the picker.
			NetworkGameFunctions.opponentAvatar.registerEntityModifier(
					new MoveModifier( 0.5f, NetworkGameFunctions.opponentAvatar.getX(), CAMERA_WIDTH, NetworkGameFunctions.opponentAvatar.getY(), 
							NetworkGameFunctions.opponentAvatar.getY()));
		}
		
		// When the picker is already up, its sprites are sent off screen first so that they
		// restart from a known place.
		if(askSpritesShowing) AskingTextures.moveOffScreen();
		// The backdrop moves on screen at 530 * X_FACTOR, y 110; removeAskSprites moves it back
		// off.
		askerBackground.setPosition( 530 * X_FACTOR, 110);		
		
		//Show Asking Textures		
		for( AskSprite as : AskingTextures.askSprites ) {
			// Scale is reset on each call, because an earlier request may have left a sprite at
			// double size.
			as.setScale(1f);
			
			// The requested colour's sprite jumps to its scaled home position, doubles in size and
			// animates to the selected spot over 0.5 s.
			if(colorAsked != null && as.color == colorAsked) {
				as.setPosition(as.posX * X_FACTOR, as.posY * Y_FACTOR);
				as.setScale(2);
				as.animate( AskSprite.SELECTED_X, AskSprite.SELECTED_Y, 0.5f );
			} else {	
				// Other sprites move only when no colour was requested; during a request they stay
				// where moveOffScreen left them.
				if(colorAsked == null) as.animate( as.posX * X_FACTOR, as.posY * Y_FACTOR, 0.5f );
			}
		}
		
		// The prompt is added only for an open choice and removed when a colour was already
		// chosen.
		if(colorAsked == null) {
			askPromptSprite = new Sprite( 550.0f, 130.0f, askPromtTextureRegion);
			scene.attachChild( askPromptSprite );
		} else if(askPromptSprite != null && askPromptSprite.hasParent() ) CustomScene.removeEntity(askPromptSprite);
		
		// Resetting here means the next showAskSprites without a new request shows the open
		// picker.
		colorAsked = null;				
		askSpritesShowing = true;
	}
	
	/**
	 * Records a colour request: the table now needs that colour with no set value, and the picker
	 * shows the choice. It returns the same colour.
	 */
	public static Color registerCardRequest( Color c, boolean showFacebookPrompt ) {
		colorOnTable = c;
		valueOnTable = null;		
		colorAsked = c;

		showAskSprites();
		return c;
	}
	
	/**
	 * Shows both players' card counts for the current mode as two labels that slide from the left
	 * to x 180, the opponent's to y 150 and the player's to y 300, over half a second. Screens
	 * outside the four game modes show 0 for both.
	 */
	public static void showCounts() {
		
		int oppCount = 0;
		int myCount = 0;
		
		// Timed mode reads its own hands, while multiplayer reads the remote hand for the
		// opponent.
		switch( screenType ) {
		case CLASSIC:
			oppCount = ClassicGameFunctions.droidHand.getCount();
			myCount = ClassicGameFunctions.myHand.getCount();
			break;
		case TIMED:
			oppCount = TimedGameFunctions.droidHand.getCount();
			myCount = TimedGameFunctions.myHand.getCount();
			break;
		case JOKER:
			oppCount = JokerGameFunctions.droidHand.getCount();
			myCount = JokerGameFunctions.myHand.getCount();
			break;
		case MULTIPLAYER:
			oppCount = NetworkGameFunctions.remoteHand.getCount();
			myCount = NetworkGameFunctions.myHand.getCount();
			break;			
		}
		
		// The labels use themeFont, so they take the current theme's look.
		final Text oppCountText = new Text(20, 35, themeFont, Integer.toString( oppCount ));
		scene.attachChild( oppCountText );
		// The opponent's label starts near the top (y 35) and the player's near the bottom (y 390)
		// before sliding toward the centre.
		oppCountText.registerEntityModifier( new MoveModifier( 0.5f, oppCountText.getX(), 180, oppCountText.getY(), 150 ) );

		final Text myCountText = new Text(20, 390, themeFont, Integer.toString( myCount ));
		scene.attachChild( myCountText );
		myCountText.registerEntityModifier( new MoveModifier( 0.5f, myCountText.getX(), 180, myCountText.getY(), 300 ) );
	}
		
	
	/**
	 * Stores a picked gallery image as the avatar after showGallery returns: the file is decoded,
	 * re-encoded as PNG and saved as a Base64 string.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked image is kept the way displayAccountInfo reads it; onResume redraws the screen.
		if (requestCode == SELECT_IMAGE_CODE && resultCode == RESULT_OK) {
			// The image goes into memory before encoding, so a large picture uses memory in
			// proportion to its PNG size.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality 100 is ignored for PNG, which is lossless.
			BitmapFactory.decodeFile(getPath(data.getData())).compress(Bitmap.CompressFormat.PNG, 100, out);
			// Saved as Base64 text so that it fits in a string-based store.
			Statistics.saveFacebookAvatar(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
		}
	}

	/**
	 * Opens a chooser for any image; the result comes back in onActivityResult under
	 * SELECT_IMAGE_CODE.
	 */
	public static void showGallery() {		
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The chooser lets the user pick which app supplies the image.
		gs.startActivityForResult(Intent.createChooser(intent,
				"Select Picture"), SELECT_IMAGE_CODE);    
		// Set so that the loss of focus to the chooser doesn't reach the engine as a real loss.
		dialogIsShowing = true;
	}
	
	/**
	 * Ends a game: it records statistics, may swap in the next theme, and shows an animated
	 * game-over overlay with stars, points and Replay and Menu buttons. Statistics are sent to the
	 * server at the end, and campaign points go to the theme that was showing during the game.
	 */
	public static void showGameOver( final boolean youWon ) {
		int totalPoints = Statistics.getPoints( "total" );
		
		// Captured before any theme change, so points count toward the campaign that was on
		// screen; -1 means the theme is not external.
		int campaignId = LandadexScreen.theme.resourceType == ThemeResourceType.EXTERNAL ? LandadexScreen.theme.id : -1;
		
		// Kept for the same reason, so that the action button belongs to the theme just played.
		final Theme myTheme = LandadexScreen.theme;
		
		// Set early so that key handling and toggleTurn see the game as over while the overlay is
		// built.
		gameOver = true;
		NetworkGame.cardsDistributed = false;
		// Playing resets the days-since-last-played count to zero.
		Statistics.saveDaysSinceLastPlayed(0, gs);
		
		//Get the next theme and load content
		Theme nt = getNextTheme();
		if( nt != null ) {
			// getNextTheme already returns null for the same asset path, so this check repeats
			// that rule case-insensitively.
			if( ! nt.assetPath.equalsIgnoreCase( LandadexScreen.theme.assetPath ) ) {
				// This must run while LandadexScreen.theme still points at the outgoing theme,
				// because it unloads that theme's atlas. The new theme is assigned only
				// afterwards.
				unloadThemeResources();
				nt.loadResources();				
				Utils.log( "Loading Theme: " + nt.name );
				// The theme field changes only after the old atlas is unloaded and the new
				// resources are loaded.
				LandadexScreen.theme = nt;				
			} else {
				//A short delay
				try {
					// Without a theme change the calling thread sleeps one second instead.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		} else {
			//A short delay
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// The in-game score label is removed before the overlay shows its own point totals.
		CustomScene.removeEntity( scoreText );
		CustomScene.removeEntity( pointsLabel );
		int gamePoints = 0;
		
		//Pick the statistics keys for this game mode
		String wonKey = "";
		String playKey = "";
		// Only classic, joker and multiplayer set the statistic keys and game points; in other
		// modes both keys stay empty and the game points stay 0.
		switch( screenType ) {
		case CLASSIC:
			totalPoints += ClassicGameFunctions.myHand.gameScore;
			gamePoints = ClassicGameFunctions.myHand.gameScore;
			wonKey = "wonLocal" ;
			playKey = "playedLocal" ;
			break;
		case JOKER:
			totalPoints += JokerGameFunctions.myHand.gameScore;
			gamePoints = JokerGameFunctions.myHand.gameScore;
			wonKey = "wonJoker" ;
			playKey = "playedJoker" ;
			break;
		case MULTIPLAYER:
			totalPoints += NetworkGameFunctions.myHand.gameScore;
			gamePoints = NetworkGameFunctions.myHand.gameScore;
			wonKey = "wonOnline" ;
			playKey = "playedOnline" ;
			break;
		}

		// Each star is gold only when game points pass its threshold of 5, 10 or 20. For example,
		// 12 points give gold, gold and silver, and exactly 5 points give three silver stars.
		final TextureRegion star1 = gamePoints > 5 ? goldenStarTextureRegion : silverStarTextureRegion;
		final TextureRegion star2 = gamePoints > 10 ? goldenStarTextureRegion : silverStarTextureRegion;
		final TextureRegion star3 = gamePoints > 20 ? goldenStarTextureRegion : silverStarTextureRegion;
		
		final Sprite starSprite1 = new Sprite( 249, 185, star1 );
		final Sprite starSprite2 = new Sprite( 325, 185, star2 );
		final Sprite starSprite3 = new Sprite( 401, 185, star3 );
		
		// The stars are created hidden and attached that way.
		starSprite1.setVisible( false );
		starSprite2.setVisible( false );
		starSprite3.setVisible( false );
		
		// The new total is the stored total plus this game's points.
		Statistics.savePoints(totalPoints, "total");
		// The pending-upload counter is stored encrypted: it is decrypted, parsed, increased by
		// this game's points and encrypted again.
		Statistics.saveCipherPoints(Utils.getEncrypted(Integer.toString( Integer.parseInt( Utils.getDecrypted(Statistics.getCipherPoints("pending_upload")) ) + gamePoints) ), "pending_upload");
		// Games played rises by one in both the plain total and the encrypted pending-upload
		// counter for this mode.
		Statistics.saveGamesPlayed(Statistics.getGamesPlayed(playKey, "total") + 1, playKey, "total");
		Statistics.saveCipherGamesPlayed( Utils.getEncrypted(Integer.toString( Integer.parseInt( Utils.getDecrypted( Statistics.getCipherGamesPlayed(playKey, "pending_upload") ) ) + 1 )), playKey, "pending_upload" );

		// Wins are recorded the same two ways, only when the player won.
		if(youWon) {
			Statistics.saveGamesWon(Statistics.getGamesWon(wonKey, "total") + 1, wonKey, "total");
			Statistics.saveCipherGamesWon( Utils.getEncrypted(Integer.toString( Integer.parseInt( Utils.getDecrypted( Statistics.getCipherGamesWon(wonKey, "pending_upload") ) ) + 1 )), wonKey, "pending_upload" );
		}

		// A new pause scene is built each time, so an earlier overlay is not reused.
		mPauseScene = new Scene();		
		mPauseScene.setBackgroundEnabled(false);
		mPauseScene.setOnAreaTouchTraversalFrontToBack();
		final Sprite overlaySprite = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, overlayTextureRegion ) {
			
		};
		
		mPauseScene.attachChild(overlaySprite);
		
		//Add the action link to the game over screen
		if( myTheme != null && !TextUtils.isEmpty(myTheme.actionLink) ) {
			// Shows the outgoing theme's action button only when it has a non-empty action link.
			myTheme.showActionButton();
		}

		//Show the ads
		CommonGameFunctions.showAds(0, 16, 48);
		
		mPauseScene.attachChild(starSprite1);
		mPauseScene.attachChild(starSprite2);
		mPauseScene.attachChild(starSprite3);		
		
		final Text scoreLabel = new Text(260, 200, gameOverMenuLabelFont, "Game points: " + gamePoints);
		mPauseScene.attachChild(scoreLabel);		
		
		final Text points = new Text(255, 250, gameOverMenuLabelFont, "Total points: " + totalPoints);
		mPauseScene.attachChild(points);
		
		// The win or lose banner and its sound are chosen by youWon; both banners are scaled to
		// 75%.
		if(youWon) {
			playSound(applauseSound);
			final Sprite mWinSprite = new Sprite(120, 100, youWinTextureRegion) {};	
			mWinSprite.setScale(0.75f);
			mPauseScene.attachChild(mWinSprite);
		} else {
			playSound(disappointmentSound);
			final Sprite youLose = new Sprite(120, 100, youLoseTextureRegion) {};	
			youLose.setScale(0.75f);
			mPauseScene.attachChild(youLose);
		}
		// On press the button grows to 125% with a click sound; on release it restarts the current
		// mode.
		final Sprite replayButton = new Sprite(274, 300, replayTextureRegion) {			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {				
				switch( pSceneTouchEvent.getAction() ) {
				// Every event returns true, so the touch is always consumed.
				case TouchEvent.ACTION_DOWN:
					playSound(menuSelectionSound);
					setScale(1.25f);					
					break;
				// Release restores the scale before starting the new game.
				case TouchEvent.ACTION_UP:
					setScale(1f);					
					switch( screenType ) {
					case CLASSIC:
						CommonGameFunctions.newGame(ScreenType.CLASSIC, CommonGameFunctions.showInGameTips);
						break;
					case TIMED:
						CommonGameFunctions.newGame(ScreenType.TIMED, CommonGameFunctions.showInGameTips);
						break;
					case JOKER:
						CommonGameFunctions.newGame(ScreenType.JOKER, CommonGameFunctions.showInGameTips);
						break;
					// In multiplayer only the server starts a new game; a client resets its local
					// flags, clears the screen and sends a replay request instead.
					case MULTIPLAYER:
						// false turns off in-game tips for the new network game.
						if(NetworkGame.isServer) CommonGameFunctions.newGame(ScreenType.MULTIPLAYER, false);
						else {
							// The client clears gameOver and isPaused before clearing the screen,
							// so that key handling treats the game as running again.
							gameOver = false;
							isPaused = false;
							scene.clearScreen();
							
							NetworkGame.sendReplayRequest();
						}
						break;
					}
					break;
				}
				return true;
			}
		};			
		replayButton.setScale(0.75f);
		mPauseScene.attachChild(replayButton);
		mPauseScene.registerTouchArea(replayButton);
		
		// Menu returns to the main menu in single-player modes; in multiplayer it calls abortGame
		// with true.
		final Sprite menuButton = new Sprite(130, 300, pauseMenuMenuTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					playSound(menuSelectionSound);
					setScale(1.25f);
					break;
				case TouchEvent.ACTION_UP:
					setScale(1f);
					switch(screenType) {
					case CLASSIC:
					case TIMED:
					case JOKER:
						CommonGameFunctions.showMenuScreen();
						return true;
					// Other screen types fall out of the switch and still return true.
					case MULTIPLAYER:
						NetworkGameFunctions.abortGame(true);
						return true;
					}
				}	
				return true;
			}
		};				

		menuButton.setScale(0.75f);
		mPauseScene.attachChild(menuButton);
		mPauseScene.registerTouchArea(menuButton);

		// Social icons are placed at 300 on the game-over overlay.
		CommonGameFunctions.showSocialIcons(mPauseScene, 300);
		// The draw flag is false, so the finished game stays visible under the overlay, while
		// updates and touches are blocked.
		scene.setChildScene(mPauseScene, false, true, true);
		// Scaling from the centre makes the overlay grow out of the middle of the screen.
		mPauseScene.setScaleCenter( CAMERA_WIDTH / 2, CAMERA_HEIGHT / 2 );
		// The overlay starts at scale 0 and grows to full size over half a second.
		mPauseScene.setScale(0);
		mPauseScene.registerEntityModifier( new ScaleModifier(0.5f, 0, 1) );		
		
		//Update campaign points
		if( campaignId != -1 ) {
			// Campaign points are added only for external themes, using the id captured at the
			// start.
			Statistics.updateCampaignPoints( gamePoints, campaignId );
		}
		
		// Saved statistics are sent to the server after the overlay is set up.
		Statistics.sendToServer();
	}
	
	/**
	 * After a 600 ms pause on a background thread, shows at most one tip near the player's best
	 * card, or at the draw pile when there is none. Each tip type is shown only once per flag kept
	 * in CommonGameFunctions.
	 */
	public static void showRelevantTips() {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					// The delay gives the turn change time to finish before the tip appears.
					Thread.sleep(600);
					CardSprite bestCard = null;
					
					// The timed mode is not in this switch, so it always gets the pick-up tip.
					switch( screenType ) {
					case CLASSIC:
						bestCard = ClassicGameFunctions.myHand.getBestCard();
						break;
					case JOKER:
						bestCard = JokerGameFunctions.myHand.getBestCard();
						break;
					case MULTIPLAYER:
						bestCard = NetworkGameFunctions.myHand.getBestCard();
						break;
					}
					
					//Determine the type of tip to show					
					String tipText = "";
					
					// Later checks overwrite tipText, so the cutter tip beats the two and ace
					// tips, and those beat the ace tips.
					if( bestCard != null ) {						
						Card c = bestCard.card;
						// An ace gives the power-ace tip in joker mode when it is a spade and that
						// tip is unseen; otherwise it gives the general ace tip if that one is
						// unseen.
						if( c.mValue == Value.ACE ) {
							if( screenType == ScreenType.JOKER && c.mColor == Color.SPADE && !CommonGameFunctions.powerAceTipShwon ) {
								tipText = "use_a_power_ace";
								CommonGameFunctions.powerAceTipShwon = true;
							} else if( !CommonGameFunctions.useAceTipShown ) {
								tipText = "use_an_ace";
								CommonGameFunctions.useAceTipShown = true;
							}
						} 
						
						// A two gives the power-cards tip in joker mode and the pick-two tip
						// elsewhere, both under one shared flag.
						if( c.mValue == Value.TWO && !CommonGameFunctions.usePowerCardTipShown ) {
							if( screenType == ScreenType.JOKER ) {
								tipText = "use_power_cards";
							} else {
								tipText = "use_pick_two";
							}
							
							CommonGameFunctions.usePowerCardTipShown = true;
						}
						
						// A cutter card gets its own tip the first time only.
						if(c.isCutter() && !CommonGameFunctions.cutterTipShown ) {
							tipText = "cutter_tip";
							CommonGameFunctions.cutterTipShown = true;
						}
						
						// The tap tip is a fallback, used only when no other tip applied and it
						// hasn't been shown yet.
						if(tipText.length() == 0 && !CommonGameFunctions.tapCardTipShown ) {
							tipText = "tap_to_play";
							CommonGameFunctions.tapCardTipShown = true;
						}
						
						// The tip sits 20 pixels right of the card; nothing shows when every tip
						// type has been seen.
						if( tipText.length() != 0 ) tipsManager.showTip(tipText, bestCard.getX() + 20, bestCard.getY());
					} else {
						// No best card means the player can't play, so the hint points at the
						// cutter sprite to draw a card.
						tipsManager.showTip("tap_to_pick", cutterSprite.getX() + 40, cutterSprite.getY() + 20);
					}	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
		}).start();		
	}
		
	/**
	 * Sets whose turn it is, moves the turn indicators and starts the next actor. On the
	 * computer's turn it plays at once unless paused, in which case it only marks a pending play.
	 * In multiplayer, a triggered switch to the remote player sends a turn message.
	 */
	public static void toggleTurn(final Turn t, boolean isTrigger) {			
		turn = t;
		
		// MYTURN puts the active marker at the lower position and both markers upright; every
		// other turn puts it at the upper position with both flipped.
		switch(t) {
		// Tips show on the player's turn only when the colour picker is hidden and tips are turned
		// on.
		case MYTURN:
			theme.activeTurnSprite.setPosition(Constants.ACTIVETURN_X, Constants.LOWER_TURN_Y);
			theme.inactiveTurnSprite.setPosition(Constants.ACTIVETURN_X, Constants.UPPER_TURN_Y);
			theme.activeTurnSprite.setFlippedVertical(false);
			theme.inactiveTurnSprite.setFlippedVertical(false);	
			
			if(!askSpritesShowing && CommonGameFunctions.showInGameTips) {
				showRelevantTips();
			}
			
			break;
		default:
			theme.activeTurnSprite.setPosition(Constants.ACTIVETURN_X, Constants.UPPER_TURN_Y);
			theme.inactiveTurnSprite.setPosition(Constants.ACTIVETURN_X, Constants.LOWER_TURN_Y);
			theme.activeTurnSprite.setFlippedVertical(true);
			theme.inactiveTurnSprite.setFlippedVertical(true);
			break;
		}

		// Each mode sets the player's pending-play flag to whether it is now their turn.
		switch(screenType) {
		case CLASSIC:	
			// hasPendingPlay tells the player's hand that a move is awaited.
			ClassicGameFunctions.myHand.hasPendingPlay = turn == Turn.MYTURN;
			if(turn == Turn.DROID) {
				// While paused the computer's move is deferred by setting its hasPendingPlay flag
				// instead of playing.
				if( !isPaused ) ClassicGameFunctions.droidHand.Play();
				else {
					ClassicGameFunctions.droidHand.hasPendingPlay = true;
				}
			}
			break;
		case TIMED:
			TimedGameFunctions.myHand.hasPendingPlay = turn == Turn.MYTURN;
			if(turn == Turn.DROID) {
				if( !isPaused ) TimedGameFunctions.droidHand.Play();
				else {
					TimedGameFunctions.droidHand.hasPendingPlay = true;
				}
			}
			break;
		case JOKER:
			JokerGameFunctions.myHand.hasPendingPlay = turn == Turn.MYTURN;
			if(turn == Turn.DROID) {
				if( !isPaused ) JokerGameFunctions.droidHand.Play( false );
				else {
					JokerGameFunctions.droidHand.hasPendingPlay = true;
				}
			}
			break;
		case MULTIPLAYER:
			NetworkGameFunctions.myHand.hasPendingPlay = turn == Turn.MYTURN;
			// Only a switch to the remote player with isTrigger set sends the network message.
			if(turn == Turn.REMOTEPLAYER)  {
				// isTrigger is false when the turn change came from the remote side, so the
				// message is not sent back.
				if(isTrigger) {
					//Send signal to remote player that its their turn				
					JSONObject msg = new JSONObject();
					try {
						// The message carries only the action code 5; the boolean argument is
						// passed to sendMessage with it.
						msg.put("action", 5);
						NetworkGame.sendMessage(msg, true);
					} catch (JSONException e) {	
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Frees the current theme's texture atlas on devices whose reported total RAM is below 400000,
	 * and keeps it otherwise. It must run while theme still points at the outgoing theme.
	 */
	public static void unloadThemeResources() {
		Utils.log( "Unloading Theme resources" );
		
		try {
			// A null RAM value skips the unload entirely.
			String mem = Utils.getTotalRAM();
			if( mem != null ) {
				int totalMemory = Integer.parseInt(mem);
				Utils.log( "Total Memory: " + totalMemory );
				// The threshold is compared with the number exactly as getTotalRAM reports it.
				if( totalMemory < 400000 ) {
					//Unload resources.
					Utils.log( "Low end device");
					// Only the theme's own atlas is unloaded; shared atlases stay loaded.
					gs.getEngine().getTextureManager().unloadTexture(theme.themeTextureAtlas);
				} else Utils.log( "Skipping theme unload" );	
			}			
		} catch( Exception e ) {
			// Parse errors and engine errors are logged; the old atlas then stays loaded.
			Utils.log( "Error unloading theme resources: " + e.getMessage() );
		}
	}

	/**
	 * Closes the pause overlay: the flag clears at once and the scene changes run on the engine's
	 * update thread.
	 */
	public static void unpauseGame() {
		// Cleared before the scene work so that game logic can go on right away.
		isPaused = false;	

		// Detaching on the update thread keeps the scene graph from changing in the middle of an
		// engine update.
		gs.runOnUpdateThread(new Runnable() {			
			@Override
			public void run() {				
				LandadexScreen.mPauseScene.detachChildren();						
				LandadexScreen.scene.clearChildScene();
			}
		});		
	}
	
	/**
	 * Adds points to the current mode's score: a "+N" or "-N" label floats up to y 180 and removes
	 * itself, and the score text shows the new total. Zero points does nothing.
	 */
	public static void updateScores( int points ) {
		// Zero is skipped entirely, so no "+0" label appears.
		if(points != 0) {

			// Positive values get a plus sign and negative ones already carry their minus, for
			// example 5 shows "+5" and -3 shows "-3".
			final Text scoreLabel = new Text(200, 220, themeFontSmall, (points < 0 ? "" : "+") + points);
			scene.attachChild(scoreLabel);

			// The label moves only vertically, from y 220 to 180, over half a second.
			new Thread(new Runnable() {
				@Override public void run() {
					scoreLabel.registerEntityModifier(new MoveModifier(0.5f, scoreLabel.getX(), scoreLabel.getX(), scoreLabel.getY(), 
							180, new IEntityModifier.IEntityModifierListener() {
						@Override public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

						}
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							// Each label removes itself when its move ends, so the labels don't
							// pile up.
							CustomScene.removeEntity( pItem );
						}
					} ));
				}
			}).start();

			int score = 0;
			// Each mode adds to its own hand's score; the timed mode uses gamePoints while the
			// others use gameScore.
			switch( screenType ) {
			case CLASSIC:
				ClassicGameFunctions.myHand.gameScore += points;
				score = ClassicGameFunctions.myHand.gameScore;
				break;
			case TIMED:
				// The timed hand keeps its points in gamePoints, which showGameOver doesn't read.
				TimedGameFunctions.myHand.gamePoints += points;
				score = TimedGameFunctions.myHand.gamePoints;
				break;
			case JOKER:
				JokerGameFunctions.myHand.gameScore += points;
				score = JokerGameFunctions.myHand.gameScore;
				break;
			case MULTIPLAYER:
				NetworkGameFunctions.myHand.gameScore += points;
				score = NetworkGameFunctions.myHand.gameScore;
				break;
			}				

			Utils.log("Game Score is now: " + score );
			// The on-screen score shows the mode's running total after the addition.
			scoreText.setText(String.valueOf(score));
		}
	}
	
	/**
	 * Fills the account dialog once server user data arrives: all form rows show and the layout3
	 * row hides. With several accounts the email spinner is filled and preselected; otherwise the
	 * layout4 row is hidden. Any error dismisses the dialog.
	 */
	public static void populateAccountsForm(JSONArray userObjects ) {		
		// Showing these rows and hiding layout3 ends the waiting state that the save handler
		// checks.
		accountDialogView.findViewById( R.id.linearLayout1 ).setVisibility( View.VISIBLE );
		accountDialogView.findViewById( R.id.linearLayout2 ).setVisibility( View.VISIBLE );
		accountDialogView.findViewById( R.id.linearLayout4 ).setVisibility( View.VISIBLE );
		accountDialogView.findViewById( R.id.linearLayout3 ).setVisibility( View.GONE );
		
		// Only more than one user object fills the spinner; zero or one hides the layout4 row.
		if( userObjects.length() > 1 ) {
			// The selection defaults to the first entry when the saved email matches none.
			int selectionIndex = 0; 
			try {
				for( int i = 0; i < userObjects.length(); i ++ ) {
					JSONObject o = userObjects.getJSONObject(i);
					// The last user whose email matches the saved one, ignoring case, is selected.
					if( o.getString( "email" ).equalsIgnoreCase( Statistics.getEmail() )) {
						selectionIndex = i;
					}
					// Emails are appended to NetworkGame.registeredEmails, the same list the
					// email-selection dialog and the save handler read.
					NetworkGame.registeredEmails.add(o.getString( "email" ) );
				}
				
				ArrayAdapter<String> adp = new ArrayAdapter<String>(gs, android.R.layout.simple_spinner_item, NetworkGame.registeredEmails );							
				adp.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

				Spinner s = (Spinner) accountDialogView.findViewById(R.id.emailList);
				s.setAdapter(adp);
				// The adapter is built from the shared list after the loop has added every email.
				s.setSelection(selectionIndex);
			} catch( Exception e ) {
				Utils.log( "Error populating account settings menu: " + e.getMessage() );
				// A JSON error closes the dialog through the managed dialog id.
				gs.dismissDialog( ACCOUNT_DIALOG );
			}
		} else {
			// With a single account there is nothing to choose, so the layout4 row stays hidden.
			accountDialogView.findViewById( R.id.linearLayout4 ).setVisibility( View.GONE );
		}	
	}
		
}
