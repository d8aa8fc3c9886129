package com.valsaria.utils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads a picture off the main thread, shows it in the given view, keeps it in a cache and hands
 * it to the handler. The mode is the caller's hint of what the picture is for.
 */
public class AsyncImageLoader {

	/**
	 * Shared by every loader and keyed by URL. Soft references let the system reclaim pictures
	 * when memory runs short, and every access locks the map.
	 */
	private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Bound to the main looper, so views are set on the UI thread whichever thread calls.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void clearCache() {
		synchronized (imageCache) {
			imageCache.clear();
		}
	}

	/**
	 * Returns a live cached picture at once. Otherwise it returns null and serves the view and the
	 * handler later, on the main thread.
	 */
	public Drawable loadDrawable(final String url, final ImageView view, int mode,
			final AsyncImageHandler handler) {
		Drawable cached = null;
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(url);
			if (ref != null) {
				cached = ref.get();
			}
		}
		// the screens recycle the bitmaps they are given when they close: such a one is loaded anew
		if (cached != null && !((BitmapDrawable) cached).getBitmap().isRecycled()) {
			if (view != null) {
				view.setImageDrawable(cached);
			}
			return cached;
		}
		// Starts a new thread for each miss. Two calls for the same URL both download, and the
		// later one to finish replaces the cache entry.
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpResponse response = Utils.httpClient.execute(new HttpGet(url));
					InputStream in = response.getEntity().getContent();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed download or undecodable data leaves the view as it was and never calls
				// the handler.
				if (bitmap == null) {
					return;
				}
				// Only BitmapDrawables go into the cache, which is what the cast on a cache hit
				// relies on.
				final Drawable drawable = new BitmapDrawable(bitmap);
				synchronized (imageCache) {
					imageCache.put(url, new SoftReference<Drawable>(drawable));
				}
				mainHandler.post(new Runnable() {
					public void run() {
						if (view != null) {
							view.setImageDrawable(drawable);
						}
						if (handler != null) {
							handler.loadFinshHandler(drawable);
						}
					}
				});
			}
		}.start();
		return null;
	}
}
