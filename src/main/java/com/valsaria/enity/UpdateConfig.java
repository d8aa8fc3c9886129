/*
 * Holds static, reassignable names for the update lookup and reads the installed version of the
 * package named in Const.packageName through the PackageManager.
 */
package com.valsaria.enity;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.valsaria.utils.Const;

/**
 * Where the published version is looked up, and the version of the installed app.
 */
public class UpdateConfig {
	public static String UPDATE_SERVER = "http://www.school-portal.example/apkupdate/teacher/";
	public static String UPDATE_APKNAME = "perschool_t.apk";
	public static String UPDATE_VERJSON = "ver_t.json";
	public static String UPDATE_SAVENAME = "perschool_t.apk";

	/**
	 * Looks up Const.packageName, not the context's own package, so changing that value changes
	 * whose version is read; -1 when no such package is installed.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(Const.packageName, 0).versionCode;
		} catch (NameNotFoundException e) {
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(Const.packageName, 0).versionName;
		} catch (NameNotFoundException e) {
			// The name lookup's fallback is an empty string, not null.
			return "";
		}
	}
}
