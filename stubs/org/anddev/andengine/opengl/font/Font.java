/* Stand-in for the AndEngine GLES1 engine (not the real library): a typeface at a size and colour; measures text
 * with an android.graphics.Paint. */
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class Font {
	private final float mSize;
	private final Paint mPaint = new Paint();

	public Font(BitmapTextureAtlas pTexture, Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor) {
		mSize = pSize;
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
		mPaint.setColor(pColor);
	}

	/** Distance between two lines; the size itself when the metrics report nothing. */
	public synchronized float getLineHeight() {
		Paint.FontMetrics metrics = mPaint.getFontMetrics();
		float height = metrics.descent - metrics.ascent;
		return height > 0 ? height : mSize;
	}

	/** Width of the widest line. */
	public synchronized float getTextWidth(String pText) {
		float width = 0;
		for (String line : pText.split("\n", -1)) {
			width = Math.max(width, mPaint.measureText(line));
		}
		return width;
	}

	public float getTextHeight(String pText) {
		return pText.split("\n", -1).length * getLineHeight();
	}
}
