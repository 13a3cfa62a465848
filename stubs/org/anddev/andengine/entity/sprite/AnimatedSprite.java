/* Stand-in for the AndEngine GLES1 engine (not the real library): a sprite that steps through the tiles of its region. */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends BaseSprite {
	private volatile long mFrameDurationMs;
	private volatile int mCurrentTileIndex;
	private float mFrameSecondsPassed;

	public AnimatedSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
	}

	public AnimatedSprite animate(long pFrameDurationMs) {
		mFrameSecondsPassed = 0;
		mFrameDurationMs = pFrameDurationMs;
		return this;
	}

	public int getCurrentTileIndex() {
		return mCurrentTileIndex;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		long duration = mFrameDurationMs;
		if (duration > 0) {
			int tiles = ((TiledTextureRegion) mTextureRegion).getTileCount();
			mFrameSecondsPassed += pSecondsElapsed;
			while (mFrameSecondsPassed >= duration / 1000f) {
				mFrameSecondsPassed -= duration / 1000f;
				mCurrentTileIndex = (mCurrentTileIndex + 1) % tiles;
			}
		}
	}
}
