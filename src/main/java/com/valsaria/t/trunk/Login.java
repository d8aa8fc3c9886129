/*
 * Signs a user in against a server login endpoint and routes to a role-specific main screen. The
 * login button shows a progress dialog and runs LoginFailureHandler on a new thread. That runnable
 * calls validateLocalLogin for the blocking network request and, on success, starts the next
 * activity from that thread. On failure it posts a message carrying the network-error flag to
 * loginHandler, which shows a toast on the main thread. Saved username, password, token and user
 * id live in one private SharedPreferences file, which initView reads at start to prefill the form
 * and the remember-me box.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.UserInfo;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.UpdateManager;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Login extends Activity {

	private EditText userName;
	private EditText passWord;
	private Button login;

	private ProgressDialog proDialog;
	private String initUrl = Const.REQUEST_HOST + "mobile/login";
	private String roleName = "老师";
	/**
	 * Set when the request throws. It separates "network unavailable" from "wrong credentials" in
	 * the failure toast and decides whether the saved password is cleared.
	 */
	private boolean isNetError;
	private TextView text;
	public static final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	public static String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME_T";
	public static String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD_T";
	private CheckBox view_rememberMe;
	/**
	 * token and userid are filled from a successful login response and written to preferences by
	 * saveSharePreferences.
	 */
	private String token = "";
	private String userid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		findViewsById();
		// Runs after findViewsById because it writes into the widgets that method looks up.
		initView(false);
		setListener();
		// ------------
		getIntent().getStringExtra("hello");

		// ---------------------update--------------------

		UpdateManager updateManger = new UpdateManager(this);
		updateManger.updateCheck(this);
		// ---------------------update--------------------
		// -----------
		Utils.initActivity(this);

	}// end onCreate

	/*
	 * 设定侦听器
	 */
	private void setListener() {

		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {				
				proDialog = ProgressDialog.show(Login.this, "请稍候", "", true,
						true);
				// A separate thread is needed because validateLocalLogin makes a blocking network
				// call. The dialog is dismissed either in the runnable on success or in
				// loginHandler on failure.
				Thread loginThread = new Thread(new LoginFailureHandler());
				loginThread.start();
			}

			
		});
	}// end setListener

	/**
	 * 重置ui
	 */
	private void findViewsById() {
		login = (Button) findViewById(R.id.loginBtn);
		userName = (EditText) findViewById(R.id.username_edit);
		passWord = (EditText) findViewById(R.id.password_edit);
		view_rememberMe = (CheckBox) findViewById(R.id.view_rememberMe);
	}// end findViewsById

	/**
	 * 检测登陆状态
	 */
	private boolean validateLocalLogin(String userName, String password,
			String validateUrl) {
		boolean loginState = false;
		// 每次登录前重置网络错误状态
		this.isNetError = false;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", userName));
			params.add(new BasicNameValuePair("password", password));
			// Besides the credentials, the request reports the phone number, device model, OS
			// release and the fixed role name.
			params.add(new BasicNameValuePair("phoneNumber", Const.getPhoneNumber(this)));
			params.add(new BasicNameValuePair("phoneInfo", android.os.Build.MODEL));
			params.add(new BasicNameValuePair("osVersion", android.os.Build.VERSION.RELEASE));
			params.add(new BasicNameValuePair("roleOperation", this.roleName));
			JSONObject jsonObj = null;
			try {
				jsonObj = Utils.getJSONfromURL(validateUrl, params,this);
			} catch (Exception e) {
				e.printStackTrace();
				this.isNetError = true;
			}
			// Returning here skips the preference handling at the end, so a network failure or a
			// null response leaves saved credentials untouched.
			if (this.isNetError) {
				return false;
			}
			if (jsonObj == null ) {
				return false;
			}
			String error;
			// A missing errorMessage key is treated as no error.
			try{
				error = jsonObj.getString("errorMessage");
			} catch(Exception e){
				error = null;
			}
			// A missing "userinfo" object or "username" key throws into the outer catch. That
			// leaves loginState false and isNetError false, so the saved password is cleared
			// below.
			JSONObject user = jsonObj.getJSONObject("userinfo");
			String username = user.getString("username");
			
			// A non-empty errorMessage fails the login even when userinfo is present, and success
			// also requires a non-empty username.
			if (error != null && error.length() > 0) {
				loginState = false;
			} else if(username != null && username.length()>0){
				UserInfo userinfo = new UserInfo();
				userinfo.jsonObj2Obj(user);
				// Session is static shared state. The role check in LoginFailureHandler and
				// saveSharePreferences read it afterwards.
				Session.userinfo = userinfo;
				Session.sessionId = jsonObj.getString("seesionid");//session id	
				this.token = jsonObj.getString("t_token");
				this.userid = userinfo.getId();
				loginState = true;
			}
			//----------------------
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(this.toString(), e.getMessage() + "  127 line");
		}
		if (loginState) {// 登陆成功，记住密码
			// isRememberMe returns true, so a successful login always saves both username and
			// password here.
			if (this.isRememberMe()) {
				
				this.saveSharePreferences(true, true);
			} else {
				this.saveSharePreferences(true, false);
			}
		} else if(!this.isNetError){
			this.clearSharePassword();
		}
		
		// Example: a successful login with the box unticked writes the password above and then
		// blanks it here, leaving the username, token and user id saved.
		if (!view_rememberMe.isChecked()) {// 如果没有选择保存密码，则将密码清空
			this.clearSharePassword();
		}
		
		Log.v("loginState", String.valueOf(loginState));
		return loginState;
	}// end validateLocalLogin

	/**
	 * 初始化界面控件
	 * 
	 * @param isRememberMe
	 */
	private void initView(boolean isRememberMe) {// 初始化记住我
		SharedPreferences share = this.getSharedPreferences(SHARE_LOGIN_TAG,
				Context.MODE_PRIVATE);
		// An empty string stands for "nothing saved". A saved password also ticks remember-me.
		String userNamere = share.getString(SHARE_LOGIN_USERNAME, "");// 取用户名密码
		String passwordre = share.getString(SHARE_LOGIN_PASSWORD, "");
		Log.d(this.toString(), "userName=" + userNamere);
		if (!"".equals(userNamere)) {
			userName.setText(userNamere);
		}
		if (!"".equals(passwordre)) {
			passWord.setText(passwordre);
			view_rememberMe.setChecked(true);
		}

		if (userName.getText().toString().length() > 0) {

		}

	}// end initView

	/**
	 * 保存用户名密码
	 */
	private void saveSharePreferences(boolean saveUserName,
			boolean savePassword) {
		SharedPreferences share = this.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		// Each edit().commit() call below is a separate synchronous write to the same preferences
		// file.
		if (saveUserName) {
			Log.d(this.toString(), "saveUserName="
					+ userName.getText().toString());
			share.edit()
					.putString(SHARE_LOGIN_USERNAME,
							userName.getText().toString()).commit();
		}
		if (savePassword) {
			share.edit()
					.putString(SHARE_LOGIN_PASSWORD,
							passWord.getText().toString()).commit();
		}
		// Token and user id are written on every call, whatever the two flags say.
		share.edit().putString(Const.TOKEN_NAME, this.token).commit();
		share.edit().putString(Const.USERID_NAME, this.userid).commit();
		// This method is only called after a successful login, when validateLocalLogin has already
		// set Session.userinfo.
		UserInfo userinfo = Session.userinfo;
		userinfo.setId(userid);
		Session.userinfo = userinfo;
		
	}// end saveSharePreferences

	/**
	 * 清除保存的密码
	 */
	private void clearSharePassword() {
		// Writes an empty string rather than removing the key, and initView treats an empty string
		// as no saved password.
		SharedPreferences share = this.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		share.edit().putString(SHARE_LOGIN_PASSWORD, "").commit();
	}// end clearSharePassword

	/**
	 * 判断是否记住密码
	 * 
	 * @return
	 */
	private boolean isRememberMe() {
		return true;
	}// end isRememberMe

	/**
	 * 使登录之后快速进入
	 */
	class LoginFailureHandler implements Runnable {

		public void run() {

			String userNameStr = userName.getText().toString();
			String passwordStr = passWord.getText().toString();
			boolean loginState = validateLocalLogin(userNameStr, passwordStr,
					initUrl);
			Log.d(this.toString(), "validateLogin");
			if (loginState) {
				Intent intent = new Intent();
				// The role from the login response, stored in Session.userinfo, picks the
				// president screen or the general main screen.
				if(Const.ROLE_PRESIDENT.equals(Session.userinfo.getRole()) ){
					intent.setClass(Login.this, PresidentMainActivity.class);
				}else{
					intent.setClass(Login.this, MainActivity.class);
				}				
				Bundle bundle = new Bundle();
				bundle.putString("MAP_USERNAME", userNameStr);
				intent.putExtras(bundle);
				startActivity(intent);
				proDialog.dismiss();
			} else {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// The flag travels in the message bundle, so the handler reads the value from this
				// attempt.
				bundle.putBoolean("isNetError", isNetError);
				message.setData(bundle);
				loginHandler.sendMessage(message);
			}
		}
	}// end class LoginFailureHandler

	// ----------------------消息-------------------------------

	Handler loginHandler = new Handler() {
		// Created as a field while the activity is constructed, so this handler runs on the main
		// thread, where it may show toasts and dismiss the dialog.
		public void handleMessage(Message msg) {
			isNetError = msg.getData().getBoolean("isNetError");
			if (proDialog != null) {
				proDialog.dismiss();
			}
			if (isNetError) {
				Toast.makeText(Login.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Login.this, "错误的用户名或密码", Toast.LENGTH_SHORT)
						.show();
				// Wrong credentials also clear the saved password here.
				clearSharePassword();
			}

		}
	};

	/**
	 * 侦听按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Exit is requested on back, and the key is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.exitPro(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}// end Login
