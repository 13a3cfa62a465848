package com.landadex.common;

/**
 * Whose move it is.
 */
public enum Turn {
	MYTURN, DROID, REMOTEPLAYER
}
