/* Stand-in for the AndEngine GLES1 engine (not the real library): a source with its position on the atlas. */
package org.anddev.andengine.opengl.texture.source;

public abstract class BaseTextureAtlasSource implements ITextureAtlasSource {
	protected final int mTexturePositionX, mTexturePositionY;

	public BaseTextureAtlasSource(int pTexturePositionX, int pTexturePositionY) {
		mTexturePositionX = pTexturePositionX;
		mTexturePositionY = pTexturePositionY;
	}

	@Override
	public abstract BaseTextureAtlasSource clone();
}
