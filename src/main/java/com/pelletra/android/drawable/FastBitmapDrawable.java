/*
 * Wraps one bitmap as a Drawable that draws it unscaled and reports the bitmap's pixel size as its
 * intrinsic size, so views lay it out at exactly that size.
 */
package com.pelletra.android.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws one bitmap at its own size, with no scaling or state.
 */
public class FastBitmapDrawable extends Drawable {

	private final Bitmap mBitmap;

	public FastBitmapDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		// Draws at (0,0) with no Paint and ignores getBounds(), so the bounds a view sets never
		// scale or move the image.
		canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent whatever the bitmap holds, so callers always blend it over what
		// lies beneath.
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Alpha and color filter are accepted and dropped, because draw passes a null Paint.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}
}
