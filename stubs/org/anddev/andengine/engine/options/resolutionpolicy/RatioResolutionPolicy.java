/* Stand-in for the AndEngine GLES1 engine (not the real library): keeps the surface at a fixed aspect ratio (nothing is sized here). */
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
	public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
	}
}
