/* Stand-in for the AndEngine GLES1 engine (not the real library): a source of texture pixels. */
package org.anddev.andengine.opengl.texture.source;

public abstract class BaseTextureAtlasSource implements ITextureAtlasSource {
	public BaseTextureAtlasSource(int pTexturePositionX, int pTexturePositionY) {
	}

	@Override
	public abstract BaseTextureAtlasSource clone();
}
