/*
 * Sets up and runs a two-player online game and shows its pause overlays. The host deals seven
 * cards each, draws the cutter and sends the dealt cards and cutter as one JSON message. The
 * joining side rebuilds the same hands by removing those cards from its own deck. Each message to
 * the remote side is a JSONObject with a numeric "action" code, sent through
 * NetworkGame.sendMessage. Static hands, the avatar and LandadexScreen's scene and pause flags are
 * shared by all methods. Hands must exist before dealing, and the avatar needs
 * NetworkGame.opponent set.
 */
package com.landadex.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.CommonGameFunctions;
import com.landadex.common.Constants;
import com.landadex.common.CustomScene;
import com.landadex.common.LoadingGameScreen;
import com.landadex.common.MainMenuFunctions;
import com.landadex.common.LandadexScreen;
import com.landadex.common.NetworkGame;
import com.landadex.common.ScreenType;
import com.landadex.common.Turn;
import com.landadex.common.Utils;

import java.io.InputStream;
import java.net.URL;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkGameFunctions {

	/**
	 * Assigned by newNetworkGame or joinNetworkGame; null until one of them runs.
	 */
	public static NetworkRemoteHand remoteHand;
	public static NetworkMyHand myHand;
	public static Entity opponentAvatar;

	/**
	 * Optionally sends action 10 to the remote side, then unpauses, returns to the network menu
	 * and reloads the online player list.
	 */
	public static void abortGame(boolean informRemote) {
		if (informRemote) {
			JSONObject message = new JSONObject();
			try {
				message.put("action", 10);
				NetworkGame.sendMessage(message, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LandadexScreen.isPaused = false;
		CommonGameFunctions.showNetworkMenuScreen();
		MainMenuFunctions.loadOnlinePlayers(null);
	}

	/**
	 * Joining side: reads the host's arrays pairwise by index, using the "remoteGuy" length for
	 * both. Each card is removed from the local deck so it cannot be drawn again. If a
	 * JSONException occurs, the loop stops with the hands partly dealt. The turn still goes to the
	 * remote player, matching the host, which keeps the first turn.
	 */
	public static void clientdistributeNetworkCards(JSONObject object) {
		try {
			for (int i = 0; i < object.getJSONArray("remoteGuy").length(); i++) {
				Card aCard = Card.valueOf(object.getJSONArray("remoteGuy").get(i).toString());
				aCard.show = false;
				aCard.dragable = false;
				remoteHand.take(aCard, false);
				LandadexScreen.deck.remove(aCard);
				Card bCard = Card.valueOf(object.getJSONArray("localGuy").get(i).toString());
				bCard.show = true;
				bCard.dragable = true;
				myHand.take(bCard, false);
				LandadexScreen.deck.remove(bCard);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Enable the turn changes
		LandadexScreen.toggleTurn(Turn.REMOTEPLAYER, false);
		LandadexScreen.playSound(LandadexScreen.cardDrawSound);
		myHand.reorganizeCards(1);
		remoteHand.reorganizeCards(1);
	}

	/**
	 * Host side: deals seven rounds, one card to each hand per round.
	 */
	public static void distributeNetworkCards() {
		try {
			JSONObject object = new JSONObject();
			JSONArray remotePlayer = new JSONArray();
			JSONArray localPlayer = new JSONArray();
			for (int i = 0; i < 7; i++) {
				Card aCard = LandadexScreen.deck.draw();
				aCard.show = true;
				aCard.dragable = true;
				myHand.take(aCard, false);
				// Keys are named from the receiver's view: the host's own cards go under
				// "remoteGuy" and the opponent's under "localGuy". That is why
				// clientdistributeNetworkCards puts "remoteGuy" into its remoteHand.
				remotePlayer.put(aCard.toString());
				Card bCard = LandadexScreen.deck.draw();
				bCard.show = false;
				bCard.dragable = false;
				remoteHand.take(bCard, false);
				localPlayer.put(bCard.toString());
			}
			object.put("remoteGuy", remotePlayer);
			object.put("localGuy", localPlayer);
			object.put("cutter", LandadexScreen.cutter.toString());
			object.put("action", 2);
			object.put("serverAction", 4);
			NetworkGame.sendMessage(object, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LandadexScreen.playSound(LandadexScreen.cardDrawSound);
		myHand.reorganizeCards(1);
		remoteHand.reorganizeCards(1);

	}

	/**
	 * Sends action 8 (the same code hidePauseMenu sends), unpauses and drops the child scene at
	 * once.
	 */
	public static void hideConfirmationScreen() {
		Utils.log("hiding confirmation screen ");
		JSONObject aMessage = new JSONObject();
		try {
			aMessage.put("action", 8);
			NetworkGame.sendMessage(aMessage, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LandadexScreen.isPaused = false;
		LandadexScreen.scene.clearChildScene();
	}

	public static void hidePauseMenu() {
		Utils.log("Hiding menu");
		LandadexScreen.isPaused = false;
		CustomScene.removeAdView();
		JSONObject aMessage = new JSONObject();
		try {
			aMessage.put("action", 8);
			NetworkGame.sendMessage(aMessage, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Shrinks the pause scene from scale 1 to 0 over 0.2 s. The child scene is cleared only in
		// the finish callback, so the animation stays visible.
		LandadexScreen.mPauseScene.registerEntityModifier(new ScaleModifier(0.2f, 1.0f, 0,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pScaleModifier, IEntity pEntity) {
						LandadexScreen.scene.clearChildScene();
					}

				}));

	}

	/**
	 * Joining side. The cutter named in the message is removed from the deck so it is not dealt,
	 * then shown rotated 270. The deck is added before dealing. "facebookId" is optional; without
	 * it the previous opponentFacebookId stays. A JSONException, such as a missing "cutter", is
	 * only logged, leaving setup unfinished after the hands were created.
	 */
	public static void joinNetworkGame(JSONObject object) {
		try {
			NetworkGame.isServer = false;
			CommonGameFunctions.newGame(ScreenType.MULTIPLAYER, false);
			if (object.has("facebookId")) {
				NetworkGame.opponentFacebookId = object.get("facebookId").toString();
			}
			loadOpponentAvatar();
			NetworkGame.isWaiting = false;
			myHand = new NetworkMyHand();
			myHand.y = (int) (Constants.PLAYER_2_Y * LoadingGameScreen.Y_FACTOR);
			remoteHand = new NetworkRemoteHand();
			remoteHand.y = (int) (Constants.PLAYER_1_Y * LoadingGameScreen.Y_FACTOR);
			Card cutter = Card.valueOf(object.get("cutter").toString());
			LandadexScreen.deck.remove(cutter);
			cutter.dragable = false;
			cutter.show = true;
			CardSprite aCutter = CommonGameFunctions.createSpriteFromCard(cutter, Constants.CUTTER_X, Constants.CUTTER_Y);
			LandadexScreen.scene.attachChild(aCutter);
			LandadexScreen.cutter = cutter;
			LandadexScreen.cutterSprite = aCutter;
			aCutter.setRotation(270);

			CommonGameFunctions.addDeck();
			clientdistributeNetworkCards(object);
		} catch (JSONException ex) {
			Log.d("JSON Exception", ex.toString());
		}

	}

	public static void loadOpponentAvatar() {
		Utils.log("Loading opponent avatar: " + NetworkGame.opponentFacebookId);
		String opponent = Utils.shortenStringByChars(NetworkGame.opponent, 12);
		// A name shortened to 12 characters gets no padding at exactly 12. A shorter name is
		// left-padded to 14 characters; for example, "Sam" (3) gets 11 spaces.
		if (opponent.length() < 12) {
			int padding = 14 - opponent.length();
			for (int i = 0; i < padding; i++)
				opponent = " " + opponent;
		}
		opponentAvatar = new Entity(550, 130);

		Sprite avatarMask = new Sprite(0, 0, 150, 150, LandadexScreen.avatarMaskLargeTextureRegion);
		Text aPlayerName = new Text(0, 155, LandadexScreen.themeFontSmall, opponent);
		opponentAvatar.attachChild(aPlayerName);
		try {
			Sprite profilePic;
			// An empty id uses the built-in avatar. Otherwise the picture is fetched and decoded
			// on the calling thread. If any exception occurs, neither picture nor mask is
			// attached, though the name text and the avatar entity still are. The picture goes on
			// before the mask so the mask draws on top.
			if (NetworkGame.opponentFacebookId.length() == 0) {
				profilePic = new Sprite(2, 2, 153, 148, LandadexScreen.avatarTextureRegionLarge);
			} else {
				URL imageURL = new URL("http://graph.facebook.com/" + NetworkGame.opponentFacebookId
						+ "/picture?type=large");
				InputStream imageStream = imageURL.openConnection().getInputStream();
				Bitmap bmp = BitmapFactory.decodeStream(imageStream);
				imageStream.close();
				profilePic = new Sprite(8, 8, 132, 130, CommonGameFunctions
						.regionFromBitmap(bmp, LandadexScreen.gs.getEngine()));
			}
			opponentAvatar.attachChild(profilePic);
			opponentAvatar.attachChild(avatarMask);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		LandadexScreen.scene.attachChild(opponentAvatar);
	}

	/**
	 * Host side. The cutter is added before dealing because distributeNetworkCards sends
	 * LandadexScreen.cutter. The host then takes the first turn.
	 */
	public static void newNetworkGame() {
		NetworkGame.isWaiting = false;
		NetworkGame.cardsDistributed = true;
		myHand = new NetworkMyHand();
		myHand.y = (int) (Constants.PLAYER_2_Y * LoadingGameScreen.Y_FACTOR);
		myHand.hasPicked = false;
		remoteHand = new NetworkRemoteHand();
		remoteHand.y = (int) (Constants.PLAYER_1_Y * LoadingGameScreen.Y_FACTOR);
		loadOpponentAvatar();
		CommonGameFunctions.addCutter();
		CommonGameFunctions.addDeck();
		distributeNetworkCards();
		// Enable the turn changes
		LandadexScreen.toggleTurn(Turn.MYTURN, false);
	}

	/**
	 * Sends action 21 naming tempOpponent and clears the waiting flag.
	 */
	public static void sendDeclineMessage() {
		NetworkGame.isWaiting = false;
		JSONObject object = new JSONObject();
		try {
			object.put("action", 21);
			object.put("serverAction", 4);
			object.put("opponent", NetworkGame.tempOpponent);
			NetworkGame.sendMessage(object, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The overlay methods below share one layout: a dimming overlay, an exit button at (550, 400)
	 * and a message line. The button returns true, so it consumes every touch on its area, but
	 * only ACTION_DOWN acts. Here abortGame(false) is used, so the remote side is not told.
	 */
	public static void showDeclineMessage() {
		LandadexScreen.pauseGame();
		// Dim the background
		Sprite overlay = new Sprite(0, 0, LoadingGameScreen.CAMERA_WIDTH, LoadingGameScreen.CAMERA_HEIGHT,
				LandadexScreen.overlayTextureRegion);
		LandadexScreen.mPauseScene.attachChild(overlay);
		Sprite iExitGame = new Sprite(550, 400, LandadexScreen.fancyExitTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					abortGame(false);
				}

				return true;
			}
		};
		LandadexScreen.mPauseScene.attachChild(iExitGame);
		LandadexScreen.mPauseScene.registerTouchArea(iExitGame);
		Text aMenuItem = new Text(180, 160, LandadexScreen.mFontBold, NetworkGame.opponent + " can't play now.");

		LandadexScreen.mPauseScene.attachChild(aMenuItem);
	}

	/**
	 * Same layout as above, for a lost server connection; exiting does not notify the remote side.
	 */
	public static void showDisconnectMessage() {
		LandadexScreen.pauseGame();
		// Dim the background
		Sprite overlay = new Sprite(0, 0, LoadingGameScreen.CAMERA_WIDTH, LoadingGameScreen.CAMERA_HEIGHT,
				LandadexScreen.overlayTextureRegion);
		LandadexScreen.mPauseScene.attachChild(overlay);
		Sprite iExitGame = new Sprite(550, 400, LandadexScreen.fancyExitTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					abortGame(false);
				}

				return true;
			}
		};
		LandadexScreen.mPauseScene.attachChild(iExitGame);
		LandadexScreen.mPauseScene.registerTouchArea(iExitGame);
		Text aMenuItem = new Text(180, 160, LandadexScreen.mFontBold, "Sorry! Server Connection lost.");

		LandadexScreen.mPauseScene.attachChild(aMenuItem);
	}

	/**
	 * Same layout as above, shown when the opponent has left; exiting does not notify them.
	 */
	public static void showRemoteExit() {
		LandadexScreen.pauseGame();
		// Dim the background
		Sprite overlay = new Sprite(0, 0, LoadingGameScreen.CAMERA_WIDTH, LoadingGameScreen.CAMERA_HEIGHT,
				LandadexScreen.overlayTextureRegion);
		LandadexScreen.mPauseScene.attachChild(overlay);
		Sprite iExitGame = new Sprite(550, 400, LandadexScreen.fancyExitTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					abortGame(false);
				}

				return true;
			}
		};
		LandadexScreen.mPauseScene.attachChild(iExitGame);
		LandadexScreen.mPauseScene.registerTouchArea(iExitGame);
		Text aMenuItem = new Text(180, 160, LandadexScreen.mFontBold, "Game exited by " + NetworkGame.opponent);
		LandadexScreen.mPauseScene.attachChild(aMenuItem);
	}

	/**
	 * The isPaused guard stops repeated remote pause messages from stacking overlays. Exiting here
	 * informs the remote side, because the opponent is still in the game.
	 */
	public static void showRemotePause() {
		if (!LandadexScreen.isPaused) {
			LandadexScreen.pauseGame();
			LandadexScreen.isnetworkPause = true;
			// Dim the background
			Sprite overlay = new Sprite(0, 0, LoadingGameScreen.CAMERA_WIDTH, LoadingGameScreen.CAMERA_HEIGHT,
					LandadexScreen.overlayTextureRegion);
			LandadexScreen.mPauseScene.attachChild(overlay);
			Sprite iExitGame = new Sprite(550, 400, LandadexScreen.fancyExitTextureRegion) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
						abortGame(true);
					}

					return true;
				}
			};
			LandadexScreen.mPauseScene.attachChild(iExitGame);
			LandadexScreen.mPauseScene.registerTouchArea(iExitGame);
			Text aMenuItem = new Text(180, 160, LandadexScreen.mFontBold, "Game paused by " + NetworkGame.opponent);
			LandadexScreen.mPauseScene.attachChild(aMenuItem);
		}
	}

	/**
	 * Clears both the local and the network pause flags before removing the overlay.
	 */
	public static void showRemoteUnpause() {
		Utils.log("Remote unpause");
		LandadexScreen.isPaused = false;
		LandadexScreen.isnetworkPause = false;
		LandadexScreen.scene.clearChildScene();
	}

	/**
	 * Marks the game as waiting for the opponent. Unlike the other overlays, the dimming sprite is
	 * also registered as a touch area. Exiting sends the abort message to the remote side.
	 */
	public static void showWaitingForClient() {
		LandadexScreen.pauseGame();
		NetworkGame.isWaiting = true;
		// Dim the background
		Sprite overlay = new Sprite(0, 0, LoadingGameScreen.CAMERA_WIDTH, LoadingGameScreen.CAMERA_HEIGHT,
				LandadexScreen.overlayTextureRegion);
		LandadexScreen.mPauseScene.attachChild(overlay);
		LandadexScreen.mPauseScene.registerTouchArea(overlay);
		Sprite iExitGame = new Sprite(550, 400, LandadexScreen.fancyExitTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					abortGame(true);
				}

				return true;
			}
		};
		LandadexScreen.mPauseScene.attachChild(iExitGame);
		LandadexScreen.mPauseScene.registerTouchArea(iExitGame);
		Text aMenuItem = new Text(180, 160, LandadexScreen.mFontBold, "Waiting for " + NetworkGame.opponent);
		LandadexScreen.mPauseScene.attachChild(aMenuItem);
	}

}
