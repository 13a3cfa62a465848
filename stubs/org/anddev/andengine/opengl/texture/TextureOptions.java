/* Stand-in for the AndEngine GLES1 engine (not the real library): how a texture is filtered (nothing is drawn). */
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true, true);

	public TextureOptions(boolean pBilinear, boolean pPreMultiplyAlpha) {
	}
}
