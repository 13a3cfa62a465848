/* Stand-in for the AndEngine GLES1 engine (not the real library): cuts regions out of an atlas. */
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureRegionFactory {
	public static TextureRegion extractFromTexture(BitmapTextureAtlas pTexture, int pTexturePositionX, int pTexturePositionY, int pWidth,
			int pHeight, boolean pCreateBuffersManaged) {
		return new TextureRegion(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
	}
}
