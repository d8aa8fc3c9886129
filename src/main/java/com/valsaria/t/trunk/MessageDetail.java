/*
 * Shows one question with its replies and lets the user post a reply. onCreate binds the views,
 * reads the question id from the intent, wires the submit button, and then initData fetches the
 * question. The load callback fills in the title and body, appends one inflated row per reply to
 * replist, and hides the input when the reply says the user has already answered. Submitting posts
 * the text together with the question id and shows a result dialog. Confirming a success empties
 * the input and closes the screen.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.ChildrenDetailEntity;
import com.valsaria.enity.News;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDetail extends Activity {
	
	/**
	 * initData appends "?id=" plus the question id, so id 42 gives
	 * ".../mobile/question/view?id=42". Because it appends, the URL is only correct for a single
	 * initData call per instance.
	 */
	private String requestUrl = Const.REQUEST_HOST+"mobile/question/view";
	private String saveUrl = Const.REQUEST_HOST+"mobile/question/reply";
	private ProgressDialog proDialog;
	private TextView childrenName;
	private LinearLayout childdetailmsg;
	private String questionId;
	private ChildrenDetailEntity childrenDeail;
	private TextView titletype,newstitle,newsdetailcontext,protime,replycontext;
	TextView proname;
	private Button submit;
	private EditText edittext;
	private LinearLayout loading;
	private LinearLayout replist;
	private Button reload;
	/**
	 * Both fields are set in the load callback, and initView fills the header only when both are
	 * non-null. The field reply stays an empty News, because the loop uses a local of the same
	 * name.
	 */
	News question;News reply;
	@Override
	protected void onCreate(Bundle savedInstanceState) {    
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.message_detail);
		Utils.initActivity(this);
		findById();
		// Must run before initData, which appends questionId to the request URL.
		initParam();
		setListener();
		initData();
	}
	private void initParam(){
		Bundle b = this.getIntent().getExtras();
		if(b != null){
			// When the intent carries no extras, questionId stays null, and string concatenation
			// in initData then makes the URL end in "id=null".
			questionId = b.getString("id");
		}
	}
	private void findById(){
		childrenName = (TextView)findViewById(R.id.childrenName);
		childdetailmsg = (LinearLayout)findViewById(R.id.childdetailmsg);
		
		newstitle= (TextView)findViewById(R.id.newstitle);
		newsdetailcontext= (TextView)findViewById(R.id.newsdetailcontext);
		
		submit = (Button)findViewById(R.id.submit);
		edittext = (EditText)findViewById(R.id.edittext);
	    
	    loading = (LinearLayout)findViewById(R.id.loading);
	    replist = (LinearLayout)findViewById(R.id.replist);
	}

   
    private void initData() {
		requestUrl +="?id="+questionId;
		loading.setVisibility(View.VISIBLE);
		new AsyncObjectLoader().loadObject(requestUrl, null, this, new AsyncObjectHandler() {
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				// Hidden whatever the reply, so a failed load does not leave the screen loading.
				loading.setVisibility(View.GONE);
				if(json!=null){
					JSONObject messageobj = (JSONObject)Utils.getJsonObj(json, "question");
					try {
						List<News> relist;
						if(messageobj!=null){
							// getJSONArray and getBoolean throw when "replies" or "hashUserReply"
							// is missing. Control then jumps to the catch, and no header or reply
							// rows are shown.
							JSONArray replier = messageobj.getJSONArray("replies");
							question = new News();
							reply = new News();
							boolean hashUserReply = messageobj.getBoolean("hashUserReply");
							question.setTitle(messageobj.getString("title"));
							question.setContent(messageobj.getString("content2"));
							// When the server reports that the user has already replied, the input
							// box and submit button are hidden, so only one reply per user can be
							// posted from here.
							if(hashUserReply){
							edittext.setVisibility(View.GONE);
							submit.setVisibility(View.GONE);
							}
							 relist = new ArrayList<News>();
							for (int i = 0; i < replier.length(); i++) {
								JSONObject reobj = replier.getJSONObject(i);
								JSONObject user = reobj.getJSONObject("replyer");
								News reply = new News();
								reply.setContent(reobj.getString("content2"));
								reply.setTitle(user.getString("truename"));
								reply.setDate(reobj.getString("replyTimeString"));
								relist.add(reply);
							}
							// Reply rows are added before initView fills the header. Both run only
							// when a "question" object was present.
							initReplayList(relist);
							initView();
						     loading.setVisibility(View.GONE);

						}
					} catch (Exception e) {
						// The exception is neither printed nor shown.
						e.fillInStackTrace();
					}
				}
			}     
		});
    }
    /**
     * Inflates one message_detail_item per reply and appends it to replist in list order. Existing
     * rows are never removed, so each call adds to what is already shown.
     */
    private void initReplayList(List<News> news) {
			for (int i = 0; i < news.size(); i++) {
				News rep = news.get(i);
				View view = getLayoutInflater().inflate(R.layout.message_detail_item,null);
				TextView replycontext = (TextView)view.findViewById(R.id.replycontext);
				TextView proname = (TextView)view.findViewById(R.id.proname);
				TextView protime = (TextView)view.findViewById(R.id.protime);
				replycontext.setText(Html.fromHtml(rep.getContent()));
				// Concatenating the Spanned from Html.fromHtml with a String produces a plain
				// String, so any styling in the replier's name is dropped before the suffix is
				// added.
				proname.setText(Html.fromHtml(rep.getTitle())+"\u4e8e");
				protime.setText(rep.getDate());
				replist.addView(view);
			}
	}
	private void initView() {
		if(question!=null&&reply!=null){
			newstitle.setText(Html.fromHtml(question.getTitle()));
			newsdetailcontext.setText(Html.fromHtml(question.getContent()));
		}
		
	}
	
	
    private void setListener() {
    	// 提交回复
    	submit.setOnClickListener(new View.OnClickListener() {
			@Override
		   public void onClick(View v) {
	    		String edittextvalue = edittext.getText().toString();
	    		// Only empty text is rejected. Whitespace such as "  " has length 2, so it passes
	    		// and is posted.
	    		if(edittextvalue.length()<=0){
	    			Toast.makeText(MessageDetail.this, "\u5185\u5bb9\u5fc5\u586b", Toast.LENGTH_LONG).show();
					return;
	    		}
	    		List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("questionId", questionId));
				params.add(new BasicNameValuePair("content", edittextvalue));
				// The last two arguments make the dialog indeterminate and cancelable, so the back
				// key can dismiss it while the request is still running.
				proDialog= ProgressDialog.show(MessageDetail.this, "\u8bf7\u7a0d\u5019", "", true, true); 
				new AsyncObjectLoader().loadObject(saveUrl, params, MessageDetail.this, new AsyncObjectHandler() {
				public void loadFinshHandler(JSONObject json, boolean iserror) {
					// On error the toast is shown and the failure dialog below still follows.
					if(iserror)
						Toast.makeText(MessageDetail.this, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_LONG).show();
					// Only a "success" value of "true" counts as saved.
					String success = (String)Utils.getJsonObj(json, "success");
					// "true".equals is null-safe, so a missing or null "success" value leads to
					// the failure dialog.
					if("true".equals(success)){
						proDialog.dismiss();
						showDialog("\u4fdd\u5b58\u5b8c\u6210", true);
					}else{
						proDialog.dismiss();
						showDialog("\u4fdd\u5b58\u5931\u8d25", false);
					}
				}
						      
				});
		   }
    	 });
	}
	   
 
    @Override
    protected void onDestroy() {    
        super.onDestroy();
    }

	  /** 
	   * 弹出提示对话框，成功时确定后清空输入框并关闭页面，失败时保留输入
	   */  
	private void showDialog(String mess,final boolean isok){
		AlertDialog.Builder b = new AlertDialog.Builder(this)
	    .setTitle("Message")
	    .setMessage(mess)
	    .setNegativeButton("\u786e\u5b9a",new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {   
	    	if(isok){
	    	edittext.setText("");
	    	finish();
	    	}
	    }
	   });
	   b.show();
	}
	  
}
