/*
 * Sets up, saves and restores a round of the Joker card game. NewGame builds both hands and adds
 * the cutter and deck only when no saved-game string exists. A background thread then either
 * restores the saved game or deals seven cards each and picks a random first turn. saveGame writes
 * the table colour and value, the turn, the cutter, each hand's flags and card names, and the
 * table pile to a JSON string, and loadSavedGame reads the same keys back. The two hands sit in
 * static fields that JokerHand reads for scoring.
 */
package com.landadex.joker;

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

public class JokerGameFunctions {
	/**
	 * Always returns true. The flag is copied into a static field so the worker thread started
	 * below can read it.
	 */
	public static boolean NewGame(boolean newGameWait) {
		JokerGameFunctions.newGameWait = newGameWait;
		myHand = new JokerMyHand();
		myHand.y = (int)(Constants.PLAYER_2_Y*LoadingGameScreen.Y_FACTOR);		
		myHand.hasPicked = false;

		droidHand = new JokerDroidHand();
		droidHand.y = (int)(Constants.PLAYER_1_Y*LoadingGameScreen.Y_FACTOR);	
		droidHand.hasPicked = false;

		// For a restored game the cutter and deck sprites are built by loadSavedGame from the
		// saved data, so they are added here only for a fresh deal.
		if (Utils.getSavedGame(ScreenType.JOKER).length() == 0) {
			CommonGameFunctions.addCutter();
			CommonGameFunctions.addDeck();
		}
		
		new Thread(new Runnable() {
			public void run() {
				// The saved string is checked again on the worker thread, which then chooses
				// between restoring and dealing.
				if (Utils.getSavedGame(ScreenType.JOKER).length() != 0) {
					JokerGameFunctions.loadSavedGame();
					
				} else {
					if (JokerGameFunctions.newGameWait) {
						try {
							// Waits 100 ms before dealing when the flag is set; an interrupt is
							// only printed, and dealing still goes ahead.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					distributeCards();
					// Each side has an even chance of moving first, since Math.random() is below
					// 0.5 half the time.
					LandadexScreen.toggleTurn((Math.random() < 0.5) ? Turn.MYTURN : Turn.DROID, false);
				}
			}
		}).start();
		return true;
	}

	/**
	 * Deals alternately for seven rounds, 14 cards in all. Human cards are face up and draggable,
	 * droid cards hidden and fixed. take is called with rearrange false, so the draw sound and one
	 * layout pass run once, after the whole deal.
	 */
	public static void distributeCards() {
		for (int i=0 ; i<7 ; i++) {
			Card c = LandadexScreen.deck.draw();
			c.show = true;
			c.dragable = true;
			myHand.take(c, false);
			c = LandadexScreen.deck.draw();
			c.show = false;
			c.dragable = false;
			droidHand.take(c, false);
		}
		LandadexScreen.playSound(LandadexScreen.cardDrawSound);
		myHand.reorganizeCards(1f);
		droidHand.reorganizeCards(1f);	
	}
	
	public static void hidePauseMenu(){
		LandadexScreen.isPaused = false;
		CustomScene.removeAdView();
		// A droid move queued while the game was paused runs here. The flag is cleared first so
		// that move runs only once.
		if (droidHand.hasPendingPlay) {
			droidHand.hasPendingPlay = false;
			droidHand.Play(false);
		}
		
		// Shrinks the pause scene from scale 1 to 0 over 0.2 s, and the child scene is cleared
		// only when that animation finishes.
		LandadexScreen.mPauseScene.registerEntityModifier(
				new ScaleModifier(.2f,1,0,new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) { }
					
					public void onModifierFinished(IModifier<IEntity> modifier,IEntity entity) {
						LandadexScreen.scene.clearChildScene();
					}
				}));
	}
	
