/* Stand-in for the AndEngine GLES1 engine (not the real library): a sprite over the tiles of its region (nothing is drawn, so no tile is stepped). */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends BaseSprite {
	public AnimatedSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
	}

	public AnimatedSprite animate(long pFrameDurationMs) {
		return this;
	}
}
