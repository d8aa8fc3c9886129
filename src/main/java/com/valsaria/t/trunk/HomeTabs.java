/*
 * Shows a teacher's home screen: header tabs sit over four panels, one server request fills three
 * of them, and taps on the rows open detail screens. onCreate binds the views, wires the
 * listeners, then calls loadData. loadData posts the user id to the list endpoint and, in the
 * async callback, turns each JSON section of the reply into News objects in the shared list
 * fields. createSchoolNotice then rebuilds each panel from its list, with one packageview row per
 * item and a trailing 查询更多 button. The action number passed along decides where a tap leads, and
 * 今日关注 rows carry a NewsType id that packageview's case 4 switches on.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valsaria.enity.News;
import com.valsaria.enity.NewsType;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the panel lists as fields so the async callback in loadData and the row builders share
 * them; each loadData call swaps in fresh lists for four of them before the request goes out.
 */
public class HomeTabs extends Activity {
    
    public final static int ItemHeight = 48;
    public final static int PaddingLeft = 36;

    public String[] groups = {"园所通知","今日关注", "健康保健"};
    
	View context;
    ExpandableListView expandableList;
    private LinearLayout loading;
    private Button reload;
    
    public Button sendbtn;
    public LinearLayout schoolDiv, whatnewsDiv, healthDiv, guangzhuDiv;
    public RadioButton headtab1, headtab2, headtab3, headtab4;
    
	/**
	 * Endpoint for the home data; loadData posts userId and orderBy to it and reads the
	 * notifications, notices and 今日关注 counter sections from the reply.
	 */
	private String requestUrl = Const.REQUEST_HOST + "/mobile/index/tea/list";
	
