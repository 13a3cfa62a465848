/*
 * Static helpers that drive the card game's screens on a shared AndEngine scene held in
 * LandadexScreen. They build the main menu, help, about, unlockables and network menus, start a
 * game, and show the pause overlay. newGame is the common entry for every mode: it clears the
 * scene, reloads shared sprites and builds a fresh deck, then hands off to the mode's own NewGame
 * routine. Most methods read and overwrite LandadexScreen's static state, chiefly screenType,
 * which the help screen's blink thread and the pause buttons switch on. Ads take two steps:
 * loadAds creates the static adView, and showAds later places it in the frame layout.
 */
package com.landadex.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.landadex.classic.ClassicGameFunctions;
import com.landadex.joker.JokerGameFunctions;
import com.landadex.network.NetworkGameFunctions;
import com.landadex.themes.ThemeDownloadService;
import com.landadex.themes.ThemeFunctions;
import com.landadex.themes.ThemeResourceType;
import com.landadex.timed.TimedGameFunctions;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.modifier.FadeInModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonGameFunctions {

    /**
     * The in-game tip flags are all reset to false by newGame, so each new game can show every tip
     * again.
     */
    public static boolean tapCardTipShown = false;
    public static boolean useAceTipShown = false;
    public static boolean usePowerCardTipShown = false;
    public static boolean cutterTipShown = false;
    public static boolean powerAceTipShwon = false;
    /**
     * Mirrors the showIntro argument of the last newGame call; the pause menu's restart button
     * passes it back, so a restarted game keeps the same intro setting.
     */
    public static boolean showInGameTips = false;
    /**
     * Counts games started in a row with the intro shown; newGame sets it back to zero when a game
     * starts without the intro.
     */
    public static int consecutiveGamesPlayed = 0;
    /**
     * Set by loadAds and attached to the view hierarchy by showAds; it holds only the most
     * recently created AdView.
     */
    public static AdView adView = null;

    /**
     * Draws cards until one passes isValidCutter, then lays it face up and undraggable at the
     * cutter position and records it in LandadexScreen.cutter and cutterSprite. Each rejected card
     * is appended back to the deck's cardList, so an ace, seven, two or joker drawn here stays in
     * the deck.
     */
    public static Sprite addCutter() {
        Card cutter = LandadexScreen.deck.draw();
        while (!isValidCutter(cutter)) {
            LandadexScreen.deck.cardList.add(cutter);
            cutter = LandadexScreen.deck.draw();
        }
        cutter.dragable = false;
        cutter.show = true;
        CardSprite cutterSprite = createSpriteFromCard(cutter, Constants.CUTTER_X, Constants.CUTTER_Y);
        LandadexScreen.scene.attachChild(cutterSprite);
        LandadexScreen.cutter = cutter;
        LandadexScreen.cutterSprite = cutterSprite;
        // The 270-degree turn has to come after createSpriteFromCard, because that method resets
        // rotation to 0.
        cutterSprite.setRotation(270);
        return cutterSprite;
    }

    /**
     * Must run after addCutter, since the z-index is read from LandadexScreen.cutterSprite. It is
     * set one above the cutter so the draw pile is drawn over the sideways cutter.
     */
    public static void addDeck() {
        CardSprite deckSprite = getDeck();
        deckSprite.setZIndex(LandadexScreen.cutterSprite.getZIndex() + 1);
        deckSprite.setPosition(Constants.DECK_X, Constants.DECK_Y);
        LandadexScreen.addCard(deckSprite);
    }

    /**
     * Picks an existing sprite from a map keyed by the card: the face from cardFrontsHashMap when
     * card.show is true, otherwise the back from the theme's cardBacks. Because the same sprite
     * object is reused, rotation, size (80 by 110) and position are reset on every call, which
     * overwrites any earlier placement of that card.
     */
    public static CardSprite createSpriteFromCard(Card card, int x, int y) {
        CardSprite sprite = (card.show) ? LandadexScreen.cardFrontsHashMap.get(card) : LandadexScreen.theme.cardBacks.get(card);
        sprite.setRotation(0);
        sprite.setSize(80, 110);
        sprite.setPosition(x, y);
        return sprite;
    }

    /**
     * Builds a new sprite with the theme's card-back region and no card attached, sized like a
     * card, to stand for the draw pile.
     */
    public static CardSprite getDeck() {
        CardSprite deck = new CardSprite(Constants.DECK_X, Constants.DECK_Y, LandadexScreen.theme.cardBackTextureRegion, null);
        deck.setSize(80, 110);
        return deck;
    }

    /**
     * Only sends the request, marked with a serverAction field, through NetworkGame.sendMessage.
     * It neither waits for nor reads a reply, and a JSONException is only logged.
     */
    public static void getNumberOfOnlinePlayers() {
        Utils.log("Getting number of online players");
        JSONObject getOnlineData = new JSONObject();
        try {
            getOnlineData.put("serverAction", 13);
            NetworkGame.sendMessage(getOnlineData, true);
        } catch (JSONException e) {
            Utils.log("Error getting number of online players : " + e.getMessage());
        }
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept; note that the argument order
     * is height before width. Example: a 1024 by 768 bitmap resized to 480 by 480 gets scaleWidth
     * 480/1024 = 0.46875 and scaleHeight 480/768 = 0.625, giving a 480 by 480 bitmap.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Aces, sevens, twos and jokers may not be the cutter; every other value is accepted.
     */
    public static boolean isValidCutter(Card card) {
        return !(card.mValue == Value.ACE || card.mValue == Value.SEVEN || card.mValue == Value.TWO || card.mValue == Value.JOKER);
    }

    /**
     * Creates a banner AdView on the calling thread, with the activity as context, and stores it
     * in adView. The ad request itself is started on the UI thread. The view is not attached here;
     * showAds does that.
     */
    public static AdView loadAds(String adId) {
        Utils.log("loadAds -> " + adId);
        adView = new AdView(LandadexScreen.gs);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adId);
        LandadexScreen.gs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
        return adView;
    }

    /**
     * Resets the scene and shared game state, then starts the given mode. The order matters:
     * common items, score label, table and turn sprites are attached first, and the deck is built
     * before the mode's NewGame runs so that routine finds it ready. showIntro sets showInGameTips
     * and drives this class's consecutive-games counter.
     */
    public static void newGame(final ScreenType gameType, boolean showIntro) {
        LandadexScreen.scene.clearScreen();
        // A new AdView is created for every game and replaces adView, so the pause menu's showAds
        // displays this one.
        CommonGameFunctions.loadAds("ca-app-pub-0000000000000000/0000000000");
        LandadexScreen.mFirebaseAnalytics.logEvent("NEWGAME", null);
        LandadexScreen.mFirebaseAnalytics.logEvent(gameType.toString(), null);
        LandadexScreen.scene.setBackground(new SpriteBackground(LandadexScreen.theme.background));
        // spriteList starts empty and highestZ starts at zero, so z ordering restarts with the new
        // game.
        LandadexScreen.scene.spriteList = new ArrayList<>();
        LandadexScreen.scene.highestZ = 0;
        // There are two counters. The LandadexScreen one counts every game started, while the one in
        // this class is reset to zero whenever a game starts without the intro.
        LandadexScreen.consecutiveGamesPlayed++;
        LandadexScreen.screenType = gameType;
        showInGameTips = showIntro;
        if (!showIntro) {
            consecutiveGamesPlayed = 0;
        } else
            consecutiveGamesPlayed++;
        MainMenuFunctions.loadCommonItems();
        LandadexScreen.scene.attachChild(LandadexScreen.pointsLabel);
        // The score text is reset to 0 before it is attached.
        LandadexScreen.scoreText.setText(String.valueOf(0));
        LandadexScreen.scene.attachChild(LandadexScreen.scoreText);
        LandadexScreen.addTable();
        LandadexScreen.loadTurnSprites();
        AskingTextures.loadSprites();
        // Jokers stay only in Joker mode; every other mode strips them right after the deck is
        // created.
        LandadexScreen.deck = new Deck();
        if (LandadexScreen.screenType != ScreenType.JOKER)
            stripJokersFromDeck();

        // At the start of a game no card value or colour is on the table yet.
        LandadexScreen.valueOnTable = null;
        LandadexScreen.colorOnTable = null;

        tapCardTipShown = false;
        useAceTipShown = false;
        cutterTipShown = false;
        usePowerCardTipShown = false;
        powerAceTipShwon = false;

        // While the game is not over, a press enlarges the button to 1.25 and plays the selection
        // sound, and a release restores scale 1 and opens the pause menu. Once the game is over,
        // touches are still consumed but do nothing.
        Sprite pauseButton = new Sprite(630, 424, LandadexScreen.theme.pauseButtonTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float x, float y) {
                if (!LandadexScreen.gameOver) {
                    if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                        setScale(1);
                        showPauseMenu();
                    } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        setScale(1.25f);
                    }
                }
                return true;
            }
        };
        LandadexScreen.scene.attachChild(pauseButton);
        LandadexScreen.scene.registerTouchArea(pauseButton);

        // Standard alpha blending, so the table texture's transparent pixels blend over the
        // background.
        LandadexScreen.table.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // screenType is set again just before the dispatch below, which switches on the same
        // value.
        LandadexScreen.screenType = gameType;

        switch (gameType) {
            case JOKER:
                JokerGameFunctions.NewGame(true);
                break;
            case CLASSIC:
                ClassicGameFunctions.NewGame(true);
                break;
            case MULTIPLAYER:
                // In multiplayer every device goes offline first, and only the server goes on to
                // start the network game here.
                NetworkGame.goOffline();
                if (NetworkGame.isServer) {
                    NetworkGameFunctions.newNetworkGame();
                }
                break;
            case TIMED:
                TimedGameFunctions.NewGame();
                break;
        }

        // Only themes loaded from external resources record a hit.
        if (LandadexScreen.theme.resourceType == ThemeResourceType.EXTERNAL)
            LandadexScreen.theme.hit();
    }

    /**
     * Once loading is complete, the main menu is shown.
     */
    public static void onLoadComplete() {
        showMenuScreen();
    }

    /**
     * Turns a bitmap into a texture region inside its own 512 by 512 atlas. A bitmap wider or
     * taller than 512 is squashed to 480 by 480 so it fits, and smaller ones keep their size.
     * Example: 600 by 300 becomes 480 by 480 and the region covers 480 by 480, while 400 by 200 is
     * placed unchanged at 0,0 and the region covers 400 by 200 of the atlas.
     */
    public static TextureRegion regionFromBitmap(Bitmap bitmap, Engine engine) {
        BitmapTextureAtlasTextureRegionFactory.setCreateTextureRegionBuffersManaged(false);


        if (bitmap.getWidth() > 512 || bitmap.getHeight() > 512) {
            bitmap = getResizedBitmap(bitmap, 480, 480);
        }
        BitmapTextureAtlasSource textureSource = new BitmapTextureAtlasSource(bitmap);
        BitmapTextureAtlas mainTextureAtlas = new BitmapTextureAtlas(512, 512);
        mainTextureAtlas.addTextureAtlasSource(textureSource, 0, 0);
        // The atlas is loaded into the engine's texture manager before the region is returned.
        engine.getTextureManager().loadTexture(mainTextureAtlas);
        return new TextureRegion(mainTextureAtlas, 0, 0, bitmap.getWidth(),
                bitmap.getHeight());
    }

    // UI
    public static void showAboutScreen() {
        // The full-camera about sprite is built before the scene is cleared, then set as the
        // background over a solid colour given as RGB floats; screenType becomes ABOUT.
        Sprite aboutSprite = new Sprite(0, 0, LoadingGameScreen.CAMERA_WIDTH, LoadingGameScreen.CAMERA_HEIGHT, LandadexScreen.landadexAboutTextureRegion);
        LandadexScreen.scene.clearScreen();
        LandadexScreen.screenType = ScreenType.ABOUT;
        LandadexScreen.scene.setBackground(new SpriteBackground(0.09804f, 0.6274f, 0.8784f, aboutSprite));
    }

    /**
     * Does nothing unless a pause scene exists. Otherwise it adds a full-screen sprite to that
     * scene, and a release logs an analytics event named after the link, with the link in its
     * bundle, then opens the link through an ACTION_VIEW intent.
     */
    public static void showActionButton(final String actionLink, TextureRegion region) {
        if (LandadexScreen.mPauseScene != null) {
            Sprite actionSprite = new Sprite(0, 0, LoadingGameScreen.CAMERA_WIDTH, LoadingGameScreen.CAMERA_HEIGHT, region) {
                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float x,
                                             float y) {
                    if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        setAlpha(0.5f);
                    } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                        setAlpha(1);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        Bundle bundle = new Bundle();
                        bundle.putString("link", actionLink);
                        LandadexScreen.mFirebaseAnalytics.logEvent(actionLink, bundle);
                        String url = (actionLink.startsWith("http://") || actionLink.startsWith("https://")) ? actionLink : "http://" + actionLink;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        LandadexScreen.gs.startActivity(i);
                    }
                    return true;
                }
            };
            LandadexScreen.mPauseScene.attachChild(actionSprite);
            LandadexScreen.mPauseScene.registerTouchArea(actionSprite);
        }
    }

    /**
     * First removes any ad view already shown. Then, on the UI thread, it adds adView to
     * frameContainer, centred horizontally and pinned by the gravity in position, with 16-pixel
     * side margins and the given top and bottom margins. adView must already have been created by
     * loadAds.
     */
    public static void showAds(final int top, final int bottom, final int position) {
        CustomScene.removeAdView();
        Utils.log("showAds()");
        LandadexScreen.gs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, position | Gravity.CENTER_HORIZONTAL);
                adParams.setMargins(16, top, 16, bottom);
                adView.setLayoutParams(adParams);
                LandadexScreen.frameContainer.addView(adView, adParams);
            }
        });
    }

    /**
     * Builds the help screen: an About button over the back texture, the help image, buttons that
     * start a Joker game, open the online menu or start a Classic game, and a blinking hint.
     * screenType is set to HELP before the blink thread starts, because that thread loops only
     * while the value stays HELP.
     */
    public static void showHelp() {
        LandadexScreen.scene.clearScreen();

        LandadexScreen.screenType = ScreenType.HELP;
        LandadexScreen.scene.setBackground(new SpriteBackground(LandadexScreen.innerBackgroundSprite));

        Sprite back = new Sprite(0, 0, 150, 49, LandadexScreen.mainMenuHelpBackgroundTextureRegion.clone()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                    setAlpha(0.5f);
                } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                    setAlpha(1);
                    showAboutScreen();
                }
                return true;
            }
        };
        LandadexScreen.scene.attachChild(back);
        LandadexScreen.scene.registerTouchArea(back);
        back.setFlippedHorizontal(true);
        Text label = new Text(15, 10, LandadexScreen.mFontBold, "About");
        LandadexScreen.scene.attachChild(label);

        Sprite help = new Sprite(0, 0, LandadexScreen.helpTextureRegion);
        LandadexScreen.scene.attachChild(help);

        Sprite joker = new Sprite(8, 424, 195, 50, LandadexScreen.mainMenuLeaderboardsBackgroundTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                    setAlpha(0.5f);
                } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                    setAlpha(1);
                    // Games started from the help screen always show the intro tips.
                    newGame(ScreenType.JOKER, true);
                }
                return true;
            }
        };
        LandadexScreen.scene.attachChild(joker);
        LandadexScreen.scene.registerTouchArea(joker);
        Text jokerLabel = new Text(36, 441, LandadexScreen.mainMenuFont, "Joker Game");
        LandadexScreen.scene.attachChild(jokerLabel);

        Sprite online = new Sprite(518, 424, 195, 50, LandadexScreen.mainMenuLeaderboardsBackgroundTextureRegion.clone()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setAlpha(0.5f);
                } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                    setAlpha(1);
                    showNetworkMenuScreen();
                    // The network menu is drawn first, then the online player list is requested
                    // with a null argument.
                    MainMenuFunctions.loadOnlinePlayers(null);
                }
                return true;
            }
        };
        LandadexScreen.scene.attachChild(online);
        online.setFlippedHorizontal(true);
        LandadexScreen.scene.registerTouchArea(online);
        Text onlineLabel = new Text(545, 441, LandadexScreen.mainMenuFont, "Online Game");
        LandadexScreen.scene.attachChild(onlineLabel);

        Sprite classic = new Sprite(203, 420, LandadexScreen.mainMenuAccountTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setAlpha(0.5f);
                } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                    setAlpha(1);
                    LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                    newGame(ScreenType.CLASSIC, true);
                }
                return true;
            }
        };
        LandadexScreen.scene.attachChild(classic);
        LandadexScreen.scene.registerTouchArea(classic);

        Text classicLabel = new Text(255, 438, LandadexScreen.mFontBold, "Classic Game");
        LandadexScreen.scene.attachChild(classicLabel);

        final Sprite tryItNowSprite = new Sprite(158, 352, LandadexScreen.tryItNowTextureRegion);
        LandadexScreen.scene.attachChild(tryItNowSprite);

        // Blink the "try it now" sprite while the help screen is shown
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (LandadexScreen.screenType == ScreenType.HELP) {
                    tryItNowSprite.registerEntityModifier(new FadeOutModifier(0.5f));
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    tryItNowSprite.registerEntityModifier(new FadeInModifier(0.5f));
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Shows the leaderboards menu on the inner background; screenType is left as it was.
     */
    public static void showLeaderboardsMenuScreen() {
        LandadexScreen.scene.clearScreen();
        LandadexScreen.scene.setBackground(new SpriteBackground(LandadexScreen.innerBackgroundSprite));
        MainMenuFunctions.loadLeaderBoardsMenu(LandadexScreen.scene);
    }

    /**
     * The entry screen after loading and after leaving a game. Stats are migrated and then secured
     * before the scene is cleared. Once the menu is drawn, it marks the player online, shows
     * account info, uploads stats, starts the theme download service, posts theme hits and asks
     * the server for the online player count.
     */
    public static void showMenuScreen() {
        Statistics.moveStatsToNewSystem();
        Statistics.secureStats();
        LandadexScreen.scene.clearScreen();
        LandadexScreen.screenType = ScreenType.MAIN_MENU;
        LandadexScreen.scene.setBackground(new SpriteBackground(0.09804f, 0.6274f, 0.8784f, LandadexScreen.mainMenuBackgroundSprite));
        MainMenuFunctions.loadMenuItems(LandadexScreen.scene);
        LandadexScreen.updateOnlineStatus(true);

        MainMenuFunctions.displayAccountInfo(true, true, ScreenType.MAIN_MENU);
        Statistics.sendToServer();
        LandadexScreen.gs.startService(new Intent(LandadexScreen.gs, ThemeDownloadService.class));
        ThemeFunctions.postHits();
        getNumberOfOnlinePlayers();
    }

    /**
     * Clears NetworkGame.isWaiting before loading the network menu items; screenType is not
     * changed.
     */
    public static void showNetworkMenuScreen() {
        LandadexScreen.scene.clearScreen();
        NetworkGame.isWaiting = false;
        LandadexScreen.scene.setBackground(new SpriteBackground(LandadexScreen.innerBackgroundSprite));
        MainMenuFunctions.loadNetworkMenuItems(LandadexScreen.scene);
    }

    /**
     * Builds the pause overlay on mPauseScene only when the game is neither paused nor over, so
     * repeated taps do not stack a second menu. In multiplayer the other side is sent an action
     * message before the local pause. Items are layered in attach order: dim overlay, optional
     * theme action button, ad, title, then the Menu, Restart and Resume buttons.
     */
    public static void showPauseMenu() {
        // Pause
        if (!LandadexScreen.isPaused && !LandadexScreen.gameOver) {
            if (LandadexScreen.screenType == ScreenType.MULTIPLAYER) {
                JSONObject pauseData = new JSONObject();
                try {
                    pauseData.put("action", 9);
                    NetworkGame.sendMessage(pauseData, true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            LandadexScreen.pauseGame();

            Sprite overlayBg = new Sprite(0, 0, LoadingGameScreen.CAMERA_WIDTH, LoadingGameScreen.CAMERA_HEIGHT, LandadexScreen.overlayTextureRegion);
            LandadexScreen.mPauseScene.attachChild(overlayBg);
            // The theme's action button is added only when the theme has a non-empty actionLink.
            if (!TextUtils.isEmpty(LandadexScreen.theme.actionLink))
                LandadexScreen.theme.showActionButton();

            // The ad is placed at the top with a 16-pixel bottom margin.
            showAds(0, 16, Gravity.TOP);
            Sprite gamePaused = new Sprite(205, 150, 328, 38, LandadexScreen.gamePausedTitleTextureRegion);
            gamePaused.setScale(0.75f);
            LandadexScreen.mPauseScene.attachChild(gamePaused);
            // Menu button: clears isPaused, then single-player modes return to the main menu and
            // multiplayer aborts the network game. Any other screen type does nothing more.
            Sprite menu = new Sprite(130, 250, LandadexScreen.pauseMenuMenuTextureRegion) {
                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                             float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                        setScale(1);
                        LandadexScreen.isPaused = false;
                        switch (LandadexScreen.screenType) {
                            case JOKER:
                            case CLASSIC:
                            case TIMED:
                                showMenuScreen();
                                return true;
                            case MULTIPLAYER:
                                NetworkGameFunctions.abortGame(true);
                                return true;
                            default:
                                return true;
                        }
                    } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        setScale(1.25f);
                    }
                    return true;
                }
            };
            menu.setScale(0.75f);
            LandadexScreen.mPauseScene.registerTouchArea(menu);
            LandadexScreen.mPauseScene.attachChild(menu);

            // Restart button: single-player modes and a multiplayer server start a new game of the
            // same mode, reusing showInGameTips. A multiplayer client instead clears gameOver and
            // isPaused, empties the scene and sends a replay request.
            Sprite restart = new Sprite(462, 250, LandadexScreen.restartTextureRegion) {
                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                             float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                        setScale(1);
                        switch (LandadexScreen.screenType) {
                            case JOKER:
                                newGame(ScreenType.JOKER, showInGameTips);
                                break;
                            case TIMED:
                                newGame(ScreenType.TIMED, showInGameTips);
                                break;
                            case CLASSIC:
                                newGame(ScreenType.CLASSIC, showInGameTips);
                                break;
                            case MULTIPLAYER:
                                if (NetworkGame.isServer) {
                                    newGame(ScreenType.MULTIPLAYER, showInGameTips);
                                } else {
                                    LandadexScreen.gameOver = false;
                                    LandadexScreen.isPaused = false;
                                    LandadexScreen.scene.clearScreen();
                                    NetworkGame.sendReplayRequest();
                                }
                                break;
                        }
                    } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        setScale(1.25f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                    }
                    return true;
                }
            };
            restart.setScale(0.75f);
            LandadexScreen.mPauseScene.registerTouchArea(restart);
            LandadexScreen.mPauseScene.attachChild(restart);

            // Resume button: each game mode closes the pause menu through its own hidePauseMenu;
            // other screen types ignore the tap.
            Sprite resume = new Sprite(274, 250, LandadexScreen.resumeTextureRegion) {
                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                        setScale(1);
                        switch (LandadexScreen.screenType) {
                            case CLASSIC:
                                ClassicGameFunctions.hidePauseMenu();
                                break;
                            case TIMED:
                                TimedGameFunctions.hidePauseMenu();
                                break;
                            case JOKER:
                                JokerGameFunctions.hidePauseMenu();
                                break;
                            case MULTIPLAYER:
                                NetworkGameFunctions.hidePauseMenu();
                                break;
                        }
                    } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        setScale(1.25f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                    }
                    return true;
                }
            };
            resume.setScale(0.75f);
            LandadexScreen.mPauseScene.registerTouchArea(resume);
            LandadexScreen.mPauseScene.attachChild(resume);
            // The pause scene grows from scale 0 to 1 over 0.2 s around the camera centre, so it
            // pops in.
            LandadexScreen.mPauseScene.setScaleCenter(LoadingGameScreen.CAMERA_WIDTH / 2, LoadingGameScreen.CAMERA_HEIGHT / 2);
            LandadexScreen.mPauseScene.setScale(0f);
            LandadexScreen.mPauseScene.registerEntityModifier(new ScaleModifier(0.2f, 0f, 1f));
        }
    }

    /**
     * Creates the share icon at x 462 and stores it in LandadexScreen.shareIcon, replacing any
     * earlier one. A release sets dialogIsShowing to true and then opens a plain-text share
     * chooser with a fixed subject and message. For the pause scene the icon is attached and
     * registered there. For any other scene it is attached to LandadexScreen.scene, but its touch
     * area is registered on the scene that was passed in.
     */
    public static void showSocialIcons(Scene scene, float y) {
        LandadexScreen.shareIcon = new Sprite(462, y, LandadexScreen.shareTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Landadex Game");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Landadex is super cool, get it from Google Play " + "https://play.google.com/store/apps/details?id=com.landadex.common");
                    LandadexScreen.dialogIsShowing = true;
                    LandadexScreen.gs.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
                return true;
            }
        };
        LandadexScreen.shareIcon.setScale(0.75f);
        if (scene == LandadexScreen.mPauseScene) {
            scene.attachChild(LandadexScreen.shareIcon);
            scene.registerTouchArea(LandadexScreen.shareIcon);
        } else {
            LandadexScreen.scene.attachChild(LandadexScreen.shareIcon);
            scene.registerTouchArea(LandadexScreen.shareIcon);
        }
    }

    /**
     * Sets screenType to UNLOCKABLES and the inner background, then ThemeFunctions.showThemes
     * fills the screen.
     */
    public static void showUnlockableScreen() {
        LandadexScreen.scene.clearScreen();
        LandadexScreen.screenType = ScreenType.UNLOCKABLES;
        LandadexScreen.scene.setBackground(new SpriteBackground(LandadexScreen.innerBackgroundSprite));
        ThemeFunctions.showThemes();
    }

    /**
     * Collects the jokers in a separate list first and removes them in a second loop, so the
     * for-each over cardList is not disturbed by removals made while it runs.
     */
    public static void stripJokersFromDeck() {
        // Remove jokers
        ArrayList<Card> itemsToRemove = new ArrayList<Card>();
        for (Card c : LandadexScreen.deck.cardList) {
            if (c.mValue == Value.JOKER)
                itemsToRemove.add(c);
        }
        for (Card c : itemsToRemove) {
            LandadexScreen.deck.remove(c);
        }
    }
}
