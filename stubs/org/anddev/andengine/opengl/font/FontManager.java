/* Stand-in for the AndEngine GLES1 engine (not the real library): loads fonts (nothing is drawn, so none are kept). */
package org.anddev.andengine.opengl.font;

public class FontManager {
	public void loadFonts(Font... pFonts) {
	}
}
