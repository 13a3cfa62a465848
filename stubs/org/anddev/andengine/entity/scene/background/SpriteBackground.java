/* Stand-in for the AndEngine GLES1 engine (not the real library): a background made of a sprite over a colour (nothing is drawn). */
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.BaseSprite;

public class SpriteBackground implements IBackground {
	public SpriteBackground(BaseSprite pSprite) {
	}

	public SpriteBackground(float pRed, float pGreen, float pBlue, BaseSprite pSprite) {
	}
}
