/*
 * Shows the splash screen and picks the next screen. If the shared preferences hold a saved token,
 * it rebuilds a session user from the stored user id and opens MainActivity at once; otherwise,
 * after one second, it hands over to Login. Navigation goes through one Handler that reads the
 * Bundle flags ok, remeberme and logfail, and each flag leads to a different screen.
 * LoginFailureHandler and validateLocalLogin form a background re-login with the stored
 * credentials that reports through the same Handler.
 */
package com.zaltaza.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.UserInfo;
import com.valsaria.t.trunk.MainActivity;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;
import com.zaltaza.utils.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Welcome extends Activity {
	
	private Button cameraButton;
	private TextView text;
	/**
	 * Same file name that Login writes, so its token and saved credentials are visible here.
	 */
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";
	/**
	 * Filled in onCreate from preferences and used as the credentials by LoginFailureHandler.
	 */
	String userNamere;
	String passwordre;
	private String initUrl = Const.REQUEST_HOST + "mobile/login";
	private boolean isNetError;
	private String roleName = "老师";
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.welcome);
		Utils.initActivity(this);
		Config.configinit = true;
		findViewsById();
		setListener();
		// getBoolean returns false for an absent key, so a message only triggers the branches
		// whose flags it sets.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				Boolean result = msg.getData().getBoolean("ok");
				Boolean remeberme = msg.getData().getBoolean("remeberme");
				Boolean logfail = msg.getData().getBoolean("logfail");
				
				
				// Opens Login after a failed re-login but leaves this Activity running.
				if(logfail)
				{
					Toast.makeText(getApplicationContext(), "登录失败",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(Welcome.this, Login.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
				// Re-login succeeded, so Login is skipped and MainActivity opens.
				if(remeberme)///直接进去主界面
				{
					Intent intent = new Intent();
					intent.setClass(Welcome.this, MainActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					startActivity(intent);
				}
							
				// Sent by the delayed splash message; this is the only branch that finishes
				// Welcome before opening Login.
				if (result) {
					Welcome.this.finish();
					Intent intent = new Intent();
					intent.setClass(Welcome.this, Login.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		userNamere = share.getString(Login.SHARE_LOGIN_USERNAME, "");
		passwordre = share.getString(Login.SHARE_LOGIN_PASSWORD, "");
		Log.d(toString(), "userName=" + userNamere);
		String argToken = share.getString(Const.TOKEN_NAME, "");
		// A non-empty token comes from an earlier successful login in Login.
		if(argToken!=null && !"".equals(argToken))
		{
			//不需要登录直接进入主界面
			UserInfo userinfo = new UserInfo();
			// Only the id is restored on a new UserInfo; no other field is read from preferences
			// here.
			userinfo.setId(Utils.getShareUserId(this));
			Session.userinfo = userinfo;
			Intent intent = new Intent();
			intent.setClass(Welcome.this, MainActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing keeps the splash screen out of the back stack.
			finish();
		}else {

			// One-second splash delay; the Runnable runs on the main thread and posts a message
			// with only ok set.
			handler.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean("ok", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
	
			}, 1000);

		}

		

	}
	
	/**
	 * Posts the same parameters as Login's request and succeeds when errorMessage is empty and
	 * userinfo.username is non-empty, storing the parsed user and the session id in Session; it
	 * saves no token or preferences.
	 */
	private	boolean validateLocalLogin(String userName, String password,
			String validateUrl) {
		boolean loginState = false;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", userName));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("phoneNumber", Const
					.getPhoneNumber(this)));
			params.add(new BasicNameValuePair("phoneInfo", Build.MODEL));
			params.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
			params.add(new BasicNameValuePair("roleOperation", roleName));
			JSONObject jsonObj = null;
			try {
				jsonObj = Utils.getJSONfromURL(validateUrl, params, this);
			} catch (Exception e) {
				e.printStackTrace();
				isNetError = true;
			}
			if (isNetError || jsonObj == null) {
				return false;
			}
			String error=null;
			try {
				error = jsonObj.getString("errorMessage");
			} catch (Exception e) {
				error = null;
			}
			// A missing userinfo or username throws into the outer catch, leaving loginState
			// false.
			JSONObject user = jsonObj.getJSONObject("userinfo");
			String username = user.getString("username");
			if (error != null && error.length() > 0) {
				loginState = false;
			} else if (username != null && username.length() > 0) {
				
				UserInfo userinfo = new UserInfo();
				userinfo.jsonObj2Obj(user);
				Session.userinfo = userinfo;
				Session.sessionId = jsonObj.getString("seesionid");
				loginState = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(toString(), e.getMessage() + "  127 line");
		}
		Log.v("loginState", String.valueOf(loginState));
		return loginState;
	}
		
	
	

	private void findViewsById() {

	}

	
	

	private void setListener() {

	}
	
	class LoginFailureHandler implements Runnable {
		@Override
		public void run() {
			try {
				// Waits one second before sending the request.
				Thread.sleep(1000);

				boolean loginState = validateLocalLogin(userNamere, passwordre,
						initUrl);
				Log.d(toString(), "validateLogin");
		
				Message msg = new Message();
				Bundle bundle = new Bundle();
		
				// Exactly one of remeberme and logfail is set, so the Handler opens either
				// MainActivity or Login.
				if (loginState)
					bundle.putBoolean("remeberme", true);
				else
					bundle.putBoolean("logfail", true);
				msg.setData(bundle);
		
				handler.sendMessage(msg);
			} catch (Exception e) {
				
			}

		}
	}
	

}
