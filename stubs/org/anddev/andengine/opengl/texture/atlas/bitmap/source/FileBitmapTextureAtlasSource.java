/* Stand-in for the AndEngine GLES1 engine (not the real library): an image file; its size is read from the file. */
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.opengl.texture.source.BaseTextureAtlasSource;

public class FileBitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final File mFile;
	private int mWidth = -1, mHeight = -1;

	public FileBitmapTextureAtlasSource(File pFile) {
		super(0, 0);
		mFile = pFile;
	}

	/**
	 * This stub reads the size on first use, not in the constructor as AndEngine does, and throws
	 * on failure where AndEngine only logs it.
	 */
	private synchronized void readSize() {
		if (mWidth < 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				throw new IllegalArgumentException("Not a readable image: " + mFile);
			}
			mWidth = options.outWidth;
			mHeight = options.outHeight;
		}
	}

	@Override
	public int getWidth() {
		readSize();
		return mWidth;
	}

	@Override
	public int getHeight() {
		readSize();
		return mHeight;
	}

	@Override
	public FileBitmapTextureAtlasSource clone() {
		return new FileBitmapTextureAtlasSource(mFile);
	}

	@Override
	public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = pBitmapConfig;
		return decode(options);
	}

	private Bitmap decode(BitmapFactory.Options pOptions) {
		try (InputStream in = new BufferedInputStream(new FileInputStream(mFile))) {
			return BitmapFactory.decodeStream(in, null, pOptions);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read image file: " + mFile, e);
		}
	}

	@Override
	public String toString() {
		return mFile.getPath();
	}
}