	public static void loadSavedGame() {
		// This runs on the worker thread from NewGame and shows Toasts, which need a Looper on the
		// calling thread.
		Looper.prepare();
		try {
			JSONObject content = new JSONObject(Utils.getSavedGame(ScreenType.JOKER));
			
			// An empty string stands for a null colour or value, as written by saveGame.
			if (content.getString("colorOnTable").length() != 0) {
				LandadexScreen.colorOnTable = Color.valueOf(content.getString("colorOnTable"));
			}
			if (content.getString("valueOnTable").length() != 0) {
				Utils.log(content.getString("valueOnTable"));
				LandadexScreen.valueOnTable = Value.valueOf(content.getString("valueOnTable"));
			}
			
			// The cutter is restored face up, rotated 270 degrees and taken out of the deck so it
			// cannot be drawn again.
			Card c = Card.valueOf(content.getString("cutter"));
			c.dragable = false;
			c.show = true;
			CardSprite cutter = CommonGameFunctions.createSpriteFromCard(c,Constants.CUTTER_X,Constants.CUTTER_Y);
			LandadexScreen.scene.attachChild(cutter);
			LandadexScreen.cutter = c;
			LandadexScreen.cutterSprite = cutter;
			cutter.setRotation(270f);
			LandadexScreen.deck.remove(c);
			
			CardSprite deck = CommonGameFunctions.getDeck();
			// Keeps the deck drawn above the cutter.
			deck.setZIndex(cutter.getZIndex() +1);
			deck.setPosition(Constants.DECK_X,Constants.DECK_Y);
			LandadexScreen.addCard(deck);
			
			JSONObject humanHand = content.getJSONObject("humanHand");
			myHand.hasPendingAsk = humanHand.getBoolean("hasPendingAsk");
			myHand.pendingMissles = humanHand.getInt("pendingMissles");
			myHand.hasPendingPlay = humanHand.getBoolean("hasPendingPlay");
			myHand.hasPicked = humanHand.getBoolean("hasPicked");
			myHand.chainLength = humanHand.getInt("chainLength");			
			myHand.gameScore = humanHand.getInt("score");
			JSONArray cards = humanHand.getJSONArray("cards");
			int length = cards.length();
			Utils.log("Human Hand:");
			// Each restored card is also removed from the deck, so no card exists twice. Start
			// positions are provisional, because reorganizeCards moves the cards into their slots
			// afterwards.
			for (int i=0 ; i<length ; i++) {
				c = Card.valueOf(cards.getString(i));
				Utils.log(c.toString());
				c.show = true;
				c.isOnTable = false;
				c.dragable = true;
				CardSprite sprite = CommonGameFunctions.createSpriteFromCard(c,300,360);
				LandadexScreen.addCard(sprite);
				myHand.spriteList.add(sprite);
				LandadexScreen.deck.remove(c);
			}
			
			JSONObject computerHand = content.getJSONObject("computerHand");
			droidHand.hasPendingAsk = computerHand.getBoolean("hasPendingAsk");
			droidHand.pendingMissles = computerHand.getInt("pendingMissles");
			droidHand.hasPendingPlay = computerHand.getBoolean("hasPendingPlay");
			droidHand.chainLength = computerHand.getInt("chainLength");
			cards = computerHand.getJSONArray("cards");
			length = cards.length();
			Utils.log("Computer hand: ");
			for (int i=0 ; i<length ; i++) {
				c = Card.valueOf(cards.getString(i));
				Utils.log(c.toString());
				c.show = false;
				c.isOnTable = false;
				c.dragable = false;
				CardSprite sprite = CommonGameFunctions.createSpriteFromCard(c,300,5);
				LandadexScreen.scene.attachChild(sprite);
				droidHand.spriteList.add(sprite);
				LandadexScreen.deck.remove(c);
			}
			
			cards = content.getJSONArray("table");
			length = cards.length();
			float x = LandadexScreen.table.getX();
			float y = LandadexScreen.table.getY();
			Utils.log("Table");
			for (int i=0 ; i<length ; i++) {
				c = Card.valueOf(cards.getString(i));
				Utils.log(c.toString());
				c.isOnTable = true;
				c.show = true;
				c.dragable = false;
				// Table cards all start at one point. For example, with a table at y 100 and
				// height 200, the y coordinate is (200+100)/1.2 = 250. Each card then gets a
				// random whole-degree rotation from 0 to 359.
				CardSprite sprite = CommonGameFunctions.createSpriteFromCard(c,
						(int) (x + LandadexScreen.table.getWidth()/4),(int) ((LandadexScreen.table.getHeight() + y)/1.2));
				sprite.setRotation((int)(Math.random() * 360));
				LandadexScreen.addCard(sprite);
				LandadexScreen.scene.spriteList.add(sprite);
				LandadexScreen.deck.remove(c);
			}
			LandadexScreen.playSound(LandadexScreen.cardDrawSound);
			myHand.reorganizeCards(0.5f);
			droidHand.reorganizeCards(0.5f);
			Toast.makeText(LandadexScreen.gs, "Loading saved game...", Toast.LENGTH_SHORT).show();
			// Clears the save once it has been restored, so a later NewGame deals fresh unless
			// saveGame runs again.
			Utils.saveGame("", ScreenType.JOKER);
			LandadexScreen.toggleTurn(Turn.valueOf(content.getString("turn")), false);
			// A pending ask is shown again only on the human's turn. Otherwise, a colour on the
			// table without a value re-registers that colour request.
			if (myHand.hasPendingAsk && LandadexScreen.turn == Turn.MYTURN) {
				LandadexScreen.showAskSprites();
			} else {
				if (LandadexScreen.colorOnTable != null && LandadexScreen.valueOnTable == null) {
					LandadexScreen.registerCardRequest(LandadexScreen.colorOnTable, false);
				}
			}			
		} catch (Exception e) {
			Utils.log("Exception while loading game...." + e.getMessage());
			Toast.makeText(LandadexScreen.gs,"Failed to load saved game!", Toast.LENGTH_SHORT).show();
			Utils.saveGame("", ScreenType.JOKER);
			CommonGameFunctions.newGame(ScreenType.JOKER, CommonGameFunctions.showInGameTips);
		}
	}
	
