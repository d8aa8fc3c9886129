/*
 * Read-only detail screen. onCreate binds the views, wires the close icon to finish the activity,
 * and then fills the title, body and date from the launching intent's extras "title", "context"
 * and "date". With no extras the views keep their layout text.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaria.utils.Utils;

public class Workmession extends Activity {
   
    private TextView newsdate;
    private TextView title;
    private TextView date;
    private TextView context;
 
    private ImageView close;

    /**
     * Attached to the close image in setListener; finishing returns to the screen that launched
     * this one.
     */
    private View.OnClickListener closeclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Workmession.this.finish();
		}
	};
	 
    private View.OnClickListener cameraSelListener = new View.OnClickListener() { 
		public void onClick(View v) {
			Intent cameraInt = new Intent();
			cameraInt.setClass(Workmession.this,CameraUpload.class);
			startActivity(cameraInt);
		}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utils.initActivity(this);
        this.setContentView(R.layout.workmession);
        findViewsById();
        setListener();
        initContext();
    }

	private void findViewsById() {
		title = (TextView) this.findViewById(R.id.newsdetailtitle);
		date = (TextView) this.findViewById(R.id.newsdetaildate);
		context = (TextView) this.findViewById(R.id.newsdetailcontext);
		close = (ImageView) this.findViewById(R.id.newsdetatilclose);
		newsdate = (TextView)this.findViewById(R.id.newsdate);
	    Utils.setTextBold(title);
 	}

	private void initContext() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// A missing extra key gives null from getString, and TextView.setText shows null as empty
		// text.
		if (bundle != null) {
			String titlestr = bundle.getString("title");
			String contextstr = bundle.getString("context");
			String date = bundle.getString("date");
			title.setText(titlestr);
			context.setText(contextstr);
			// The date extra is shown in newsdate, not in the date view.
			newsdate.setText(date);
			
		}
	}

	private void setListener() {
		close.setOnClickListener(closeclick);
	}

 
}
