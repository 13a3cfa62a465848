/*
 * A tappable suit button that the player uses to ask for a card of one Color. A touch acts only on
 * release, and only while the current mode's hand has a pending ask and it is the player's turn.
 * It then registers the request, clears the pending ask and passes the turn to the droid or, in
 * multiplayer, to the remote player. In multiplayer it also sends the choice as a JSON message.
 * animate slides the sprite with sine easing, and flash briefly enlarges it.
 */
package com.landadex.common;

import com.landadex.classic.ClassicGameFunctions;
import com.landadex.joker.JokerGameFunctions;
import com.landadex.network.NetworkGameFunctions;
import com.landadex.network.NetworkMyHand;
import com.landadex.timed.TimedGameFunctions;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.PathModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.ease.EaseSineInOut;
import org.json.JSONException;
import org.json.JSONObject;

public class AskSprite extends Sprite {
	/**
	 * The constructor sets both fields to the starting position, so the "= 0" on posY is always
	 * overwritten.
	 */
	public float posX, posY = 0;
	public Color color = null;
	/**
	 * Selected spot in layout units (580, 180), scaled to the device by the loading screen's X and
	 * Y factors.
	 */
	public static final float SELECTED_X = 580 * LoadingGameScreen.X_FACTOR; 
	public static final float SELECTED_Y = 180 * LoadingGameScreen.Y_FACTOR;
	public AskSprite(final float pX, final float pY, final float pWidth,
			final float pHeight,
			final TextureRegion pTextureRegion,
			Color color) {
		super(pX, pY, pWidth, pHeight, pTextureRegion);
		this.color = color;
		posX = pX;
		posY = pY;
	}
	public void animate(float endX, float endY, float duration) {
		// A two-point path runs from wherever the sprite is now to (endX, endY), so a call made
		// mid-move starts from the current position.
		final PathModifier.Path path = new PathModifier.Path(2).to(this.getX(), this.getY()).to(endX, endY);
		this.registerEntityModifier(new PathModifier(duration, path, null, new PathModifier.IPathModifierListener() {

			@Override
			public void onPathFinished(PathModifier pPathModifier,
					IEntity pEntity) {

			}

			@Override
			public void onPathStarted(PathModifier pPathModifier,
					IEntity pEntity) {

			}

			@Override
			public void onPathWaypointFinished(PathModifier pPathModifier,
					IEntity pEntity, int pWaypointIndex) {

			}

			@Override
			public void onPathWaypointStarted(PathModifier pPathModifier,
					IEntity pEntity, int pWaypointIndex) {

			}
		}, EaseSineInOut.getInstance()));
	}

	public void flash() {
		final AskSprite sprite = this;
		// The wait runs on its own thread so the 200 ms sleep does not block the caller. The scale
		// goes to 1.15 and then back to 1.0, and it is restored even if the sleep is interrupted.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				sprite.setScale(1.15f);
				try {
					Thread.sleep(200);
				} catch ( InterruptedException e) {
					e.printStackTrace();
				}
				sprite.setScale(1.0f);
			}
		});
		th.start();
	}
	
	@Override
	public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, 
			final float pTouchAreaLocalX, 
			final float pTouchAreaLocalY ) {
		// Each mode reads its own hand's pending-ask flag. Acting only on ACTION_UP means one tap
		// sends one request, not one for the down event and another for the up.
		switch ( LandadexScreen.screenType ) {
		case CLASSIC:
			if ( ClassicGameFunctions.myHand.hasPendingAsk && LandadexScreen.turn == Turn.MYTURN ) {
				if ( pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ) {
					LandadexScreen.registerCardRequest(color, false);
					ClassicGameFunctions.myHand.hasPendingAsk = false;
					LandadexScreen.toggleTurn(Turn.DROID, false);
				}
			}
			break;
		case MULTIPLAYER:
			if ( NetworkGameFunctions.myHand.hasPendingAsk && LandadexScreen.turn == Turn.MYTURN ) {
				if ( pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ) {
					// The true flag marks the request as coming from a network game; the other
					// three modes pass false.
					LandadexScreen.registerCardRequest(color, true);
					NetworkGameFunctions.myHand.hasPendingAsk = false;
					LandadexScreen.toggleTurn(Turn.REMOTEPLAYER, false);
					// Action 3 carries the pending ace and the chosen suit. It is sent after the
					// turn has already passed to the remote player.
					JSONObject obj = new JSONObject();
					try {
						obj.put("action", 3);
						obj.put("card", NetworkMyHand.pendingAskAce.toString());
						obj.put("color", color.toString());
						NetworkGame.sendMessage(obj, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case TIMED:
			// Logged on every touch in timed mode, even when no ask is pending.
			Utils.log(color + "asker touched");
			
			if ( TimedGameFunctions.myHand.hasPendingAsk && LandadexScreen.turn == Turn.MYTURN ) {
				if ( pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ) {
					LandadexScreen.registerCardRequest(color, false);
					TimedGameFunctions.myHand.hasPendingAsk = false;
					LandadexScreen.toggleTurn(Turn.DROID, false);
				}
			}
			break;
		case JOKER:
			if ( JokerGameFunctions.myHand.hasPendingAsk && LandadexScreen.turn == Turn.MYTURN ) {
				if ( pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ) {
					LandadexScreen.registerCardRequest(color, false);
					JokerGameFunctions.myHand.hasPendingAsk = false;
					LandadexScreen.toggleTurn(Turn.DROID, false);
				}
			}
			break;
		default:
			break;
		}

		// Returns true for every touch, so the event is treated as handled even when nothing
		// changed.
		return true;
	}
}
