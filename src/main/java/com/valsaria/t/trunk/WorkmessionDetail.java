/*
 * Shows one notice addressed to the current user and lets them submit a reply memo. initContext
 * appends the extra "id" to requestUrl and loads it through AsyncObjectLoader. The callback fills
 * the content, title, begin and end times and sender memo as HTML, keeps the record id in
 * notiRecverId, and hides the reply input when isSenderMemo is 0. The submit button calls
 * submitMemo from the click handler with that id and the typed text, and on success opens
 * WorkmessionList.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkmessionDetail extends Activity {
   
    private TextView newsdate;
    private TextView title;
    private TextView date;
    private TextView context;
    private TextView startsdate;
    private TextView enddate;
    private TextView memo;
    private TextView memoLine;
    private TextView line2;
    private EditText newMemo;
    private Button submitBtn; //提交回执
    private Button back; //取消回执
    private LinearLayout loading;
 
    private String requestUrl = Const.REQUEST_HOST +"mobile/notice/recever/view";
    private String finishUrl = Const.REQUEST_HOST +"mobile/notice/memo";
    private String memoUrl = Const.REQUEST_HOST +"mobile/notice/memo2";
    /**
     * Null until the detail reply has been parsed, so submit taps before then do nothing.
     */
    private String notiRecverId = null;
  
    private View.OnClickListener closeclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WorkmessionDetail.this.finish();
		}
	};
	 
    private View.OnClickListener cameraSelListener = new View.OnClickListener() { 
		public void onClick(View v) {
			Intent cameraInt = new Intent();
			cameraInt.setClass(WorkmessionDetail.this,CameraUpload.class);
			startActivity(cameraInt);
		}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utils.initActivity(this);
        this.setContentView(R.layout.workmession_detail);
        findViewsById();
        setListener();
        initContext ();
    }

	private void findViewsById() {
		title = (TextView) this.findViewById(R.id.newsdetailtitle);
		date = (TextView) this.findViewById(R.id.newsdetaildate);
		context = (TextView) this.findViewById(R.id.newsdetailcontext);
		newsdate = (TextView)this.findViewById(R.id.newsdate);
		loading = (LinearLayout)this.findViewById(R.id.loading);
		back = (Button)this.findViewById(R.id.back);
		startsdate = (TextView) this.findViewById(R.id.startsdate);
		enddate = (TextView) this.findViewById(R.id.enddate);
		memo = (TextView) this.findViewById(R.id.memo);
		memoLine = (TextView)this.findViewById(R.id.memoLine);
		newMemo = (EditText) this.findViewById(R.id.newMemo);  
		submitBtn = (Button)this.findViewById(R.id.submitBtn);
		line2 = (TextView)this.findViewById(R.id.line2);
 		
	    Utils.setTextBold(title);
	}

	private void initContext() {
		// The spinner is hidden only at the end of a fully parsed reply; on a JSONException it
		// stays visible.
		loading.setVisibility(View.VISIBLE);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String titleId = bundle.getString("id");
			//初始化公告收件人界面
			requestUrl = requestUrl + "?id=" + titleId;
			
			new AsyncObjectLoader().loadObject(
					requestUrl, null,
					WorkmessionDetail.this, new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject json ,boolean iserror) {
							// Any missing key throws JSONException and skips the rest, so later
							// fields, notiRecverId and the loading panel are left unchanged;
							// iserror is not read.
							try{
								context.setText(Html.fromHtml(json.getString("content")));
								title.setText(Html.fromHtml(json.getString("title")));
								startsdate.setText(Html.fromHtml(json.getString("beginTime")));
								enddate.setText(Html.fromHtml(json.getString("endTime")));
								// getString throws when the key is missing, so memoStr is never null
								// here; an empty memo hides line2.
								String memoStr = json.getString("memo");
								memo.setText(memoStr == null? "" :Html.fromHtml(memoStr));
								if (memoStr == null || "".equals(memoStr)) { 
									line2.setVisibility(View.GONE);
								}
								
								// Kept as a string for submitMemo to send as notiRecverId.
								notiRecverId = String.valueOf(json.getString("id"));
								// getInt throws if the key is absent or not numeric, so only the
								// value 0 hides the memo label, input and submit button; any other
								// value leaves them shown.
								Integer isSenderMemo = json.getInt("isSenderMemo");
								if (isSenderMemo == null || isSenderMemo == 0) {
									memoLine.setVisibility(View.GONE);
									newMemo.setVisibility(View.GONE);
									submitBtn.setVisibility(View.GONE);
								}
								loading.setVisibility(View.GONE);
								
							}catch(JSONException e) {
								e.printStackTrace();
							}
						}
					});
			
		}
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			  
			@Override
			public void onClick(View v) {
				
				WorkmessionDetail.this.finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			  
			@Override
			public void onClick(View v) {

				// Submission waits until the detail load has set notiRecverId.
				if (notiRecverId != null) {
					String newMemoStr = newMemo.getText().toString();
					boolean success = submitMemo(notiRecverId, newMemoStr);
					System.out.println("");
			        // Success starts a new WorkmessionList without finishing this screen.
			        if (success) {
			        	Toast.makeText(WorkmessionDetail.this, "办理成功", Toast.LENGTH_SHORT).show();
			        	Intent intent = new Intent();
			        	intent.setClass(WorkmessionDetail.this, WorkmessionList.class);
						Bundle bundle = new Bundle();
			        	intent.putExtras(bundle);
						WorkmessionDetail.this.startActivity(intent);
					} else {
						Toast.makeText(WorkmessionDetail.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
	}

	/**
	 * Posts newMemo and notiRecverId to memoUrl and reads isSucceed from the reply. Any exception,
	 * including a null reply or a missing key, returns false. Otherwise every value except the
	 * string "0" counts as success, e.g. "1" gives true and "0" gives false.
	 */
	private boolean submitMemo(String notiRecverId, String newMemoStr) {

		boolean success = false;
		String isSucceed = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("newMemo", newMemoStr));
			params.add(new BasicNameValuePair("notiRecverId", notiRecverId));
			isSucceed = Utils.getJSONfromURL(memoUrl, params,this).getString("isSucceed");

		} catch (Exception e) {
			System.out.println("e = " + e);
 			e.printStackTrace();
			return success;
		}
		if (!"0".equals(isSucceed)) {
			success = true;
		}
		return success;

	}
 
}
