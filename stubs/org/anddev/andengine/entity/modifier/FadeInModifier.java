/* Stand-in for the AndEngine GLES1 engine (not the real library): fades an entity from alpha 0 to 1. */
package org.anddev.andengine.entity.modifier;

public class FadeInModifier extends AlphaModifier {
	public FadeInModifier(float pDuration) {
		super(pDuration, 0, 1);
	}
}
