/*
 * Lets the user send feedback text and shows a teacher comment that is fetched when the screen
 * opens. onCreate binds views, wires the submit button and then calls loadData, which appends the
 * current user and term to requestUrl and fetches the comment. Submitting sends the typed text to
 * that same, already extended URL. The result is shown in a dialog that closes the screen only on
 * success. Session.userinfo must be set before this screen opens, because loadData calls getId on
 * it.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MoreFeedBack extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_feedback);
		Utils.initActivity(this);
		findViewsById();
		setListener();
		loadData();
	}
	
	/**
	 * loadData extends this URL in place, so every later request, including the submit, carries
	 * the userId and termId query.
	 */
	private String requestUrl = Const.REQUEST_HOST + "/mobile/feedback/create";
	Handler uploadHandler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
            boolean isUploadOK = false;
           isUploadOK = msg.getData().getBoolean("success");
            if(isUploadOK){
            	showDialog("保存完成",true);
            }else{
            	showDialog("保存失败",false);
            }
        }
   };
	
	private TextView newsdetailtitle;
	private TextView newsdetailcontext;
	private Handler handler;
	private EditText edittext;
	
	private Button submit;
	private Button cameraButton;
	private TextView text;
	
	private void findViewsById() {
		newsdetailtitle = (TextView)this.findViewById(R.id.newsdetailtitle);
		newsdetailcontext = (TextView)this.findViewById(R.id.newsdetailcontext);
		submit = (Button)this.findViewById(R.id.submit);
		edittext = (EditText)this.findViewById(R.id.edittext);
	}
	
	private void loadData(){
		
		// loadData runs once, from onCreate, so the query is appended a single time. For user 7
		// and term 3 the URL ends in "/mobile/feedback/create?userId=7&termId=3".
		requestUrl += "?userId="+ Session.userinfo.getId() + "&termId=" + Session.termId;
		AsyncObjectLoader asyObjLoader = new AsyncObjectLoader();
		asyObjLoader.loadObject(requestUrl,null, this,new AsyncObjectHandler(){
			@Override
			public void loadFinshHandler(org.json.JSONObject json,boolean iserror) {
				// A null response leaves the comment view unchanged. A response without
				// "teacherComment" throws inside the try, and the exception is only printed.
				if(json != null)
				{
					try {
						newsdetailcontext.setText(json.getString("teacherComment"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					System.err.println(json);
				}
			}
		});
	}
	
	private void setListener() { 
		submit.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				 String keyword = edittext.getText().toString();
				
				 List<NameValuePair> params = new ArrayList<NameValuePair>();
				 
				 // Empty text is stopped here with a toast and no request is sent. A single space
				 // still passes, because the length is taken without trimming.
				 if(keyword.length()<=0){
					 Toast.makeText(MoreFeedBack.this, "内容必填", Toast.LENGTH_LONG).show();
				 }else{
					 // The text travels as the "content" parameter, alongside the query already on
					 // requestUrl.
					 params.add(new BasicNameValuePair("content",keyword));
					 AsyncObjectLoader asyObjLoader = new AsyncObjectLoader();
					 asyObjLoader.loadObject(requestUrl,params, MoreFeedBack.this,new AsyncObjectHandler(){
						@Override
						public void loadFinshHandler(org.json.JSONObject json,boolean iserror) {
							if(iserror){
								 Toast.makeText(MoreFeedBack.this, "保存失败", Toast.LENGTH_LONG).show();
							}
							// Only a "success" value of "true" counts as saved.
							String success = (String)Utils.getJsonObj(json, "success");
							if("true".equals(success)){
								 showDialog("保存完成",true);
							}else{
								showDialog("保存失败",false);
							}
						}
					 });
				 }
			}
		});
	}
	
	/**
	 * On success the OK button finishes the activity. On failure it only dismisses the dialog, so
	 * the typed text stays for another try.
	 */
	private void showDialog(String mess,final boolean isok) { 
        new AlertDialog.Builder(this)  
            .setTitle("Message")  
            .setMessage(mess)  
            .setNegativeButton("确定", new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int which) { 
                	if(isok)
                		finish(); 
                } 
            })
            .show(); 
    }
	
}
