/* Stand-in for the AndEngine GLES1 engine (not the real library): a text; its size is measured with its font. */
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends RectangularShape {
	protected final Font mFont;
	private volatile String mText;

	public Text(float pX, float pY, Font pFont, String pText) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT);
	}

	public Text(float pX, float pY, Font pFont, String pText, HorizontalAlign pHorizontalAlign) {
		super(pX, pY, pFont.getTextWidth(pText), pFont.getTextHeight(pText));
		mFont = pFont;
		mText = pText;
	}

	public String getText() {
		return mText;
	}

	protected void updateText(String pText) {
		mText = pText;
		setSize(mFont.getTextWidth(pText), mFont.getTextHeight(pText));
	}
}
