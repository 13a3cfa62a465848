/* Stand-in for the AndEngine GLES1 engine (not the real library): an image asset; opening it reads its size, so a
 * missing asset fails at once. */
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.opengl.texture.source.BaseTextureAtlasSource;

public class AssetBitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final Context mContext;
	private final String mAssetPath;
	private final int mWidth, mHeight;

	public AssetBitmapTextureAtlasSource(Context pContext, String pAssetPath) {
		super(0, 0);
		mContext = pContext;
		mAssetPath = pAssetPath;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(options);
		// An unreadable asset throws here, while AndEngine logs the failure and keeps a zero size.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IllegalArgumentException("Not a readable image asset: " + pAssetPath);
		}
		mWidth = options.outWidth;
		mHeight = options.outHeight;
	}

	private Bitmap decode(BitmapFactory.Options pOptions) {
		try (InputStream in = new BufferedInputStream(mContext.getAssets().open(mAssetPath))) {
			return BitmapFactory.decodeStream(in, null, pOptions);
		} catch (IOException e) {
			// AndEngine logs this and returns no bitmap; this stub throws.
			throw new IllegalStateException("Cannot open asset: " + mAssetPath, e);
		}
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public AssetBitmapTextureAtlasSource clone() {
		return new AssetBitmapTextureAtlasSource(mContext, mAssetPath);
	}

	@Override
	public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = pBitmapConfig;
		return decode(options);
	}

	@Override
	public String toString() {
		return mAssetPath;
	}
}
