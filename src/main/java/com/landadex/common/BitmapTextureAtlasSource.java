/*
 * Wraps an Android Bitmap as an AndEngine bitmap texture source. The constructor keeps its own
 * immutable ARGB_8888 copy, so the caller's bitmap can be changed or recycled afterwards, and the
 * reported size always comes from that copy.
 */
package com.landadex.common;

import android.graphics.Bitmap;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.source.BaseTextureAtlasSource;

public class BitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
	private Bitmap mBitmap;

	public BitmapTextureAtlasSource(final Bitmap bitmap) {
		super(0, 0);

		this.mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Override
	public BitmapTextureAtlasSource clone() {
		return new BitmapTextureAtlasSource(Bitmap.createBitmap(this.mBitmap));
	}

	public int getHeight() {
		return mBitmap.getHeight();
	}

	public int getWidth() {
		return mBitmap.getWidth();
	}

	public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig) {
		// If the copy has been recycled, it is replaced with a new transparent bitmap of the same
		// size, so the texture loads empty. The requested config is ignored; the result is always
		// ARGB_8888.
		if(mBitmap.isRecycled()) {
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		}
		return mBitmap;
	}
}
