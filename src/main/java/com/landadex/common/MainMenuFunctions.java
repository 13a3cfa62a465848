/*
 * Builds and refreshes the AndEngine entities for the main menu, the multiplayer lobby and the
 * leaderboard screens, all on the shared LandadexScreen.scene and LandadexScreen state.
 * loadMenuItems lays out the main menu and its touch handlers, then tries to show a downloaded
 * popup ad on the pause scene and requests a banner ad. loadNetworkMenuItems and
 * loadLeaderBoardsMenu each build a list screen around a new VerticalScroller, which
 * loadOnlinePlayers, loadTopTen and loadLeaderBoard then fill. Those three loaders switch
 * LandadexScreen.screenType, swap which title sprite is attached and show the loading animation;
 * called with null they start a server request, and called with a list they draw it only while
 * their own screen type is current. The title sprites in static fields are created by the menu
 * builders, so a builder must run before any loader calls hasParent() on them.
 */
package com.landadex.common;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.net.URI;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.util.HorizontalAlign;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members; the entity fields keep the instances currently on screen so that a
 * later call can detach them before it creates replacements.
 */
public class MainMenuFunctions {
    /**
     * profileName, points, avatar and avatarMask hold the entities last attached by
     * displayAccountInfo, so the next refresh can detach them first; each starts null and stays
     * null until a refresh of its part runs.
     */
    private static Text profileName = null;
    private static Text points = null;
    private static Sprite avatar = null;
    private static Sprite avatarMask = null;
    /**
     * Online player count text, owned by updateOnlinePlayers; the local Sprite of the same name in
     * loadNetworkMenuItems is a separate variable.
     */
    private static Text onlinePlayers = null;
    /**
     * The three title sprites are created by the menu builders but attached only by the loader
     * whose tab is active, and each loader detaches the other two so only one title shows at a
     * time.
     */
    private static Sprite leaderboardsTitle = null;
    private static Sprite onlineTitle = null;
    private static Sprite top10 = null;
    /**
     * Set true only after a popup ad has been fully built and its atlas loaded; loadMenuItems
     * clears it before each new attempt.
     */
    public static boolean popupAdShowing = false;

    /**
     * Redraws the avatar and/or the nickname-and-points line for forScreenType, and does nothing
     * unless that screen is the current one, so a late call for a screen the user has already left
     * cannot draw onto the new scene. With both flags false nothing changes.
     */
    public static void displayAccountInfo(boolean refreshAvatar, boolean refreshName, ScreenType forScreenType) {

        if (LandadexScreen.screenType != forScreenType) return;

        if (refreshAvatar || refreshName) {

            // Records whether a decoded avatar replaced the shared region during this call; the
            // layout chosen for screens other than the main menu depends on it.
            boolean facebookAvatarExists = false;
            if (refreshAvatar) {
                // The old avatar and mask are detached first because every refresh creates new
                // sprites instead of updating the existing ones.
                CustomScene.removeEntity(avatar);
                CustomScene.removeEntity(avatarMask);

                if (Statistics.getFacebookAvatar() != null) {
                    Utils.log("Facebook avatar is not null");
                    facebookAvatarExists = true;
                    // The stored avatar string is base64-decoded into a bitmap, and that bitmap
                    // overwrites the shared LandadexScreen.avatarTextureRegion, so the main menu
                    // uses it too; with no stored avatar the region keeps whatever it held before.
                    LandadexScreen.avatarTextureRegion = CommonGameFunctions.regionFromBitmap(Utils.decodeBase64(Statistics.getFacebookAvatar()), LandadexScreen.gs.getEngine());
                }

                // On the main menu the avatar is a small 40 by 40 sprite at (234, 427) with no
                // touch override of its own.
                if (forScreenType == ScreenType.MAIN_MENU) {
                    avatar = new Sprite(234.0f, 427.0f, 40.0f, 40.0f, LandadexScreen.avatarTextureRegion);
                } else if (!facebookAvatarExists) {
                    avatar = new Sprite(35.0f , 105.0f, 210.0f, 205.0f, LandadexScreen.avatarTextureRegionLarge) {
                        @Override
                        public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                            // Touches are ignored once the game is over; otherwise the sound plays
                            // on press and the gallery opens on release, and true is returned in
                            // every case.
                            if (!LandadexScreen.gameOver) {
                                switch (pSceneTouchEvent.getAction()) {
                                    case TouchEvent.ACTION_DOWN:
                                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                                        break;
                                    case TouchEvent.ACTION_UP:
                                        Utils.log("Avatar touched");
                                        LandadexScreen.showGallery();
                                        break;
                                }
                            }

                            return true;
                        }
                    };
                } else {
                    avatar = new Sprite(46.0f, 115.0f, 180.0f, 180.0f, LandadexScreen.avatarTextureRegion) {
                        @Override
                        public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                            if (!LandadexScreen.gameOver) {
                                switch (pSceneTouchEvent.getAction()) {
                                    case TouchEvent.ACTION_DOWN:
                                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                                        break;
                                    case TouchEvent.ACTION_UP:
                                        LandadexScreen.showGallery();
                                        break;
                                }
                            }

                            return true;
                        }
                    };
                }

                // The avatar is registered as a touch area in every branch, including the
                // main-menu sprite that has no onAreaTouched override.
                LandadexScreen.scene.attachChild(avatar);
                LandadexScreen.scene.registerTouchArea(avatar);

                // The mask is attached after the avatar so it draws over it; the main-menu mask is
                // 44 by 44 at (232, 425), two pixels larger on each side than the 40 by 40 avatar
                // at (234, 427).
                if (forScreenType == ScreenType.MAIN_MENU) {
                    avatarMask = new Sprite(232.0f, 425.0f, 44.0f, 44.0f, LandadexScreen.avatarMaskTextureRegion);
                } else {
                    avatarMask = new Sprite(30.0f , 105.0f, 210.0f, 200.0f, LandadexScreen.avatarMaskLargeTextureRegion);
                }
                LandadexScreen.scene.attachChild(avatarMask);
            }

