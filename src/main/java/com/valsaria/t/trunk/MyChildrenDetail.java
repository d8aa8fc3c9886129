/*
 * Shows a child's profile and a feed of short notices about that child. initData sends two
 * requests. The first returns the profile, which ChildrenDetailEntity parses and initView writes
 * into the text views and the photo. The second returns optional sections, and each one present
 * becomes a row in the childdetailmsg container. initChildMsg builds each row: it inflates a list
 * item, labels it with a bracketed category, and on click routes to a detail screen by searching
 * that label. The reload button reruns initData, and Session.userinfo must be set first because
 * its id goes into the second request.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.enity.ChildrenDetailEntity;
import com.valsaria.enity.News;
import com.valsaria.enity.NewsType;
import com.valsaria.utils.AsyncImageHandler;
import com.valsaria.utils.AsyncImageLoader;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChildrenDetail extends Activity{
	/**
	 * Holds the profile parsed from the first response. It stays null until that response arrives,
	 * which initView checks.
	 */
	private ChildrenDetailEntity childrenDeail;
	private TextView childrenName;
	private TextView gender;
	private TextView brithday;
	private TextView zodiacsign;
	private TextView school;
	private TextView gradeclass;
	private TextView likeperson;
	private TextView bestfriend;
	private TextView hatething;
	private TextView favfood;
	private TextView likething;
	private ImageView childrenimg;
	private TextView entrytime;
	private LinearLayout childdetailmsg;
	private Button reload;
	/**
	 * requestUrl returns the child profile, and requestChild returns the notice sections.
	 */
	private String requestUrl= Const.REQUEST_HOST + "mobile/grow/myself/edit";
	private String requestChild = Const.REQUEST_HOST + "/mobile/index/student-focus";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mychildendetail);
		findById();
		setListener();
		initData();
	}
	
	private void findById(){
		childrenName = (TextView)this.findViewById(R.id.childrenName);
		gender = (TextView)this.findViewById(R.id.gender);
		brithday = (TextView) this.findViewById(R.id.brithday);
		zodiacsign = (TextView) this.findViewById(R.id.zodiacsign);
		school = (TextView)this.findViewById(R.id.school);
		gradeclass = (TextView)this.findViewById(R.id.gradeclass);
		likeperson = (TextView)this.findViewById(R.id.likeperson);
		bestfriend = (TextView)this.findViewById(R.id.bestfriend);
		hatething = (TextView)this.findViewById(R.id.hatething);
		favfood = (TextView)this.findViewById(R.id.favfood);
		childrenimg = (ImageView)this.findViewById(R.id.childrenimg);
		entrytime = (TextView)this.findViewById(R.id.entrytime);
		childdetailmsg = (LinearLayout)this.findViewById(R.id.childdetailmsg);
		reload = (Button)this.findViewById(R.id.reload);
	}
	
	private void initData(){
		new AsyncObjectLoader().loadObject(requestUrl,null, this,new AsyncObjectHandler(){
			@Override
			public void loadFinshHandler(org.json.JSONObject json,boolean iserror) {
				if(json != null)
				{
					childrenDeail = new ChildrenDetailEntity();
					childrenDeail.json2obj(json);
					initView();
				}
			}
		});
		// Clears rows from an earlier load, so a reload rebuilds the list instead of appending to
		// it.
		childdetailmsg.removeAllViews();
		
		String loadUrl = requestChild + "?userId="+ Session.userinfo.getId();
		new AsyncObjectLoader().loadObject(loadUrl,null, this,new AsyncObjectHandler(){
			@Override
			public void loadFinshHandler(org.json.JSONObject json,boolean iserror) {
				// Each section is optional, and one that comes back null gets no row. Rows that
				// exist appear in this code's order: birthday, life show, handwork, weekly
				// comment, vaccine, recipe.
				JSONObject lifeShow = (JSONObject)Utils.getJsonObj(json, "lifeShow");
				JSONObject manualWork = (JSONObject)Utils.getJsonObj(json, "manualWork");
				JSONObject weekTeacherComment = (JSONObject)Utils.getJsonObj(json, "weekTeacherComment");
				JSONObject recipeContent = (JSONObject)Utils.getJsonObj(json, "recipeContent");
				JSONObject vaccine = (JSONObject)Utils.getJsonObj(json, "vaccine");
				Integer days = (Integer)Utils.getJsonObj(json, "days"); // 距离生日天数
				
				// A missing or negative count gives no birthday row. A count of 12 gives a title
				// saying 12 days remain.
				if(days != null && days >= 0){
					News daysmsg = new News();
					NewsType daysmsgtype = new NewsType();
					daysmsgtype.setContent("[生日提醒]");
					daysmsg.setNewsType(daysmsgtype);
					daysmsg.setTitle("你的宝宝还有"+days+"天生日");
					initChildMsg(daysmsg);
				}
				
				if(lifeShow != null){
					News lifeshowobj = new News();
					NewsType lifeShowtype = new NewsType();
					lifeShowtype.setContent("[生活剪影]");
					lifeshowobj.setNewsType(lifeShowtype);
					try {
						JSONObject jsonObj = (JSONObject)Utils.getJsonObj(lifeShow, "creator");
						
						String create = lifeShow.getString("createTime");
						String title = lifeShow.getString("title");
						Calendar can = Calendar.getInstance();
						// createTime arrives as a string of epoch milliseconds. It is parsed and
						// then formatted as yyyy.MM.dd, so a time on 5 March 2015 prints as
						// "2015.03.05".
						can.setTimeInMillis(Long.parseLong(create));
						String username = lifeShow.getString("truename");
						lifeshowobj.setId(lifeShow.getString("sourceId"));
						// The title joins the author name, the publish date and the item title. A
						// missing field throws JSONException, which drops only this row.
						lifeshowobj.setTitle(username + "在"+new SimpleDateFormat("yyyy.MM.dd").format(can.getTime())+"发布了" + title);
						initChildMsg(lifeshowobj);				
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(manualWork != null){
					News manualWorkobj = new News();
					NewsType manualWorktype = new NewsType();
					manualWorktype.setContent("[手工作品]");
					manualWorkobj.setNewsType(manualWorktype);
					try {
						JSONObject jsonObj = (JSONObject)Utils.getJsonObj(manualWork, "creator");
						
						String create = manualWork.getString("createTime");
						String title = manualWork.getString("title");
						Calendar can = Calendar.getInstance();
						can.setTimeInMillis(Long.parseLong(create));
						String username = manualWork.getString("truename");
						// sourceId becomes the row id, which the click handler puts into the
						// production view URL.
						manualWorkobj.setId(manualWork.getString("sourceId"));
						manualWorkobj.setTitle(username + "在"+new SimpleDateFormat("yyyy.MM.dd").format(can.getTime())+"发布了" + title);
						initChildMsg(manualWorkobj);				
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(weekTeacherComment != null){
					News weekTeacherCommentobj = new News();
					NewsType weekTeacherCommenttype = new NewsType();
					weekTeacherCommenttype.setContent("[在园表现]");
					weekTeacherCommentobj.setNewsType(weekTeacherCommenttype);
					try {
						String content = weekTeacherComment.getString("content");
						// Comments longer than 15 characters are cut. A 20-character comment
						// becomes its first 15 characters plus "...", while one of exactly 15
						// stays whole.
						if(content != null && content.length()>15){
							content = content.substring(0,15) + "...";
						}
						// weekName becomes the row content and weekId its id. The click handler
						// passes these to GrowUpPerFormancetabs as "title" and "weekId".
						weekTeacherCommentobj.setContent(weekTeacherComment.getString("weekName"));
						weekTeacherCommentobj.setId(weekTeacherComment.getString("weekId"));
						// The literal text "null" is also treated as empty, so the row shows a
						// blank title instead of that word.
						if(content == null || "null".equals(content)){
							content = "";
						}
						weekTeacherCommentobj.setTitle(content);	
						initChildMsg(weekTeacherCommentobj);
					} catch (JSONException e) {
							e.printStackTrace();
					}
				}
				
				if(vaccine != null){
					try {
						String day = vaccine.getString("days");
						int size = vaccine.getInt("size");
						JSONObject vaccineItem = vaccine.getJSONObject("vaccineItem");
						
						NewsType vaccinetype = new NewsType();
						vaccinetype.setContent("[防疫接种]");
						News vaccineobj =  new News();
						vaccineobj.setNewsType(vaccinetype);
						
						String vsize = "";
						// The suffix is added only when there is more than one vaccine. A size of
						// 3 appends "等3种疫苗" after the first vaccine's name, and a size of 1 adds
						// nothing.
						if(size > 1){
							vsize = "等"+size+"种疫苗";
						}
						vaccineobj.setTitle("接种"+vaccineItem.getString("name")+vsize+"还有"+day+"天");
						initChildMsg(vaccineobj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(recipeContent != null){
					News recipeContentobj = new News();
					NewsType recipeContenttype = new NewsType();
					recipeContenttype.setContent("[今日食谱]");
					recipeContentobj.setNewsType(recipeContenttype);
					try {
						// The recipe row uses only the device's current date; none of the
						// section's own fields are read.
						recipeContentobj.setTitle(new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"食谱");
						initChildMsg(recipeContentobj);				
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private View initChildMsg(final News news) {
		// The row is inflated with a null parent and then appended to childdetailmsg. The date
		// view is looked up but never set.
		View convertView = getLayoutInflater().inflate(R.layout.homelist_item, null);
		TextView tvTitle = (TextView)convertView.findViewById(R.id.newscontent);
		TextView view = (TextView)convertView.findViewById(R.id.newsdate);
		TextView newstypetitle = (TextView)convertView.findViewById(R.id.titletype);
		if(news.getNewsType()!=null){
			newstypetitle.setText(news.getNewsType().getContent());
		}
		tvTitle.setText(news.getTitle());
		childdetailmsg.addView(convertView);
		
		convertView.setOnClickListener(new OnClickListener(){
			// The type, intent and bundle are captured once per row, so repeated clicks on a row
			// reuse the same intent and bundle.
			NewsType newstype = news.getNewsType();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			
			@Override
			public void onClick(View v) {
				// Categories are matched by searching for a substring of the bracketed label, and
				// each test is independent of the others. The birthday label matches none of them,
				// so clicking its row does nothing.
				if(newstype.getContent().indexOf("今日食谱") >= 0){
					intent.setClass(MyChildrenDetail.this,ChildMenuDetailPage.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				if(newstype.getContent().indexOf("在园表现") >= 0){
					intent.setClass(MyChildrenDetail.this,GrowUpPerFormancetabs.class);
					bundle.putString("title", news.getContent());
					bundle.putString("weekId", news.getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
				if(newstype.getContent().indexOf("生活剪影") >= 0 ||
						newstype.getContent().indexOf("手工作品") >= 0){
					intent.setClass(MyChildrenDetail.this,GrowUpDetail.class);
					// The production page URL is built from the row id, which was taken from
					// sourceId.
					bundle.putString("url", Const.REQUEST_HOST+"/mobile/grow/production/view?id=" + news.getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
				if(newstype.getContent().indexOf("防疫接种") >= 0){
					intent.setClass(MyChildrenDetail.this,VaccineList.class);
					bundle.putString("title","防疫接种");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
				if(newstype.getContent().indexOf("园所信息") >= 0){
					intent.setClass(MyChildrenDetail.this,NewsDetail.class);
					bundle.putString("action", "newsdetail");
					bundle.putString("title", news.getTitle());
					bundle.putString("date", news.getDate());
					bundle.putString("context", news.getContent());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});
		
		return convertView;
	}
	
	private void initView(){
		if(childrenDeail != null){
			childrenName.setText(childrenDeail.getName());
			brithday.setText(childrenDeail.getBirthday());
			school.setText(childrenDeail.getSchool());
			// The photo path is appended to Const.imgFileUrl and handed to AsyncImageLoader
			// together with the target ImageView. The finish handler adds nothing.
			new AsyncImageLoader().loadDrawable(Const.imgFileUrl+childrenDeail.getPhoto(),this.childrenimg, 1,
			new AsyncImageHandler(){
				@Override
				public void loadFinshHandler(Drawable draw) {
				}
			});
			
			entrytime.setText(childrenDeail.getEntyTime());
		}
	}
	
	private void setListener(){
		reload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reruns both requests. initData clears the notice rows, while the profile views
				// are simply overwritten when the new profile arrives.
				initData();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
