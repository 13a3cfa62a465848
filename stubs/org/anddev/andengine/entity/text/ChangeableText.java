/* Stand-in for the AndEngine GLES1 engine (not the real library): a text that can be changed, cut to at most
 * maxLength characters (by default the length of the first text). */
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class ChangeableText extends Text {
	private final int mMaxLength;

	public ChangeableText(float pX, float pY, Font pFont, String pText) {
		this(pX, pY, pFont, pText, pText.length());
	}

	public ChangeableText(float pX, float pY, Font pFont, String pText, int pMaxLength) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT, pMaxLength);
	}

	public ChangeableText(float pX, float pY, Font pFont, String pText, HorizontalAlign pHorizontalAlign, int pMaxLength) {
		super(pX, pY, pFont, cut(pText, pMaxLength), pHorizontalAlign);
		mMaxLength = pMaxLength;
	}

	public void setText(String pText) {
		updateText(cut(pText, mMaxLength));
	}

	private static String cut(String pText, int pMaxLength) {
		return pText.length() > pMaxLength ? pText.substring(0, pMaxLength) : pText;
	}
}
