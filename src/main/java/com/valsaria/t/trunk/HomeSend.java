/*
 * Lets a user write a notice, choose who receives it and post it to the bulletin create address.
 * Recipients come back from the Selection screen through onActivityResult, which merges their ids
 * and names into two sets and shows the joined names in the context view. Ticking the send-to-all
 * box instead hides the picker and empties both sets. The send button checks that content is
 * filled and that names or send-to-all are present, then posts one userItem pair per chosen id
 * with the other form fields. It shows a dialog whose button closes the page only when the reply's
 * success value is "true".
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
import android.widget.CompoundButton.OnCheckedChangeListener;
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

/**
 * 校园首页--发送通知页面
 */
public class HomeSend extends Activity {
	private TextView title, date, context, newsdate;
	private LinearLayout loading, recdiv;
	private ProgressDialog proDialog;
	private EditText editContent;
	private Button back,select,send;
	private CheckBox ismsg,isall;
	/**
	 * Being a HashSet, a recipient id returned by more than one pick is kept once, so it is posted
	 * once.
	 */
	Set<String> datalist = new HashSet<String>();		//存放去掉重名和ID
	/**
	 * Names are deduplicated apart from the ids, so two recipients with the same title show once
	 * in the list while both ids are still posted.
	 */
	Set<String> dataStringlist = new HashSet<String>();
	List<News> codeList = new ArrayList<News>();
	private boolean isFirst = true;
	private String photoGarhKeyword; //班级相册ID
	private String requestCodeUrl = Const.REQUEST_HOST + "mobile/bulletin/getCodes";
	private String saveUrl = Const.REQUEST_HOST + "mobile/bulletin/create";				//保存信息
	/**
	 * Joined names of the chosen recipients; the send check reads a non-empty value as "at least
	 * one recipient chosen".
	 */
	private String namelist = "";
	private OnClickListener closeclick = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	private OnClickListener cameraSelListener = new OnClickListener() {
		public void onClick(View v) {
			Intent cameraInt = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("action","homesend");
			cameraInt.putExtras(bundle);
			cameraInt.setClass(HomeSend.this, QuickCamera.class);
			startActivity(cameraInt);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView or Android throws, and the views
		// must be found before setListener attaches handlers to them.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.initActivity(this);
		setContentView(R.layout.homesend);
		findViewsById();
		setListener();
	}

	private void findViewsById() {
		title = (TextView) this.findViewById(R.id.newsdetailtitle);
		date = (TextView) this.findViewById(R.id.newsdetaildate);
		context = (TextView) this.findViewById(R.id.newsdetailcontext);
		newsdate = (TextView) this.findViewById(R.id.newsdate);
		loading = (LinearLayout) this.findViewById(R.id.loading);
		back = (Button) this.findViewById(R.id.back);
		select = (Button)this.findViewById(R.id.select);
		send = (Button)this.findViewById(R.id.send);
		editContent = (EditText)this.findViewById(R.id.editcontent);
		ismsg = (CheckBox)this.findViewById(R.id.ismsg);
		isall = (CheckBox)this.findViewById(R.id.isall);
		recdiv = (LinearLayout)this.findViewById(R.id.recediv);
	}

	/**
	 * 获得新闻内容
	 */
	private void initContext() {
		loading.setVisibility(View.VISIBLE);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String titlestr = bundle.getString("title");
			String url = bundle.getString("url");
			String contextstr = bundle.getString("context");
			String date = bundle.getString("date");
			if (url != null) {
				AsyncObjectLoader loader = new AsyncObjectLoader();
				loader.loadObject(url, null, HomeSend.this,
						new AsyncObjectHandler() {

							@Override
							public void loadFinshHandler(JSONObject json,boolean iserror) {
								try {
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
	/**
	 * 子窗口返回的处理
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no returned data, the current picks and the shown names stay as they were.
		if (data == null) {
			return;
		}
		// The branch is chosen by the result code, not the request code, and only code 0 is read
		// as a recipient pick.
		switch (resultCode) {			//选择接收者的返回
		case 0:
			Bundle bundle = data.getExtras();
			News listdata = (News) bundle.getSerializable("listdata");		//获得选择的接收者
			List<News> datal = listdata.getDatalist();
			// The sets are not cleared here, so each pick adds to earlier ones; only the shown
			// text is rebuilt from the whole name set.
			namelist = "";
			for(int i=0;i < datal.size();i++)
			{
				datalist.add(datal.get(i).getId());
				dataStringlist.add(datal.get(i).getTitle());
			}
			Iterator<String> dataset = dataStringlist.iterator();
			// d counts names read so far, so the separator follows every name but the last: the
			// set {"A","B"} gives "A  , B", in HashSet iteration order.
			int d = 1;
			while(dataset.hasNext())
			{
				namelist = namelist +dataset.next();
				if(d < dataStringlist.size())
					namelist = namelist + "  , ";
				d++;
			}
			// The send button is only made visible here and is not hidden again by this class.
			if(namelist.length()>0) send.setVisibility(View.VISIBLE);
			break;
		}
		// This runs for any result code that brings data, putting the current names back into the
		// context view.
		context.setText(namelist);
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 设置控件监听
	 */
	private void setListener() {
		isall.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Ticking the box hides the recipient area; unticking only shows it again, with
				// the cleared picks still empty.
				if(isChecked)
				{
					recdiv.setVisibility(View.GONE);
					// The picks are cleared with their names, so unticking all again sends to no
					// one who is no longer shown.
					datalist.clear();
					dataStringlist.clear();
					context.setText("");
					namelist ="";
				}
				else
				{
					recdiv.setVisibility(View.VISIBLE);
				}
			}
		});
		send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String keyword = editContent.getText().toString();
				if(keyword.length()>0)
				{
					// With send-to-all ticked, datalist has been emptied, so the request carries
					// no userItem pairs.
					if(namelist.length()>0 || isall.isChecked())
					{
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						Iterator<String> datal = datalist.iterator();
						while(datal.hasNext())
						{
							params.add(new BasicNameValuePair("userItem", datal.next().toString()));
						}
						params.add(new BasicNameValuePair("content", keyword));
						// Session.userinfo has to be set by the time of sending, since it is
						// dereferenced here.
						params.add(new BasicNameValuePair("senderId", Session.userinfo.getId()));
						// String.valueOf turns each box state into "true" or "false".
						params.add(new BasicNameValuePair("hasSendSMS", String.valueOf(ismsg.isChecked())));
						params.add(new BasicNameValuePair("hasSendAll", String.valueOf(isall.isChecked())));
						params.add(new BasicNameValuePair("codeId", photoGarhKeyword));
						// The dialog is cancelable, so the user can close it with back while the
						// request keeps running and its reply still opens the outcome dialog.
						proDialog = ProgressDialog.show(HomeSend.this, "请稍候", "", true, true); 
						new AsyncObjectLoader().loadObject(saveUrl, params, HomeSend.this, new AsyncObjectHandler() {
							@Override
							public void loadFinshHandler(JSONObject json,boolean iserror) {
								// The error toast does not stop the checks below; the outcome
								// dialog depends on the reply's "success" value.
								if(iserror)	{
									Toast.makeText(HomeSend.this, "保存失败" , Toast.LENGTH_LONG).show();
								}
								// Only "true" counts as sent; no reply or any other value is a
								// failure, which keeps the page and the typed content.
								String success = (String) Utils.getJsonObj(json,"success");
								if("true".equals(success))
								{
								 	proDialog.dismiss();
								 	showDialog("发送完成",true);
								 	
								}
								else
								{
									proDialog.dismiss();
									showDialog("发送失败",false);
								}
							}
						});
					}
					else Toast.makeText(HomeSend.this, "请选择接受者" , Toast.LENGTH_LONG).show();
				}
				else Toast.makeText(HomeSend.this, "内容必填" , Toast.LENGTH_LONG).show();
			}
		});
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		select.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeSend.this, Selection.class);
				Bundle bundle = new Bundle();
				bundle.putString("action","homesend");
				intent.putExtras(bundle);
				// Request code 0 is passed, but the result is told apart by its result code in
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
	}
	/**
	 * 显示提示框，isok为true时点击确定关闭页面
	 */
	private void showDialog(String mess,final boolean isok)
	{
		// There is a single button: with isok true it finishes the page, otherwise it only closes
		// the dialog so the content can be sent again.
		new AlertDialog.Builder(this).setTitle("Message")
		.setMessage(mess).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(isok) 	finish();
			}
		}).show();
	}

}
