/*
 * Keeps the draw pile as a list of Card enum constants and hands out random cards. When a draw
 * empties the pile, it is refilled from the table sprites in the shared scene's spriteList, all
 * except the last one. In multiplayer the returned card names are also sent to the peer, and
 * resetFromNetwork applies such a list on receipt. Since Card constants are shared, the isOnTable
 * and dragable flags set here affect every holder of that card.
 */
package com.landadex.common;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deck {
	public ArrayList<Card> cardList = null;
	private Random random = null;

	/**
	 * Constructor
	 * initialize cardList and adds all possible combinations of cards
	 */
	public Deck() {
		cardList = new ArrayList<Card>();
		random = new Random();
		
		// Every card constant goes in with isOnTable cleared; there is no shuffle, since draw
		// picks at random.
		for (Card c : Card.values()) { 
			c.isOnTable = false;
			cardList.add(c);
		}
	}

	/**
	 * Draw a card randomly from the card list
	 * @return card
	 */
	public Card draw() {
		int index = 0;
		Card card = null;

		// Retry while the picked card's sprite is already attached
		while (card == null) {
			// nextInt needs a non-empty pile; it throws if cardList is empty.
			index = random.nextInt(cardList.size());
			card = cardList.get(index);
			
			// A card whose sprite already has a parent is not handed out: its sprite is queued for
			// removal and another index is tried.
			CardSprite sprite = CommonGameFunctions.createSpriteFromCard(card, Constants.DECK_X, Constants.DECK_Y);

			if (sprite.hasParent()) {
				CustomScene.removeEntity(sprite);
				card = null;
			}
		}
		
		// Removal by index, using the index of the accepted card.
		cardList.remove(index);
		if (cardList.isEmpty()) {
			if(LandadexScreen.screenType!=ScreenType.MULTIPLAYER)
				resetCards();
			else
				resetCardsForNetwork();
		}
		return card;
	}

	public void remove(Card card) {
		cardList.remove(card);
	}
	
	public void resetCards() {
		// The last sprite in the list stays on the table
		
		ArrayList<CardSprite> spritesToDelete = new ArrayList<CardSprite>();
		
		// Stops one short, so the last sprite stays on the table: with 5 sprites, indexes 0 to 3
		// return to the pile. With one or none, nothing returns.
		for (int i = 0; i < LandadexScreen.scene.spriteList.size() - 1; i++) {
			CardSprite sprite = LandadexScreen.scene.spriteList.get(i);
			Card card = sprite.card;
			card.isOnTable = false;
			card.dragable = false;
			
			CustomScene.removeEntity(sprite);
			cardList.add(card);
			spritesToDelete.add(sprite);
		}
		// Sprites leave spriteList only after the loop, so indexes do not shift while it runs.
		for (int i = 0; i < spritesToDelete.size(); i++) {
			LandadexScreen.scene.spriteList.remove(spritesToDelete.get(i));
		}
	}

	public void resetCardsForNetwork() {
		// The last sprite in the list stays on the table
		
		JSONObject json = new JSONObject();
		JSONArray cardsInArray = new JSONArray();
		ArrayList<CardSprite> spritesToDelete = new ArrayList<CardSprite>();
		try {
			json.put("action", 7);
			for (int i = 0; i < LandadexScreen.scene.spriteList.size() - 1; i++) {
				CardSprite sprite = LandadexScreen.scene.spriteList.get(i);
				Card card = sprite.card;
				
				// Names go out via toString, which resetFromNetwork reads back with Card.valueOf.
				cardsInArray.put(card.toString());
				
				card.isOnTable = false;
				
				CustomScene.removeEntity(sprite);
				cardList.add(card);
				spritesToDelete.add(sprite);
			}
			json.put("cards", cardsInArray);
			
			// The message is sent before the sprites are pruned from spriteList.
			NetworkGame.sendMessage(json,true);
			for (int i = 0; i < spritesToDelete.size(); i++) {
				LandadexScreen.scene.spriteList.remove(spritesToDelete.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resetFromNetwork(JSONObject json) {
		try {
			for (int i = 0; i < json.getJSONArray("cards").length(); i++) {
				// An unknown name makes valueOf throw IllegalArgumentException, which the
				// JSONException catch does not handle.
				Card card = Card.valueOf(json.getJSONArray("cards").get(i).toString());
				card.isOnTable = false;
				
				for (int j = 0; j < LandadexScreen.scene.spriteList.size(); j++) {
					CardSprite sprite = LandadexScreen.scene.spriteList.get(j);
					if (sprite.card == card) {
						LandadexScreen.scene.spriteList.remove(sprite);
						CustomScene.removeEntity(sprite);
					}
				}
				// The card joins the pile even when no sprite on the table matched it.
				cardList.add(card);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
