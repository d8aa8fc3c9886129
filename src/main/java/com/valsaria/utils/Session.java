package com.valsaria.utils;

import com.valsaria.enity.UserInfo;

/**
 * The logged-in user of this run of the app.
 */
public class Session {
	/**
	 * Static, so it lasts only as long as the process and is empty again after a restart.
	 */
	public static UserInfo userinfo;
	public static String sessionId;
	public static String termId;
}
