/*
 * Startup screen that routes the user by the saved login state. onCreate reads the private
 * preferences file; when a non-empty token is stored it rebuilds Session.userinfo from the stored
 * user id and opens MainActivity at once. With no token it posts a Runnable that, one second
 * later, sends the handler a message flagged "ok", which finishes this activity and opens Login.
 * The handler also reacts to the "remeberme" and "logfail" flags, which LoginFailureHandler sets
 * from the result of validateLocalLogin with the saved credentials; validateLocalLogin fills
 * Session on a successful server reply.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.UserInfo;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Welcome extends Activity{
	private Handler handler;
	/**
	 * Saved credentials read in onCreate (empty string when absent); LoginFailureHandler hands
	 * them to validateLocalLogin.
	 */
	String userNamere, passwordre;
	/**
	 * Set when the request in validateLocalLogin throws; nothing resets it, so once true every
	 * later call returns false before parsing.
	 */
	private boolean isNetError;
	private Button cameraButton;
	private TextView text;
	/**
	 * Name of the private preferences file that holds the saved credentials and the token.
	 */
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";
	private String initUrl = Const.REQUEST_HOST
			+ "mobile/login";
	private String roleName = "老师";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.welcome);
		Utils.initActivity(this);
		findViewsById();
        setListener();

		// Each message carries boolean flags; a missing key reads as false, and if several flags
		// are set each matching branch runs in order.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				boolean success=	msg.getData().getBoolean("ok");
				boolean remeberme=	msg.getData().getBoolean("remeberme");
				boolean logfail=	msg.getData().getBoolean("logfail");
				
				if (logfail) {
					Toast.makeText(getApplicationContext(), "登录失败",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(Welcome.this, Login.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					Welcome.this.startActivity(intent);
				}
				if (remeberme) {
					Intent intent = new Intent();
					intent.setClass(Welcome.this, MainActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					Welcome.this.startActivity(intent);
				}
				// Sent by the delayed Runnable when no token is stored; finish removes this
				// activity from the back stack before Login starts.
				if (success) {
					Welcome.this.finish();
					Intent intent = new Intent();
					intent.setClass(Welcome.this, Login.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					Welcome.this.startActivity(intent);
				}
				
			}
		};
		
		//判断是否记住密码
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG,
				Context.MODE_PRIVATE);
		userNamere = share.getString(Login.SHARE_LOGIN_USERNAME, "");
		passwordre = share.getString(Login.SHARE_LOGIN_PASSWORD, "");
		Log.d(this.toString(), "userName=" + userNamere);
		//判断token是否存在
		String token = share.getString(Const.TOKEN_NAME, "");
		// The default is "", so getString never yields null here and only a non-empty token
		// counts; this branch starts MainActivity without finishing Welcome.
		if (token != null && !"".equals(token)) {
			UserInfo userinfo = new UserInfo();
			// Only the id is restored from storage; no other UserInfo field is set on this path.
			userinfo.setId(Utils.getShareUserId(this));
			Session.userinfo = userinfo;
			Intent intent = new Intent();
			intent.setClass(Welcome.this, MainActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			Welcome.this.startActivity(intent);
		} else {
			// The Handler was created in onCreate on the main looper, so the "ok" message is
			// handled there 1000 ms later.
			handler.postDelayed(new Runnable() {

				public void run() {
					android.os.Message message = new android.os.Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean("ok", true);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}, 1000);
		}
	}

    /**
     * Posts the credentials plus device phone number, model, OS release and roleName to
     * validateUrl. Returns true only when the reply has no non-empty errorMessage and a userinfo
     * object with a non-empty username; on that path it stores the user and the seesionid value in
     * Session. A request exception, a null reply or any JSON failure yields false.
     */
    private boolean validateLocalLogin(String userName, String password,
			String validateUrl) {
		// 判断用户登录信息是否有效
		boolean loginState = false;
		
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", userName));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("phoneNumber", Const.getPhoneNumber(this)));
			params.add(new BasicNameValuePair("phoneInfo",android.os.Build.MODEL));
			params.add(new BasicNameValuePair("osVersion",android.os.Build.VERSION.RELEASE));
			params.add(new BasicNameValuePair("roleOperation", roleName));
			JSONObject jsonObj = null;
			
			try {
				jsonObj = Utils.getJSONfromURL(validateUrl, params, this);
			} catch (Exception e) {
 
				e.printStackTrace();
				isNetError = true;
			}
			if (isNetError) {
				return false;
			}
			if (jsonObj != null) {

			} else {
				return false;
			}

			String error = null;
			// A missing errorMessage key throws and is treated as no error.
			try {
				error = jsonObj.getString("errorMessage");
			} catch (Exception e) {
				error = null;
			}

			// userinfo and username are read even when errorMessage is set; if either is absent
			// the outer catch leaves loginState false.
			JSONObject user = jsonObj.getJSONObject("userinfo");
			String username = user.getString("username");
			if (error != null && error.length() > 0) {
				loginState = false;
			} else {
				if (username != null && username.length() > 0) {
					UserInfo userinfo = new UserInfo();
					userinfo.jsonObj2Obj(user);
					Session.userinfo = userinfo;
					// If the seesionid key is absent this throws after Session.userinfo is already
					// set, and loginState stays false.
					Session.sessionId = jsonObj.getString("seesionid");
					loginState = true;
				}
				
			}

		} catch (Exception e) {
 			e.printStackTrace();
			Log.d(this.toString(), e.getMessage() + "  127 line");
		}
	
		Log.v("loginState", String.valueOf(loginState));
		return loginState;
	}

	private void findViewsById() {}
	
	private void setListener() {
	 
	}
    /**
     * Waits one second, validates the saved credentials against initUrl and sends the handler a
     * message flagged remeberme on success or logfail on failure. Any exception, including an
     * interrupt during the sleep, drops the message.
     */
    class LoginFailureHandler implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);

				boolean loginState = validateLocalLogin(userNamere,
						passwordre, initUrl);
				Log.d(this.toString(), "validateLogin");
				android.os.Message message = new android.os.Message();
				Bundle bundle = new Bundle();
				if (loginState) {
					bundle.putBoolean("remeberme",true);
				} else {
					bundle.putBoolean("logfail", true);
				}
				message.setData(bundle);
				handler.sendMessage(message);

			} catch (Exception e) {
 
			}
		}
	}
	
 
}
