/*
 * Loads one student's weekly ratings and teacher comment for a given week from the server, shows
 * them in rating bars and a text field inside a view supplied by the caller, and posts the edited
 * values back. The caller constructs the object and then calls the public no-argument onCreate(),
 * which looks up the views, attaches listeners and starts the load. The parsed WeekExpressions
 * objects are held in weekList and also attached as tags to their rating bars, so the rating
 * listener edits the same objects that save() later serializes. A save should only follow a
 * finished load, because weekList and weekCommentdata are filled only by the load callback.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valsaria.enity.WeekExpressions;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家园儿童发展修改评价详情列表
 */
public class GrowUpPerFormanceDetailschool extends Activity {
	/**
	 * Queried in loadData with userId, weekId and a fixed type of 1 appended as query parameters.
	 */
	public String requestUrl = Const.REQUEST_HOST
			+ "mobile/grow/expression/week_expression_list";
	/**
	 * Receives the form fields built in save(), with type=1 appended to the URL.
	 */
	public String saveUrl = Const.REQUEST_HOST
			+ "mobile/grow/expression/save-expression";
	/**
	 * Starts as the value passed in, but is replaced by the studentId in the load response, and
	 * that value is what save() sends.
	 */
	public String studentId;
	public String weekId = "";
	public LinearLayout loading;
	private View pageView;
	private Activity activity;
	private ImageView close;
	private TextView title;
	
	/**
	 * Each bar is matched to a server entry by its name in loadData, and that entry is stored as
	 * the bar's tag.
	 */
	private RatingBar ratingsleep, ratingact, ratingqingxv, ratinglisten,
			ratingfood, ratingtraning, politeness, ratingclean,
			ratingpoliteness;
	
	private EditText weekcontent;
	private Button submit;
	/**
	 * Entries are appended in response order by each loadData call and never removed in this
	 * class, and the list index becomes the index in save()'s field names.
	 */
	private List<WeekExpressions> weekList = new ArrayList<WeekExpressions>();

	/**
	 * Stays null until a response carries a weekComment, in which case save() sends its id and
	 * type so the existing comment is targeted.
	 */
	private WeekExpressions weekCommentdata;

	/**
	 * Only stores its arguments, because the views are not looked up until onCreate().
	 */
	public GrowUpPerFormanceDetailschool(String stuid, View view, Activity act,
			String weekid) {
		this.pageView = view;
		this.activity = act;
		this.weekId = weekid;
		this.studentId = stuid;
	}

	/**
	 * The order matters: views must be found before listeners are attached, and loadData uses
	 * loading and the rating bars.
	 */
	public void onCreate() {
		findViewsById();
		setListener();
		initContext();
		loadData();
	}

	private void findViewsById() {
		submit = (Button) pageView.findViewById(R.id.submit);
		loading = (LinearLayout) pageView.findViewById(R.id.loading);
		ratingsleep = (RatingBar) pageView.findViewById(R.id.ratingsleep);
		ratingact = (RatingBar) pageView.findViewById(R.id.ratingact);
		ratingqingxv = (RatingBar) pageView.findViewById(R.id.ratingqingxv);
		ratinglisten = (RatingBar) pageView.findViewById(R.id.ratinglisten);
		ratingfood = (RatingBar) pageView.findViewById(R.id.ratingfood);
		ratingtraning = (RatingBar) pageView.findViewById(R.id.ratingtraning);
		// politeness and ratingpoliteness are looked up with the same id, so both refer to the
		// same view.
		politeness = (RatingBar) pageView.findViewById(R.id.ratingpoliteness);
		ratingclean = (RatingBar) pageView.findViewById(R.id.ratingclean);
		ratingpoliteness = (RatingBar) pageView
				.findViewById(R.id.ratingpoliteness);
		weekcontent = (EditText) pageView.findViewById(R.id.weekcontent);
	}

	private void initContext() {

	}

