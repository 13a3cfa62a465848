/*
 * Lists four suits and two colors, each constant carrying one mutable count shared by all code.
 */
package com.landadex.common;

public enum Color {
	CLUB, HEART, SPADE, DIAMOND, BLACK, RED;
	public int count = 0;
}
