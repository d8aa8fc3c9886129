/*
 * Paged list of notices for the current user, filterable by keyword and by a finished checkbox.
 * Every load goes through getListFromUrl, which posts keyword, Session user id, page number and
 * isFinish through AsyncObjectLoader. An "init" load clears the shared news list and builds a
 * fresh adapter, reading totalPages from the reply, while a "more" load appends to the same list.
 * Search and the checkbox reset nowPage to 1, the footer button increments it, and the footer
 * hides once nowPage equals totalPage; tapping a row opens WorkmessionDetail with that row's id
 * and title.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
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
import org.json.JSONObject;

public class WorkmessionList extends Activity {
	/**
	 * Backing list shared with the adapter; init loads empty it in place and each callback appends
	 * the parsed rows.
	 */
	private List<News> news;
    private CheckBox missionsta;
    private ListView listView;
    private PaginationAdapter adapter;
    /**
     * Compared with nowPage to hide the footer; stays 0 until an init reply carries totalPages.
     */
    private int totalPage;
	private View loadMoreView;
	private Button loadMoreButton;
	private int visibleLastIndex = 0;
	private int datasize = 38;
	private Handler handler = new Handler();
	private int visibleItemCount;
	private String requestUrl = Const.REQUEST_HOST
			+ "mobile/notice/recever/tea/list";
	private int nowPage = 1;
	private LinearLayout loading;
	private int pageNo;
	List<NameValuePair> params;
	private ProgressDialog proDialog;
	private TextView searchview;
	private LinearLayout searchzone;
	private EditText searchText;
	private TextView childcarelisttile;
	
	/**
	 * Sent as isFinish; the checkbox switches it between "0" and "1".
	 */
	private String isfinish = "0";//"0"标识未完成
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.workmessionlist);
        Utils.initActivity(this);
        findViewsById();
        searchview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The first tap opens the search bar; the next tap closes it and searches with
				 // the typed keyword.
				 if(searchzone.getVisibility()!=View.VISIBLE) {
					 searchzone.setVisibility(View.VISIBLE);
				 } else {
					 searchzone.setVisibility(View.GONE);
					 searchData();
				 }
				
			}
		});
		
    } 
	private void findViewsById() {
 		news = new ArrayList<News>();
		loading = (LinearLayout)findViewById(R.id.loading);
		searchText = (EditText)this.findViewById(R.id.searchtext);
		searchview = (TextView)this.findViewById(R.id.searchview);
		searchzone = (LinearLayout)this.findViewById(R.id.searchzone);
	 	childcarelisttile = (TextView) this.findViewById(R.id.childcarelisttile);
		listView = (ListView) findViewById(R.id.childcarelist);
	    loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		missionsta = (CheckBox)this.findViewById(R.id.missionsta);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData();
			}
		});
		listView.addFooterView(loadMoreView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			News project = (News) adapter.getItem(arg2);
			Intent intent = new Intent();
			intent.setClass(WorkmessionList.this, WorkmessionDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", project.getTitle());
			bundle.putString("id", project.getId());
			intent.putExtras(bundle);
			WorkmessionList.this.startActivity(intent);
		}
	 	});
		missionsta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
          
            public void onCheckedChanged(CompoundButton buttonView,boolean checked)
            {
            	// Changing the filter restarts at page 1, and this reload sends a null keyword
            	// instead of the typed one.
            	if (checked) { isfinish = "1"; } else { isfinish = "0";}
        		nowPage = 1;
        		getListFromUrl(null,1, requestUrl,"init",isfinish);
            }
        });
		initParam();
		initializeAdapter(requestUrl);
	}
	
	private void initParam() {
		 Intent intent = this.getIntent();
		 Bundle bundle = intent.getExtras();
		 if (bundle != null) {
			 String action = bundle.getString("action");
			 String title = bundle.getString("title");
			 childcarelisttile.setText(title);
		 }
	}
	
	private void initializeAdapter(String requestUrl) {
		//进入页面时获取通知列表
		getListFromUrl(null,1, requestUrl,"init","0");
	}
	private void searchData() {
		//重新加载时重置nowPage
		nowPage = 1;
		String keyword = searchText.getText().toString();
		Utils.closedInput(this);
		
		getListFromUrl(keyword,nowPage, requestUrl,"init",isfinish);
	} 
	private void loadMoreData() {
		// nowPage advances before the request, e.g. from 1 to 2, and is not rolled back if the
		// load fails.
		nowPage++;
		String keyword = searchText.getText().toString();
		getListFromUrl(keyword,nowPage,requestUrl,"more",isfinish);
	}
	private void getListFromUrl(String keyword,int page,String url, final String action,String isFinish) {   //加载数据
		// The footer is shown again and relabeled for every load; the callback restores the label
		// or hides it.
		loadMoreButton.setVisibility(View.VISIBLE);
		loadMoreButton.setText("正在加载中...");		
		if (!"more".equals(action)) {
			loading.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			// removeAll with the list itself empties it in place, keeping the same reference that
			// the adapter holds.
			news.removeAll(news); 
		}
		
		String requrl = url;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword",keyword));
			// Session.userinfo must already be set; if it is null the outer catch swallows the
			// exception, no request is sent and the loading panel stays visible.
			params.add(new BasicNameValuePair("userId",Session.userinfo.getId()));
			params.add(new BasicNameValuePair("pageNo",String.valueOf(page)));
			
			params.add(new BasicNameValuePair("isFinish",isFinish));
			new AsyncObjectLoader().loadObject(
					requrl, params,
					WorkmessionList.this, new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject json ,boolean iserror) {
						
							try {
								JSONArray jsonArray = new JSONArray();
								// A null reply or a missing result key is treated as an empty
								// page.
								if (json != null) {
									jsonArray = (JSONArray)Utils.getJsonObj(json,"result");
									if (jsonArray == null) {
									 jsonArray = new JSONArray();
									}
			 					}
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject noticeObj = jsonArray.getJSONObject(i);
									News items = new News();
									items.setId(noticeObj.getString("id"));
									items.setTitle(noticeObj.getString("title"));
									news.add(items);
								}
								
								// An empty page hides the footer and shows a toast; on an init
								// load the list is then empty too.
								if (jsonArray.length() <= 0) {
									loadMoreButton.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(), "无数据",Toast.LENGTH_LONG).show();
								}
								
								// totalPage is read only on "init" loads; a reply without
								// totalPages throws here, and the catch below shows the list.
								if ("init".equals(action)) {
									// Every init load creates a new adapter over the same news
									// list.
									adapter = new PaginationAdapter(news);
									adapter.notifyDataSetChanged();
									
									listView.setAdapter(adapter);
									totalPage = json.getInt("totalPages");
									
								}
								// On a "more" load this is the adapter from the last init load,
								// and the new rows reach it through the shared list.
								adapter.notifyDataSetChanged();
								loadMoreButton.setText("查看更多...");
								// Example: with totalPages 3, two footer taps bring nowPage to 3
								// and the footer hides; the check needs exact equality.
								if (nowPage == totalPage) { //当加载完全部数据时隐藏
									loadMoreButton.setVisibility(View.GONE);
								}
								loading.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
								loading.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
						}
					});
		} catch (Exception e) {
	 		e.printStackTrace();
		}
		 
	}
	
	
	 
   /**
    * Shows each News title in a childcarelist_item row, inflating a row only when no recycled view
    * is passed in; item ids are the positions.
    */
   class PaginationAdapter extends BaseAdapter {// 定义内部类，继承自BaseAdapter

		List<News> newsItems;

		public PaginationAdapter(List<News> newsitems) {
			// Keeps the caller's list rather than a copy, so changes to news appear after
			// notifyDataSetChanged.
			newsItems = newsitems;
		}

		// 实现抽象方法getCount
		@Override
		public int getCount() {
			return newsItems.size();
		}

		// 实现抽象方法getItem
		@Override
		public Object getItem(int position) {
			// object可以转任意对象
			return newsItems.get(position);
		}

		public List<News> getItemsList() {
			return newsItems;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			if(view==null){
				view = getLayoutInflater().inflate(
						R.layout.childcarelist_item, null);
			}
 
			TextView tvTitle = (TextView) view.findViewById(R.id.newscontent);
			tvTitle.setText(newsItems.get(position).getTitle());
 			return view;
		}

		public void addNewsItem(News newsitem) {
			newsItems.add(newsitem);
		}
	}
	
 
  

 
}
