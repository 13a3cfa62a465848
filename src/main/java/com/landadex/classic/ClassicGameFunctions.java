/*
 * Sets up, saves and restores a two-player classic card game. NewGame builds the human and
 * computer hands. A background thread then either restores a stored game or deals seven cards each
 * and picks a random first turn. saveGame writes the table state kept on LandadexScreen, plus both
 * hands' flags and card lists, as one JSON string. loadSavedGame reads the same keys back,
 * rebuilds the sprites, takes each restored card out of the deck, clears the stored string and
 * only then reapplies the turn. The two hands live in static fields that the hand classes also
 * read when awarding points.
 */
package com.landadex.classic;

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

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.util.modifier.IModifier;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassicGameFunctions {

	/**
	 * Static so ClassicHand.playCard and ClassicMyHand can reach either player's hand for scoring,
	 * chains and pending TWO hits.
	 */
	public static ClassicMyHand myHand;
	public static ClassicDroidHand droidHand;
	
	/**
	 * The dealing thread reads this field instead of the parameter; when true it waits 100 ms
	 * before dealing.
	 */
	private static boolean newGameWait = true;
	public static void NewGame(boolean fancyEffects) {
		newGameWait = fancyEffects;
		myHand = new ClassicMyHand();
		myHand.y = (int) (Constants.PLAYER_2_Y * LoadingGameScreen.Y_FACTOR);
		myHand.hasPicked = false;
		
		droidHand = new ClassicDroidHand();
		droidHand.y = (int) (Constants.PLAYER_1_Y * LoadingGameScreen.Y_FACTOR);
		droidHand.hasPicked = false;
		
		// With a saved game waiting, no cutter or deck sprite is added here, because loadSavedGame
		// attaches the saved cutter and positions the deck sprite itself.
		if (Utils.getSavedGame(ScreenType.CLASSIC).length() == 0) {
			CommonGameFunctions.addCutter();
			CommonGameFunctions.addDeck();
		}
		
		// Loading or dealing runs off the calling thread, and the saved-game check is repeated
		// inside it to choose between the two.
		final Thread distributeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (Utils.getSavedGame(ScreenType.CLASSIC).length() != 0) {
					loadSavedGame();
				} else {
					if (newGameWait) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					distributeCards();
					// Math.random() < 0.5 gives each side an even chance to move first.
					LandadexScreen.toggleTurn(Math.random() < 0.5 ? Turn.MYTURN : Turn.DROID, false);
				}
			}
		});
		
		distributeThread.start();
	}
	
	/**
	 * Draws alternately, human first, so each hand ends with seven cards and the deck loses
	 * fourteen. take(..., false) skips the per-card sound and layout, which happen once after the
	 * loop.
	 */
	public static void distributeCards() {
		// deal!
		for (int i = 0; i < 7; i++) {
			Card myCard = LandadexScreen.deck.draw();
			// Human cards are face up and draggable; the computer's are hidden and fixed.
			myCard.show = true;
			myCard.dragable = true;
			myHand.take(myCard, false);

			Card droidCard = LandadexScreen.deck.draw();
			droidCard.show = false;
			droidCard.dragable = false;
			droidHand.take(droidCard, false);
		}
		
		LandadexScreen.playSound(LandadexScreen.cardDrawSound);
		myHand.reorganizeCards(1);
		droidHand.reorganizeCards(1);
	}

	/**
	 * Unpauses and runs any computer move that was deferred during the pause. The pause scene then
	 * shrinks from scale 1 to 0 over 0.2 s, and the child scene is cleared only when the scaling
	 * finishes.
	 */
	public static void hidePauseMenu() {
		LandadexScreen.isPaused = false;
		CustomScene.removeAdView();
		if (droidHand.hasPendingPlay) {
			droidHand.hasPendingPlay = false;
			droidHand.Play();
		}
		
		LandadexScreen.mPauseScene.registerEntityModifier(new ScaleModifier(0.2f, 1.0f, 0f, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
				
			}
		
			@Override
			public void onModifierFinished(final IModifier<IEntity> pScaleModifier, final IEntity pEntity) {
				LandadexScreen.scene.clearChildScene();
			}
		}));
	}
	
	public static void loadSavedGame() {
		// Needed because this runs on the dealing thread and shows Toasts.
		Looper.prepare();
		// restore colorOnTable
		// turn
		// cutter
		// cards in:
		// 		* table
		//		* my hand (state)
		//		* computer hand (state)
		
		try {
			// A missing key, unknown enum name or parse error jumps to the catch, which discards
			// the save and starts a new classic game.
			JSONObject savedGame = new JSONObject(Utils.getSavedGame(ScreenType.CLASSIC));
			// saveGame writes an empty string for a null color or value, so in that case the field
			// is left as it was.
			if (savedGame.getString("colorOnTable").length() != 0) {
				LandadexScreen.colorOnTable = Color.valueOf(savedGame.getString("colorOnTable"));
			}
			
			if (savedGame.getString("valueOnTable").length() != 0) {
				LandadexScreen.valueOnTable = Value.valueOf(savedGame.getString("valueOnTable"));
			}
			
			Card cutterCard = Card.valueOf(savedGame.getString("cutter"));
			cutterCard.dragable = false;
			cutterCard.show = true;
			
			// draw the cutter on the board
			CardSprite cutter = CommonGameFunctions.createSpriteFromCard(cutterCard, Constants.CUTTER_X, Constants.CUTTER_Y);
			LandadexScreen.scene.attachChild(cutter);
			
			LandadexScreen.cutter = cutterCard;
			LandadexScreen.cutterSprite = cutter;
			
			cutter.setRotation(270);
			// Every restored card, here and in the loops below, is removed from the deck so it
			// cannot be drawn a second time.
			LandadexScreen.deck.remove(cutterCard);
			
			// draw the deck in the right place
			CardSprite sprite = CommonGameFunctions.getDeck();
			// Keeps the deck sprite drawn above the rotated cutter.
			sprite.setZIndex(cutter.getZIndex() + 1);
			sprite.setPosition(Constants.DECK_X, Constants.DECK_Y);
			LandadexScreen.addCard(sprite);
			
			///////////////////////// human's hand ///////////////////////////
			
			JSONObject humanHand = savedGame.getJSONObject("humanHand");
			myHand.hasPendingAsk = humanHand.getBoolean("hasPendingAsk");
			myHand.hasPendingMissileHit = humanHand.getBoolean("hasPendingMissileHit");
			myHand.hasPendingPlay = humanHand.getBoolean("hasPendingPlay");
			myHand.hasPicked = humanHand.getBoolean("hasPicked");
			myHand.chainLength = humanHand.getInt("chainLength");
			// Only the human hand stores hasPicked and score; the computer's hasPicked and
			// gameScore are not restored.
			myHand.gameScore = humanHand.getInt("score");
			
			// cards in hand
			JSONArray cards = humanHand.getJSONArray("cards");
			int n = cards.length();
			for (int i = 0; i < n; i++) {
				String cardString = cards.getString(i);
				Card card = Card.valueOf(cardString);
				card.show = true;
				card.isOnTable = false;
				card.dragable = true;
				
				// This position is only a starting point; reorganizeCards at the end slides the
				// cards into their layout.
				sprite = CommonGameFunctions.createSpriteFromCard(card, 300, 360);
				LandadexScreen.addCard(sprite);
				
				myHand.spriteList.add(sprite);
				LandadexScreen.deck.remove(card);
			}
			
			
			///////////////////////// computer's hand ///////////////////////////
			
			JSONObject droidHandJSON = savedGame.getJSONObject("computerHand");
			
			droidHand.hasPendingAsk = droidHandJSON.getBoolean("hasPendingAsk");
			droidHand.hasPendingMissileHit = droidHandJSON.getBoolean("hasPendingMissileHit");
			droidHand.hasPendingPlay = droidHandJSON.getBoolean("hasPendingPlay");
			droidHand.chainLength = droidHandJSON.getInt("chainLength");
			
			// cards in hand
			cards = droidHandJSON.getJSONArray("cards");
			n = cards.length();
			for (int i = 0; i < n; i++) {
				String cardString = cards.getString(i);
				Card card = Card.valueOf(cardString);
				card.show = false;
				card.isOnTable = false;
				card.dragable = false;
				
				sprite = CommonGameFunctions.createSpriteFromCard(card, 300, 5);
				LandadexScreen.scene.attachChild(sprite);
				
				droidHand.spriteList.add(sprite);
				LandadexScreen.deck.remove(card);
			}

			
			///////////////////////// cards on table ///////////////////////////
			
			// cards on the table
			cards = savedGame.getJSONArray("table");
			n = cards.length();
			float x = LandadexScreen.table.getX();
			float y = LandadexScreen.table.getY();
			
			for (int i = 0; i < n; i++) {
				String cardString = cards.getString(i);
				Card card = Card.valueOf(cardString);
				card.isOnTable = true;
				card.show = true;
				card.dragable = false;
				
				// simulate a random play!
				sprite = CommonGameFunctions.createSpriteFromCard(card, (int)(x + (LandadexScreen.table.getWidth() / 4)), (int)((y + LandadexScreen.table.getHeight()) / 1.5));
				sprite.setRotation((int)(Math.random() * 360));
				LandadexScreen.addCard(sprite);
				// Adding to scene.spriteList makes the card part of the table that saveGame writes
				// back out.
				LandadexScreen.scene.spriteList.add(sprite);
				LandadexScreen.deck.remove(card);
			}
			
			LandadexScreen.playSound(LandadexScreen.cardDrawSound);
			myHand.reorganizeCards(0.5f);
			droidHand.reorganizeCards(0.5f);

			Toast.makeText(LandadexScreen.gs, "Welcome back!", Toast.LENGTH_SHORT).show();
			// The stored game is cleared once restored, so a later NewGame deals fresh unless
			// saveGame runs again.
			Utils.saveGame("", ScreenType.CLASSIC);
			
			// The turn is applied once the hands and table exist.
			LandadexScreen.toggleTurn(Turn.valueOf(savedGame.getString("turn")), false);
			
			// A pending ask on the human's turn reopens the choice. Otherwise a color with no
			// value means a color request is still open, and it is registered again.
			if (myHand.hasPendingAsk && LandadexScreen.turn == Turn.MYTURN) {
				LandadexScreen.showAskSprites();
			} else if (LandadexScreen.colorOnTable != null && LandadexScreen.valueOnTable == null) {
				// a color was asked for, restore the request
				LandadexScreen.registerCardRequest(LandadexScreen.colorOnTable, false);
			}
		} catch (Exception e) {
			Utils.log("Exception while loading game...." + e.getMessage());

			Toast.makeText(LandadexScreen.gs, "Failed to load saved game!", Toast.LENGTH_LONG).show();
			Utils.saveGame("", ScreenType.CLASSIC);
			// The broken save is erased before restarting, so the new game deals cards instead of
			// looping back into this load.
			CommonGameFunctions.newGame(ScreenType.CLASSIC, CommonGameFunctions.showInGameTips);
		}
	}
	
	/**
	 * Writes exactly the keys loadSavedGame reads. A null color or value becomes an empty string.
	 */
	public static void saveGame() {
		/* save the game:
		 * colorOnTable
		 * turn
		 * cutter
		 * table [cards serialized]
		 * human's hand [cards serialized]
		 * computer's hand
		 */
		
		JSONObject jgame = new JSONObject();
		
		try {
			// colorOnTable
			if (LandadexScreen.colorOnTable != null) {
				jgame.put("colorOnTable", LandadexScreen.colorOnTable.toString());
			} else {
				jgame.put("colorOnTable", "");
			}

			// valueOnTable
			if (LandadexScreen.valueOnTable != null) {
				jgame.put("valueOnTable", LandadexScreen.valueOnTable.toString());
			} else {
				jgame.put("valueOnTable", "");
			}

			// turn
			jgame.put("turn", LandadexScreen.turn.toString());
			
			// cutter
			jgame.put("cutter", LandadexScreen.cutter.toString());
			
			///////////////////////// human's hand ///////////////////////////
			
			JSONObject humanHand = new JSONObject();
			humanHand.put("hasPendingPlay", myHand.hasPendingPlay);
			humanHand.put("hasPendingAsk", myHand.hasPendingAsk);
			humanHand.put("hasPendingMissileHit", myHand.hasPendingMissileHit);
			humanHand.put("hasPicked", myHand.hasPicked);
			humanHand.put("score", myHand.gameScore);
			humanHand.put("chainLength", myHand.chainLength);
			
			JSONArray cards = new JSONArray();
			
			// Cards are saved in hand order, so a restored hand keeps its layout order.
			for (CardSprite sprite : myHand.spriteList) {
				cards.put(sprite.card.toString());
			}
			
			// cards
			humanHand.put("cards", cards);
			
			jgame.put("humanHand", humanHand);
			
			
			///////////////////////// computer's hand ///////////////////////////

			JSONObject droidHandJSON = new JSONObject();
			droidHandJSON.put("hasPendingPlay", droidHand.hasPendingPlay);
			droidHandJSON.put("hasPendingAsk", droidHand.hasPendingAsk);
			droidHandJSON.put("hasPendingMissileHit", droidHand.hasPendingMissileHit);
			droidHandJSON.put("chainLength", droidHand.chainLength);
			
			cards = new JSONArray();
			
			for (CardSprite sprite : droidHand.spriteList) {
				cards.put(sprite.card.toString());
			}
			
			// cards
			droidHandJSON.put("cards", cards);
			
			jgame.put("computerHand", droidHandJSON);
			
			
			///////////////////////// cards on table ///////////////////////////
			
			cards = new JSONArray();
			
			for (CardSprite sprite : LandadexScreen.scene.spriteList) {
				cards.put(sprite.card.toString());
			}
			
			// cards
			jgame.put("table", cards);
			
			// we're done!
			Utils.saveGame(jgame.toString(), ScreenType.CLASSIC);
		} catch (Exception e) {
			// On failure Utils.saveGame is never called, so this call leaves the stored value
			// unchanged.
			Utils.log("Error saving game: " + e.toString());
		}
	}
}
