/* Stand-in for the AndEngine GLES1 engine (not the real library): runs for a duration; on its first update it reports
 * the start, at the end it sets the final value, removes itself from the entity and reports the finish. */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public abstract class BaseEntityModifier implements IEntityModifier {
	private final float mDuration;
	private final IEntityModifierListener mListener;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;

	protected BaseEntityModifier(float pDuration, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
		mDuration = pDuration;
		mListener = pListener;
		mEaseFunction = pEaseFunction;
	}

	/** Sets the entity's value for the given part (0 to 1, eased) of the change. */
	protected abstract void onSetValue(IEntity pEntity, float pPercentage);

	protected void onStarted(IEntity pEntity) {
	}

	protected void onFinished(IEntity pEntity) {
	}

	@Override
	public void onUpdate(float pSecondsElapsed, IEntity pEntity) {
		if (mFinished) {
			return;
		}
		if (!mStarted) {
			mStarted = true;
			onStarted(pEntity);
			if (mListener != null) {
				mListener.onModifierStarted(this, pEntity);
			}
		}
		mSecondsElapsed += pSecondsElapsed;
		if (mSecondsElapsed < mDuration) {
			onSetValue(pEntity, mEaseFunction == null ? mSecondsElapsed / mDuration : mEaseFunction.getPercentage(mSecondsElapsed, mDuration));
			return;
		}
		mFinished = true;
		onSetValue(pEntity, 1);
		onFinished(pEntity);
		pEntity.unregisterEntityModifier(this);
		if (mListener != null) {
			mListener.onModifierFinished(this, pEntity);
		}
	}
}
