/*
 * Builds engine fonts on demand. Each getFont call creates its own 256×256 texture atlas, loads it
 * and the font through the engine, and blocks until the texture manager reports the atlas loaded.
 */
package com.landadex.common;

import android.content.Context;
import android.graphics.Typeface;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class KolaFontManager {
	private Engine mEngine;
	private Context context;
	
	public KolaFontManager(Engine engine, Context context) {
		this.mEngine = engine;
		this.context = context;
	}
	
	public Font getFont(int pSize, int pColor, Typeface face, boolean doBold) {
		Font font = null;
		// The regular file is chosen only for Typeface.DEFAULT, the bold file for any other face.
		// A file is read only when doBold is true; otherwise face is used unchanged.
		String typefaceFileName = (face == Typeface.DEFAULT) ? "lithosproregular.ttf" : "lithosprobold.ttf";
		Typeface typeface = doBold ? Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceFileName) : face;
		
		BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		font = new Font(textureAtlas, typeface, pSize, true, pColor);
		mEngine.getTextureManager().loadTextures(textureAtlas);
		mEngine.getFontManager().loadFonts(font);
		
		// Wait until the texture is loaded
		while(true) {
			if(mEngine.getTextureManager().hasTextureBeenLoaded(textureAtlas))
				break;
		}
		return font;
	}
}
