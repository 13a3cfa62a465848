/* Stand-in for the AndEngine GLES1 engine (not the real library): starts by moving back a little, then speeds up. */
package org.anddev.andengine.util.modifier.ease;

public class EaseBackIn implements IEaseFunction {
	private static final EaseBackIn INSTANCE = new EaseBackIn();
	private static final float OVERSHOOT = 1.70158f;

	public static EaseBackIn getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(float pSecondsElapsed, float pDuration) {
		float t = pSecondsElapsed / pDuration;
		return t * t * ((OVERSHOOT + 1) * t - OVERSHOOT);
	}
}
