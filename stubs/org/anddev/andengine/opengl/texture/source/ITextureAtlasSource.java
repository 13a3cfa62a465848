/* Stand-in for the AndEngine GLES1 engine (not the real library): something of a given size placed on a texture atlas. */
package org.anddev.andengine.opengl.texture.source;

public interface ITextureAtlasSource {
	int getWidth();

	int getHeight();

	ITextureAtlasSource clone();
}
