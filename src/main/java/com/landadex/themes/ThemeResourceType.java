/*
 * Marks whether a theme's images come from bundled assets or from the themes files directory.
 */
package com.landadex.themes;

public enum ThemeResourceType {
	ASSETS, 
	EXTERNAL
}
