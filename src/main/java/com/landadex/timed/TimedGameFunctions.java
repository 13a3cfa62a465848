/*
 * Holds the static state of a timed game and the functions that drive it. NewGame builds both
 * hands and the clock texts, then on a worker thread either restores the JSON written by saveGame
 * or deals seven cards each and picks a random first turn. Both paths then call refreshTime and
 * startTimer. Each second the timer lowers timeElapsed, and refreshTime turns the time used into a
 * medal and points, ending the game as a loss at zero. awardTime adds seconds, and showGameOver
 * replaces play with a modal results scene.
 */
package com.landadex.timed;

import android.os.Looper;
import android.widget.Toast;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.Color;
import com.landadex.common.CommonGameFunctions;
import com.landadex.common.Constants;
import com.landadex.common.CustomScene;
import com.landadex.common.LoadingGameScreen;
import com.landadex.common.LandadexScreen;
import com.landadex.common.ScreenType;
import com.landadex.common.Turn;
import com.landadex.common.Utils;
import com.landadex.common.Value;

import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimedGameFunctions {

	/**
	 * Nothing in this class assigns it after initialisation, so a fresh deal always waits 100 ms
	 * first.
	 */
	private static boolean newGameWait = true;
	/**
	 * Seconds of time used that still earn gold or silver, and the starting clock. For example,
	 * with 28 seconds left the time used is 45 - 28 = 17, which is over 15 and at most 25, so the
	 * medal is Silver and worth 20 points.
	 */
	private static int MAX_FOR_GOLD = 15, MAX_FOR_SILVER = 25, MAX_FOR_GAME = 45;
	/**
	 * timeElapsed counts down from MAX_FOR_GAME. duration is the time used, derived from it, and
	 * points follows the current medal.
	 */
	private static int timeElapsed = MAX_FOR_GAME, points = 0, duration = 0;
	private static String medal = "Gold  ";
	public static TimedMyHand myHand;
	public static TimedDroidHand droidHand;
	private static ChangeableText timerText, medalText;

	public static boolean NewGame() {
		myHand = new TimedMyHand();
		myHand.y = Constants.PLAYER_2_Y;
		droidHand = new TimedDroidHand();
		droidHand.y = Constants.PLAYER_1_Y;
		myHand.hasPicked = false;
		timeElapsed = MAX_FOR_GAME;
		CommonGameFunctions.stripJokersFromDeck();
		timerText = new ChangeableText(600, 30, LandadexScreen.mFont, "00:00:00");
		medalText = new ChangeableText(600, 60, LandadexScreen.mFont, "Gold  ");
		LandadexScreen.scene.attachChild(timerText);
		LandadexScreen.scene.attachChild(medalText);

		// A fresh game needs the cutter and deck set up here. A saved game builds its own cutter
		// and deck sprites in loadSavedGame.
		if (Utils.getSavedGame(ScreenType.TIMED).length() == 0) {
			CommonGameFunctions.addCutter();
			CommonGameFunctions.addDeck();
		}
		// Dealing or restoring runs off the calling thread. The clock texts attached above must
		// already exist, because refreshTime writes to them.
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (Utils.getSavedGame(ScreenType.TIMED).length() != 0) {
					loadSavedGame();
				} else {
					if (newGameWait)
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					TimedGameFunctions.distributeCards();
					LandadexScreen.toggleTurn(((Math.random() < 0.5) ? Turn.MYTURN : Turn.DROID), false);
				}
				TimedGameFunctions.refreshTime();
				TimedGameFunctions.startTimer();

			}
		}).start();
		return true;
	}

	/**
	 * Adds x seconds to the remaining time and adds the same x to the score. A large award can
	 * push the time used below zero, which still counts as Gold.
	 */
	public static void awardTime(int x) {

		timeElapsed += x;
		LandadexScreen.updateScores(x);
		refreshTime();
	}

	public static void distributeCards() {

		// Deals alternately, human first, for seven rounds, so each hand gets 7 cards and 14 leave
		// the deck. Only the human's cards are draggable.
		for (int i = 0; i < 7; i++) {
			Card card = LandadexScreen.deck.draw();
			card.show = true;
			card.dragable = true;
			myHand.take(card, false);
			card = LandadexScreen.deck.draw();
			card.show = true;
			card.dragable = false;
			droidHand.take(card, false);

		}

		LandadexScreen.playSound(LandadexScreen.cardDrawSound);
		myHand.reorganizeCards(1);
		droidHand.reorganizeCards(1);
	}

	public static void hidePauseMenu() {
		LandadexScreen.isPaused = false;
		// A droid move that was deferred while paused is run as soon as the pause flag drops.
		if (droidHand.hasPendingPlay) {

			droidHand.hasPendingPlay = false;
			droidHand.Play();
		}
		// Shrinks the pause scene from scale 1 to 0 over half a second and removes it only when
		// the shrink finishes.
		LandadexScreen.mPauseScene.registerEntityModifier(new ScaleModifier(0.5f, 1.0f, 0.0f, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {

				LandadexScreen.scene.clearChildScene();

			}
		}));

	}

	public static void loadSavedGame() {

		// Runs on the worker thread started by NewGame. A Looper is needed there because the Toast
		// below cannot be created on a thread without one.
		Looper.prepare();
		try {
			JSONObject jsonGame = new JSONObject(Utils.getSavedGame(ScreenType.TIMED));
			// An empty string is how saveGame stores a null colour or value, so those fields are
			// left untouched.
			if (jsonGame.getString("colorOnTable").length() != 0)
				LandadexScreen.colorOnTable = Color.valueOf(jsonGame.getString("colorOnTable"));
			if (jsonGame.getString("valueOnTable").length() != 0)
				LandadexScreen.valueOnTable = Value.valueOf(jsonGame.getString("valueOnTable"));

			Card card = Card.valueOf(jsonGame.getString("cutter"));
			card.dragable = false;
			card.show = true;
			CardSprite cutterSprite = CommonGameFunctions.createSpriteFromCard(card, Constants.CUTTER_X, Constants.CUTTER_Y);
			LandadexScreen.scene.attachChild(cutterSprite);
			LandadexScreen.cutter = card;
			LandadexScreen.cutterSprite = cutterSprite;
			cutterSprite.setRotation(270);
			// Every restored card is removed from the deck so it cannot be drawn a second time.
			LandadexScreen.deck.remove(card);

			CardSprite deckSprite = CommonGameFunctions.getDeck();
			deckSprite.setZIndex(cutterSprite.getZIndex() + 1);
			deckSprite.setPosition(Constants.DECK_X, Constants.DECK_Y);
			LandadexScreen.addCard(deckSprite);

			JSONObject humanJson = jsonGame.getJSONObject("humanHand");

			myHand.hasPendingAsk = humanJson.getBoolean("hasPendingAsk");
			myHand.hasPendingMissileHit = humanJson.getBoolean("hasPendingMissileHit");
			myHand.hasPendingPlay = humanJson.getBoolean("hasPendingPlay");
			myHand.hasPicked = humanJson.getBoolean("hasPicked");
			myHand.chainLength = humanJson.getInt("chainLength");

			JSONArray cArr = humanJson.getJSONArray("cards");
			int max = cArr.length();
			for (int i = 0; i < max; i++) {

				card = Card.valueOf(cArr.getString(i));
				card.show = true;
				card.isOnTable = false;
				card.dragable = true;
				CardSprite sprite = CommonGameFunctions.createSpriteFromCard(card, 300, 360);
				LandadexScreen.addCard(sprite);
				myHand.spriteList.add(sprite);
				LandadexScreen.deck.remove(card);

			}

			JSONObject compJson = jsonGame.getJSONObject("computerHand");

			droidHand.hasPendingAsk = compJson.getBoolean("hasPendingAsk");
			droidHand.hasPendingMissileHit = compJson.getBoolean("hasPendingMissileHit");
			droidHand.hasPendingPlay = compJson.getBoolean("hasPendingPlay");
			droidHand.chainLength = compJson.getInt("chainLength");
			cArr = compJson.getJSONArray("cards");

			max = cArr.length();
			for (int i = 0; i < max; i++) {

				card = Card.valueOf(cArr.getString(i));
				card.show = false;
				card.isOnTable = false;
				card.dragable = false;
				CardSprite sprite = CommonGameFunctions.createSpriteFromCard(card, 300, 5);
				LandadexScreen.scene.attachChild(sprite);
				droidHand.spriteList.add(sprite);
				LandadexScreen.deck.remove(card);

			}

			cArr = jsonGame.getJSONArray("table");
			max = cArr.length();
			float X = LandadexScreen.table.getX();
			float Y = LandadexScreen.table.getY();
			for (int i = 0; i < max; i++) {
				card = Card.valueOf(cArr.getString(i));
				card.isOnTable = true;
				card.show = true;
				card.dragable = false;

				CardSprite sprite = CommonGameFunctions.createSpriteFromCard(card, (int) (X + LandadexScreen.table.getWidth() / 4f), (int) ((LandadexScreen.table.getHeight() + Y) / 1.2));
				// Table cards get a random rotation from 0 to 359 degrees.
				sprite.setRotation((int) (Math.random() * 360));
				LandadexScreen.addCard(sprite);
				LandadexScreen.scene.spriteList.add(sprite);
				LandadexScreen.deck.remove(card);

			}

			LandadexScreen.playSound(LandadexScreen.cardDrawSound);
			myHand.reorganizeCards(0.5f);
			droidHand.reorganizeCards(0.5f);
			Toast.makeText(LandadexScreen.gs, "Loading saved game...", Toast.LENGTH_SHORT).show();
			// Clears the stored game once it has been restored, so the next NewGame deals afresh.
			Utils.saveGame("", ScreenType.TIMED);
			LandadexScreen.toggleTurn(Turn.valueOf(jsonGame.getString("turn")), false);
			// A pending ask is shown again only if it is the human's turn. Otherwise, a saved
			// colour with no value is re-registered as a card request.
			if (myHand.hasPendingAsk && LandadexScreen.turn == Turn.MYTURN) {

				LandadexScreen.showAskSprites();

			} else if (LandadexScreen.colorOnTable != null && LandadexScreen.valueOnTable == null) {

				LandadexScreen.registerCardRequest(LandadexScreen.colorOnTable, false);
			}

			// The clock is restored last. A JSONException stops the restore at the failing key and
			// leaves everything set before it in place.
			timeElapsed = jsonGame.getInt("timeElapsed");

		} catch (JSONException e) {
			e.printStackTrace();
			Utils.log("JSON Exception while loading game...." + e.getMessage());
		}
	}

	public static void refreshTime() {
		timerText.setText(Utils.formatIntoHHMMSS(timeElapsed));
		// Time used is the starting budget minus the time left. At most 15 seconds gives Gold and
		// 30 points, at most 25 gives Silver and 20, and anything more gives Bronze and 10.
		duration = MAX_FOR_GAME - timeElapsed;
		if (duration <= MAX_FOR_GOLD) {
			medal = "Gold";
			points = 30;
		} else if (duration <= MAX_FOR_SILVER) {
			medal = "Silver";
			points = 20;
		} else {
			medal = "Bronze";
			points = 10;
		}
		medalText.setText(medal);
		// A clock taken past zero ends the game too, once.
		if (timeElapsed <= 0 && !LandadexScreen.gameOver) {
			points = 0;
			showGameOver(false);

		}
	}

	/**
	 * Writes a JSON object with the table state, turn, cutter, clock, both hands' flags and cards,
	 * and the table cards. loadSavedGame reads back the same keys.
	 */
	public static void saveGame() {
		Toast.makeText(LandadexScreen.gs, "Saving game...", Toast.LENGTH_SHORT).show();
		JSONObject p = new JSONObject();
		try {
			if (LandadexScreen.colorOnTable != null)
				p.put("colorOnTable", LandadexScreen.colorOnTable.toString());
			else
				p.put("colorOnTable", "");
			if (LandadexScreen.valueOnTable != null)
				p.put("valueOnTable", LandadexScreen.valueOnTable.toString());
			else
				p.put("valueOnTable", "");
			p.put("turn", LandadexScreen.turn.toString());
			p.put("cutter", LandadexScreen.cutter.toString());
			p.put("timeElapsed", timeElapsed);
			JSONObject x = new JSONObject();
			x.put("hasPendingPlay", myHand.hasPendingPlay);
			x.put("hasPendingAsk", myHand.hasPendingAsk);
			x.put("hasPendingMissileHit", myHand.hasPendingMissileHit);
			// Only the human hand stores hasPicked.
			x.put("hasPicked", myHand.hasPicked);
			x.put("chainLength", myHand.chainLength);
			JSONArray cArr = new JSONArray();
			for (CardSprite cSprite : myHand.spriteList)
				cArr.put(cSprite.card.toString());
			x.put("cards", cArr);
			p.put("humanHand", x);
			x = new JSONObject();
			x.put("hasPendingPlay", droidHand.hasPendingPlay);
			x.put("hasPendingAsk", droidHand.hasPendingAsk);
			x.put("hasPendingMissileHit", droidHand.hasPendingMissileHit);
			x.put("chainLength", droidHand.chainLength);
			cArr = new JSONArray();
			for (CardSprite cSprite : droidHand.spriteList)
				cArr.put(cSprite.card.toString());
			x.put("cards", cArr);
			p.put("computerHand", x);
			cArr = new JSONArray();
			for (CardSprite cSprite : LandadexScreen.scene.spriteList)
				cArr.put(cSprite.card.toString());
			p.put("table", cArr);
			Utils.log(p.toString());
			Utils.saveGame(p.toString(), ScreenType.TIMED);
		} catch (Exception e) {

		}

	}

	public static void showCounts() {

		// Each call attaches new count labels 30 pixels below each hand's y position.
		Text text = new Text(5, droidHand.y + 30, LandadexScreen.mFont, Integer.toString(droidHand.getCount()));
		LandadexScreen.scene.attachChild(text);
		text = new Text(5, myHand.y + 30, LandadexScreen.mFont, Integer.toString(myHand.getCount()));
		LandadexScreen.scene.attachChild(text);
	}

	public static void showGameOver(boolean isWin) {
		// Sets gameOver first, so later timer ticks in refreshTime do not call this again and the
		// droid's takeAction stops acting.
		LandadexScreen.gameOver = true;
		CustomScene.removeEntity(LandadexScreen.scoreText);
		CustomScene.removeEntity(timerText);
		CustomScene.removeEntity(medalText);
		try {
			// Sleeps 1.5 seconds on whatever thread called this before building the results scene.
			Thread.sleep(1500);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		String bestTime = Utils.formatIntoHHMMSS(0);
		LandadexScreen.mPauseScene = new Scene();
		LandadexScreen.mPauseScene.setBackgroundEnabled(false);
		LandadexScreen.mPauseScene.setOnAreaTouchTraversalFrontToBack();

		Sprite background = new Sprite(0, 0, LoadingGameScreen.CAMERA_WIDTH, LoadingGameScreen.CAMERA_HEIGHT, LandadexScreen.overlayTextureRegion) {

		};
		LandadexScreen.mPauseScene.attachChild(background);

		Text yourTimeLabel = new Text(235, 178, LandadexScreen.mFont, "Your Time: ");
		LandadexScreen.mPauseScene.attachChild(yourTimeLabel);

		Text bestTimeLabel = new Text(235, 211, LandadexScreen.mFont, "Best Time: ");
		LandadexScreen.mPauseScene.attachChild(bestTimeLabel);

		Text pointsLabel = new Text(235, 240, LandadexScreen.mFont, "Points: ");
		LandadexScreen.mPauseScene.attachChild(pointsLabel);

		Text userTime = new Text(410, 178, LandadexScreen.mFont, Utils.formatIntoHHMMSS(duration) + " [" + medal + "]");
		LandadexScreen.mPauseScene.attachChild(userTime);

		Text bestText = new Text(410, 211, LandadexScreen.mFont, bestTime);
		LandadexScreen.mPauseScene.attachChild(bestText);

		// A win keeps the medal points from the last refreshTime. A loss, including running out of
		// time, shows 0.
		if (isWin) {
			LandadexScreen.playSound(LandadexScreen.applauseSound);
			Sprite text = new Sprite(107, 43, LandadexScreen.youWinTextureRegion) {

			};
			LandadexScreen.mPauseScene.attachChild(text);
		} else {
			LandadexScreen.playSound(LandadexScreen.disappointmentSound);
			Sprite text = new Sprite(107, 43, LandadexScreen.youLoseTextureRegion) {

			};
			LandadexScreen.mPauseScene.attachChild(text);
			// no points for losing
			points = 0;

		}

		Text pointsText = new Text(410, 240, LandadexScreen.mFont, String.valueOf(points));
		LandadexScreen.mPauseScene.attachChild(pointsText);

		Sprite sprite = new Sprite(274, 359, LandadexScreen.resumeTextureRegion) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
					this.setScale(1.25f);
					break;
				case TouchEvent.ACTION_UP:
					this.setScale(1);
					CommonGameFunctions.newGame(ScreenType.TIMED, CommonGameFunctions.showInGameTips);
					break;
				}
				return true;
			}
		};
		LandadexScreen.mPauseScene.attachChild(sprite);
		LandadexScreen.mPauseScene.registerTouchArea(sprite);

		sprite = new Sprite(130, 368, LandadexScreen.pauseMenuMenuTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
					this.setScale(1.25f);
					break;
				case TouchEvent.ACTION_UP:
					this.setScale(1);
					CommonGameFunctions.showMenuScreen();
					break;
				}
				return true;
			}
		};
		LandadexScreen.mPauseScene.attachChild(sprite);
		LandadexScreen.mPauseScene.registerTouchArea(sprite);

		CommonGameFunctions.showSocialIcons(LandadexScreen.mPauseScene, 356);
		// The last three flags set how the parent scene is drawn, updated and touched while the
		// results scene is shown.
		LandadexScreen.scene.setChildScene(LandadexScreen.mPauseScene, false, true, true);

	}

	public static void startTimer() {
		// Repeats every second. Each tick takes one second off the clock and lets refreshTime
		// redraw it and detect the end.
		LandadexScreen.scene.registerUpdateHandler(new TimerHandler(1.0f, true, new ITimerCallback() {

			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				timeElapsed--;
				refreshTime();

			}
		}));
	}

}
