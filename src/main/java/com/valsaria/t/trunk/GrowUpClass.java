/*
 * Shows the user's class oath and links to the classmate and teacher screens. onCreate binds the
 * views and button listeners before loadData runs. loadData calls the class endpoint with the user
 * and term ids in the query string and renders the returned "oath" field as HTML in classoath.
 * Each button starts its own activity with an explicit intent.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;

import org.json.JSONObject;

public class GrowUpClass extends Activity {

	private Button myfriend;
	private Button myteacher;
	
	private String requestUrl = Const.REQUEST_HOST+"/mobile/grow/my-class/getMyClasses";
	
	//班级宣言
	private TextView classoath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.growupclass);
	
		Utils.initActivity(this);
		
		findById();
		setListener();
		//加载数据
		loadData();
	}
	
	//加载数据
	private void loadData() {
		// The ids go in the query string, so null is passed as the body list; the URL takes
		// Session's values at this moment, e.g. "…getMyClasses?userId=<id>&termId=<term>".
		requestUrl += "?userId="+Session.userinfo.getId()+"&termId="+Session.termId;
		
		AsyncObjectLoader loader = new AsyncObjectLoader();
		
		loader.loadObject(requestUrl, null, GrowUpClass.this,new AsyncObjectHandler(){

			@Override
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				
				// A null response is ignored; a missing "oath" is caught and leaves the text
				// unchanged.
				if(json!= null){
					//非空
					try{
						classoath.setText(Html.fromHtml(json.getString("oath")));
					}catch(Exception e){
						e.printStackTrace();
					}
					System.err.println(json);
				}
			}});
	}

	private void findById(){
		myfriend = (Button)this.findViewById(R.id.myfriend);
		myteacher = (Button)this.findViewById(R.id.myteacher);
		classoath = (TextView)this.findViewById(R.id.classoath);
	}
	
	private void setListener(){
		myfriend.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GrowUpClass.this, GrowUpClassMyfriend.class);
				GrowUpClass.this.startActivity(intent);
			}});
		
		myteacher.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GrowUpClass.this, GrowUpClassTeacher.class);
				GrowUpClass.this.startActivity(intent);
			}});
	}
}
