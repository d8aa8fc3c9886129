/*
 * Lets a teacher view and edit one student's end-of-term comment. initParam reads the title,
 * student id and term id passed from the student grid, then loadStuTerm fetches any stored comment
 * and records its id in objId. The submit button posts the text with the student and term ids,
 * plus objId when a record exists, and keeps the returned id so later saves carry it. The button
 * is hidden while either request is in flight, and results are reported in a plain alert.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.enity.News;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;
import com.valsaria.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EndTermAssessInput extends Activity {
	
	private EditText edittext;
	
	private Button submit;
	
	private Button loadMoreButton;
	
	private int visibleLastIndex = 0;
	private int datasize = 38;
	
	private Handler handler = new Handler();
	
	private String saveUrl = Const.REQUEST_HOST+"mobile/grow/teacher/term-commment/save-term-comment";
	private String getEndTerm = Const.REQUEST_HOST+"mobile/grow/teacher/term-commment/get-term-comment";
	
	private MyDialog myDialog;
	
	private TextView childcarelisttile;
	
	private int nowPage = 1;
	private ProgressDialog proDialog;
	
	private TextView growupyeartitle;
	
	//学生ID
	private String stuId;
	/**
	 * Null means no stored record yet, so a save sends no "id"; a save with a returned id sets it.
	 */
	private String objId;//档案ID
	private String termId;
	
	private LinearLayout titlebar;
	
	private int visibleItemCount;

	private List<News> news = new ArrayList<News>();
	List<NameValuePair> params;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.end_term_assess_input);
        Utils.initActivity(this);
        findViewsById();
		setLister();
    }
    
    private void findViewsById() {
    	edittext = (EditText)this.findViewById(R.id.edittext);
    	growupyeartitle = (TextView)this.findViewById(R.id.growupyeartitle);
    	titlebar = (LinearLayout)this.findViewById(R.id.titlebar);
    	submit = (Button)this.findViewById(R.id.submit);
    	
    	// initParam must run before loadStuTerm because the request uses stuId and termId; both
    	// stay null when the intent has no extras.
    	initParam();
    	//加载数据
    	loadStuTerm();
    }
    
    private void loadStuTerm(){
    	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("studentId", this.stuId));
		params.add(new BasicNameValuePair("termId", this.termId));
		
		// Hidden until the load returns, so a save cannot go out before objId is known.
		submit.setVisibility(View.GONE);
		new AsyncObjectLoader().loadObject(getEndTerm, params, EndTermAssessInput.this,new AsyncObjectHandler(){

			@Override
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				System.out.println(json);
				
				submit.setVisibility(View.VISIBLE);
				
				try{
					// Both keys are required: if either is missing, or json is null, the catch
					// shows the failure alert and the text box is left as it was.
					String id = json.getString("id");
					String teacherComment = json.getString("teacherComment");
					
					//设置内容
					edittext.setText(teacherComment);
					//空ID表示尚无档案
					if("".equals(id)){
						objId = null;
					}else{
						objId = id;
					}
				}catch(Exception e){
					showDialog("访问失败",false);
				}

			}});
	}
	 
	private void setLister(){		
			submit.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// Sent as it stands, so an empty box saves an empty comment.
					String conntent = edittext.getText().toString();
					
					//请求数据
					submit.setVisibility(View.GONE);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					if(objId != null){
						//存在档案
						params.add(new BasicNameValuePair("id", objId));
					}
					
					params.add(new BasicNameValuePair("student.id", stuId));
					params.add(new BasicNameValuePair("term.id", termId));
					params.add(new BasicNameValuePair("teacherComment", conntent));
					
					// Indeterminate and cancelable; it is dismissed on both the success and the
					// failure path.
					proDialog = ProgressDialog.show(EndTermAssessInput.this,"请稍候","",true, true);
					
					new AsyncObjectLoader().loadObject(saveUrl, params, EndTermAssessInput.this,new AsyncObjectHandler(){

						@Override
						public void loadFinshHandler(JSONObject json, boolean iserror) {
							submit.setVisibility(View.VISIBLE);
							System.out.println(json);
							
							try{
								// Any exception here, including a null json, goes to the catch,
								// which dismisses the progress dialog and shows the failure alert.
								String id = json.getString("id");
								
								if(id != null){
									//存在档案
									objId = id;
								}
								showDialog("保存完成",true);
								
								proDialog.dismiss();
							}catch(Exception e){
								e.printStackTrace();
								proDialog.dismiss();
								showDialog("保存失败",false);
							}
						}
					});
				}});
	}
	
	private void initParam(){
		Bundle bundle = this.getIntent().getExtras();
		
		if(bundle != null){
			growupyeartitle.setText(bundle.getString("title"));
			stuId = bundle.getString("stuId");
			termId = bundle.getString("termId");
		}
	}
	
	/**
	 * Shows mess in an alert with one dismiss button; isok does not change what is shown.
	 */
	private void showDialog(String mess,boolean isok){
		new AlertDialog.Builder(this)
		.setTitle("Message")
		.setMessage(mess)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}).show();
	
	}
}
