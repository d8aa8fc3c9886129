/*
 * Lists notifications in two tabs, and each tab has its own ListView, panel, page counter and
 * load-more footer: tab 1 pages through requestUrl and tab 2 through notificationSend.
 * getNoticeData posts the page number and parses the "result" array into News items. It then
 * either installs a new ListAdapter (first load) or appends to the tab's existing one (load more),
 * and decides whether the footer button stays. loadData marks a tab as loaded so that switching
 * back to it does not refetch, and loadMoreData moves that tab's counter forward. Tapping a row
 * opens NewsDetail with a detail URL built from the item's id.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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

public class NoticeList extends Activity {

	/**
	 * Page list for tab 1; its rows open through the notification prefix.
	 */
	private String requestUrl = Const.REQUEST_HOST
			+ "mobile/notification/list_receive";

	/**
	 * Page list for tab 2; its rows open through the notificationsendview prefix.
	 */
	private String notificationSend = Const.REQUEST_HOST + "/mobile/notification/list_send";

	/**
	 * Prefix to which a tab 1 item's id is appended, so id 42 gives this string followed by "42".
	 */
	private String notification = Const.REQUEST_HOST + "/mobile/index/find-notification-receiver?id=";
	
	private String notificationsendview = Const.REQUEST_HOST + "/mobile/notification/send_view?id=";

	public List schooles = new ArrayList();

	public List whatsnews = new ArrayList();
	
	View context;
	
	public RadioButton headtab1,headtab2;
	
	public LinearLayout schoolDiv,classDiv;
	
	private ListView schoolList,classList;
	
	private Button loadMoreButton1,loadMoreButton2;
	
	private LinearLayout loading;
	
	private Button reload;
	
	/**
	 * Set when a tab's first load is requested, not when it succeeds, so a later tab click does
	 * not ask again even after a failed first load; the reload button resets only tab 1.
	 */
	private boolean isschoolInit = false,isclassInit = false;
	
	/**
	 * totalPage holds the value from the most recent first-page load; each tab's adapter keeps its
	 * own.
	 */
	private int nowPage1 = 1,nowPage2=1,totalPage;

	private int action = 1,pageNo;
	public Button sendbtn;
	
	private View.OnClickListener uploadclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(NoticeList.this, CameraUpload.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notice_list);
		Utils.initActivity(this);
		findViewsById();
		setListener();
		// Only tab 1 is filled at start; tab 2 waits for its first click.
		loadData(1);
	}
	
	private void findViewsById(){
		
		loading = (LinearLayout)findViewById(R.id.loading);
		
		reload = (Button)findViewById(R.id.reload);
		
		schoolDiv = (LinearLayout)findViewById(R.id.schooldiv);
		
		classDiv = (LinearLayout)findViewById(R.id.classesdiv);
		
		headtab1 = (RadioButton)findViewById(R.id.headtab1);
		
		headtab2 = (RadioButton)findViewById(R.id.headtab2);
		
		schoolList = (ListView)findViewById(R.id.schoollist);
		
		classList = (ListView)findViewById(R.id.classeslist);
		
		sendbtn=(Button)findViewById(R.id.sendbtn);
		
		// Each list gets its own inflated footer, since a view can have only one parent; the
		// footer's button drives loadMoreData for that tab.
		View loadMoreView1 = getLayoutInflater().inflate(R.layout.loadmore, null);

		loadMoreButton1 = (Button) loadMoreView1.findViewById(R.id.loadMoreButton);
		
		View loadMoreView2 = getLayoutInflater().inflate(R.layout.loadmore, null);

		loadMoreButton2 = (Button) loadMoreView2.findViewById(R.id.loadMoreButton);
		
		
		// With a footer added, ListView wraps whatever adapter is set later in a
		// HeaderViewListAdapter. The item click handlers and getNoticeData unwrap it with
		// getWrappedAdapter before they reach ListAdapter.
		schoolList.addFooterView(loadMoreView1);
		
		classList.addFooterView(loadMoreView2);
		
		// Tab 1 starts checked, to match the first load in onCreate.
		changTab(headtab1);
		
	}
	
	private void setListener(){
		
		// Reload shows tab 1, resets its counter and loads page 1 again; this installs a fresh
		// adapter and drops the rows that had been appended.
		reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headtab1.setChecked(true);
				headtab2.setChecked(false);
				schoolDiv.setVisibility(View.VISIBLE);
				classDiv.setVisibility(View.GONE);
				nowPage1 = 1;
				loadData(1);
			}
		});
		
		headtab1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				changTab(v);
				if(!isschoolInit){
					loadData(1);
				}
				schoolDiv.setVisibility(View.VISIBLE);
				classDiv.setVisibility(View.GONE);
			}
		});
		headtab2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				changTab(v);
				if(!isclassInit){
					loadData(2);
				}
				classDiv.setVisibility(View.VISIBLE);
				schoolDiv.setVisibility(View.GONE);
			}
		});
		
		schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
				// The position indexes imgList directly because the list has a footer but no
				// header, so rows 0 to size-1 line up with the data.
				HeaderViewListAdapter adpterhead = (HeaderViewListAdapter) adapterView.getAdapter();
				
				ListAdapter adpter = (ListAdapter) adpterhead.getWrappedAdapter();
				
				News news = adpter.imgList.get(position);
				
				Intent intent = new Intent();
				
			    Bundle bundle = new Bundle();
			    	  
	    	    intent.setClass(NoticeList.this, NewsDetail.class);
	    	    
	    	    Bundle bundle2 = new Bundle();
	    	    
	    	    // Only "url" and "date" are passed, so NewsDetail hides its title line and fills
	    	    // the body from the fetched "content". A missing date is sent as an empty string,
	    	    // which NewsDetail keeps visible.
	    	    bundle2.putString("url", new StringBuilder(notification).append(news.getId()).toString());
	    	    
	    	    bundle2.putString("date", news.getDate()==null?"":news.getDate());
	    	    
	    	    intent.putExtras(bundle2);
	    	    
	    	    NoticeList.this.startActivity(intent);
			}
		});
		
		classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
				HeaderViewListAdapter adpterhead = (HeaderViewListAdapter) adapterView.getAdapter();
				
				ListAdapter adpter = (ListAdapter) adpterhead.getWrappedAdapter();
				
				News news = adpter.imgList.get(position);
				
				Intent intent = new Intent();
				
				Bundle bundle = new Bundle();
				
				intent.setClass(NoticeList.this, NewsDetail.class);
				
				Bundle bundle2 = new Bundle();
				
				// Same as tab 1 but with the tab 2 prefix, so both tabs open the same detail
				// screen against different endpoints.
				bundle2.putString("url", new StringBuilder(notificationsendview).append(news.getId()).toString());
				
				bundle2.putString("date", news.getDate()==null?"":news.getDate());
				
				intent.putExtras(bundle2);
				
				NoticeList.this.startActivity(intent);
			}
		});
		
		loadMoreButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData(1);
			}
		});

		loadMoreButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData(2);
			}
		});
		sendbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				intent.setClass(NoticeList.this, HomeSend.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * The page counter is advanced before the request; getNoticeData rolls it back if the request
	 * fails.
	 */
	private void loadMoreData(int action){
		switch(action){
		  case 1:
			  nowPage1++;
			  break;
		  case 2:
			  nowPage2++;
			  break;
		}
		getNoticeData(action,false);
	}
	
	/**
	 * Unchecks both tabs and then checks the given one, so the view passed in must be one of the
	 * two RadioButtons.
	 */
	private void changTab(View view){
		headtab1.setChecked(false);
		headtab2.setChecked(false);
		
		((RadioButton)view).setChecked(true);
		
	}
	
	/**
	 * Actions other than 1 or 2 do nothing. The flag is set right after the request starts, while
	 * the reply is still pending.
	 */
	private void loadData(int action){
		
		switch(action){
		case 1:
			getNoticeData(1,true);
			isschoolInit = true;
			break;
		case 2:
			getNoticeData(2,true);
			isclassInit = true;
		    break;
		}
		
	}
	
	
	private void getNoticeData(int action,boolean isinit){
		
		// Stays shown only for first loads; a load-more request hides it again at once, so paging
		// shows only as new rows appear.
		loading.setVisibility(View.VISIBLE);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String param = "";
		
		if(!isinit){
			loading.setVisibility(View.GONE);
		}
		String nowPage = "";
		
		String loadUrl = "";
		
		if (1 == action) {
			nowPage = String.valueOf(nowPage1);
			loadUrl = requestUrl;
		} else if (2 == action) {
			nowPage = String.valueOf(nowPage2);
			loadUrl = notificationSend;
		}
		
		// "type" is always sent empty, and only "pageNo" varies with the tab's counter; for
		// example, the second load-more on tab 2 sends "3".
		params.add(new BasicNameValuePair("type", param));
		
		params.add(new BasicNameValuePair("pageNo", nowPage));
		
		// The handler reads action and isinit from the enclosing call, so each reply updates only
		// the list it was requested for.
		new AsyncObjectLoader().loadObject(loadUrl, params, this,
				new AsyncObjectHandler() {
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						try {
							
							List<News> imgList = new ArrayList<News>();
							
							// A reply without "result", or no reply at all, throws into the catch
							// below, which shows an error toast.
							JSONArray jsonarray = json.getJSONArray("result");

							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject childCareObj = jsonarray
										.getJSONObject(i);
								News items = new News();
								items.setId(childCareObj.getString("id"));
								items.setTitle(childCareObj.getString("title"));	
								items.setDate(childCareObj.getString("createTime"));
								items.setContent(childCareObj.getString("content"));
								
								// isRead is set only when the value Utils.getJsonObj returns for
								// "readed" is present, is not the text "null" and is not a nested
								// object; otherwise News keeps its own default.
								if(!"null".equals(Utils.getJsonObj(childCareObj, "readed"))
										&&Utils.getJsonObj(childCareObj, "readed") != null && !(Utils.getJsonObj(childCareObj, "readed") instanceof JSONObject)){
									items.setIsRead(Boolean.parseBoolean(childCareObj.getString("readed")));
								}
								imgList.add(items);
							}

							ListAdapter adapter;

							if (isinit) {
								
								// Only a first load reads totalPage, so later pages compare
								// against the value their tab's adapter got from that load.
								totalPage = json.getInt("totalPage");

								// The new adapter keeps imgList, and setDataList appends later
								// pages into this same list.
								adapter = new ListAdapter(imgList, totalPage);
								
								adapter.notifyDataSetChanged();
								
								if(1 == action){
									schoolList.setAdapter(adapter);
								}else if(2 == action){
									classList.setAdapter(adapter);
								}

							} else {
								HeaderViewListAdapter listAdapter = null;
								
								if(1 == action){
									listAdapter = (HeaderViewListAdapter)schoolList.getAdapter();
								}else if(2 == action){
									listAdapter = (HeaderViewListAdapter)classList.getAdapter();
								}
								
								// Load more relies on the tab's first load having installed an
								// adapter; the adapter reached here is that one.
								adapter = (ListAdapter)listAdapter.getWrappedAdapter();

								adapter.setDataList(imgList);
								
							}


							adapter.notifyDataSetChanged();
							
							Button loadMoreButton;

							// For example, with totalPage 3 on tab 1, the first load leaves
							// nowPage1 at 1 and the button visible; the second load-more brings it
							// to 3, and the check below hides the button.
							int nowPage;

							if(1 == action){
								loadMoreButton = loadMoreButton1;
								nowPage = nowPage1;
							}else{
								nowPage = nowPage2;
								loadMoreButton = loadMoreButton2;
							}
							// An empty page hides the button and shows a toast; after a load-more
							// the counter is not rolled back in that case.
							if (jsonarray.length() > 0) {
								loadMoreButton.setVisibility(View.VISIBLE);
							} else {
								loadMoreButton.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_LONG).show();
							} 
							loadMoreButton
									.setText("查看更多...");
							// The button hides once the current page equals this tab's own total
							// page count; on the last page it still shows if the counter has moved
							// past it.
							if (nowPage == adapter.getTotalPage()) {
								loadMoreButton.setVisibility(View.GONE);
							}
							loading.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
							// A failed page is asked for again by the next tap on load more.
							if (!isinit) {
								if (1 == action) nowPage1--; else nowPage2--;
							}
							Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
						}
						// Runs after both the success and error paths, so no reply leaves the
						// loading bar up.
						loading.setVisibility(View.GONE);
					}
				});
		
	}
	

	protected class Holder {
		public TextView textView = null;

		public ImageView imageView = null;

		int intdex;
	}

	/**
	 * Holds one tab's News rows and the total page count from that tab's first load. getView
	 * inflates a fresh row on each call instead of reusing the view it is given.
	 */
	class ListAdapter extends BaseAdapter {

		List<News> imgList = null;

		int totalPage = 1;

		public ListAdapter(List imgList, int total) {
			this.imgList = imgList;

			totalPage = total;
		}

		public int getCount() {
			return imgList.size();
		}

		public List<News> getDataList() {
			return this.imgList;
		}

		/**
		 * Appends rather than replaces, so rows from earlier pages stay above the new ones.
		 */
		public void setDataList(List<News> datalist) {
			this.imgList.addAll(datalist);
		}

		public int getTotalPage() {
			return this.totalPage;
		}

		public Object getItem(int position) {
			return imgList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void removeItemId(int position) {
			imgList.remove(position);
		}

		public View getView(int position, View view, ViewGroup arg2) {

			View view1 = getLayoutInflater().inflate(R.layout.homelist_item,
					null);

			TextView tvTitle = (TextView) view1.findViewById(R.id.newscontent);
			
			TextView date = (TextView)view1.findViewById(R.id.newsdate);
			
			TextView newstype = (TextView)view1.findViewById(R.id.titletype);
			
			ImageView imagehead = (ImageView)view1.findViewById(R.id.imagehead);

			News news = imgList.get(position);
			
			// The icon and type label are hidden for every row.
			imagehead.setVisibility(View.GONE);
			
			newstype.setVisibility(View.GONE);
			
			// When there is no date, the date view keeps the visibility it was inflated with.
			if(news.getDate() != null && news.getDate().length()>0){
				date.setVisibility(View.VISIBLE);
				date.setText(news.getDate());
			}
			
			if(news.getDate() != null && news.getDate().length()>0){
				date.setVisibility(View.VISIBLE);
				date.setText(news.getDate());
			}
			
			String title = news.getTitle();

			// Titles of 22 characters or more are cut to their first 22, so a 30-character title
			// shows characters 0 to 21.
			if (title.length() >= 22) {
			    title = title.substring(0,22);
			} 
			tvTitle.setText(title);
			
			// Read items get a gray title and date; unread ones keep the layout's colors.
			if(news.getIsRead()){
				imagehead.setImageResource(R.drawable.homeiconno);
				tvTitle.setTextColor(Color.GRAY);
				date.setTextColor(Color.GRAY);
			}

			return view1;
		}
	}
}
