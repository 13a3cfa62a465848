package com.landadex.common;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Holds one tip's texture, name and screen position; show starts at 3.
 */
public class Tip {
	public TextureRegion textureRegion;
	public String name;
	public int posX = 0;
	public int posY = 0;
	public int show = 3;

	public Tip(String name, TextureRegion textureRegion) {
		this.name = name;
		this.textureRegion = textureRegion;
	}
}
