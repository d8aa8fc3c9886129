/*
 * Shows one news or notice item from the launching intent's extras "title", "url", "context" and
 * "date". When a "url" extra is given, it also fetches the body through AsyncObjectLoader and
 * renders its "content" field as HTML. onCreate binds the views first, because setListener and
 * initContext both use the fields that findViewsById fills in.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Utils;

import org.json.JSONObject;

public class NewsDetail extends Activity{

    private TextView title;
    
    private TextView date;
    
    private TextView context;
    
    private TextView newsdate;
    
    private LinearLayout loading;
    
    private Button back;
	
	private View.OnClickListener closeclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener cameraSelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent cameraInt = new Intent();
			cameraInt.setClass(NewsDetail.this, CameraUpload.class);
			startActivity(cameraInt);
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android refuses
        // window features once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utils.initActivity(this);
        this.setContentView(R.layout.newsdetail);
        findViewsById();
        setListener();
        initContext();
    }
	
	
	private void findViewsById() {
    	title = (TextView) this.findViewById(R.id.newsdetailtitle);
    	
    	date = (TextView) this.findViewById(R.id.newsdetaildate);
    	
    	context = (TextView) this.findViewById(R.id.newsdetailcontext);
    	
    	newsdate = (TextView) this.findViewById(R.id.newsdate);
    	
    	loading = (LinearLayout) this.findViewById(R.id.loading);
    	 
    	back = (Button) this.findViewById(R.id.back);
    	 
    	Utils.setTextBold(title);
    	 
    }
	
	
	private void initContext(){
		
		// The loading bar is shown before the extras are read so that it covers the request
		// started below; the url and no-url paths each hide it again.
		loading.setVisibility(View.VISIBLE);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras no text is filled in, and the loading bar shown just above stays visible.
		if(bundle != null){
			String titlestr = bundle.getString("title");
			String url = bundle.getString("url");
			String contextstr = bundle.getString("context");
			String date = bundle.getString("date");
			// A missing title or date hides its view rather than leaving an empty line. NoticeList
			// passes only "url" and "date", so its items open with the title hidden.
			if(titlestr == null){
				title.setVisibility(View.GONE);
			}
			if(date == null){
				newsdate.setVisibility(View.GONE);
			}
			// With a url, the body is fetched and replaces any "context" extra once the reply
			// arrives; the loading bar is hidden only after that. Without one it goes at once.
			if(url != null){
			new AsyncObjectLoader().loadObject(url, null, this, new AsyncObjectHandler() {
				public void loadFinshHandler(JSONObject json, boolean iserror) {
					try {
						// A reply without a "content" key, or no reply, throws here; the loading bar
						// then goes and the extras stay shown.
						context.setText(Html.fromHtml(json.getString("content")));
						loading.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
						loading.setVisibility(View.GONE);
					}
					
				}
			});
			}else{
				loading.setVisibility(View.GONE);
			}
	        // These run right after the request is started, before its reply, so the extras' text
	        // appears first; a null title or date is set into a view that is already hidden.
	        title.setText(titlestr);
	        context.setText(contextstr);
	        newsdate.setText(date);
		}
	}
	
	
	
	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
