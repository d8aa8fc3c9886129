/*
 * Shows one day of a teaching plan at a time across six swipeable pages, reloading the content
 * from the server whenever the selected page changes. onCreate reads the id extra; without it only
 * a toast appears. With it, loadData fetches the server's default day, stores the fields in menu,
 * takes nowdate from the reply's time and nowPage from its PageNo, and on the first reply builds
 * the pages with initPage and jumps to nowPage. After that, the prev and next buttons or a swipe
 * move nowdate one day back or forward, onPageSelected rebinds the TextView fields to the newly
 * selected page and calls loadData with nowdate, and the reply fills those fields through
 * initData.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.Menu;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildTeachingDeteailPage extends Activity {
	private ViewPager mPager; // 页卡内容
	private List<View> mListViews; // Tab页面列表
	private ViewPager myViewPager;
	private MyPagerAdapter myAdapter;
	
	private Button back;//返回按钮
	
	private TextView weekpoint;//本周工作重点
	private TextView morning;//早上活动
	private TextView teach;//教学活动
	private TextView outside;//户外体育活动
	private TextView gameart;//游戏和艺术活动
	private TextView leave;//离园活动 
	private TextView parentwork;//家长工作
	private TextView dayteach;//日常教育
	private TextView detailtitle;//每日标题
	private TextView lastWeek;
	private LinearLayout loading;
	
	/**
	 * Set from PageNo in each reply and from onPageSelected; prev and next read it to pick their
	 * target page.
	 */
	private int nowPage=0;//当前页码 从0开始
	private String requestUrl = Const.REQUEST_HOST + "mobile/weekPlan/tea/list";
	/**
	 * Number of pages initPage builds; the last page hides its next button.
	 */
	private int allpage=6;//这里是总页数
	private List<Menu> menuList=new ArrayList<Menu>();
	/**
	 * Most recently parsed reply; initData copies it into whichever TextView fields are currently
	 * bound.
	 */
	Menu menu=new Menu();
	/**
	 * True until the first reply has built the pages; while true, onPageSelected does nothing.
	 */
	private boolean isinit=true;
	/**
	 * Set by the prev and next buttons, which have already shifted nowdate, so the following
	 * onPageSelected must not shift it again.
	 */
	private boolean isbtn=false;
	private String id="";//传过来的ID
	private String  nowdate;//当前的日期 作一个对上个日期的保存
	private LayoutInflater mInflater;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.childmenudetailpage);
		Utils.initActivity(this);
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			id= bundle.getString("id");
		}
		// Without an id nothing else is set up: no views are looked up, no data is loaded and no
		// listener is installed.
		if(id==null||"".equals(id)){
			requestUrl=Const.REQUEST_HOST + "mobile/recipe/list";
			Toast.makeText(getApplicationContext(), "无效ID", Toast.LENGTH_LONG).show();
		}else{
			try{
				findView();
				loadData(null);//首次调用无须传日期
				setListener();
			}catch(Exception ee){
				ee.printStackTrace();
				Toast.makeText(getApplicationContext(), "访问失败", Toast.LENGTH_LONG).show();
			}
			
		}
	}

	private void findView() {
		myViewPager = (ViewPager) findViewById(R.id.vPage);
		loading=(LinearLayout)findViewById(R.id.loading);
		back=(Button)findViewById(R.id.back);
	}

	/**
	 * Inflates allpage copies of the same layout. Only the page at nowPage has its TextView fields
	 * bound and filled here; the others stay empty until selected, when onPageSelected rebinds the
	 * fields to them. Runs only after the first reply, since initData reads menu and nowPage comes
	 * from PageNo.
	 */
	private void initPage() {
		myAdapter = new MyPagerAdapter();
		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		for (int i = 0; i < allpage; i++) {
			View layout = mInflater.inflate(R.layout.childrenteachdetail, null);
			Button prev=(Button)layout.findViewById(R.id.prev);
			Button next=(Button)layout.findViewById(R.id.next);
			Button returnbtn=(Button)layout.findViewById(R.id.back);//返回
			if(i==nowPage){
				 weekpoint=(TextView)layout.findViewById(R.id.weekpoint);
				 morning=(TextView)layout.findViewById(R.id.morning);
				 teach=(TextView)layout.findViewById(R.id.teach);
				 outside=(TextView)layout.findViewById(R.id.outside);
				 gameart=(TextView)layout.findViewById(R.id.gameart);
				leave=(TextView)layout.findViewById(R.id.leave);
				 parentwork=(TextView)layout.findViewById(R.id.parentwork);
				 dayteach=(TextView)layout.findViewById(R.id.dayteach);
				 detailtitle=(TextView)layout.findViewById(R.id.detailtitle);
				 lastWeek=(TextView)layout.findViewById(R.id.lastweekassess);
				 initData();
			}
			prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Shifts nowdate one day back before changing page; the flag keeps
					// onPageSelected from shifting it a second time.
					isbtn=true;
					if(nowdate!=null){
						try{
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");		
							Calendar cd = Calendar.getInstance();
							// nowdate has to be in yyyy-MM-dd form; if parsing fails the exception
							// is printed and nowdate stays as it was, while the page still moves.
							cd.setTime(sdf.parse(nowdate));  
							cd.add(Calendar.DAY_OF_MONTH, -1);//减少一天   
							nowdate = sdf.format(cd.getTime());
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					myViewPager.setCurrentItem(nowPage - 1);
				}
			});
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					isbtn=true;
					if(nowdate!=null){
						try{
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");		
							Calendar cd = Calendar.getInstance();
							cd.setTime(sdf.parse(nowdate));  
							cd.add(Calendar.DAY_OF_MONTH, 1);//增加一天   
							nowdate = sdf.format(cd.getTime());
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					myViewPager.setCurrentItem(nowPage + 1);
				}
			});
			returnbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Button back=(Button)layout.findViewById(R.id.back);
			if(back!=null){
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			mListViews.add(layout);
			 // Page 0 hides prev and the page at allpage minus one hides next, so the buttons
			 // cannot target an index outside the pager.
			 if(i+1<allpage){
				next.setVisibility(View.VISIBLE);
			}else{
				next.setVisibility(View.GONE);
			}
			if(i+1>1){
				prev.setVisibility(View.VISIBLE);
			}else{
				prev.setVisibility(View.GONE);
			} 
		}

		myViewPager.setAdapter(myAdapter);
		
	}

	/**
	 * Shows the loading view and requests requestUrl with the id and, when a date is given, a time
	 * parameter; id 7 with no date gives "...?id=7". The reply arrives asynchronously, so the
	 * selected page may change before it is handled.
	 */
	private  void loadData(String date  ){
		String loadurl=requestUrl;
		loading.setVisibility(View.VISIBLE);
		loadurl+="?id="+id;
		if(date!=null){
			loadurl+="&time="+date;
		}
		System.out.println();
		System.out.println("loadData:loadurl = "+loadurl);
		new AsyncObjectLoader().loadObject(loadurl, null, this, new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject json,boolean iserror) {
				System.out.println(json);
				// The reply to an older load, for a day the pages have since left, is dropped.
				if(date!=null&&!date.equals(nowdate)){
					return;
				}
				try{
					String weekpoint_value="";
					// Each field is kept only when getJsonObj does not return a JSONObject,
					// otherwise it stays empty. Any other non-string value makes the String cast
					// throw, which lands in the catch below and shows a failure toast.
					if(!(Utils.getJsonObj(json,"本周工作重点") instanceof JSONObject)){
						weekpoint_value= (String) Utils.getJsonObj(json,"本周工作重点");
					}
					String morining_value="";
					if(!(Utils.getJsonObj(json,"早上活动") instanceof JSONObject)){
						morining_value=(String) Utils.getJsonObj(json,"早上活动");
					}
					String teach_value="";
					if(!(Utils.getJsonObj(json,"教学活动") instanceof JSONObject)){
						teach_value=(String) Utils.getJsonObj(json,"教学活动");
					}
					String outside_value="";
					if(!(Utils.getJsonObj(json,"户外体育活动") instanceof JSONObject)){
						outside_value=(String) Utils.getJsonObj(json,"户外体育活动");
					}
					String gameart_value="";
					if(!(Utils.getJsonObj(json,"游戏和艺术活动") instanceof JSONObject)){
						gameart_value=(String) Utils.getJsonObj(json,"游戏和艺术活动");
					}
					String leave_value="";
					if(!(Utils.getJsonObj(json,"离园活动") instanceof JSONObject)){
						leave_value=(String) Utils.getJsonObj(json,"离园活动");
					}
					String parent_value="";
					if(!(Utils.getJsonObj(json,"家长工作") instanceof JSONObject)){
						parent_value=(String) Utils.getJsonObj(json,"家长工作");
					}
					String daywork_value="";
					if(!(Utils.getJsonObj(json,"日常教育") instanceof JSONObject)){
						daywork_value=(String) Utils.getJsonObj(json,"日常教育");
					}
					String lastweek_value="";
					if(!(Utils.getJsonObj(json,"上周总结") instanceof JSONObject)){
						lastweek_value=(String) Utils.getJsonObj(json,"上周总结");
					}
					menu=new Menu();//初始化
					String time_value="";
					if(!(Utils.getJsonObj(json,"time") instanceof JSONObject)){
						time_value=(String) Utils.getJsonObj(json,"time");
						menu.setTitle(time_value);
					}
					// nowdate follows the date the server reports, so later one-day shifts start
					// from the day actually shown.
					nowdate=menu.getTitle();//不断更新显示当前日期
					menu.setWeekpoint(weekpoint_value);
					menu.setMorning(morining_value);
					menu.setTeach(teach_value);
					menu.setOutside(outside_value);
					menu.setGameart(gameart_value);
					menu.setLeave(leave_value);
					menu.setParentwork(parent_value);
					menu.setDayteach(daywork_value);
					menu.setLastweek(lastweek_value);
					nowdate=menu.getTitle();//不断更新显示当前日期
					// A missing PageNo makes getString throw; the literal string null leaves
					// nowPage unchanged.
					if(!"null".equals(json.getString("PageNo"))){
						nowPage=Integer.parseInt(json.getString("PageNo"));
					}
					// Later replies only refill the fields already bound to the selected page.
					if(!isinit){
						initData();
					}else{
						initPage();
						// isinit is cleared only after this jump, so a page-selected callback
						// raised by it is ignored and starts no second load.
						myViewPager.setCurrentItem(nowPage);
						isinit=false;
					}
					loading.setVisibility(View.GONE);
				}catch(Exception e){
					e.printStackTrace();
					loading.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "访问失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Needs the TextView fields bound first, by initPage or onPageSelected; until then they are
	 * null.
	 */
	public void initData(){
		weekpoint.setText(menu.getWeekpoint());
		morning.setText(menu.getMorning());
		teach.setText(menu.getTeach());
		outside.setText(menu.getOutside());
		gameart.setText(menu.getGameart());
		parentwork.setText(menu.getParentwork());
		dayteach.setText(menu.getDayteach());
		leave.setText(menu.getLeave());
		lastWeek.setText(menu.getLastweek());
		detailtitle.setText(menu.getTitle());
	}
	
	private void setListener() {
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {//这个arg0是从0开始
				if(!isinit){//首次加载无须调用
					if(!isbtn){
					// A swipe to a lower index moves nowdate one day back and a swipe to a higher
					// index moves it one day forward; the same index leaves it unchanged.
					if(arg0<nowPage){
						if(nowdate!=null){
							try{
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");		
								Calendar cd = Calendar.getInstance();
								cd.setTime(sdf.parse(nowdate));  
								cd.add(Calendar.DAY_OF_MONTH, -1);//减少一天   
								nowdate = sdf.format(cd.getTime());
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}else{
						if(nowPage<arg0){
							if(nowdate!=null){
								try{
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");		
									Calendar cd = Calendar.getInstance();
									cd.setTime(sdf.parse(nowdate));  
									cd.add(Calendar.DAY_OF_MONTH, 1);//增加一天   
									nowdate = sdf.format(cd.getTime());
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
					}
					}
					// Reset on every selection so the next swipe shifts the date again.
					isbtn=false;//还原初始化
				
					Log.d("k", "onPageSelected - " + arg0);
					nowPage=arg0;
					// Rebinds every TextView field to the selected page, so the reply to the load
					// below and any later initData write there.
					View v = mListViews.get(arg0);
					
					weekpoint=(TextView)v.findViewById(R.id.weekpoint);
					morning=(TextView)v.findViewById(R.id.morning);
					teach=(TextView)v.findViewById(R.id.teach);
					outside=(TextView)v.findViewById(R.id.outside);
					gameart=(TextView)v.findViewById(R.id.gameart);
					 leave=(TextView)v.findViewById(R.id.leave);
					parentwork=(TextView)v.findViewById(R.id.parentwork);
					dayteach=(TextView)v.findViewById(R.id.dayteach);
					detailtitle=(TextView)v.findViewById(R.id.detailtitle);
					lastWeek=(TextView)v.findViewById(R.id.lastweekassess);
					loadData(nowdate);
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Log.d("k", "onPageScrolled - " + arg0);
			}

			public void onPageScrollStateChanged(int arg0) {
				Log.d("k", "onPageScrollStateChanged - " + arg0);
			}

		});
	}

	/**
	 * Serves the prebuilt views in mListViews; a removed page stays in the list, so when it is
	 * shown again it still holds the text it last had.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		public void destroyItem(View container, int position, Object object) {
			Log.d("k", "destroyItem");
			((ViewPager) container).removeView(mListViews.get(position));
		}

		public void finishUpdate(View container) {
			Log.d("k", "finishUpdate");
		}

		public int getCount() {
			Log.d("k", "getCount");
			return mListViews.size();
		}

		public Object instantiateItem(View container, int position) {
			Log.d("k", "instantiateItem");
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			Log.d("k", "isViewFromObject");
			return view == (object);
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
			Log.d("k", "restoreState");
		}

		public Parcelable saveState() {
			Log.d("k", "saveState");
			// No state is saved, so restoreState has nothing to apply.
			return null;
		}

		public void startUpdate(View container) {
			Log.d("k", "startUpdate");
		}

	}

	
}
