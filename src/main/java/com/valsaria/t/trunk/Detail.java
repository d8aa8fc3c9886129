/*
 * Shows one news item: title, body text and date come from the intent extras "title", "context"
 * and "date". The close image finishes the activity. onCreate sets the window feature, inflates
 * the layout, binds views, attaches the close listener and then fills the text, in that order.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaria.utils.Utils;

public class Detail extends Activity{
	   
	private TextView title;
	private TextView date;
	private TextView context;
	private ImageView close;
	private TextView newsdate;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.initActivity(this);
		setContentView(R.layout.detail);
		findViewsById();
		setListener();
		initContext();
	}
	private void findViewsById(){
		title = (TextView) findViewById(R.id.newsdetailtitle);
		date = (TextView) findViewById(R.id.newsdetaildate);
		context = (TextView) findViewById(R.id.newsdetailcontext);
		close = (ImageView) findViewById(R.id.newsdetatilclose);
		newsdate = (TextView) findViewById(R.id.newsdate);
		// Bold is applied once here; initContext later changes only the text.
		Utils.setTextBold(title); //set bold style
	}
	/**
	 * With no extras at all, the views keep whatever text the layout gives them.
	 */
	private void initContext(){
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			String titlestr   = bundle.getString("title");
			String contextstr = bundle.getString("context");
			// The date string is shown in newsdate, not in the date field.
			String date = bundle.getString("date");
			title.setText(titlestr);
			context.setText(contextstr);
			newsdate.setText(date);
		}
		
	}
	
    private void setListener(){
    	close.setOnClickListener(closeclick);
    }
    
    private OnClickListener closeclick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}
    };
    /**
     * Opens the CameraUpload activity from this screen.
     */
    private OnClickListener cameraSelListener = new OnClickListener(){
		  @Override
		  public void onClick(View v) {
			  Intent cameraInt = new Intent();
			  cameraInt.setClass(Detail.this, CameraUpload.class);
	          startActivity(cameraInt);	 
		  }
	  };
}
