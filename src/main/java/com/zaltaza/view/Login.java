/*
 * Runs the sign-in screen. It prefills the username and password from a shared preferences file,
 * then sends the entered credentials and some device details to the login endpoint on a worker
 * thread. On success it opens the main screen that matches the user's role. validateLocalLogin
 * sets isNetError, token, userid and the Session globals, and saveSharePreferences then persists
 * the token and user id. Failures reach loginHandler as a Message, which dismisses the progress
 * dialog and shows a toast.
 */
package com.zaltaza.view;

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
import com.valsaria.t.trunk.MainActivity;
import com.valsaria.t.trunk.PresidentMainActivity;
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


	private Button login;
	private ProgressDialog proDialog;
	private EditText userName;
	private EditText passWord;
	private CheckBox view_rememberMe;
	private TextView text;
	/**
	 * Sent as the roleOperation parameter on every login request.
	 */
	private String roleName = "老师";
	/**
	 * Filled from t_token in a successful response; saveSharePreferences persists it, so it must
	 * be set before that call, as validateLocalLogin does.
	 */
	private String token = "";
	private String userid = "";

	public final static String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	/**
	 * Public so Welcome can read the saved values with the same keys.
	 */
	public static String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME_T";
	public static String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD_T";
	private String initUrl = Const.REQUEST_HOST + "mobile/login";
	/**
	 * Set on the worker thread by validateLocalLogin and carried to loginHandler in the message
	 * bundle.
	 */
	private boolean isNetError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		findViewsById();
		// Must run after findViewsById, since it writes into the EditText and CheckBox fields.
		initView(false);
		setListener();
		
		getIntent().getStringExtra("hello");
		//版本检查
		UpdateManager updateManger = new UpdateManager(this);
		updateManger.updateCheck(this);
		
		Utils.initActivity(this);
	}

	private void setListener() {
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is cancelable; loginHandler dismisses it on failure, and the worker
				// dismisses it after starting the next screen.
				proDialog = ProgressDialog.show(Login.this, "请稍候", "", true,
						true);
				// 线程防堵塞
				Thread loginThread = new Thread(
						new Login.LoginFailureHandler());
				loginThread.start();
			}
		});
	}

	private void findViewsById() {
		login = (Button) findViewById(R.id.loginBtn);
		userName = (EditText) findViewById(R.id.username_edit);
		passWord = (EditText) findViewById(R.id.password_edit);
		view_rememberMe = (CheckBox) findViewById(R.id.view_rememberMe);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there even though
	 * messages come from the worker.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			isNetError = msg.getData().getBoolean("isNetError");
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// Only credential failures clear the stored password, so after a network outage the
			// remembered password stays for the next try.
			if(isNetError){
				Toast.makeText(Login.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(Login.this, "错误的用户名或密码", Toast.LENGTH_SHORT).show();
				clearSharePassword();
			}
		}
	};

	/**
	 * 开启子线程验证本地登录 验证登录状态为true时 开启主线程
	 * 
	 */
	class LoginFailureHandler implements Runnable {
		@Override
		public void run() {
			String userNameStr = userName.getText().toString();
			String passwordStr = passWord.getText().toString();
			boolean loginState = validateLocalLogin(userNameStr, passwordStr,
					initUrl);
			Log.d(toString(), "validateLogin");
			if (loginState) {
				Intent intent = new Intent();
				// On success Session.userinfo was just replaced with the parsed user, so the role
				// check reads the new login.
				if(!Const.ROLE_PRESIDENT.equals(Session.userinfo.getRole()))
				intent.setClass(Login.this, MainActivity.class);
				else
				intent.setClass(Login.this, PresidentMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("MAP_USERNAME", userNameStr);
				intent.putExtras(bundle);
				startActivity(intent);
				proDialog.dismiss();
			} else {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isNetError", isNetError);
				message.setData(bundle);
				loginHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 验证登录状态
	 * 
	 * @param userName
	 * @param password
	 * @param validateUrl
	 * @return 布尔型 验证结果
	 */
	private boolean validateLocalLogin(String userName, String password,
			String validateUrl) {
		boolean loginState = false;
		// Reset so that a network failure from an earlier attempt does not mark this one.
		isNetError = false;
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
			String error;
			// A missing errorMessage key throws and is treated as no error; for example,
			// {"userinfo":{"username":"ann"}} takes the success branch.
			try {
				error = jsonObj.getString("errorMessage");
			} catch (Exception e) {
				error = null;
			}
			// userinfo and its username must be present even when errorMessage is set; if either
			// is missing, the outer catch logs it and loginState stays false.
			JSONObject user = jsonObj.getJSONObject("userinfo");
			String username = user.getString("username");
			if (error != null && error.length() > 0) {
				loginState = false;
			} else if (username != null && username.length() > 0) {
				UserInfo userinfo = new UserInfo();
				userinfo.jsonObj2Obj(user);
				Session.userinfo = userinfo;
				// The response key is spelled seesionid and must match that spelling exactly.
				Session.sessionId = jsonObj.getString("seesionid");
				// token and userid are captured here for saveSharePreferences below.
				token = jsonObj.getString("t_token");
				userid = userinfo.getId();
				loginState = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(toString(), e.getMessage() + "  127 line");
		}
		// 判断是否勾选记住密码
		if (loginState) {
			// isRememberMe returns true, so both username and password are saved first.
			if (isRememberMe()) {
				saveSharePreferences(true, true);
			} else {
				saveSharePreferences(true, false);
			}
		} else {
			if(!isNetError){
				clearSharePassword();
			}
		}

		// Runs after saving, so with the box unchecked the stored password ends up empty while the
		// username, token and user id stay.
		if (!view_rememberMe.isChecked()) {
			clearSharePassword();
		}
		Log.v("loginState", String.valueOf(loginState));
		return loginState;
	}

	/**
	 * 初始化界面
	 * 
	 * @param isRememberMe
	 *            是否需要记住密码
	 */
	private void initView(boolean isRememberMe) {
		// Same preferences file that Welcome reads.
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		String userNamere = share.getString(SHARE_LOGIN_USERNAME, "");
		String passwordre = share.getString(SHARE_LOGIN_PASSWORD, "");
		Log.d(toString(), "userName=" + userNamere);
		if (!"".equals(userNamere)) {
			userName.setText(userNamere);
		}
		// A stored non-empty password also checks the remember box, so the box reflects whether a
		// password was saved.
		if (!"".equals(passwordre)) {
			passWord.setText(passwordre);
			view_rememberMe.setChecked(true);
		}
		userName.getText().toString().length();
	}

	/**
	 * 保存登录用户名密码到SharedPreferences
	 * 
	 * @param saveUserName
	 *            是否保存用户名
	 * @param savePassword
	 *            是否保存密码
	 */
	private void saveSharePreferences(boolean saveUserName,
			boolean savePassword) {
		// Each put is committed in its own edit.
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		if (saveUserName) {
			Log.d(toString(), "saveUserName=" + userName.getText().toString());
			share.edit().putString(SHARE_LOGIN_USERNAME,
					userName.getText().toString()).commit();
		}
		if (savePassword) {
			share
					.edit()
					.putString(SHARE_LOGIN_PASSWORD,
							passWord.getText().toString()).commit();
		}
		//保存下token
		share.edit().putString(Const.TOKEN_NAME, token).commit();
		//保存下userid
		share.edit().putString(Const.USERID_NAME, userid).commit();
		
		// Needs Session.userinfo to be non-null; it is only called after a successful login has
		// set it.
		UserInfo userinfo = Session.userinfo;
		userinfo.setId(userid);
		Session.userinfo  = userinfo;
		
		
	}

	/**
	 * 清除密码
	 */
	private void clearSharePassword() {
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		// Stores an empty string instead of removing the key; both this class and Welcome read an
		// empty value as "no password".
		share.edit().putString(SHARE_LOGIN_PASSWORD, "").commit();
	}

	/**
	 * 是否需要记住密码
	 * 
	 * @return
	 */
	private boolean isRememberMe() {
		// Fixed at true.
		return true;
	}

	/**
	 * 返回按钮监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Utils.exitPro is called, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.exitPro(this);
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
