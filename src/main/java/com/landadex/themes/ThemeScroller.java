/*
 * Horizontal strip of ThemeThumbnail items that follows drag gestures and snaps so one item is
 * centred and enlarged. onAreaTouched moves the strip while dragging and, on release, picks the
 * next, previous or same item and calls fling, which animates the strip and rescales the items.
 * currentPos is shared by fling, the touch handler and setCurrentItemActive, so the apply button
 * always acts on the centred item.
 */
package com.landadex.themes;

import com.landadex.common.LoadingGameScreen;
import com.landadex.common.Utils;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.ease.EaseBackIn;

public class ThemeScroller extends Entity implements IEntity, Scene.ITouchArea {
	private final static int MIN_SWIPE_OFFSET = 50;
	public final static int SPACING = 40;

	private float mTouchX = 0.0f;
	private float mTouchOffsetX = 0.0f;
	
	public int currentPos = 0;
	
	private float totalOffsetX = 0;
	
	public ArrayList<ThemeThumbnail> items = new ArrayList<ThemeThumbnail>();
	
	public ThemeScroller(int x, int y) {
		super(x, y);
		currentPos = 0;
	}
	
	
	@Override
	public boolean contains(float x, float y) {
		// Hits depend only on y: any x counts, so the whole band from the scroller's top down to y
		// = 420 takes drags.
		if(y > getY() && y < 420) {
			return true;
		}
		return false;
	}
	
	/**
	 * pos must be a valid index into items. begin is the x that centres one scaled thumbnail on
	 * the camera; if CAMERA_WIDTH were 800 and X_FACTOR 1, begin would be 250, and an item at
	 * initial x 680 gives offset 430, so the scroller slides to x = -430.
	 */
	public void fling(int pos) {
		Utils.log("Flinging to: " + pos);
		this.currentPos = pos;
		
		ThemeThumbnail thumbnail = items.get(pos);
		
		float begin = (LoadingGameScreen.CAMERA_WIDTH - (ThemeThumbnail.THUMBNAIL_WIDTH * LoadingGameScreen.X_FACTOR)) / 2;
		
		float offset = thumbnail.getInitialX() - begin;
		
		this.registerEntityModifier(new MoveModifier(0.5f, this.getX(), -offset * LoadingGameScreen.X_FACTOR, this.getY(), this.getY()));
		
		ThemeThumbnail t;
		for(int i=0; i<items.size(); i++) {
			t = items.get(i);
			if(i != currentPos) {
				t.registerEntityModifier(new ScaleModifier(0.5f, t.getScaleX(), 0.75f));
				t.setZIndex(1);
			}
		}
		
		// The raised z-index followed by sortChildren draws the enlarged item over its shrunken
		// neighbours.
		thumbnail.setZIndex(1000);

		this.sortChildren();

		thumbnail.registerEntityModifier(new ScaleModifier(0.5f, thumbnail.getScaleX(), 1.25f, EaseBackIn.getInstance()));
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent touch, float x, float y) {
	    switch(touch.getAction()) {
		    case TouchEvent.ACTION_DOWN:
		    	// The raw motion-event x is used, so drag distances are measured in screen
		    	// coordinates, not scene coordinates.
		    	this.mTouchX = touch.getMotionEvent().getX();
		    	this.totalOffsetX = 0;
		    	break;
		    case TouchEvent.ACTION_UP:
		    	// A release at least 50 pixels from the press counts as a swipe: left (e.g.
		    	// totalOffsetX = -80) moves to the next item, right to the previous one, clamped
		    	// to the ends of the list.
		    	if(Math.abs(totalOffsetX) >= ThemeScroller.MIN_SWIPE_OFFSET) {
		    		Utils.log("Flinging");
		    		if(totalOffsetX < 0) {
		    			currentPos++;
		    			if(currentPos > items.size()-1) {
		    				currentPos = items.size()-1;
		    			}
	    			} else {
	    				currentPos--;
	    				if(currentPos < 0) {
	    					currentPos = 0;
	    				}
	    			}
		    	}
		    	// Runs on every release, so a short drag snaps back to the same item.
		    	fling(currentPos);
		        break;
		    case TouchEvent.ACTION_MOVE:
		    	float x1 = touch.getMotionEvent().getX();
		    	this.mTouchOffsetX = x1 - this.mTouchX;
		    	
		    	// The strip follows the finger by the change since the last event, and mTouchX is
		    	// then updated, so each move adds only its own delta to totalOffsetX.
		    	this.setPosition(this.getX() + this.mTouchOffsetX, this.getY());
		    	
		    	this.totalOffsetX += this.mTouchOffsetX;
		    	this.mTouchX = x1;
		    	
		    	break;
	    }   
	    return true;    
	}


	public void setCurrentItemActive() {
		items.get(currentPos).setActiveTheme();
	}
}
