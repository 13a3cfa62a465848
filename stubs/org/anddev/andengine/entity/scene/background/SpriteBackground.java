/* Stand-in for the AndEngine GLES1 engine (not the real library): a background made of a sprite over a colour. */
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.BaseSprite;

public class SpriteBackground implements IBackground {
	private final float mRed, mGreen, mBlue;
	private final BaseSprite mSprite;

	public SpriteBackground(BaseSprite pSprite) {
		this(0, 0, 0, pSprite);
	}

	public SpriteBackground(float pRed, float pGreen, float pBlue, BaseSprite pSprite) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
		mSprite = pSprite;
	}

	public BaseSprite getSprite() {
		return mSprite;
	}
}
