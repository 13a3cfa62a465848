/*
 * Sprite for one theme in the picker that remembers its Theme and, when chosen, saves it as the
 * active theme and loads its resources if the theme actually changes.
 */
package com.landadex.themes;

import android.widget.Toast;

import com.landadex.common.LandadexScreen;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class ThemeThumbnail extends Sprite {
	public final static float THUMBNAIL_WIDTH = 300;

	Theme theme;
	
	public ThemeThumbnail(float x, float y, TextureRegion thumbnailRegion, Theme theme) {
		super(x, y, thumbnailRegion);
		
		this.theme = theme;
	}
	
	public void setActiveTheme() {
		Toast.makeText(LandadexScreen.gs, theme.name + " theme set successfully", Toast.LENGTH_SHORT).show();
		
		//Save theme information into the preferences
		//--------------------------------------------
		ThemeFunctions.saveActiveTheme(this.theme.toJSONObject().toString());
		
		//Load textures
		//--------------------------------------------
		if(!theme.name.equalsIgnoreCase(LandadexScreen.theme.name)) {
			LandadexScreen.themeChanged = true;
			LandadexScreen.theme = this.theme;
			LandadexScreen.theme.loadResources();
		}
	}
}
