package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.enity.UpdateConfig;
import com.valsaria.utils.Const;
import com.valsaria.utils.ReadExcel;
import com.valsaria.utils.UpdateManager;
import com.valsaria.utils.Utils;

public class More extends Activity{

	private LinearLayout aboutus;
	private LinearLayout copyright;
	private TextView version;
	private LinearLayout update;
	private LinearLayout loginout;
	private LinearLayout feedback;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.more);
		  Utils.initActivity(this);
		  findById();
		  setListener();
		  initData();
	}
	
	private void initData(){
		// The label reads "android " followed by the version name UpdateConfig reports, so a
		// version name of 2.1 shows as "android 2.1".
		version.setText("android " + UpdateConfig.getVerName(this));
	}

	
	private void findById(){
		aboutus = (LinearLayout)this.findViewById(R.id.aboutus);
		copyright = (LinearLayout)this.findViewById(R.id.copyright);
		version = (TextView)this.findViewById(R.id.version);
		update = (LinearLayout)this.findViewById(R.id.update);
		feedback = (LinearLayout)this.findViewById(R.id.feedback);
		loginout = (LinearLayout)this.findViewById(R.id.loginout);
	}
	
	private void setListener(){
		loginout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				clearSharePassword();
			}
		});
		
		aboutus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More.this, MoreDetail.class);
				// The key chooses which text ReadExcel returns, and the text is read again on each
				// click. The "context" extra name must match the one MoreDetail reads in
				// initContext.
				String context = ReadExcel.readMoreExcel(More.this,"aboutus");
				Bundle bundle = new Bundle();
				bundle.putString("context", context);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		copyright.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More.this, MoreDetail.class);
				String context = ReadExcel.readMoreExcel(More.this,"copyright");
				Bundle bundle = new Bundle();
				bundle.putString("context", context);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UpdateManager updateManger = new UpdateManager(More.this);
				updateManger.updateCheckWithToast(More.this);
			}
		});
		
		feedback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bundle is empty because MoreFeedBack never reads its intent.
				Intent intent = new Intent();
				intent.setClass(More.this, MoreFeedBack.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	//清空存储状态和帐号密码
	private void clearSharePassword() {
		// Username, password and token are overwritten with empty strings rather than removed.
		// commit writes them synchronously, so the screen started next already sees the cleared
		// values. The key names come from Login and Const.
		SharedPreferences share = getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		share.edit().putString(Login.SHARE_LOGIN_USERNAME, "").putString(Login.SHARE_LOGIN_PASSWORD, "").putString(Const.TOKEN_NAME, "").commit(); ///清除上次输入
		Intent intent = new Intent();
		intent.setClass(this,Const.logoutClass);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
}
