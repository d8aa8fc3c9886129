/*
 * A static initializer fills the shared Const and UpdateConfig settings when Config is first
 * initialized: server hosts, update file names, the logout activity, an external-storage folder
 * for local data, and preference key names. Code that reads those fields before Config loads does
 * not see these values.
 */
package com.zaltaza.utils;

import android.os.Environment;

import com.valsaria.enity.UpdateConfig;
import com.valsaria.utils.Const;
import com.zaltaza.view.Login;

public class Config {
	
	public static boolean configinit =false;;
	static {
		Const.packageName="com.zaltaza.view";
		Const.REQUEST_HOST="http://school-portal.example/";
		Const.imgFileUrl = "http://image.school-portal.example/";
		
		UpdateConfig.UPDATE_SERVER="http://www.school-portal.example/apkupdate/teacher/";
		UpdateConfig.UPDATE_APKNAME="perschool_t.apk";
		UpdateConfig.UPDATE_VERJSON="ver_t.json";
		// The file name under the external storage root where UpdateManager saves and then checks
		// the downloaded package.
		UpdateConfig.UPDATE_SAVENAME="perschool_t.apk";
		
		Const.logoutClass=Login.class;

		Const.localStore = Environment.getExternalStorageDirectory()+"/valsaria/localstore";
		
		Const.SHARE_LOCALSTORE="MAP_SHARE_LOCALSHARE_T_TAG";
		Const.SHARE_LOCALSTORE_PATH="MAP_SHARE_LOCALSHARE_PATH";
		Const.SHARE_LOCALSTORE_MEMO="MAP_SHARE_LOCALSHARE_MEMO";
		Const.SHARE_LOCALSTORE_TYPE="MAP_SHARE_LOCALSHARE_TYPE";
		
		Const.TOKEN_NAME="token_perschool_t";
		Const.USERID_NAME="userid_perschool_t";
	}
}
