/* Stand-in for the AndEngine GLES1 engine (not the real library): an entity with a size that can be a touch area. */
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class Shape extends Entity implements Scene.ITouchArea {
	public Shape(float pX, float pY) {
		super(pX, pY);
	}

	public abstract float getWidth();

	public abstract float getHeight();

	public void setBlendFunction(int pSourceBlendFunction, int pDestinationBlendFunction) {
		// nothing is drawn
	}

	/** True when the scene point, taken back through every transform, falls inside [0,width)x[0,height). */
	@Override
	public boolean contains(float pX, float pY) {
		float[] local = convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] < getWidth() && local[1] >= 0 && local[1] < getHeight();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}
}
