package com.valsaria.utils;

import android.graphics.drawable.Drawable;

/**
 * Receives a picture of AsyncImageLoader, a BitmapDrawable, on the main thread.
 */
public interface AsyncImageHandler {
	/**
	 * Called only after a download. A cached picture is returned directly by loadDrawable and
	 * never reaches here.
	 */
	void loadFinshHandler(Drawable draw);
}
