/* Stand-in for the AndEngine GLES1 engine (not the real library): fires its callback each time the given seconds have passed. */
package org.anddev.andengine.engine.handler.timer;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
	private final float mTimerSeconds;
	private final boolean mRepeat;
	private final ITimerCallback mCallback;
	private float mSecondsPassed;
	private boolean mFired;

	public TimerHandler(float pTimerSeconds, boolean pRepeat, ITimerCallback pCallback) {
		mTimerSeconds = pTimerSeconds;
		mRepeat = pRepeat;
		mCallback = pCallback;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		if (mFired && !mRepeat) {
			return;
		}
		mSecondsPassed += pSecondsElapsed;
		while (!mFired && mSecondsPassed >= mTimerSeconds) {
			mSecondsPassed -= mTimerSeconds;
			mFired = !mRepeat || mTimerSeconds <= 0;
			mCallback.onTimePassed(this);
		}
	}

	@Override
	public void reset() {
		mSecondsPassed = 0;
		mFired = false;
	}
}
