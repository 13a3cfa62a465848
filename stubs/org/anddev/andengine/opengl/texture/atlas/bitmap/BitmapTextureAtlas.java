/* Stand-in for the AndEngine GLES1 engine (not the real library): a texture of a fixed size for bitmap sources;
 * a source that does not fit is refused. */
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BitmapTextureAtlas {
	private final int mWidth, mHeight;

	public BitmapTextureAtlas(int pWidth, int pHeight) {
		this(pWidth, pHeight, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	}

	public BitmapTextureAtlas(int pWidth, int pHeight, TextureOptions pTextureOptions) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public void addTextureAtlasSource(IBitmapTextureAtlasSource pSource, int pTexturePositionX, int pTexturePositionY) {
		if (pTexturePositionX < 0 || pTexturePositionY < 0 || pTexturePositionX + pSource.getWidth() > mWidth
				|| pTexturePositionY + pSource.getHeight() > mHeight) {
			throw new IllegalArgumentException(pSource + " (" + pSource.getWidth() + "x" + pSource.getHeight() + " at "
					+ pTexturePositionX + "," + pTexturePositionY + ") does not fit in a " + mWidth + "x" + mHeight + " texture");
		}
	}
}
