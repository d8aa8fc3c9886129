/*
 * Lets a user write a message, choose recipients through the Selection screen or tick send-to-all,
 * and post it to the server's bulletin create address. The select button starts Selection for a
 * result, and onActivityResult merges the returned ids and titles into two sets and builds the
 * namelist display string. The send handler reads those ids, the text and the check boxes, shows a
 * progress dialog and posts them with AsyncObjectLoader. The reply is shown in a dialog that
 * closes the screen only on success. Ticking send-to-all clears the same shared sets and string.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PresidentHomeSend extends Activity {
	private TextView title;
	private TextView date;
	private TextView context;
	private EditText editContent;
	private TextView newsdate;
	private LinearLayout loading;
	private Button back,select,send;
	private CheckBox ismsg,isall;
	private LinearLayout recdiv;
	/**
	 * Ids of every recipient picked so far; the send handler adds one userItem parameter per id,
	 * and being a set, an id picked twice is sent once.
	 */
	Set<String> datalist=new HashSet<String>();
	/**
	 * Titles of the picked recipients, joined into namelist for display.
	 */
	Set<String> dataStringlist=new HashSet<String>();
	List<News> codeList=new ArrayList<News>();
	private ProgressDialog proDialog;
	private boolean isFirst=true;
    private String requestCodeUrl=Const.REQUEST_HOST+"mobile/bulletin/getCodes";
	private String saveUrl=Const.REQUEST_HOST+"mobile/bulletin/create";
    private String photoGarhKeyword;
    /**
     * Display text of the picked names; the send handler treats a non-empty value as proof that
     * recipients were chosen.
     */
    private String namelist = "";
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utils.initActivity(this);
        setContentView(R.layout.homesend);
        // Views are bound before listeners are attached, because the listeners read these fields.
        findViewsById();
        setListener();
    }	
    
    private void findViewsById()
    {
    	title=(TextView)findViewById(R.id.newsdetailtitle);
    	date=(TextView)findViewById(R.id.newsdetaildate);
    	context=(TextView)findViewById(R.id.newsdetailcontext);
    	newsdate=(TextView)findViewById(R.id.newsdate);
    	loading=(LinearLayout)findViewById(R.id.loading);
    	back=(Button)findViewById(R.id.back);
    	select=(Button)findViewById(R.id.select);
    	send=(Button)findViewById(R.id.send);
    	editContent=(EditText)findViewById(R.id.editcontent);
    	ismsg=(CheckBox)findViewById(R.id.ismsg);
    	isall=(CheckBox)findViewById(R.id.isall);
    	recdiv=(LinearLayout)findViewById(R.id.recediv);
    }
    
    /**
     * 初始新闻相关信息
     */
	private void initContext () {
		// The loading bar is hidden only when the loaded JSON has a "content" string; a parse
		// failure leaves it visible.
		loading.setVisibility(View.VISIBLE);
		Bundle bundle = this.getIntent().getExtras(); //获得数据
		if(bundle!=null){
			String titlestr= bundle.getString("title");
			String url =bundle.getString("url");
			String contextstr= bundle.getString("context");
			String date= bundle.getString("date");
			if(url!=null){
				new AsyncObjectLoader().loadObject(url, null, this,new AsyncObjectHandler(){
					@Override
					public void loadFinshHandler(JSONObject json,boolean iserror) {
						try {
							// The fetched HTML body replaces the plain context text set below once
							// the load finishes.
							context.setText(Html.fromHtml(json.getString("content")));
							loading.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}				
					}
				});
			}
			title.setText(titlestr);
			context.setText(contextstr);
			newsdate.setText(date);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null)
		{
			switch(resultCode)
			{
			// Only a result code of 0 from Selection is handled; the request code is not checked.
			case 0:
				News listdata=(News)data.getExtras().getSerializable("listdata");
				List<News> datal=listdata.getDatalist();
				// namelist is rebuilt from scratch, but the sets keep earlier picks, so each new
				// selection adds to the recipients rather than replacing them.
				namelist="";
				for (int i = 0; i < datal.size(); i++) {
					datalist.add(datal.get(i).getId());
					dataStringlist.add(datal.get(i).getTitle());
				}
				Iterator<String> dataset=dataStringlist.iterator();
				// The separator is added after every title while the counter is below the id
				// count, e.g. titles {A, B} with two ids give "A  , B". HashSet order is not the
				// order of picking.
				int d=1;
				while(dataset.hasNext()){
					namelist+=dataset.next();
					if(d<datalist.size()){
					namelist+="  , ";}
					d++;
				}
				if(namelist.length()>0)
					send.setVisibility(View.VISIBLE);
				break;
			}
			// Runs for any result code once data is present, so a result other than 0 shows
			// whatever namelist already held, which may still be empty if nothing was picked.
			context.setText(namelist);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	private void setListener()
	{
		isall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Sending to all needs no list, so the recipient area is hidden.
					recdiv.setVisibility(View.GONE);
					// The picked ids are cleared with the titles and the shown text.
					datalist.clear();
					dataStringlist.clear();
					context.setText("");
					namelist="";
				}else{
					// Unticking shows the area again, but the list stays empty until the user
					// picks again.
					recdiv.setVisibility(View.VISIBLE);
				}
			}
		});
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String keyword=editContent.getText().toString();
				// An empty message is refused before recipients are checked.
				if(keyword.length()<=0){
					Toast.makeText(PresidentHomeSend.this, "内容必填",Toast.LENGTH_LONG).show();
				}
				else {
					// A send goes ahead only with text in the box and either at least one picked
					// name or the send-to-all box ticked.
					if((namelist.length()>0)||isall.isChecked()){
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					for (String datals : datalist) {
						params.add(new BasicNameValuePair("userItem", datals
								.toString()));
					}
					params.add(new BasicNameValuePair("content", keyword));
					params.add(new BasicNameValuePair("senderId",
							Session.userinfo.getId()));
					// The check boxes are sent as the strings "true" or "false".
					params.add(new BasicNameValuePair("hasSendSMS",String.valueOf(ismsg.isChecked())));
					params.add(new BasicNameValuePair("hasSendAll",String.valueOf(isall.isChecked())));
					// The codeId value is whatever photoGarhKeyword holds when send is pressed.
					params.add(new BasicNameValuePair("codeId", photoGarhKeyword));
					// 打开进度条
					proDialog =ProgressDialog.show(PresidentHomeSend.this, "请稍候", "",true, true);
					// 向服务器发送请求
					AsyncObjectLoader loader = new AsyncObjectLoader();
					loader.loadObject(saveUrl, params,
							PresidentHomeSend.this, new AsyncObjectHandler() {
								@Override
								public void loadFinshHandler(JSONObject json,boolean iserror) {
									// The error toast does not stop the handler; the success check
									// below still runs and shows the failure dialog too.
									if (iserror) {
										Toast.makeText(PresidentHomeSend.this,
												"保存失败", Toast.LENGTH_LONG)
												.show();
									}
									// Only a "success" value of "true" counts as sent; no reply or
									// any other value is a failure.
									String success = (String) Utils
											.getJsonObj(json, "success");
									if ("true".equals(success)) {
										proDialog.dismiss();
										showDialog("发送完成",true);
									} else {
										proDialog.dismiss();
										showDialog("发送失败",false);
									}
								}
							});
				}else{
					Toast.makeText(PresidentHomeSend.this,
							"请选择接受者", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
		});
		back.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Selection is told which screen called it through the "homesend" action; its
				// reply comes back in onActivityResult.
				intent.setClass(PresidentHomeSend.this,Selection.class);
				Bundle bundle = new Bundle();
				bundle.putString("action", "homesend");
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
	}
	private OnClickListener closeclick = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			PresidentHomeSend.this.finish();
		}	
	};
	//启动拍照事件处理
	private OnClickListener cameraSelListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Opens QuickCamera with the same "homesend" action, without waiting for a result.
			Intent cameraInt = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("action", "homesend");
			cameraInt.putExtras(bundle); 
			cameraInt.setClass(PresidentHomeSend.this,QuickCamera.class);
			startActivity(cameraInt);
		}
	};
	private void showDialog(String mess,final boolean isok) {
		new AlertDialog.Builder(this).setTitle("Message").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 中止
						if(isok){
							finish();
						}
					}
				}).show();
	}
}
