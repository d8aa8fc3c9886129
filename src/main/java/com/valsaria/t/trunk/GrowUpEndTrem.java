/*
 * Shows a teacher's end-of-term comment. onCreate hides the title bar, inflates the layout, runs
 * the shared activity setup, binds the text views and then starts an asynchronous request. The
 * request URL carries the session's user id and term id. When the loader returns JSON, its
 * "teacherComment" HTML string is rendered into the content view.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;

import org.json.JSONObject;

/**
 * 教师期末评语展示
 */
public class GrowUpEndTrem extends Activity {

	/**
	 * 成长箱 结束评语
	 */

	private TextView newsdetailtitle;
	private TextView newsdetailcontext;
	private Handler handler;
	private TextView text;
	private Button cameraButton;
	private String requestUrl = Const.REQUEST_HOST
			+ "/mobile/grow/view-teacher-comment";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws when
		// the window is created.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.growupendterm);
		Utils.initActivity(this);
		findViewsById();
		loadData();
	}

	private void findViewsById() {
		this.newsdetailtitle = (TextView) findViewById(R.id.newsdetailtitle);
		this.newsdetailcontext = (TextView) findViewById(R.id.newsdetailcontext);

	}

	private void loadData() {
		// The query is appended to the field with +=, so this method must run only once per
		// instance, or the parameters would repeat in the URL.
		this.requestUrl += "?userId=" + Session.userinfo.getId() + "&termId="
				+ Session.termId;
		new AsyncObjectLoader().loadObject(this.requestUrl, null, this,
				new AsyncObjectHandler() {

					public void loadFinshHandler(JSONObject json, boolean iserror) {
						if (json != null) {
							// A missing or non-string "teacherComment" throws here; the exception
							// is only printed, so the view keeps its layout text.
							try {
								newsdetailcontext.setText(Html.fromHtml(json
										.getString("teacherComment")));
							} catch (Exception e) {
								e.printStackTrace();
							}

							System.err.println(json);
						}
					}

				});
	}

	private void setListener() {

	}

}
