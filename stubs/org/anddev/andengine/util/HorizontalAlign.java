/* Stand-in for the AndEngine GLES1 engine (not the real library): horizontal alignment of text lines. */
package org.anddev.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT
}
