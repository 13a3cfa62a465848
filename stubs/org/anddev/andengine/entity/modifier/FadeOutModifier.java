/* Stand-in for the AndEngine GLES1 engine (not the real library): fades an entity from alpha 1 to 0. */
package org.anddev.andengine.entity.modifier;

public class FadeOutModifier extends AlphaModifier {
	public FadeOutModifier(float pDuration) {
		super(pDuration, 1, 0);
	}
}