	/**
	 * Writes the JSON that loadSavedGame expects, and the key names must match on both sides. Null
	 * colour and value are stored as empty strings.
	 */
	public static void saveGame() {		
		JSONObject content = new JSONObject();
		try 
		{
			if (LandadexScreen.colorOnTable != null) {
				content.put("colorOnTable", LandadexScreen.colorOnTable.toString());
			} else {
				content.put("colorOnTable", "");
			}
			
			if (LandadexScreen.valueOnTable != null) {
				content.put("valueOnTable", LandadexScreen.valueOnTable.toString());
			} else {
				content.put("valueOnTable", "");
			}
			
			content.put("turn", LandadexScreen.turn.toString());
			content.put("cutter", LandadexScreen.cutter.toString());
			
			JSONObject humanHand = new JSONObject();
			humanHand.put("hasPendingPlay", myHand.hasPendingPlay);
			humanHand.put("hasPendingAsk", myHand.hasPendingAsk);
			humanHand.put("pendingMissles", myHand.pendingMissles);
			humanHand.put("hasPicked", myHand.hasPicked);
			humanHand.put("score",myHand.gameScore);
			humanHand.put("chainLength", myHand.chainLength);
			
			JSONArray cards = new JSONArray();
			for (CardSprite cs : myHand.spriteList) {
				cards.put(cs.card.toString());
			}
			humanHand.put("cards", cards);
			content.put("humanHand", humanHand);
			
			JSONObject computerHand = new JSONObject();
			computerHand.put("hasPendingPlay", droidHand.hasPendingPlay);
			computerHand.put("hasPendingAsk", droidHand.hasPendingAsk);
			computerHand.put("pendingMissles", droidHand.pendingMissles);
			computerHand.put("chainLength", droidHand.chainLength);
			cards = new JSONArray();
			for (CardSprite cs : droidHand.spriteList) {
				cards.put(cs.card.toString());
			}
			computerHand.put("cards", cards);
			content.put("computerHand", computerHand);
			
			cards = new JSONArray();
			// The table pile is stored in list order, and loadSavedGame appends the cards back in
			// that same order.
			for (CardSprite cs : LandadexScreen.scene.spriteList) {
				cards.put(cs.card.toString());
			}
			content.put("table", cards);
			
			Utils.log(content.toString());
			
			Utils.saveGame(content.toString(),ScreenType.JOKER);
		} catch (Exception e) {
			Utils.log("JSON Exception while loading game...." + e.getMessage());
			Toast.makeText(LandadexScreen.gs, "Failed to load saved game!", Toast.LENGTH_LONG).show();
			Utils.saveGame("", ScreenType.JOKER);
			CommonGameFunctions.newGame(ScreenType.JOKER, CommonGameFunctions.showInGameTips);
		}		
	}
	
	public static JokerMyHand myHand;
	public static JokerDroidHand droidHand;
	private static boolean newGameWait = true;
}