	public void loadData() {
		// For example, studentId "12" and weekId "3" give
		// "...week_expression_list?userId=12&weekId=3&type=1".
		String loadUrl = requestUrl + "?userId=" + studentId + "&weekId="+weekId + "&type=" + 1;
		loading.setVisibility(View.VISIBLE);
		new AsyncObjectLoader().loadObject(loadUrl, null, pageView.getContext(),
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						// The loading view is hidden for every response, including a null one,
						// before any parsing.
						loading.setVisibility(View.GONE);
						if (json != null) {
							studentId = (String) Utils.getJsonObj(json, "studentId");
							JSONObject weekComment = (JSONObject) Utils.getJsonObj(json, "weekComment");
							// The comment is filled in whether or not weekExpressions has entries.
							if (weekComment != null){
								try {
									weekCommentdata = new WeekExpressions();
									// org.json's getString returns the text "null" for a JSON
									// null, so id and type are mapped back to Java null and
									// content to an empty field.
									weekCommentdata.setId(weekComment.getString("id").equals("null") ? null:weekComment.getString("id"));
									weekCommentdata.setType(weekComment.getString("type").equals("null") ? null:weekComment.getString("type"));
									weekcontent.setText(weekComment.getString("content").equals("null") ? "" : weekComment.getString("content"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							JSONArray jsonArray = (JSONArray) Utils.getJsonObj(json,
									"weekExpressions");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									// The try is per entry, so an entry that fails JSON parsing is
									// logged and skipped, and the rest are still read.
									try {
										JSONObject wekobj = jsonArray.getJSONObject(i);
										WeekExpressions wk = new WeekExpressions();
										wk.setId(wekobj.getString("id"));
										wk.setName(wekobj.getString("name"));
										// Score and sortNum arrive as strings, so "4" becomes 4
										// and sets the bar to four stars.
										wk.setScore(Integer.parseInt(wekobj.getString("score")));
										wk.setSourtNum(Integer.parseInt(wekobj.getString("sortNum")));
										if ("睡眠".equals(wk.getName())) {
											// The tag is set before setRating because setRating
											// also calls OnRatingBarchange with fromUser false,
											// and that listener writes the bar's value into the
											// tagged object.
											ratingsleep.setTag(wk);
											ratingsleep.setRating( wk.getScore() );
										}
										if ("活动".equals(wk.getName())) {
											ratingact.setTag(wk);
											ratingact.setRating(wk.getScore());
										}
										if ("情绪".equals(wk.getName())) {
											ratingqingxv.setTag(wk);
											ratingqingxv.setRating(wk.getScore());
										}
										if ("听说".equals(wk.getName())) {
											ratinglisten.setTag(wk);
											ratinglisten.setRating(wk.getScore());
										}
										if ("进餐".equals(wk.getName())) {
											ratingfood.setTag(wk);
											ratingfood.setRating(wk.getScore());
										}
										if ("锻炼".equals(wk.getName())) {
											ratingtraning.setTag(wk);
											ratingtraning.setRating(wk.getScore());
										}
										if ("礼貌".equals(wk.getName())) {
											ratingpoliteness.setTag(wk);
											ratingpoliteness.setRating(wk.getScore());
										}
										if ("卫生".equals(wk.getName())) {
											ratingclean.setTag(wk);
											ratingclean.setRating(wk.getScore());
										}
										// Entries whose name matches none of the eight labels are
										// still kept here and sent by save(), even though no bar
										// shows them.
										weekList.add(wk);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				});
	}

	private void save() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Each entry produces seven indexed fields, for example index 0 gives
		// "weekExpressionByTeacherList[0].score" with the current score.
		for (int i = 0; i < weekList.size(); i++) {
			WeekExpressions weekup = weekList.get(i);
			params.add(new BasicNameValuePair("weekExpressionByTeacherList[" + i
					+ "].id", weekup.getId()));
			params.add(new BasicNameValuePair("weekExpressionByTeacherList[" + i
					+ "].name", weekup.getName()));
			params.add(new BasicNameValuePair("weekExpressionByTeacherList[" + i
					+ "].score", String.valueOf(weekup.getScore())));
			params.add(new BasicNameValuePair("weekExpressionByTeacherList[" + i
					+ "].sortNum", String.valueOf(weekup.getSourtNum())));
			params.add(new BasicNameValuePair("weekExpressionByTeacherList[" + i
					+ "].type", weekup.getType()));
			params.add(new BasicNameValuePair("weekExpressionByTeacherList[" + i
					+ "].student.id", studentId));
			params.add(new BasicNameValuePair("weekExpressionByTeacherList[" + i
					+ "].week.id", weekId));
		}
		// The text is sent exactly as typed, so an empty field sends an empty content value.
		String content = weekcontent.getText().toString();
		params.add(new BasicNameValuePair("weekCommentByTeacher.content", content));
		// 没有已有评语时 id 和 type 为空
		params.add(new BasicNameValuePair("weekCommentByTeacher.id", weekCommentdata != null ? weekCommentdata.getId() : null));
		params.add(new BasicNameValuePair("weekCommentByTeacher.type", weekCommentdata != null ? weekCommentdata.getType() : null));
		params.add(new BasicNameValuePair("weekCommentByTeacher.student.id", studentId));
		params.add(new BasicNameValuePair("weekCommentByTeacher.week.id", weekId));

		String saverequest = saveUrl + "?type=" + 1;
		new AsyncObjectLoader().loadObject(saverequest, params, this.pageView.getContext(),
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						// The raw response is printed to standard output.
						System.out.println(json);
						String res = (String) Utils.getJsonObj(json, "result");
						// Any result other than "success", including a missing one, is shown as a
						// failure.
						if ("success".equals(res)) {
							showDialog("评价成功", true);
						} else {
							loading.setVisibility(View.GONE);
							showDialog("评价失败", false);
						}
					}
				});
	}

	private void setListener() {
		// All nine bars share one listener, which finds the entry to update through the bar's tag
		// rather than through the bar's identity.
		ratingsleep.setOnRatingBarChangeListener(OnRatingBarchange);
		ratingact.setOnRatingBarChangeListener(OnRatingBarchange);
		ratingqingxv.setOnRatingBarChangeListener(OnRatingBarchange);
		ratinglisten.setOnRatingBarChangeListener(OnRatingBarchange);
		ratingfood.setOnRatingBarChangeListener(OnRatingBarchange);
		ratingtraning.setOnRatingBarChangeListener(OnRatingBarchange);
		politeness.setOnRatingBarChangeListener(OnRatingBarchange);
		ratingclean.setOnRatingBarChangeListener(OnRatingBarchange);
		ratingpoliteness.setOnRatingBarChangeListener(OnRatingBarchange);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading view is shown before the request so the user sees the save in
				// progress. It is hidden again through the success dialog, or on failure.
				loading.setVisibility(View.VISIBLE);
				save();
			}
		});
	}

	private View.OnClickListener closeclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	private RatingBar.OnRatingBarChangeListener OnRatingBarchange = new RatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The tag is the same object held in weekList, so changing it here changes what save()
			// sends.
			WeekExpressions week = (WeekExpressions) ratingBar.getTag();
			// 数据未加载的评分项没有标签
			if (week != null) {
				// The float rating is truncated, so 3.5 stars is stored as 3.
				week.setScore((int) ratingBar.getRating());
			}
		}
	};

	private void showDialog(String mess, final boolean isok) {
		// The dialog is built on the host activity, and isok decides whether dismissing it also
		// hides the loading view.
		new AlertDialog.Builder(activity).setTitle("Message").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The loading view is hidden here only after success; save() hides it
						// on failure.
						if (isok) {
							loading.setVisibility(View.GONE);
						}
					}
				}).show();
	}
}
