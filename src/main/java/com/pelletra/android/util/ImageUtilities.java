package com.pelletra.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads covers and fits them to the sizes the screens show.
 */
public final class ImageUtilities {

	private static final int SHADOW_OFFSET = 3;
	private static final int SHADOW_COLOR = 0x80000000;

	/**
	 * Holds a downloaded cover; bitmap is null when the image could not be had.
	 */
	public static class ExpiringBitmap {
		public Bitmap bitmap;
	}

	private ImageUtilities() {}

	public static ExpiringBitmap load(String url) {
		ExpiringBitmap expiring = new ExpiringBitmap();
		try {
			InputStream in = new URL(url).openStream();
			try {
				expiring.bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			expiring.bitmap = null;
		}
		return expiring;
	}

	/**
	 * Scales the image into width x height less the shadow, with a drop shadow below and to the right.
	 */
	public static Bitmap createShadow(Bitmap bitmap, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint shadow = new Paint();
		shadow.setColor(SHADOW_COLOR);
		canvas.drawRect(SHADOW_OFFSET, SHADOW_OFFSET, width, height, shadow);
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width - SHADOW_OFFSET, height - SHADOW_OFFSET), null);
		return result;
	}

	public static Bitmap createBookCover(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
