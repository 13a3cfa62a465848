/*
 * Keeps the four suit ask sprites in a static list shared by the game screens. loadSprites must
 * run first: it creates the list, parks the sprites off-screen, adds a background and attaches
 * everything to LandadexScreen's scene. Before that, askSprites is null and the other two methods
 * throw NullPointerException. loadSprites also needs LandadexScreen's texture regions, table and
 * scene to be set already.
 */
package com.landadex.common;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;

public class AskingTextures {
	public AskingTextures() {
		
	}
	/**
	 * The sprites whose position will dynamically change
	 */
	public static ArrayList<AskSprite> askSprites = null;
	
	public static void flashAskSprites() {
		for ( int i = 0; i < askSprites.size(); i++ ) {
			askSprites.get(i).flash();
		}
	}
	
	/**
	 * Creates the sprites for asking for cards and attaches them to the scene
	 */
	public static void loadSprites() {
		// There is one sprite per suit in a 2x2 grid (x 550/630, y 180/260). moveOffScreen
		// replaces those positions straight away.
		askSprites = new ArrayList<AskSprite>(4);
		AskSprite spriteClub = new AskSprite(550, 180, Constants.ASK_DIMENSION, Constants.ASK_DIMENSION,
				LandadexScreen.clubAskerTextureRegion, Color.CLUB) {};
		askSprites.add(spriteClub);

		AskSprite spriteDiamond = new AskSprite(630, 180, Constants.ASK_DIMENSION, Constants.ASK_DIMENSION,
				LandadexScreen.diamondAskerTextureRegion, Color.DIAMOND) {};
		askSprites.add(spriteDiamond);

		AskSprite spriteHearts = new AskSprite(550, 260, Constants.ASK_DIMENSION, Constants.ASK_DIMENSION,
				LandadexScreen.heartsAskerTextureRegion, Color.HEART) {};
		askSprites.add(spriteHearts);

		AskSprite spriteSpade = new AskSprite(630, 260, Constants.ASK_DIMENSION, Constants.ASK_DIMENSION,
				LandadexScreen.spadeAskerTextureRegion, Color.SPADE) {};
		askSprites.add(spriteSpade);
		
		moveOffScreen();
		
		// The background starts at x = camera width, just past the right edge, and 10 units below
		// the table's top. It is 180 by 240.
		LandadexScreen.askerBackground = new Sprite(LoadingGameScreen.CAMERA_WIDTH,
				(LandadexScreen.table.getY() + 10),
				180,
				240,
				LandadexScreen.overlayTextureRegionLight);
		
		LandadexScreen.scene.attachChild(LandadexScreen.askerBackground);
		
		for ( int i = 0; i < askSprites.size(); i++ ) {
			LandadexScreen.scene.attachChild(askSprites.get(i));
			// Without registering the touch area, onAreaTouched is never called for the sprite.
			LandadexScreen.scene.registerTouchArea(askSprites.get(i));
		}
	}
	
	/**
	 * Moves the ask attachments away from the screen
	 */
	public static void moveOffScreen() {
		for ( int i = 0; i < askSprites.size(); i++ ) {
			// x = camera width puts each sprite just outside the right edge, at half the screen
			// height. Resetting the scale undoes a flash that is still running.
			askSprites.get(i).setPosition(LandadexScreen.CAMERA_WIDTH,
					(LandadexScreen.CAMERA_HEIGHT / 2));
			askSprites.get(i).setScale(1);
		}
		LandadexScreen.askSpritesShowing = false;
	}
}
