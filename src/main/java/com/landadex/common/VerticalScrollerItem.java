/*
 * One row of the player list that keeps the nickname and gameId. contains checks whether the touch
 * Y lies in a 40-unit band starting at the row's Y; on a hit it scales the row to 1.2, blocks the
 * calling thread for one second, restores the scale and calls Touched, which fills NetworkGame's
 * fields and sends a game request.
 */
package com.landadex.common;

import org.anddev.andengine.entity.Entity;

public class VerticalScrollerItem extends Entity {

	public String nickname;
	public String gameId;

	public VerticalScrollerItem(int pX, int pY, String nick) {
		super(pX, pY);

		nickname = nick; // call me with my name

	}

	public void Touched() {
		Utils.log("Nickname " + nickname + " touched");
                NetworkGame.opponent = nickname;
                NetworkGame.gameId = this.gameId;
                NetworkGame.isServer = false;
                NetworkGame.sendGameRequest();                
	}

	public boolean contains(float Y, float pX, float pY) {
		boolean contains = false;
		Utils.log("TouchX: " + pX + " TouchY: " + pY);
		if (pY > getY() && pY < getY() + 40) {
			contains = true;
			setScale(1.2f);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			setScale(1.0f);

			Touched();
		}
		return contains;
	}
}
