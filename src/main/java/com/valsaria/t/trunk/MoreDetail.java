/*
 * Displays a block of text passed in through intent extras, with a back button that closes the
 * screen. onCreate requests an untitled window, binds the views and wires the back button. It then
 * copies the extras into the views in initContext.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.utils.Utils;

public class MoreDetail extends Activity{
	
	private TextView date;
	private TextView context;
	private TextView newsdate;
	private LinearLayout loading;
	private Button back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		// Android requires window features to be requested before content is set, so this call
 		// cannot move below setContentView.
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		Utils.initActivity(this);
 		setContentView(R.layout.moredetail);
 		findViewsById();
 		setListener();
 		initContext();
	}
	
	 private OnClickListener closeclick = new OnClickListener(){
	        @Override
	        public void onClick(View v) {
	             finish();
	        }
	 };
	 
	 private OnClickListener cameraSelListener = new OnClickListener(){
	        @Override
	        public void onClick(View v) {
	            Intent cameraInt = new Intent();
	            cameraInt.setClass(MoreDetail.this, CameraUpload.class);
	            startActivity(cameraInt);
	        }
	    };
	
	private void findViewsById() {
		date = (TextView)this.findViewById(R.id.newsdetaildate);
		context = (TextView)this.findViewById(R.id.newsdetailcontext);
		newsdate = (TextView)this.findViewById(R.id.newsdate);
		loading = (LinearLayout)this.findViewById(R.id.loading);
		back = (Button)this.findViewById(R.id.back);
	}

	private void initContext(){
		// The loading panel is shown first and hidden only once extras are found, so an intent
		// without extras leaves it visible.
		loading.setVisibility(View.VISIBLE);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null) {
			String title = bundle.getString("title");
			String url = bundle.getString("url");
			// Only "context" and "date" reach the screen. More sends just "context", so for its
			// pages the date view gets whatever getString returns for an absent key.
			String contextstr = bundle.getString("context");
			String date = bundle.getString("date");
			context.setText(contextstr);
			newsdate.setText(date);
			loading.setVisibility(View.GONE);
		}
	}
	
	 private void setListener() { 
		 back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	 }
}
