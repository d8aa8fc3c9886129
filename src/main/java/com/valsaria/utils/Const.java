package com.valsaria.utils;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.valsaria.t.trunk.Login;

/**
 * The library's settings. An app sets its own values in its Config before its first screen.
 */
public class Const {

	/**
	 * Public and not final, so an app's Config can replace these before its first screen.
	 */
	public static String packageName = "com.zaltaza.view";
	public static String REQUEST_HOST = "http://school-portal.example/";
	public static String imgFileUrl = "http://image.school-portal.example/";
	public static Class<? extends Activity> logoutClass = Login.class;
	/**
	 * Computed once when Const loads, from the external storage path at that moment.
	 */
	public static String localStore = android.os.Environment.getExternalStorageDirectory() + "/valsaria/localstore";

	public static String SHARE_LOCALSTORE = "MAP_SHARE_LOCALSHARE_T_TAG";
	public static String SHARE_LOCALSTORE_PATH = "MAP_SHARE_LOCALSHARE_PATH";
	public static String SHARE_LOCALSTORE_MEMO = "MAP_SHARE_LOCALSHARE_MEMO";
	public static String SHARE_LOCALSTORE_TYPE = "MAP_SHARE_LOCALSHARE_TYPE";

	public static String TOKEN_NAME = "token_perschool_t";
	public static String USERID_NAME = "userid_perschool_t";

	public static final String ROLE_PRESIDENT = "园长";

	public static final int IMAGE_CAPTURE_ACTION = 1;
	public static final int IMAGE_PHOTOGRAP_ACTION = 2;

	/** The portal's gender codes; the text of each is its code. */
	public enum Gender {
		/**
		 * The codes must stay numeric, because genderMap parses each one with Byte.valueOf and
		 * would throw while the class loads.
		 */
		FEMALE("0"), MALE("1");
		private final String code;
		Gender(String code) {
			this.code = code;
		}
		public String toString() {
			return code;
		}
	}

	/**
	 * Keyed by Byte, so a lookup must pass a Byte; an Integer or the code text finds nothing.
	 */
	public static final Map<Byte, String> genderMap = new HashMap<Byte, String>();
	static {
		genderMap.put(Byte.valueOf(Gender.FEMALE.toString()), "女");
		genderMap.put(Byte.valueOf(Gender.MALE.toString()), "男");
	}

	/** The phone's own number, or "" when the phone does not give it. */
	public static String getPhoneNumber(Context context) {
		// A missing number and any failure of the lookup, such as a denied permission, both give
		// empty text.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}
}