            // The name and points are drawn only on the main menu; a name refresh for any other
            // screen changes nothing.
            if (refreshName) {
                if (forScreenType == ScreenType.MAIN_MENU) {
                    String nickname = Statistics.getNickname();

                    CustomScene.removeEntity(profileName);
                    // The nickname goes through Utils.shortenStringByChars with a limit of 18
                    // before it is displayed.
                    profileName = new Text(290.0f, 430.0f, LandadexScreen.mainMenuFont, Utils.shortenStringByChars(nickname, 18));
                    LandadexScreen.scene.attachChild(profileName);

                    if (forScreenType == ScreenType.MAIN_MENU) {
                        // The points text is detached only when it exists and is attached, then
                        // rebuilt from Statistics.getPoints("total") plus a suffix, so a total of
                        // 1250 shows as "1250 Points".
                        if (points != null && points.hasParent()) {
                            CustomScene.removeEntity(points);
                        }
                        points = new Text(315.0f, 446.0f, LandadexScreen.menuScoreFont, Statistics.getPoints("total") + " Points");
                        LandadexScreen.scene.attachChild(points);
                    }
                }
            }
        }
    }

    public static void loadCommonItems() {

        // These score-area texts are created here but not attached; the last ChangeableText
        // argument is the character capacity, 15 for changeableText and 2 for scoreText.
        LandadexScreen.changeableText = new ChangeableText(450.0f, 21.0f, LandadexScreen.themeFont, "", HorizontalAlign.RIGHT, 15);
        LandadexScreen.scoreText = new ChangeableText(630.0f, 55.0f, LandadexScreen.themeFont, "0", HorizontalAlign.RIGHT, 2);
        LandadexScreen.pointsLabel = new Text(580.0f, 10.0f, LandadexScreen.themeFont, "Points");

        // The loading animation is created only once and then reused by every loader, which
        // attaches, positions and animates it as needed.
        if (LandadexScreen.loadingSprite == null) {
            LandadexScreen.loadingSprite = new AnimatedSprite(310.0f, 225.0f, 100.0f, 30.0f, LandadexScreen.loadingTextureRegion);
            LandadexScreen.loadingSprite.setFlippedHorizontal(true);
        }
    }

    /**
     * Shows the all-time leaderboard in the shared scroller. A null list means the user chose this
     * tab: it switches to LEADERBOARDS from any screen, sends a server request and at once shows
     * the cached copy. A non-null list is accepted only while LEADERBOARDS is already current, so
     * a list that arrives after the user has moved to another tab is dropped.
     */
    public static void loadLeaderBoard(JSONArray playerList) {
        if (LandadexScreen.screenType == ScreenType.LEADERBOARDS || playerList == null) {
            // The other two titles are detached and the scroller is emptied and reset to (0, 100)
            // before screenType changes, so nothing from the previous tab stays visible.
            CustomScene.removeEntity(top10);
            CustomScene.removeEntity(onlineTitle);
            LandadexScreen.scroller.clearAll();
            LandadexScreen.scroller.setPosition(0, 100);
            LandadexScreen.screenType = ScreenType.LEADERBOARDS;

            // leaderboardsTitle must already exist from loadLeaderBoardsMenu or
            // loadNetworkMenuItems; the hasParent check avoids a second attach when the tab is
            // opened again.
            if (!leaderboardsTitle.hasParent()) {
                LandadexScreen.scene.attachChild(leaderboardsTitle);
            }
            // The loading sprite is attached only when it is not already showing; its x is scaled
            // by LoadingGameScreen.X_FACTOR while y stays at 225.
            if (!LandadexScreen.loadingSprite.hasParent()) {
                LandadexScreen.scene.attachChild(LandadexScreen.loadingSprite);
                LandadexScreen.loadingSprite.setPosition(310 * LoadingGameScreen.X_FACTOR, 225.0f);
                LandadexScreen.loadingSprite.animate(Constants.LOADING_ANIMATION_SPEED);
            }
            // Leaderboard rows are not clickable; only the online players list sets this to true.
            LandadexScreen.scroller.playerClickable = false;

            try {
                // Cache the received leaderboard, or request it from the server and show the cached copy
                if (playerList != null) {
                    Utils.saveOfflineLeaderboard(playerList.toString(), LeaderboardType.ALL_TIME);
                } else {
                    NetworkGame.getLeaderboards(LeaderboardType.ALL_TIME);
                    // The cache is parsed right after the request is sent, so the user first sees
                    // the last saved leaderboard; a later call with a list saves that list and
                    // redraws.
                    playerList = new JSONArray(Utils.getOfflineLeaderboard(LeaderboardType.ALL_TIME));
                }
            } catch (JSONException e) {
                Utils.log("Error while loading top ten leaderboards " + e.getMessage());
                // If the cache cannot be parsed, the method returns before addPlayers, so the
                // scroller stays empty and the loading sprite stays attached.
                return;
            }

            LandadexScreen.scroller.addPlayers(playerList, "Empty Leaderboard! Sigh!!!", false);
            // The loading sprite is removed only after the rows have been added.
            CustomScene.removeEntity(LandadexScreen.loadingSprite);
        }
    }

    /**
     * Builds the standalone leaderboard screen: a new scroller at (0, 100), the top and bottom
     * bars, the column headings and two buttons that call loadTopTen(null) and
     * loadLeaderBoard(null). It creates top10 and leaderboardsTitle, leaves onlineTitle unchanged
     * and attaches neither title; the loader that runs afterwards attaches its own.
     */
    public static void loadLeaderBoardsMenu(CustomScene scene) {

        // The new scroller replaces LandadexScreen.scroller, so the loaders fill the scroller that
        // belongs to this scene.
        LandadexScreen.scroller = new VerticalScroller(0, 100);
        scene.attachChild(LandadexScreen.scroller);
        scene.registerTouchArea(LandadexScreen.scroller);

        top10 = new Sprite(15, 22, LandadexScreen.topTenTitleTextureRegion);
        leaderboardsTitle = new Sprite(15, 22, LandadexScreen.leaderboardsTitleTextureRegion);

        Sprite topbar = new Sprite(0, 0, LandadexScreen.topBarTextureRegion);
        scene.attachChild(topbar);

        // The bottom bar is stretched to 720 by 74 starting at y 406, which places it behind the
        // buttons at y 421 to 425.
        Sprite bottombar = new Sprite(0, 406, 720, 74, LandadexScreen.bottomBarTextureRegion);
        scene.attachChild(bottombar);

        Sprite rankHeader = new Sprite(12, 60, LandadexScreen.rankHeaderTextureRegion);
        Sprite nameHeader = new Sprite(200, 60, LandadexScreen.nameHeaderTextureRegion);
        Sprite pointsHeader = new Sprite(500, 60, LandadexScreen.pointsHeaderTextureRegion);

        scene.attachChild(rankHeader);
        scene.attachChild(nameHeader);
        scene.attachChild(pointsHeader);

        // Both buttons dim to half alpha on press and return to full alpha on release before they
        // act; returning true marks the event as handled.
        Sprite topTen = new Sprite(20, 421, LandadexScreen.mainMenuAccountTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,float pTouchAreaLocalY) {
                switch(pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        setAlpha(0.5f);
                        break;

                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        loadTopTen(null);
                        break;
                }
                return true;
            }
        };
        // clone() gives this button its own region instance, separate from the one used by topTen.
        Sprite globalLeaderboard = new Sprite(380, 425, LandadexScreen.mainMenuAccountTextureRegion.clone()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,float pTouchAreaLocalY) {
                switch(pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        setAlpha(0.5f);
                        break;

                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        loadLeaderBoard(null);
                        break;
                }
                return true;
            }
        };

        scene.attachChild(topTen);
        scene.registerTouchArea(topTen);

        scene.attachChild(globalLeaderboard);
        scene.registerTouchArea(globalLeaderboard);

        Text topTenLabel = new Text(50, 440, LandadexScreen.mFontBold, "Weekly Top 10");
        scene.attachChild(topTenLabel);

        Text globalLeaderboardLabel = new Text(420, 440, LandadexScreen.mFontBold, "Leaderboards");
        scene.attachChild(globalLeaderboardLabel);
    }

    /**
     * Lays out the main menu: help, three game-mode tiles, a bottom row with Weekly Top 10,
     * profile and Customize, and the online-status button. It then tries to show a downloaded
     * popup ad and requests a banner ad. Some entities go to LandadexScreen.scene instead of the
     * scene parameter, so they appear on this menu only when both refer to the same scene.
     */
    public static void loadMenuItems(CustomScene scene) {
        // Cleared first so the flag reflects only the popup attempt made on this visit.
        popupAdShowing = false;
        Sprite title = new Sprite(200.0f , 42.0f, LandadexScreen.mainMenuLogoTextRegion);
        scene.attachChild(title);

        // Help tile at the top right; it dims while pressed and opens help on release.
        Sprite helpBackground = new Sprite(549.0f, 0.0f , LandadexScreen.mainMenuHelpBackgroundTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        setAlpha(0.5f);
                        break;
                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        CommonGameFunctions.showHelp();
                        break;
                }

                return true;
            }
        };
        scene.attachChild(helpBackground);
        scene.registerTouchArea(helpBackground);

        Text help = new Text(620.0f, 15.0f , LandadexScreen.mainMenuFont, "Help");
        LandadexScreen.scene.attachChild(help);

        // Classic mode
        Sprite classicBackground = new Sprite(28, 163 , LandadexScreen.gameModeBackgroundRegion);
        scene.attachChild(classicBackground);

        Text classicLabel = new Text(46, 283 , LandadexScreen.mFontBold, "Classic");
        scene.attachChild(classicLabel);
        scene.registerTouchArea(classicLabel);

        // The mode tiles play the selection sound on press, unlike the bottom-row buttons that
        // play it on release, and they start the chosen mode on release.
        Sprite classic = new Sprite(64, 176 , LandadexScreen.mainMenuClassicTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        setAlpha(0.5f);
                        break;
                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        CommonGameFunctions.newGame(ScreenType.CLASSIC, false);
                        break;
                }

                return true;
            }
        };
        scene.attachChild(classic);
        scene.registerTouchArea(classic);

        Sprite classicBottomBorder = new Sprite(35, 335 , LandadexScreen.mainMenuGameModeBottomBorderTextureRegion);
        LandadexScreen.scene.attachChild(classicBottomBorder);

        // Joker mode
        Sprite jokerBackground = new Sprite(285, 163 , LandadexScreen.gameModeBackgroundRegion);
        scene.attachChild(jokerBackground);

        Text jokerLabel = new Text(315, 284 , LandadexScreen.mFontBold, "Joker");
        scene.attachChild(jokerLabel);
        scene.registerTouchArea(jokerLabel);

        Sprite joker = new Sprite(320, 176 , LandadexScreen.mainMenuJokerTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        setAlpha(0.5f);
                        break;
                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        CommonGameFunctions.newGame(ScreenType.JOKER, false);
                        break;
                }

                return true;
            }
        };
        scene.attachChild(joker);
        scene.registerTouchArea(joker);

        Sprite jokerBottomBorder = new Sprite(290, 335 , LandadexScreen.mainMenuGameModeBottomBorderTextureRegion);
        LandadexScreen.scene.attachChild(jokerBottomBorder);

        // Multiplayer mode
        Sprite multiplayerBackground = new Sprite(538, 163 , LandadexScreen.gameModeBackgroundRegion);
        scene.attachChild(multiplayerBackground);

        Text multiplayerLabel = new Text(545, 285 , LandadexScreen.mFontBold, "2 Player");
        scene.attachChild(multiplayerLabel);
        scene.registerTouchArea(multiplayerLabel);

        // On release the 2 Player tile checks connectivity first; without a connection it shows a
        // long toast and stays on the menu, otherwise it switches to the network menu and calls
        // loadOnlinePlayers(null) to request the game list.
        Sprite multiplayer = new Sprite(552, 206 , LandadexScreen.mainMenuMultiplayerTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        setAlpha(0.5f);
                        break;
                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        if (!Utils.hasInternetConnection()) {
                            Toast.makeText((LandadexScreen) LandadexScreen.gs, "Internet connection required.", Toast.LENGTH_LONG).show();
                        } else {
                            CommonGameFunctions.showNetworkMenuScreen();
                            loadOnlinePlayers(null);
                        }
                        break;
                }

                return true;
            }
        };
        scene.attachChild(multiplayer);
        scene.registerTouchArea(multiplayer);

        Sprite multiplayerBottomBorder = new Sprite(550, 335 , LandadexScreen.mainMenuGameModeBottomBorderTextureRegion);
        LandadexScreen.scene.attachChild(multiplayerBottomBorder);

        // Like the 2 Player tile, this button needs a connection; it then opens the leaderboards
        // screen and requests the weekly top ten.
        Sprite topTenButton = new Sprite(8 , 424 , 195, 50 , LandadexScreen.mainMenuLeaderboardsBackgroundTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                switch(pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        setAlpha(0.5f);
                        break;

                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        if (!Utils.hasInternetConnection()) {
                            Toast.makeText((LandadexScreen) LandadexScreen.gs, "Internet connection required.", Toast.LENGTH_LONG).show();
                        } else {
                            CommonGameFunctions.showLeaderboardsMenuScreen();
                            loadTopTen(null);
                        }
                        break;
                }

                return true;
            }
        };

        LandadexScreen.scene.attachChild(topTenButton);
        scene.registerTouchArea(topTenButton);

        Text leaderboardsTitle = new Text(25 , 441 , LandadexScreen.mainMenuFont, "Weekly Top 10");
        scene.attachChild(leaderboardsTitle);

        // The region is cloned so that the horizontal flip applied below stays on this button and
        // does not reach topTenButton, which uses the original region.
        Sprite customizeButton = new Sprite(518 , 424 , 195, 50 , LandadexScreen.mainMenuLeaderboardsBackgroundTextureRegion.clone()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,float pTouchAreaLocalY) {
                switch(pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        setAlpha(0.5f);
                        break;

                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        CommonGameFunctions.showUnlockableScreen();
                        break;
                }
                return true;
            }
        };

        LandadexScreen.scene.attachChild(customizeButton);
        customizeButton.setFlippedHorizontal(true);
        scene.registerTouchArea(customizeButton);

        Text customizeLabel = new Text(545 , 441 , LandadexScreen.mainMenuFont, "  Customize  ");
        scene.attachChild(customizeLabel);
        scene.registerTouchArea(customizeLabel);

        // User profile
        Sprite profileButton = new Sprite(203.0f, 420.0f, LandadexScreen.mainMenuAccountTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,float pTouchAreaLocalY) {
                switch(pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        setAlpha(0.5f);
                        break;

                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        // The profile button opens the statistics view on release without any
                        // connectivity check.
                        Statistics.displayStats();
                        break;
                }
                return true;
            }
        };

        scene.attachChild(profileButton);
        scene.registerTouchArea(profileButton);

        // Runs before the status button below is built from onlineStatusBackgroundTextureRegion.
        LandadexScreen.loadOnlineStateSprites();

        // The button sprite
        Sprite onlineStateSprite = new Sprite(0, 0, LandadexScreen.onlineStatusBackgroundTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                switch(pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        setAlpha(0.5f);
                        break;

                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);

                        // This uses the same connectivity check as the 2 Player tile, and both
                        // lead to loadOnlinePlayers(null).
                        if (!Utils.hasInternetConnection()) {
                            Toast.makeText(LandadexScreen.gs, "Internet connection required.", Toast.LENGTH_LONG).show();
                        } else {
                            CommonGameFunctions.showNetworkMenuScreen();
                            loadOnlinePlayers(null);
                        }
                        break;
                }
                return true;
            }
        };

        LandadexScreen.scene.attachChild(onlineStateSprite);
        LandadexScreen.scene.registerTouchArea(onlineStateSprite);
        // The popup is tried only after the whole menu is built; when it shows, it pauses the game
        // and draws onto the pause scene.
        showPopupAd();

        // Load Adview
        CommonGameFunctions.loadAds("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX").setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
                Utils.log("onAdClosed()");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Utils.log("onAdFailedToLoad() -> " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Utils.log("onAdLeftApplication()");
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Utils.log("onAdLoaded()");
                // The banner is shown only if the main menu is still current when loading
                // finishes, since the user may have left during the request; its bottom offset
                // comes from the main_menu_ad_bottom_offset dimension resource.
                if (LandadexScreen.screenType == ScreenType.MAIN_MENU) {
                    CommonGameFunctions.showAds(0, (int) LandadexScreen.gs.getResources().getDimension(R.dimen.main_menu_ad_bottom_offset), Gravity.BOTTOM);
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that covers the screen.
                Utils.log("onAdOpened()");
            }

        });

        // Logs a MAIN_MENU analytics event with no parameters every time the menu is built.
        LandadexScreen.mFirebaseAnalytics.logEvent("MAIN_MENU", null);
    }

    /**
     * Builds the multiplayer lobby with its own scroller at (0, 100) and three tab buttons,
     * Leaderboards, Online Players and Weekly Top 10, each calling its loader with null. Unlike
     * loadLeaderBoardsMenu it creates all three title sprites, so any loader can run on this
     * scene; none of the titles is attached here.
     */
    public static void loadNetworkMenuItems(CustomScene scene) {

        LandadexScreen.scroller = new VerticalScroller(0, 100);
        scene.attachChild(LandadexScreen.scroller);
        scene.registerTouchArea(LandadexScreen.scroller);

        onlineTitle = new Sprite(15, 22, LandadexScreen.multiplayerTitleTextureRegion);
        top10 = new Sprite(15, 22, LandadexScreen.topTenTitleTextureRegion);
        leaderboardsTitle = new Sprite(15, 22, LandadexScreen.leaderboardsTitleTextureRegion);

        Sprite topbar = new Sprite(0, 0, LandadexScreen.topBarTextureRegion);
        scene.attachChild(topbar);

        Sprite bottombar = new Sprite(0, 406, 720, 74, LandadexScreen.bottomBarTextureRegion);
        scene.attachChild(bottombar);

        Sprite rankHeader = new Sprite(12, 60 , LandadexScreen.rankHeaderTextureRegion);
        Sprite nameHeader = new Sprite(200, 60 , LandadexScreen.nameHeaderTextureRegion);
        Sprite pointsHeader = new Sprite(500, 60 , LandadexScreen.pointsHeaderTextureRegion);

        scene.attachChild(rankHeader);
        scene.attachChild(nameHeader);
        scene.attachChild(pointsHeader);

        // Cloned because this button is flipped horizontally below, while globalLeaderboard uses
        // the original region.
        Sprite topTen = new Sprite(513, 425, LandadexScreen.mainMenuLeaderboardsBackgroundTextureRegion.clone()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,float pTouchAreaLocalY) {
                switch(pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        setAlpha(0.5f);
                        break;

                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        MainMenuFunctions.loadTopTen(null);
                        break;
                }
                return true;
            }
        };
        Sprite globalLeaderboard = new Sprite(3, 425, LandadexScreen.mainMenuLeaderboardsBackgroundTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        setAlpha(0.5f);
                        break;

                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        MainMenuFunctions.loadLeaderBoard(null);
                        break;
                }
                return true;
            }
        };

        // This local variable shadows the static onlinePlayers Text field inside this method;
        // updateOnlinePlayers reaches the field through the class name.
        Sprite onlinePlayers = new Sprite(198.0f, 421.0f, LandadexScreen.mainMenuAccountTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,float pTouchAreaLocalY) {
                switch(pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        setAlpha(0.5f);
                        break;

                    case TouchEvent.ACTION_UP:
                        setAlpha(1.0f);
                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                        MainMenuFunctions.loadOnlinePlayers(null);
                        break;
                }
                return true;
            }
        };

        scene.attachChild(globalLeaderboard);
        scene.registerTouchArea(globalLeaderboard);

        scene.attachChild(onlinePlayers);
        scene.registerTouchArea(onlinePlayers);

        scene.attachChild(topTen);
        scene.registerTouchArea(topTen);
        // The flip mirrors the button background so the rightmost button faces the opposite way
        // from the leftmost one.
        topTen.setFlippedHorizontal(true);

        Text globalLeaderboardLabel = new Text(20, 440, LandadexScreen.mainMenuFont, "Leaderboards");
        scene.attachChild(globalLeaderboardLabel);

        Text onlinePlayersLabel = new Text(232, 435, LandadexScreen.mFontBold, "Online Players");
        scene.attachChild(onlinePlayersLabel);

        Text topTenLabel = new Text(530, 440, LandadexScreen.mainMenuFont, "Weekly Top 10");
        scene.attachChild(topTenLabel);
    }

    /**
     * Shows the online players list. A null list switches to NETWORK_MENU from any screen, shows
     * the loading animation and asks the server for the game list. A non-null list is drawn only
     * while NETWORK_MENU is current and replaces the loading sprite. There is no cached copy here,
     * so the scroller stays empty until a list arrives.
     */
    public static void loadOnlinePlayers(JSONArray playerList) {
        if (LandadexScreen.screenType == ScreenType.NETWORK_MENU || playerList == null) {
            CustomScene.removeEntity(leaderboardsTitle);
            CustomScene.removeEntity(top10);
            LandadexScreen.scroller.clearAll();
            LandadexScreen.scroller.setPosition(0, 100);
            LandadexScreen.screenType = ScreenType.NETWORK_MENU;
            if (!onlineTitle.hasParent()) {
                LandadexScreen.scene.attachChild(onlineTitle);
            }
            // Rows in this list are clickable, unlike the rows on both leaderboard tabs.
            LandadexScreen.scroller.playerClickable = true;

            if (!LandadexScreen.loadingSprite.hasParent()) {
                LandadexScreen.scene.attachChild(LandadexScreen.loadingSprite);
                LandadexScreen.loadingSprite.setPosition(310 * LoadingGameScreen.X_FACTOR, 225.0f);
                LandadexScreen.loadingSprite.animate(Constants.LOADING_ANIMATION_SPEED);
            }

            if (playerList != null) {
                // With a list available, the loading sprite is removed before the rows and the
                // empty-list message are handed to addPlayers.
                CustomScene.removeEntity(LandadexScreen.loadingSprite);
                LandadexScreen.scroller.addPlayers(playerList, "What!! No Players Online", true);
                return;
            } else {
                // No rows are added on this path; the scroller stays cleared and the loading
                // sprite stays attached until a later call delivers the list.
                NetworkGame.getGameList();
            }
        }
    }

    /**
     * Follows the same flow as loadLeaderBoard, but uses the TOPTEN screen type and the
     * LeaderboardType.TOP_10 request and cache.
     */
    public static void loadTopTen(JSONArray playerList) {

        if (LandadexScreen.screenType == ScreenType.TOPTEN || playerList == null) {
            // Detaches the all-time and online titles so that only top10 remains once it is
            // attached below.
            CustomScene.removeEntity(leaderboardsTitle);
            CustomScene.removeEntity(onlineTitle);
            LandadexScreen.scroller.clearAll();
            LandadexScreen.scroller.setPosition(0, 100);
            LandadexScreen.screenType = ScreenType.TOPTEN;

            if (!top10.hasParent()) {
                LandadexScreen.scene.attachChild(top10);
            }
            LandadexScreen.scroller.playerClickable = false;

            if (!LandadexScreen.loadingSprite.hasParent()) {
                LandadexScreen.scene.attachChild(LandadexScreen.loadingSprite);
                LandadexScreen.loadingSprite.setPosition(310 * LoadingGameScreen.X_FACTOR, 225.0f);
                LandadexScreen.loadingSprite.animate(Constants.LOADING_ANIMATION_SPEED);
            }

            try {
                // Cache the received leaderboard, or request it from the server and show the cached copy
                if (playerList != null) {
                    Utils.saveOfflineLeaderboard(playerList.toString(), LeaderboardType.TOP_10);
                } else {
                    NetworkGame.getLeaderboards(LeaderboardType.TOP_10);
                    playerList = new JSONArray(Utils.getOfflineLeaderboard(LeaderboardType.TOP_10));
                }
            } catch (JSONException e) {
                Utils.log("Error while loading top ten leaderboards " + e.getMessage());
                // On a cache parse failure nothing is drawn, and the loading sprite stays up.
                return;
            }

            LandadexScreen.scroller.addPlayers(playerList, "Empty Leaderboard! Sigh!!!", false);
            CustomScene.removeEntity(LandadexScreen.loadingSprite);
        }
    }

    /**
     * Shows a full-screen ad image left by an earlier download in DownloadManager, found by the id
     * stored under current_ad_download_id, which defaults to 0. Only a download with
     * STATUS_SUCCESSFUL is used; a pending or failed download, or no matching row, leaves the menu
     * unchanged. The ad's layout and link come from the JSON stored under current_ad_data.
     */
    private static void showPopupAd() {
        Utils.log("showPopupAd()");

        long adDownloadId = Prefs.getLong("current_ad_download_id", 0);

        DownloadManager mManager = (DownloadManager) LandadexScreen.gs.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(adDownloadId);

        // The cursor is closed after both branches below; exceptions thrown while building the
        // popup are caught inside, so they do not skip the close.
        Cursor c = mManager.query(query);

        if(c.moveToFirst()){
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            Utils.log("Download Status: " + status);

            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // COLUMN_LOCAL_URI holds a URI string, so it is converted to a java.net.URI and
                // then to a File for the atlas source.
                String filePathStr = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                try {
                    URI fileUri = new URI(filePathStr);
                    File file = new File(fileUri);

                    // One 1024 by 512 atlas holds the whole downloaded image at (0, 0); the popup
                    // body is cut from its left edge and the close button from x = 750, so the
                    // image must place the close graphic from that column onward.
                    final BitmapTextureAtlas alertAtlas = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
                    BitmapTextureAtlasTextureRegionFactory.createFromSource(alertAtlas, new FileBitmapTextureAtlasSource(file), 0, 0);

                    // Get the ad json
                    String currentAdJson = Prefs.getString("current_ad_data", null);
                    // PopupAd reads position, size, link and close-button settings from this JSON;
                    // malformed JSON throws here and is handled by the catch below.
                    final PopupAd popupAd = new PopupAd(new JSONObject(currentAdJson));

                    // Pause the game
                    LandadexScreen.pauseGame();

                    // Add the overlay to the pause scene
                    Sprite overlay = new Sprite(0, 0, LoadingGameScreen.CAMERA_WIDTH, LoadingGameScreen.CAMERA_HEIGHT, LandadexScreen.overlayTextureRegion);
                    // The full-camera overlay is attached first so it sits beneath the popup and
                    // the close button.
                    LandadexScreen.mPauseScene.attachChild(overlay);

                    final Bundle bundle = new Bundle();
                    // The bundle passes the action link to both the click event and the close
                    // event.
                    bundle.putString("link", popupAd.actionLink);

                    Sprite alertSprite = new Sprite(popupAd.popupX, popupAd.popupY, TextureRegionFactory.extractFromTexture(alertAtlas, 0, 0, popupAd.popupW, popupAd.popupH, false)) {
                        @Override
                        public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                            switch(pSceneTouchEvent.getAction()) {
                                case TouchEvent.ACTION_DOWN:
                                    setAlpha(0.5f);
                                    break;

                                case TouchEvent.ACTION_UP:
                                    // On release the current ad is deleted through
                                    // Utils.deleteCurrentPopupAd, its atlas is unloaded and the
                                    // menu is shown before the link opens in a browser.
                                    Utils.deleteCurrentPopupAd();
                                    setAlpha(1.0f);
                                    LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                                    LandadexScreen.gs.getEngine().getTextureManager().unloadTexture(alertAtlas);
                                    CommonGameFunctions.showMenuScreen();
                                    LandadexScreen.mFirebaseAnalytics.logEvent("POPUP_AD_CLICK", bundle);

                                    String url = popupAd.actionLink;
                                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                                        url = "http://" + url;
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    LandadexScreen.gs.startActivity(browserIntent);
                                    break;
                            }

                            return true;
                        }
                    };
                    LandadexScreen.mPauseScene.attachChild(alertSprite);
                    LandadexScreen.mPauseScene.registerTouchArea(alertSprite);

                    // The close button is optional; its region is cut from the same atlas at x =
                    // 750, using the width and height from the ad JSON.
                    if (popupAd.hasClose) {
                        Sprite closeButton = new Sprite(popupAd.closeX, popupAd.closeY, TextureRegionFactory.extractFromTexture(alertAtlas, 750, 0, popupAd.closeW, popupAd.closeH, false)) {
                            @Override
                            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                                switch(pSceneTouchEvent.getAction()) {
                                    case TouchEvent.ACTION_DOWN:
                                        setAlpha(0.5f);
                                        break;

                                    case TouchEvent.ACTION_UP:
                                        // Closing cleans up the same way a click does, but logs
                                        // POPUP_AD_CLOSED and opens no link.
                                        Utils.deleteCurrentPopupAd();
                                        setAlpha(1.0f);
                                        LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
                                        LandadexScreen.gs.getEngine().getTextureManager().unloadTexture(alertAtlas);
                                        CommonGameFunctions.showMenuScreen();
                                        LandadexScreen.mFirebaseAnalytics.logEvent("POPUP_AD_CLOSED", bundle);
                                        break;
                                }
                                return true;
                            }
                        };
                        LandadexScreen.mPauseScene.attachChild(closeButton);
                        LandadexScreen.mPauseScene.registerTouchArea(closeButton);
                    }

                    // Textures are loaded last, after every sprite that uses the atlas exists, and
                    // the flag is set only when nothing has thrown.
                    LandadexScreen.gs.getEngine().getTextureManager().loadTextures(alertAtlas);
                    popupAdShowing = true;
                } catch (Exception e) {
                    // Delete the file from the manager
                    mManager.remove(adDownloadId);
                    // Display the menu screen
                    CommonGameFunctions.showMenuScreen();
                }

            }
        } else {
            Utils.log("No Ad Download found");
        }
        c.close();
    }

    /**
     * Replaces the online player count text using the integer players field of the JSON object.
     * The old text is detached on every call, but a new one is drawn only on the main menu, so on
     * other screens the count simply disappears. For example, 0 gives "No Players Online", 1 gives
     * "1 Player Online" and 7 gives "7 Players Online".
     */
    public static void updateOnlinePlayers(JSONObject playersNum) {
        CustomScene.removeEntity(MainMenuFunctions.onlinePlayers);
        try {
            int numPlayers = playersNum.getInt("players");

            String text = numPlayers + " Players Online";
            if (numPlayers == 0) {
                text = "No Players Online";
            }

            if (numPlayers == 1) {
                text = "1 Player Online";
            }

            if (LandadexScreen.screenType == ScreenType.MAIN_MENU) {
                MainMenuFunctions.onlinePlayers = new Text(8, 25.0f, LandadexScreen.menuOnlinePlayersFont, text);
                LandadexScreen.scene.attachChild(MainMenuFunctions.onlinePlayers);
            }
        } catch (Exception e) {
            Utils.log("Error while showing online players " + e.getMessage());
        }
    }
}
