/* Stand-in for the AndEngine GLES1 engine (not the real library): a node with position, rotation, scale,
 * children, modifiers and update handlers. Lists are copy-on-write so any thread may change them. */
package org.anddev.andengine.entity;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity {
	protected final List<IEntity> mChildren = new CopyOnWriteArrayList<IEntity>();
	private final List<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<IEntityModifier>();
	private final List<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final float mInitialX;
	protected volatile float mX, mY, mRotation, mRotationCenterX, mRotationCenterY;
	protected volatile float mScaleX = 1, mScaleY = 1, mScaleCenterX, mScaleCenterY;
	private volatile boolean mVisible = true;
	private volatile int mZIndex;
	private volatile IEntity mParent;
	private volatile Object mUserData;

	public Entity(float pX, float pY) {
		mInitialX = mX = pX;
		mY = pY;
	}

	public float getInitialX() {
		return mInitialX;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setPosition(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public float getRotation() {
		return mRotation;
	}

	public void setRotation(float pRotation) {
		mRotation = pRotation;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public void setScale(float pScale) {
		mScaleX = mScaleY = pScale;
	}

	public void setScaleX(float pScaleX) {
		mScaleX = pScaleX;
	}

	public void setScaleY(float pScaleY) {
		mScaleY = pScaleY;
	}

	public void setScaleCenter(float pScaleCenterX, float pScaleCenterY) {
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	public void setScaleCenterX(float pScaleCenterX) {
		mScaleCenterX = pScaleCenterX;
	}

	public void setScaleCenterY(float pScaleCenterY) {
		mScaleCenterY = pScaleCenterY;
	}

	/**
	 * Alpha is not stored either, unlike AndEngine, where the entity keeps the value set here.
	 */
	public void setAlpha(float pAlpha) {
		// nothing is drawn
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean pVisible) {
		mVisible = pVisible;
	}

	public int getZIndex() {
		return mZIndex;
	}

	public void setZIndex(int pZIndex) {
		mZIndex = pZIndex;
	}

	public boolean hasParent() {
		return mParent != null;
	}

	public IEntity getParent() {
		return mParent;
	}

	public void setParent(IEntity pParent) {
		mParent = pParent;
	}

	public int getChildCount() {
		return mChildren.size();
	}

	public IEntity getChild(int pIndex) {
		return mChildren.get(pIndex);
	}

	/** An entity that already has a parent is moved here from it. */
	public void attachChild(IEntity pEntity) {
		// AndEngine throws IllegalStateException here instead of moving an entity that already has
		// a parent.
		IEntity parent = pEntity.getParent();
		if (parent != null) {
			parent.detachChild(pEntity);
		}
		pEntity.setParent(this);
		mChildren.add(pEntity);
	}

	public boolean detachChild(IEntity pEntity) {
		if (!mChildren.remove(pEntity)) {
			return false;
		}
		if (pEntity.getParent() == this) {
			pEntity.setParent(null);
		}
		return true;
	}

	public void detachChildren() {
		for (IEntity child : mChildren) {
			detachChild(child);
		}
	}

	public void sortChildren() {
		mChildren.sort((a, b) -> Integer.compare(a.getZIndex(), b.getZIndex()));
	}

	public Object getUserData() {
		return mUserData;
	}

	public void setUserData(Object pUserData) {
		mUserData = pUserData;
	}

	public void registerEntityModifier(IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	public boolean unregisterEntityModifier(IEntityModifier pEntityModifier) {
		return mEntityModifiers.remove(pEntityModifier);
	}

	public void clearEntityModifiers() {
		mEntityModifiers.clear();
	}

	public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public void clearUpdateHandlers() {
		mUpdateHandlers.clear();
	}

	/** Update handlers, then modifiers, then the children; a failure is logged and the rest still run. */
	public void onUpdate(float pSecondsElapsed) {
		for (IUpdateHandler handler : mUpdateHandlers) {
			// Catching and logging differs from AndEngine, which lets a handler's exception leave
			// onUpdate and skip the rest of the tick.
			try {
				handler.onUpdate(pSecondsElapsed);
			} catch (Throwable t) {
				Log.e("AndEngine", "update handler failed", t);
			}
		}
		for (IEntityModifier modifier : mEntityModifiers) {
			try {
				modifier.onUpdate(pSecondsElapsed, this);
			} catch (Throwable t) {
				Log.e("AndEngine", "entity modifier failed", t);
			}
		}
		for (IEntity child : mChildren) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	/** Undoes the parents' and this entity's translation, rotation (around the rotation centre) and scale (around the scale centre). */
	public float[] convertSceneToLocalCoordinates(float pSceneX, float pSceneY) {
		IEntity parent = mParent;
		float[] p = parent == null ? new float[] { pSceneX, pSceneY } : parent.convertSceneToLocalCoordinates(pSceneX, pSceneY);
		float x = p[0] - mX;
		float y = p[1] - mY;
		if (mRotation != 0) {
			double a = Math.toRadians(-mRotation);
			float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
			float dx = x - mRotationCenterX, dy = y - mRotationCenterY;
			x = mRotationCenterX + dx * cos - dy * sin;
			y = mRotationCenterY + dx * sin + dy * cos;
		}
		p[0] = mScaleCenterX + (x - mScaleCenterX) / mScaleX;
		p[1] = mScaleCenterY + (y - mScaleCenterY) / mScaleY;
		return p;
	}

	/** The inverse of convertSceneToLocalCoordinates. */
	public float[] convertLocalToSceneCoordinates(float pX, float pY) {
		float x = mScaleCenterX + (pX - mScaleCenterX) * mScaleX;
		float y = mScaleCenterY + (pY - mScaleCenterY) * mScaleY;
		if (mRotation != 0) {
			double a = Math.toRadians(mRotation);
			float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
			float dx = x - mRotationCenterX, dy = y - mRotationCenterY;
			x = mRotationCenterX + dx * cos - dy * sin;
			y = mRotationCenterY + dx * sin + dy * cos;
		}
		return mParent == null ? new float[] { x + mX, y + mY } : mParent.convertLocalToSceneCoordinates(x + mX, y + mY);
	}
}
