/* Stand-in for the AndEngine GLES1 engine (not the real library): a rectangle showing a texture region. */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public abstract class BaseSprite extends RectangularShape {
	protected final TextureRegion mTextureRegion;

	public BaseSprite(float pX, float pY, float pWidth, float pHeight, TextureRegion pTextureRegion) {
		super(pX, pY, pWidth, pHeight);
		mTextureRegion = pTextureRegion;
	}

	public TextureRegion getTextureRegion() {
		return mTextureRegion;
	}

	public void setFlippedHorizontal(boolean pFlipped) {
		// nothing is drawn
	}

	public void setFlippedVertical(boolean pFlipped) {
		// nothing is drawn
	}
}
