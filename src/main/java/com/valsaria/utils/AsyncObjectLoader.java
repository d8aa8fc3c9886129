/*
 * Runs Utils.getJSONfromURL on a new thread and posts the result back to the main thread. The
 * handler gets iserror true exactly when that result is null.
 */
package com.valsaria.utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads a JSON reply off the main thread: a GET without params, a form POST with them.
 */
public class AsyncObjectLoader {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public JSONObject loadObject(final String url, final List<NameValuePair> params,
			final Context context, final AsyncObjectHandler handler) {
		new Thread() {
			public void run() {
				JSONObject json = null;
				try {
					json = Utils.getJSONfromURL(url, params, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = json;
				mainHandler.post(new Runnable() {
					public void run() {
						// The handler is called without a null check, so callers must pass one. A
						// body that is not JSON also arrives here as null, with iserror true.
						handler.loadFinshHandler(result, result == null);
					}
				});
			}
		}.start();
		// Always null; the reply reaches the caller only through the handler.
		return null;
	}
}
