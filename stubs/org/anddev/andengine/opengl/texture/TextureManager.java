/* Stand-in for the AndEngine GLES1 engine (not the real library): tracks which texture atlases are loaded (at once). */
package org.anddev.andengine.opengl.texture;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureManager {
	private final Set<BitmapTextureAtlas> mLoaded = Collections.newSetFromMap(new ConcurrentHashMap<BitmapTextureAtlas, Boolean>());

	public boolean loadTexture(BitmapTextureAtlas pTexture) {
		return mLoaded.add(pTexture);
	}

	public void loadTextures(BitmapTextureAtlas... pTextures) {
		for (BitmapTextureAtlas texture : pTextures) {
			loadTexture(texture);
		}
	}

	public boolean unloadTexture(BitmapTextureAtlas pTexture) {
		return mLoaded.remove(pTexture);
	}

	public boolean hasTextureBeenLoaded(BitmapTextureAtlas pTexture) {
		return mLoaded.contains(pTexture);
	}
}
