package com.raldero.cl.engine.render.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A contract for an image source that loads a bitmap, can be cancelled, and saves an image by URL.
 */
public interface SmartImage {
	public Bitmap getBitmap(Context context);
	public void cancel();
	public String saveToSDCard (String imageUrl);
}
