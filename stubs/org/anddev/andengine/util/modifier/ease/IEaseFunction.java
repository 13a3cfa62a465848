/* Stand-in for the AndEngine GLES1 engine (not the real library): maps elapsed time to the part of the change done. */
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {
	float getPercentage(float pSecondsElapsed, float pDuration);
}
