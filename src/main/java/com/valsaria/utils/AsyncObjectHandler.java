package com.valsaria.utils;

import org.json.JSONObject;

/**
 * Receives a reply of AsyncObjectLoader on the main thread: null with iserror true when the
 * call failed.
 */
public interface AsyncObjectHandler {
	/**
	 * Also receives null with iserror true when the reply is not a JSON object.
	 */
	void loadFinshHandler(JSONObject json, boolean iserror);
}
