/*
 * Shows one student's ratings and teacher comment for a single week in display-only rating bars
 * inside a view supplied by the caller. It is built with its constructor rather than started as an
 * Activity, and the caller must then call onCreate(), which binds views inside pageView, attaches
 * a listener, locks the bars and then calls loadData. loadData requests the week's expressions
 * with type 2 and puts each score on the bar whose fixed category name matches the entry's name.
 * It then shows the week comment text.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valsaria.enity.WeekExpressions;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrowUpPerFormanceDetailHome extends Activity {
	private View pageView;
	private Activity activity;
	public String requestUrl = Const.REQUEST_HOST+"/mobile/grow/expression/week_expression_list";
	private RatingBar ratingsleep,ratingact,ratingqingxv,ratinglisten,ratingfood,ratingtraning,politeness,ratingclean;
	String weekId = "";
	/**
	 * Bound to the same view id as politeness, so both fields refer to one widget.
	 */
	private RatingBar ratingpoliteness;
	public String studentId;
	public LinearLayout loading;
	private WeekExpressions weekCommentdata;
	private TextView weekcontent;
	private Button submit;
	private TextView title;
	private ImageView close;
	/**
	 * pageView must already contain the layout ids looked up in findViewsById.
	 */
	public GrowUpPerFormanceDetailHome(View view,Activity act,String weekid,String studentid) {
		pageView = view;
		activity = act;
		weekId =weekid;
		studentId = studentid;
	}
	
	/**
	 * findViewsById must run first, because setListener, initContext and loadData all dereference
	 * the fields it sets.
	 */
	public void onCreate(){
		findViewsById();
		setListener();
		this.initContext();
		loadData();
		this.inableRating();
	}
	
	private RatingBar.OnRatingBarChangeListener onRatingChanged = new RatingBar.OnRatingBarChangeListener() {
		
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
		}
	};
	private void findViewsById()
	{
		submit = ((Button)pageView.findViewById(R.id.submit));
		loading = (LinearLayout)pageView.findViewById(R.id.loading);
		ratingsleep = (RatingBar)pageView.findViewById(R.id.ratingsleep);
		ratingact = (RatingBar)pageView.findViewById(R.id.ratingact);
		ratingqingxv = (RatingBar)pageView.findViewById(R.id.ratingqingxv);
		ratinglisten = (RatingBar)pageView.findViewById(R.id.ratinglisten);
		ratingfood = (RatingBar)pageView.findViewById(R.id.ratingfood);
		ratingtraning = (RatingBar)pageView.findViewById(R.id.ratingtraning);
		politeness = (RatingBar)pageView.findViewById(R.id.ratingpoliteness);
		ratingclean = (RatingBar)pageView.findViewById(R.id.ratingclean);
		weekcontent = (TextView)pageView.findViewById(R.id.weekcontent);
		
		ratingpoliteness = (RatingBar)pageView.findViewById(R.id.ratingpoliteness);
		

		// Placeholder value shown until the response supplies a matching sleep score.
		ratingsleep.setRating(3.0f);
	}
    private void rating(){
    }
    //设置星星不可选择
    private void initContext(){
    	// setIsIndicator(true) makes each bar display-only, so the user cannot change the loaded
    	// scores.
    	this.ratingsleep.setIsIndicator(true);
    	this.ratingact.setIsIndicator(true);
    	this.ratingqingxv.setIsIndicator(true);
    	this.ratinglisten.setIsIndicator(true);
    	this.ratingfood.setIsIndicator(true);
    	this.ratingtraning.setIsIndicator(true);
    	this.politeness.setIsIndicator(true);
    	this.ratingclean.setIsIndicator(true);
    	this.ratingpoliteness.setIsIndicator(true);
	}
  private void inableRating(){
  }
    ///监听
	private void setListener()
	{
		////监听ratingBar是否选择评分完成
		ratingsleep.setOnRatingBarChangeListener(onRatingChanged);
		
	}
	///获取评分结果
	public void loadData(){
	    loading.setVisibility(View.VISIBLE);
		// For example, studentId "12" and weekId "5" give
		// ".../week_expression_list?userId=12&weekId=5&type=2".
		String loadUrl = requestUrl+"?userId="+studentId+"&weekId="+weekId+"&type="+2;
		new AsyncObjectLoader().loadObject(loadUrl, null, pageView.getContext(), new AsyncObjectHandler() 
		{

            @Override
            public void loadFinshHandler(JSONObject json, boolean iserror) 
            {
            	try
            	{
            		// Replaces the constructor's studentId with the one from the response.
            		studentId = (String)Utils.getJsonObj(json, "studentId");
            		JSONObject weekComment = (JSONObject) Utils.getJsonObj(json, "weekComment");
            		JSONArray jsonArray = (JSONArray) Utils.getJsonObj(json, "weekExpressions");
            		if (jsonArray != null) 
            		{
						for (int i = 0; i < jsonArray.length(); i++){
							JSONObject wekobj = jsonArray.getJSONObject(i);
							WeekExpressions wk = new WeekExpressions();
							wk.setId(wekobj.getString("id"));
							wk.setName(wekobj.getString("name"));
							// score and sortNum arrive as strings; a non-numeric value throws, the
							// empty catch below swallows it, and the remaining entries are
							// skipped.
							wk.setScore(Integer.parseInt(wekobj.getString("score")));
							wk.setSourtNum(Integer.parseInt(wekobj.getString("sortNum")));
							// Each entry is matched by exact name and stored as the bar's tag;
							// names matching no bar are ignored, and a repeated name lets the
							// later entry win.
							if ("睡眠".equals(wk.getName())) 
							{
								ratingsleep.setTag(wk);
								ratingsleep.setRating(wk.getScore());
							}
							
							if ("活动".equals(wk.getName())){
								ratingact.setTag(wk);
								ratingact.setRating(wk.getScore());
							}
							if ("情绪".equals(wk.getName())){		
								ratingqingxv.setTag(wk);
								ratingqingxv.setRating(wk.getScore());
							}
							if ("听说".equals(wk.getName())){	
								ratinglisten.setTag(wk);
								ratinglisten.setRating(wk.getScore());
							}
							if ("进餐".equals(wk.getName())){
								ratingfood.setTag(wk);
								ratingfood.setRating(wk.getScore());
							}
							if ("锻炼".equals(wk.getName())){
								ratingtraning.setTag(wk);
								ratingtraning.setRating(wk.getScore());
							}
							if ("礼貌".equals(wk.getName())){
								ratingpoliteness.setTag(wk);
								ratingpoliteness.setRating(wk.getScore());
							}
							if ("卫生".equals(wk.getName())){
								ratingclean.setTag(wk);
								ratingclean.setRating(wk.getScore());
							}
						}
						// The comment is read only when the expressions array is present;
						// org.json's getString returns the text "null" for a JSON null, so that
						// value is mapped to null or an empty string.
						if (weekComment!=null) 
						{
							weekCommentdata = new WeekExpressions();	
							weekCommentdata.setId(weekComment.getString("id").equals("null")?null:weekComment.getString("id"));
							weekCommentdata.setType(weekComment.getString("type").equals("null")?null:weekComment.getString("type"));
							weekcontent.setText(weekComment.getString("content").equals("null")?"":weekComment.getString("content"));
						}
						
						// The loading view is hidden only when the array is present and parsing
						// completes without an exception.
						loading.setVisibility(View.GONE);
					}
            		 
            	}catch (Exception e) 
            	{
            		
            	}
            	
            }
		
    	});
	}
}
