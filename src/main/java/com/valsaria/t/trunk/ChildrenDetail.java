/*
 * Shows a child's profile loaded from the server and hands it to the edit screen. onCreate binds
 * the views, attaches the modify listener, then starts the load. The load callback builds a
 * ChildrenDetailEntity from the JSON and fills the text views and the photo. That entity in
 * childrenDeail is the state shared between the callback and the modify button, which passes it on
 * to ChildrenDetailInput.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaria.enity.ChildrenDetailEntity;
import com.valsaria.utils.AsyncImageHandler;
import com.valsaria.utils.AsyncImageLoader;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import org.json.JSONObject;

/**
 * 成长 孩子详细信息
 * 1 查看孩子详细信息
 * 2 修改孩子信息
 *
 */
public class ChildrenDetail extends Activity {

	/**
	 * Null until the load callback sets it. The modify button sends whatever it holds at click
	 * time, so a click before loading ends passes null.
	 */
	private ChildrenDetailEntity childrenDeail;

	//修改按钮
	private Button modify;
	
	//孩子名
	private TextView childrenName;
	//孩子昵称
	private TextView nickName;
	//孩子性别
	private TextView gender;
	//孩子生日
	private TextView brithday;
	//星座
	private TextView zodiacsign;
	//幼儿园
	private TextView school;
	//班级
	private TextView gradeclass;
	//心仪对象
	private TextView likeperson;
	private TextView likething;
	//特殊好友
	private TextView bestfriend;
	//讨厌的事情
	private TextView hatething;
	//最爱吃的美食
	private TextView favfood;
	//头像
	private ImageView childrenimg;
	
	private String requestUrl = Const.REQUEST_HOST
	+"mobile/grow/myself/edit";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.childrendetail);
		Utils.initActivity(this);
		// Views are bound before the listener and the load, because both the listener and the
		// callback write into these fields.
		findById();
		setListener();
		initData();
	}
	
	private void findById(){
		modify = (Button)findViewById(R.id.modify);
		
		childrenName = (TextView)findViewById(R.id.childrenName);
		nickName = (TextView)findViewById(R.id.nickName);
		gender = (TextView)findViewById(R.id.gender);
		brithday = (TextView)findViewById(R.id.brithday);
		zodiacsign = (TextView)findViewById(R.id.zodiacsign);
		school = (TextView)findViewById(R.id.school);
		gradeclass = (TextView)findViewById(R.id.gradeclass);
		likeperson = (TextView)findViewById(R.id.likeperson);
		bestfriend = (TextView)findViewById(R.id.bestfriend);
		hatething = (TextView)findViewById(R.id.hatething);
		favfood = (TextView)findViewById(R.id.favfood);
		
		childrenimg = (ImageView)findViewById(R.id.childrenimg);
	}
	
	private void initData(){
	    // The callback acts only when a JSON object arrives. With null, the views keep their
	    // layout text and childrenDeail stays null.
	    new  AsyncObjectLoader().loadObject(requestUrl,null,this, new AsyncObjectHandler(){
				@Override
				public void loadFinshHandler(JSONObject jsonobj,boolean iserror) {
					if(jsonobj!=null){
						childrenDeail = new ChildrenDetailEntity();
						childrenDeail.json2obj(jsonobj);
						initView();
					}
				}
		});
		
	}
	
	private void initView(){
		if(childrenDeail!=null){
			childrenName.setText(childrenDeail.getName());
			nickName.setText(childrenDeail.getNickname());
			if(childrenDeail.getGender()!=null){
				// Gender arrives as a numeric string, parsed into a Byte key for Const.genderMap.
				// A non-numeric or out-of-range value makes parseByte throw NumberFormatException,
				// and a key missing from the map gives null.
				gender.setText(Const.genderMap.get(Byte.parseByte(childrenDeail.getGender())));
			}
			brithday.setText(childrenDeail.getBirthday());
			zodiacsign.setText(childrenDeail.getZodiacSign());
			school.setText(childrenDeail.getSchool());
			gradeclass.setText(childrenDeail.getGradeclass());
			likeperson.setText(childrenDeail.getLiker());
			bestfriend.setText(childrenDeail.getFriend());
			hatething.setText(childrenDeail.getDisgusting());
			favfood.setText(childrenDeail.getFavfood());
	        // The photo path is appended to Const.imgFileUrl and the ImageView is handed to the
	        // loader; the callback adds nothing.
	        new AsyncImageLoader().loadDrawable(Const.imgFileUrl+childrenDeail.getPhoto(),childrenimg,1,new AsyncImageHandler() {
				@Override
				public void loadFinshHandler(Drawable draw) {
					
				}
			});
		}
	}
	
	private void setListener(){
		modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到画面到修改详细页面
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("child", childrenDeail);
				intent.putExtras(bundle);
				intent.setClass(ChildrenDetail.this,ChildrenDetailInput.class);		
				// This screen closes before the editor opens. After a successful save the editor
				// starts a fresh ChildrenDetail, which loads the profile again.
				ChildrenDetail.this.finish();
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
