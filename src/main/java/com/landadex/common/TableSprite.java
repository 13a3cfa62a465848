package com.landadex.common;

import com.landadex.classic.ClassicGameFunctions;
import com.landadex.joker.JokerGameFunctions;
import com.landadex.network.NetworkGameFunctions;
import com.landadex.timed.TimedGameFunctions;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A table sprite, drawn rotated by -90 degrees, that works as a pass control. Releasing a touch on
 * it gives the turn to the opponent when it is the player's turn and no play is pending. flash
 * pulses the alpha of LandadexScreen.table on a background thread while flashTable is true, and
 * any touch that is not swallowed clears the flag to stop it.
 */
public class TableSprite extends Sprite {

	/**
	 * volatile because the flashing thread reads the flag while touch handling clears it from
	 * another thread.
	 */
	public static volatile boolean flashTable = false;

	public TableSprite(float pX, float pY, float pWidth, float pHeight, TextureRegion textureRegion) {
		super(pX, pY, pWidth, pHeight, textureRegion);
		this.setRotation(-90);
	}

	/**
	 * Each cycle fades to 0.5 alpha over 0.5 s, waits 650 ms, fades back to full alpha and waits
	 * 650 ms again, so one cycle takes 1.3 s. The flag is checked only between cycles, and each
	 * call starts a new thread.
	 */
	public void flash() {
		new Thread(new Runnable() {
			public void run() {
				while (flashTable) {
					LandadexScreen.table.registerEntityModifier(new AlphaModifier(.5f, 1.0f, .5f));
					try {
						Thread.sleep(650);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					LandadexScreen.table.registerEntityModifier(new AlphaModifier(.5f, .5f, 1.0f));
					try {
						Thread.sleep(650);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}).start();

	}

	@Override
	public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// While the game is over or paused, touches are consumed without changing the turn or
		// stopping the flash.
		if (LandadexScreen.gameOver || LandadexScreen.isPaused) {
			return true;
		}
		flashTable = false;
		// On press every mode dims the sprite to 0.8 alpha, and release restores it. The
		// single-player modes pass the turn to the droid, while multiplayer passes it to the
		// remote player with the true flag.
		switch (LandadexScreen.screenType) {
		case CLASSIC:
			switch (event.getAction()) {
			case TouchEvent.ACTION_DOWN:
				setAlpha(.8f);
				break;

			case TouchEvent.ACTION_UP:
				setAlpha(1.0f);
				if (!ClassicGameFunctions.myHand.hasPendingPlay && LandadexScreen.turn == Turn.MYTURN) {
					Utils.log("Humans have no pending play");
					LandadexScreen.toggleTurn(Turn.DROID, false);

				} else
					Utils.log("Play dude!...you have a pending play");
				break;
			}
			break;
		case TIMED:
			switch (event.getAction()) {
			case TouchEvent.ACTION_DOWN:
				setAlpha(.8f);
				break;

			case TouchEvent.ACTION_UP:
				setAlpha(1.0f);
				if (!TimedGameFunctions.myHand.hasPendingPlay && LandadexScreen.turn == Turn.MYTURN) {
					Utils.log("Humans have no pending play");
					LandadexScreen.toggleTurn(Turn.DROID, false);

				} else
					Utils.log("Play dude!...you have a pending play");
				break;
			}
			break;

		case JOKER:
			switch (event.getAction()) {
			case TouchEvent.ACTION_DOWN:
				setAlpha(.8f);
				break;

			case TouchEvent.ACTION_UP:
				setAlpha(1.0f);
				if (!JokerGameFunctions.myHand.hasPendingPlay && LandadexScreen.turn == Turn.MYTURN) {
					Utils.log("Humans have no pending play");
					LandadexScreen.toggleTurn(Turn.DROID, false);

				} else
					Utils.log("Play dude!...you have a pending play");
				break;
			}
			break;

		case MULTIPLAYER:
			switch (event.getAction()) {
			case TouchEvent.ACTION_DOWN:
				setAlpha(.8f);
				break;

			case TouchEvent.ACTION_UP:
				setAlpha(1.0f);
				if (!NetworkGameFunctions.myHand.hasPendingPlay && LandadexScreen.turn == Turn.MYTURN)
					LandadexScreen.toggleTurn(Turn.REMOTEPLAYER, true);
				break;
			}
			break;

		default:
			break;
		}
		return true;
	}
}
