/*
 * An AndEngine entity that shows a vertical, draggable list of player rows built from JSON, where
 * a near-motionless tap is passed to the rows so the row under the finger can start a game
 * request. addPlayers clears the list and then either shows an empty-list message on the shared
 * scene or adds each player through addPlayer. addPlayer stacks each row at itemCount*itemHeight,
 * so items and itemCount must advance together, and the scroller's height and bottom are derived
 * from itemCount. Touch handling keeps lastTouchY and firstScrollY between events, so a DOWN event
 * must come before the MOVE and UP events that read them.
 */
package com.landadex.common;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerticalScroller extends Entity implements IEntity, Scene.ITouchArea {

	/**
	 * Y of the touch-down, compared on release with the last tracked Y to tell a tap from a drag.
	 */
	private float firstScrollY;
	float lastTouchY=0;
    /**
     * Row spacing: the third row (itemCount 2) is placed at y=100 inside the scroller.
     */
    int itemCount=0, itemHeight=50;

	/**
	 * When false, releasing the touch never hit-tests the rows, so taps start no request.
	 */
	public boolean playerClickable = true;
        
    ArrayList<VerticalScrollerItem> items = new ArrayList<VerticalScrollerItem>();
    Text emptyMessage = null;

	public VerticalScroller(int pX, int pY) {
		super(pX, pY);
	}
        
    /**
     * nickname, rank and points are required and gameId is optional (defaults to ""); all are read
     * before any row is built, so a missing field is logged and no row is added.
     */
    public void addPlayer(JSONObject player) {
        try {
            String nickname = player.getString("nickname");
            String id = "";
            if(player.has("gameId")) {
                Utils.log("GameID: -> " + player.getString("gameId"));
                id = player.getString("gameId");
            }
            int rank = player.getInt("rank");
            int score = player.getInt("points");

            // A rank of -1 is shown as "N/A".
            String rankText = rank == -1 ? "N/A" : Integer.toString(rank) ; 
            VerticalScrollerItem i= new VerticalScrollerItem(0, itemCount*itemHeight, nickname);
            
            Font usedFont;
            // Even-indexed rows get the background strip and the default font, while odd rows get
            // no strip and the brown font, giving alternating stripes.
            if(items.size() % 2 == 0) {
                i.attachChild(new Sprite(0, -18,
                        LoadingGameScreen.CAMERA_WIDTH, 48,
                        LandadexScreen.scrollerItemBackground));
                usedFont = LandadexScreen.mFont;
            } else {
                usedFont = LandadexScreen.mFontBrown;
            }
            // The rank, nickname and score columns sit at x 12, 200 and 500.
            i.attachChild(new Text(12, 0,usedFont,rankText));
            i.attachChild(new Text(200, 0,usedFont,nickname));
            i.attachChild(
                new Text(500,0,usedFont, Integer.toString(score)));
            i.gameId = id;
            this.attachChild(i);
            
            items.add(i);
            itemCount++;   
            
        } catch (JSONException e) {
           Utils.log("Error loading player : "+e.getMessage());
        }
    }
    
    /**
     * Previous rows are cleared first. An empty array shows the message at (220,250) and adds no
     * rows. With excludeMe set, entries whose nickname equals Statistics.getNickname() are
     * skipped, and optString yields "" when the nickname is absent. A JSONException stops the loop
     * but keeps the rows already added.
     */
    public void addPlayers(JSONArray players, String emptyMessage,
                                                    boolean excludeMe) {
        clearAll();
        if(players.length() == 0) {
            this.emptyMessage = new Text(220, 250, LandadexScreen.mFont, emptyMessage);
            LandadexScreen.scene.attachChild(this.emptyMessage);
            return;
        } else if(this.emptyMessage!=null) {
            CustomScene.removeEntity(this.emptyMessage);
        }
        try {
            for(int i=0; i<players.length();i++) {
                JSONObject p = players.getJSONObject(i);
                if(excludeMe) {
                     if(p.optString("nickname").equals(Statistics.getNickname())) {
                         continue;
                     }
                }
                addPlayer(p);
            }
        } catch (JSONException e) {
            Utils.log("Brrrrrrr.......");
        }
    }
    
    
	/**
	 * Detaching is queued with runOnUpdateThread, so rows vanish on a later engine update, while
	 * items and itemCount reset at once. Each queued Runnable holds its own row, so the new empty
	 * list can be installed immediately.
	 */
	public void clearAll() {		
		for (final VerticalScrollerItem item : items) {
			final VerticalScroller that = this;
			
			LandadexScreen.gs.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					that.detachChild(item);
				}
			});
		}
		itemCount = 0;
		items = new ArrayList<VerticalScrollerItem>();
                if(this.emptyMessage!=null) {
                    CustomScene.removeEntity(this.emptyMessage);
                }
	}

	@Override
	public boolean contains(float pX, float pY) {
		if (pY > 90 && pY < 450)
			return true;
		return false;
	}

	/**
	 * For example, y=-100 with 8 rows gives -100+400=300.
	 */
	public float getBottom() {
		return getY() + getScrollerHeight();
	}

	public float getScrollerHeight() {
		return itemCount * itemHeight;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float mTouchX,
			float mTouchY) {
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			lastTouchY = pSceneTouchEvent.getY();
			firstScrollY= pSceneTouchEvent.getY();
			break;
			
		case TouchEvent.ACTION_MOVE:
			// delta is positive when the finger moves up, and subtracting it moves the list with
			// the finger.
			float delta = lastTouchY - pSceneTouchEvent.getY();
			lastTouchY = pSceneTouchEvent.getY();
			float newY = getY() - delta;
			// The top of the list is never dragged below y=200.
			if (newY > 200) {
				newY = 200;
			}
			// When the current bottom is above 340, the list snaps so that its bottom sits at 340;
			// for example, 10 rows (500) give y=-160.
			if(getBottom()<340) {
				newY=-(getScrollerHeight()-340);
			}
			setPosition(getX(), newY);
			break;
			
		case TouchEvent.ACTION_UP:
		    // After a release, a list resting lower than y=100 slides back to 100 over 0.5 s.
		    if(getY() > 100) {
			registerEntityModifier(new MoveModifier(0.5f, getX(), getX(), this.getY(), 100));
		    }
			if(playerClickable) {
				
				// someone getting clicked
				if(Math.abs(firstScrollY-lastTouchY) <10) {
					for(VerticalScrollerItem item : items) {
						// item.contains both tests the hit and triggers the request, and the first
						// row that reports a hit ends the loop.
						if(item.contains(getY(), mTouchX, mTouchY)) {
							break;
						}
					}
					
				}
			}
			break;
		}
		return true;
	}

}
