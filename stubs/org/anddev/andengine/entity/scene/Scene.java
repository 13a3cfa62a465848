/* Stand-in for the AndEngine GLES1 engine (not the real library): the root entity; dispatches touches to its touch
 * areas and can show a child scene on top. */
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	public interface ITouchArea {
		boolean contains(float pX, float pY);

		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	private final List<ITouchArea> mTouchAreas = new CopyOnWriteArrayList<ITouchArea>();
	private volatile boolean mFrontToBack, mTouchAreaBindingEnabled;
	private volatile ITouchArea mBoundTouchArea;
	private volatile Scene mChildScene;
	private volatile boolean mChildSceneModalUpdate, mChildSceneModalTouch;

	public Scene() {
		super(0, 0);
	}

	public void registerTouchArea(ITouchArea pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(ITouchArea pTouchArea) {
		if (mBoundTouchArea == pTouchArea) {
			mBoundTouchArea = null;
		}
		return mTouchAreas.remove(pTouchArea);
	}

	public void clearTouchAreas() {
		mBoundTouchArea = null;
		mTouchAreas.clear();
	}

	/** Touch areas registered last are offered the touch first. */
	public void setOnAreaTouchTraversalFrontToBack() {
		mFrontToBack = true;
	}

	public void setTouchAreaBindingEnabled(boolean pEnabled) {
		mTouchAreaBindingEnabled = pEnabled;
		if (!pEnabled) {
			mBoundTouchArea = null;
		}
	}

	/** Nothing is drawn, so the background is not kept. */
	public void setBackground(IBackground pBackground) {
	}

	public void setBackgroundEnabled(boolean pEnabled) {
	}

	public void setChildScene(Scene pChildScene, boolean pModalDraw, boolean pModalUpdate, boolean pModalTouch) {
		mChildSceneModalUpdate = pModalUpdate;
		mChildSceneModalTouch = pModalTouch;
		mChildScene = pChildScene;
	}

	public void clearChildScene() {
		mChildScene = null;
	}

	public boolean hasChildScene() {
		return mChildScene != null;
	}

	public Scene getChildScene() {
		return mChildScene;
	}

	/** With a modal-update child scene shown, only the child scene is updated. */
	@Override
	public void onUpdate(float pSecondsElapsed) {
		Scene child = mChildScene;
		if (child == null || !mChildSceneModalUpdate) {
			super.onUpdate(pSecondsElapsed);
		}
		if (child != null) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * The child scene is asked first (a modal-touch one keeps the touch). Then the areas that contain
	 * the point get it in traversal order until one returns true; with binding, that area also gets
	 * the following moves up to the UP/CANCEL.
	 */
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		Scene child = mChildScene;
		if (child != null && (child.onSceneTouchEvent(pSceneTouchEvent) || mChildSceneModalTouch)) {
			return true;
		}
		int action = pSceneTouchEvent.getAction();
		ITouchArea bound = mBoundTouchArea;
		if (bound != null && action != TouchEvent.ACTION_DOWN) {
			if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
				mBoundTouchArea = null;
			}
			touch(bound, pSceneTouchEvent);
			return true;
		}
		List<ITouchArea> areas = new ArrayList<ITouchArea>(mTouchAreas);
		if (mFrontToBack) {
			Collections.reverse(areas);
		}
		float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();
		for (ITouchArea area : areas) {
			if (area.contains(x, y) && touch(area, pSceneTouchEvent)) {
				if (mTouchAreaBindingEnabled && action == TouchEvent.ACTION_DOWN) {
					mBoundTouchArea = area;
				}
				return true;
			}
		}
		return false;
	}

	private static boolean touch(ITouchArea pArea, TouchEvent pEvent) {
		float[] local = pArea instanceof IEntity
				? ((IEntity) pArea).convertSceneToLocalCoordinates(pEvent.getX(), pEvent.getY())
				: new float[] { pEvent.getX(), pEvent.getY() };
		return pArea.onAreaTouched(pEvent, local[0], local[1]);
	}
}