	/**
	 * Prefix for article pages; packageview's case 3 appends a News id to it.
	 */
	private String requestArtcleUrl = Const.REQUEST_HOST + "mobile/article/article?id=";
	/**
	 * Prefix for a notification's detail page; rows built with action 1 append the notification
	 * id, so id 42 gives the prefix followed by 42.
	 */
	private String notification = Const.REQUEST_HOST + "/mobile/index/find-notification-receiver?id=";
	/* 园所最新通知 */
	public List schooles = new ArrayList();
	public List whatsnews = new ArrayList();
	/* 健康保健 */
	public List health = new ArrayList();
	/* 最新任务通知 */
	public List mission = new ArrayList();
	/* 今日关注  */
	public List guangzhuList = new ArrayList();


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initActivity(this);
		setContentView(R.layout.hometabs);
		// Order matters: views must be found before listeners are attached, and listeners before
		// loadData, since loadData fires headtab4's click handler to show its panel.
		findViewsById();
		setListener();
		loadData();
	}
	
	private void findViewsById(){
		loading = (LinearLayout)findViewById(R.id.loading);
		reload = (Button)findViewById(R.id.reload);
		this.schoolDiv = (LinearLayout)findViewById(R.id.schoolgao);
		this.whatnewsDiv = (LinearLayout)findViewById(R.id.whatnews);
		this.healthDiv = (LinearLayout)findViewById(R.id.health);
		this.headtab1 = (RadioButton)findViewById(R.id.headtab1);
		this.headtab2 = (RadioButton)findViewById(R.id.headtab2);
		this.sendbtn = (Button)findViewById(R.id.sendbtn);
		this.headtab4 = (RadioButton)findViewById(R.id.headtab4);
		this.guangzhuDiv = (LinearLayout)findViewById(R.id.guangzhu);
	}
	/**
	 * Each tab handler first calls changTab, which hides the send button and unchecks every tab,
	 * then shows its own panel and hides the other three.
	 */
	private void setListener(){
		reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 loadData();
			}
		});
		headtab1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// changTab must run before the send button is shown again, because changTab hides
				// it.
				changTab(v);
				// Only the notice panel shows the send button.
				sendbtn.setVisibility(View.VISIBLE);
				schoolDiv.setVisibility(View.VISIBLE);
				whatnewsDiv.setVisibility(View.GONE);
				healthDiv.setVisibility(View.GONE);
				guangzhuDiv.setVisibility(View.GONE);
			}
		});
		headtab2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changTab(v);
				schoolDiv.setVisibility(View.GONE);
				whatnewsDiv.setVisibility(View.VISIBLE);
				healthDiv.setVisibility(View.GONE);
				guangzhuDiv.setVisibility(View.GONE);
			}
		});
		headtab4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changTab(v);
				schoolDiv.setVisibility(View.GONE);
				whatnewsDiv.setVisibility(View.GONE);
				healthDiv.setVisibility(View.GONE);
				guangzhuDiv.setVisibility(View.VISIBLE);
			}
		});
		
		// Opens HomeSend with an empty extras bundle.
		sendbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(HomeTabs.this, HomeSend.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			});
	}
	
	/**
	 * Acts as a manual radio group: all three tabs are unchecked, then only the clicked view is
	 * checked; the view passed in must be a RadioButton or the cast throws.
	 */
	private void changTab(View view){
		this.sendbtn.setVisibility(View.GONE);
		this.headtab1.setChecked(false);
		this.headtab2.setChecked(false);
		this.headtab4.setChecked(false);
		((RadioButton)view).setChecked(true);
	}
	
	/**
	 * Rebuilds the lists before each request so pressing reload replaces the earlier entries
	 * instead of adding to them. The 今日关注 tab is clicked, so its panel shows with it, because its
	 * panel is the one filled by the last six blocks below.
	 */
	private void loadData(){
		this.headtab4.performClick();
		schooles = new ArrayList();
		mission = new ArrayList();
		whatsnews = new ArrayList();
		guangzhuList = new ArrayList();
		loading.setVisibility(View.VISIBLE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Requires Session.userinfo to be set before this screen opens; the request carries the
		// user's id and asks for notifications sorted newest first.
		params.add(new BasicNameValuePair("userId", Session.userinfo.getId()));
		params.add(new BasicNameValuePair("orderBy", "notification.createTime desc"));
		AsyncObjectLoader asyncObjectLoader = new AsyncObjectLoader();
		asyncObjectLoader.loadObject(this.requestUrl, params, HomeTabs.this, new AsyncObjectHandler() {
			public void loadFinshHandler(JSONObject jsonObj, boolean isNetworkError) {
				// The spinner is hidden as soon as the reply arrives, before any parsing below.
				HomeTabs.this.loading.setVisibility(View.GONE);
				System.out.println(jsonObj);
				JSONArray schoolgao = (JSONArray) Utils.getJsonObj(jsonObj, "notifications");
				JSONArray notices = (JSONArray) Utils.getJsonObj(jsonObj, "notices");
				if (schoolgao != null) {
					for (int i = 0; i < schoolgao.length(); i++) {
						// The try sits inside the loop, so a malformed entry is logged and skipped
						// while the rest still load.
						try {
							JSONObject school = schoolgao.getJSONObject(i);
							String title = school.getString("title");
							News schoolmsg = new News();
							// Titles over 37 characters are cut to 37 and given "...", so a
							// 50-character title shows as 40 characters.
							if(title != null && title.length() > 37){
								title = title.substring(0, 37) + "...";
							}
							schoolmsg.setTitle(title);
							schoolmsg.setId(school.getString("id"));
							// Boolean.parseBoolean yields true only for the string "true" in any
							// letter case, so any other value, such as "1", marks the entry
							// unread.
							schoolmsg.setIsRead(Boolean.parseBoolean(school.getString("readed")));
							schoolmsg.setDate(school.getString("createTimeStr"));
							schooles.add(schoolmsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				if (notices != null) {
					// Here the try wraps the whole loop, so the first bad entry stops the
					// remaining notices from being added, though earlier ones stay in mission.
					try {
						for (int i = 0; i < notices.length(); i++) {
							JSONObject notice = notices.getJSONObject(i);
							News noticeobj = new News();
							noticeobj.setTitle(notice.getString("title"));
							noticeobj.setId(notice.getString("id"));
							mission.add(noticeobj);
							
						}
					} catch (Exception e) {
						
					}
				}
				
				/* 最新通知 */
				JSONObject notificationReceiverNotRead = (JSONObject) Utils.getJsonObj(jsonObj, "notificationReceiverNotRead");
				// Each 今日关注 block adds at most one summary row, and its NewsType id tells
				// packageview's case 4 where a tap goes. Here a count of "3" gives id "1" and the
				// title 接收到最新通知3条，点击查看, while "0" or an empty count adds nothing.
				if(notificationReceiverNotRead != null){
					try {
						String nrNotReadNum = notificationReceiverNotRead.getString("nrNotReadNum");
						if(nrNotReadNum != null && !"".equals(nrNotReadNum) && !"0".equals(nrNotReadNum)){
							News news = new News();
							news.setTitle("接收到最新通知" + nrNotReadNum + "条，点击查看");
							NewsType newstype = new NewsType();
							newstype.setId("1");
							news.setNewsType(newstype);
							HomeTabs.this.guangzhuList.add(news);
						}
					} catch (Exception e) {
					}
				}
				/* 保健食谱 */
				JSONArray weekRecipes = (JSONArray) Utils.getJsonObj(jsonObj, "weekRecipe");
				// Only the first recipe in the array is used; its id is kept so a tap can open
				// that recipe.
				if(weekRecipes != null && weekRecipes.length() > 0){
					try {
						JSONObject weekRecipe = weekRecipes.getJSONObject(0);
						String weekName = weekRecipe.getString("weekName");
						String id = weekRecipe.getString("id");
						if(weekName != null && !"".equals(weekName)){
							News news = new News();
							news.setTitle("保健医生更新了" + weekName + "的食谱");
							news.setId(id);
							NewsType newstype = new NewsType();
							newstype.setId("2");
							news.setNewsType(newstype);
						    HomeTabs.this.guangzhuList.add(news);
						}
						
					} catch (Exception e) {
					}
				}
				
				/* 周计划 */
				JSONObject worpPlanWeek = (JSONObject) Utils.getJsonObj(jsonObj, "worpPlanWeek");
				// Id "3"; the plan's id is stored so a tap can hand it to
				// ChildTeachingDeteailPage.
				if(worpPlanWeek != null){
					try {
						String week = worpPlanWeek.getString("week");
						String id = worpPlanWeek.getString("id");
						if(week != null && !"".equals(week)){
							News news = new News();
							news.setTitle("你" + week + "的周计划已通过审批，点击查看");
							news.setId(id);
							NewsType newstype = new NewsType();
							newstype.setId("3");
							news.setNewsType(newstype);
						    HomeTabs.this.guangzhuList.add(news);
						}
						
					} catch (Exception e) {
					}
				}
				
				/* 家长评价 */
				JSONObject weekComment = (JSONObject) Utils.getJsonObj(jsonObj, "weekComment");
				// Id "4"; the week key is read only after the count check, and if it is missing
				// the exception drops this row.
				if(weekComment != null){
					try {
						String weekCommentNum = weekComment.getString("weekCommentNum");
						
						if(weekCommentNum != null && !"".equals(weekCommentNum)){
							News news = new News();
							String week = weekComment.getString("week");
							news.setTitle("你" + week + "收到" + weekCommentNum + "条家长评价");
							NewsType newstype = new NewsType();
							newstype.setId("4");
							news.setNewsType(newstype);
							HomeTabs.this.guangzhuList.add(news);
						}
						
					} catch (Exception e) {
					}
				}
				
				/* 最新留言 */
				JSONObject question = (JSONObject) Utils.getJsonObj(jsonObj, "question");
				// Id "7", added only for a non-empty, non-zero count.
				if(question != null){
					try {
						String num = question.getString("num");
						
						if(num != null && !"".equals(num) && !"0".equals(num)){
							News news = new News();
							news.setTitle("你有" + num + "条最新留言回复");
							NewsType newstype = new NewsType();
							newstype.setId("7");
							news.setNewsType(newstype);
							HomeTabs.this.guangzhuList.add(news);
						}
						
					} catch (Exception e) {
					}
				}
				
				/* 最新任务 */
				JSONObject noticeReceriverNotReadNum = (JSONObject) Utils.getJsonObj(jsonObj, "noticeReceriverNotReadNum");
				// Id "8" for unread tasks, likewise skipped for an empty count or "0".
				if(noticeReceriverNotReadNum != null){
					try {
						String notReadNum = noticeReceriverNotReadNum.getString("notReadNum");
						if(notReadNum != null && !"".equals(notReadNum) && !"0".equals(notReadNum)){
							News news = new News();
							news.setTitle("你有" + notReadNum + "条最新工作任务");
	
							NewsType newstype = new NewsType();
							newstype.setId("8");
							news.setNewsType(newstype);
							HomeTabs.this.guangzhuList.add(news);
						}
						
					} catch (Exception e) {
					}
				}
				
				// Panels are rebuilt only after every section is parsed; the action numbers 1, 2
				// and 4 choose both the row tap target and the 查询更多 target. 今日关注 rows appear in
				// the order the blocks above added them.
				createSchoolNotice(schooles, schoolDiv, 1);
				createSchoolNotice(mission, whatnewsDiv, 2);
				createSchoolNotice(guangzhuList, guangzhuDiv, 4);
				Utils.clearImageCache();
			}
		});
	}
	/**
	 * Clears the container first so repeated loads don't stack rows, then appends one row per
	 * News; for actions 1, 2 and 4 a trailing button follows, and any other action gets rows only.
	 */
	private void createSchoolNotice(List<News>data,LinearLayout contain,final int action){
		contain.removeAllViews();
		for(final News news: data){
			contain.addView(packageview(news, action));
		}
		Button button = new Button(this);
		button.setBackgroundResource(R.drawable.btn);
		button.setText("查询更多");
		button.setTextColor(getResources().getColor(R.color.gray));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Margins are in pixels: 100 on each side, 5 above and below.
		lp.setMargins(100, 5, 100, 5);
		button.setLayoutParams(lp);
		switch (action) {
		case 1:
			
			contain.addView(button);
			
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// ChildCareList gets the title and the action key schoolnotification.
					bundle.putString("title", "园所通知");
					intent.setClass(HomeTabs.this, ChildCareList.class);//更多新闻
					bundle.putString("action", "schoolnotification");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			break;
			
		case 2:
			contain.addView(button);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(HomeTabs.this, WorkmessionList.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			break;
		case 4:
			contain.addView(button);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The intent names no target class, so it is started only if resolveActivity
					// finds some activity that accepts it.
					if (intent.resolveActivity(getPackageManager()) != null)
						startActivity(intent);
				}
			});
			break;	
		default:
			break;
		}
	}
	
	/**
	 * Inflates one homelist_item row, fills its title, date and either the type label or the icon,
	 * then attaches the click behaviour chosen by action.
	 */
	private View packageview(final News news,  int action){
		View convertView = getLayoutInflater().inflate(R.layout.homelist_item, null);		
		TextView tvTitle = (TextView)convertView.findViewById(R.id.newscontent);
		TextView date = (TextView)convertView.findViewById(R.id.newsdate);
		TextView newstype = (TextView)convertView.findViewById(R.id.titletype);
		ImageView imagehead = (ImageView)convertView.findViewById(R.id.imagehead);
		LinearLayout contentdiv = (LinearLayout)convertView.findViewById(R.id.contentdiv);
		
		// A type whose content is exactly "[]" counts as no type, so the icon shows instead of the
		// label.
		if (news.getNewsType() != null && !"[]".equals(news.getNewsType().getContent())) {
			newstype.setText(news.getNewsType().getContent());
			imagehead.setVisibility(View.GONE);
		}else{
			newstype.setVisibility(View.GONE);
			imagehead.setVisibility(View.VISIBLE);
		}
		// The date view is touched only when a date is present; otherwise it keeps the visibility
		// the layout gives it.
		if (news.getDate() != null && news.getDate().length() > 0) {
			date.setVisibility(View.VISIBLE);
			date.setText(news.getDate());
		}	
		
		tvTitle.setText(news.getTitle());
		// Read items get the homeiconno icon and gray text; unread rows keep the layout's
		// defaults.
		if(news.getIsRead()){
			imagehead.setImageResource(R.drawable.homeiconno);
			tvTitle.setTextColor(Color.GRAY);
			date.setTextColor(Color.GRAY);
		}
		switch (action) {
		case 1:
			contentdiv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(HomeTabs.this, NewsDetail.class);
					Bundle bundle2 = new Bundle();
					// Only the url and date extras are sent; the date falls back to an empty
					// string when null.
					bundle2.putString("url", notification + news.getId());
					bundle2.putString("date",news.getDate() == null ? "" : news.getDate());
					intent.putExtras(bundle2);
					startActivity(intent);
				}
			});
			
			break;
		case 2:
			contentdiv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(HomeTabs.this, WorkmessionDetail.class);
					Bundle bundle3 = new Bundle();
					// WorkmessionDetail receives the task id under the key "id".
					bundle3.putString("id", news.getId());
					bundle.putString("date",news.getDate() == null ? "" : news.getDate());
					intent.putExtras(bundle3);
					startActivity(intent);
				}
			});
			break;
		case 3:
			contentdiv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(HomeTabs.this, NewsDetail.class);
					// Opens NewsDetail with the title and an article url built from
					// requestArtcleUrl plus the id.
					bundle.putString("title", news.getTitle());
					bundle.putString("url", requestArtcleUrl + news.getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			break;
			
		case 4:
			contentdiv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Branches on the NewsType id set in loadData; the type must be non-null here
					// or getId throws.
					NewsType nt = news.getNewsType();
					// Switches to the notice panel in place, setting the same visibility as
					// headtab1's handler and checking the tabs directly instead of calling
					// changTab.
					if("1".equals(nt.getId())){//最新通知
						HomeTabs.this.sendbtn.setVisibility(View.VISIBLE);
						HomeTabs.this.schoolDiv.setVisibility(View.VISIBLE);
						HomeTabs.this.whatnewsDiv.setVisibility(View.GONE);
						HomeTabs.this.healthDiv.setVisibility(View.GONE);
						HomeTabs.this.guangzhuDiv.setVisibility(View.GONE);
						HomeTabs.this.headtab1.setChecked(true);
						HomeTabs.this.headtab2.setChecked(false);
						HomeTabs.this.headtab4.setChecked(false);
					}else if("2".equals(nt.getId())){//保健食谱
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The recipe id taken from the weekRecipe section is handed on under "id".
						bundle.putString("id", news.getId());
						System.out.println("");
						System.out.println("onClick:news.getId() = " + news.getId());
						intent.setClass(HomeTabs.this, ChildMenuDetailPage.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}else if("3".equals(nt.getId())){//周计划
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("id", news.getId());
						intent.setClass(HomeTabs.this, ChildTeachingDeteailPage.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}else if("4".equals(nt.getId())){//家长评价
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Opens GrowUpPerformanceSelect with no extras.
						intent.setClass(HomeTabs.this, GrowUpPerformanceSelect.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}else if("5".equals(nt.getId())){//保健医生最新文章
						
					}else if("6".equals(nt.getId())){//最新更新食谱
						
					}else if("7".equals(nt.getId())){//最新留言
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(HomeTabs.this, MessageList.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}else if("8".equals(nt.getId())){//最新工作任务
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(HomeTabs.this, WorkmessionList.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			break;	
		default:
			break;
		}
		
		return convertView;
	}
}
