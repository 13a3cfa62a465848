/* Stand-in for the AndEngine GLES1 engine (not the real library): keeps the loaded fonts. */
package org.anddev.andengine.opengl.font;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FontManager {
	private final List<Font> mFonts = new CopyOnWriteArrayList<Font>();

	public void loadFonts(Font... pFonts) {
		Collections.addAll(mFonts, pFonts);
	}
}
