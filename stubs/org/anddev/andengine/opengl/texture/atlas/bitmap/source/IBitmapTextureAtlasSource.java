/* Stand-in for the AndEngine GLES1 engine (not the real library): a source that yields a bitmap. */
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

import org.anddev.andengine.opengl.texture.source.ITextureAtlasSource;

public interface IBitmapTextureAtlasSource extends ITextureAtlasSource {
	@Override
	IBitmapTextureAtlasSource clone();

	Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig);
}
