/*
 * Shows a paged list of article or notification titles and opens a detail screen for the title the
 * user taps. onCreate wires the search toggle and the search button; findViewsById binds the
 * views, adds the "load more" footer and the tap handler, then has initParam pick the endpoint
 * from the intent before the first load. Every fetch goes through getListFromUrl, which requests
 * the base URL plus a page number and appends the parsed items to the shared news list. The
 * adapter wraps that same list. nowPage is shared: searchData resets it, loadMoreData advances it,
 * and the callback compares it with totalPage to decide whether the footer stays.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

/**
 * 育儿方法
 */
public class ChildCareList extends Activity{
	private EditText searchText;
	private TextView searchview;
	private LinearLayout searchzone;
	private LinearLayout loading;
	private TextView childcarelisttile;
	
	// 数据
	private ListView listView;// 展示数据的ListView
	private PaginationAdapter adapter;// 数据适配器

	// 页数
	private int pageNo;// 当前页数
	
	private Button searchButton;
	private Button loadMoreButton;// 加载更多
	private View loadMoreView;// 加载更多页面
	private int visibleLastIndex = 0;// 最后的可视项索引
	private int visibleItemCount;// 当前窗口可见项总数
	private int totalPage;// 分页操作的总的页数
	private int datasize = 38;
	//加载框
	private ProgressDialog proDialog;
	private Handler handler = new Handler();
	
	/**
	 * Base list URL, which initParam may replace or extend; getListFromUrl appends the page
	 * number, so action "abc" on page 2 gives "...mobile/article/abc/list/2".
	 */
	private String requestUrl = Const.REQUEST_HOST +  "mobile/article/";// 请求服务器地址
	private String requestArtcleUrl = Const.REQUEST_HOST +  "mobile/article/article?id=";// 文章详情地址
	private String homeHealth = Const.REQUEST_HOST +  "/mobile/index/list-article-by-father-channel/";// 按父频道查询文章
	private String notification = Const.REQUEST_HOST +  "/mobile/index/find-notification?id=";// 通知文件
	private String notificationlist = Const.REQUEST_HOST +  "/mobile/index/list-notification/";// 通知列表
	
	List<NameValuePair> params;
	/**
	 * One-based page counter, compared against totalPage after each response to hide the footer on
	 * the last page.
	 */
	private int nowPage = 1;// 当前页数
	/**
	 * 文章列表
	 */
	private List<News> news = new ArrayList<News>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.childcarelist);
		Utils.initActivity(this);
		findViewsById();
		// @02 查询区 展开/收缩
		searchview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(searchzone.getVisibility()!=LinearLayout.VISIBLE){
					searchzone.setVisibility(LinearLayout.VISIBLE);
				}
				else{
					searchzone.setVisibility(LinearLayout.GONE);
				}
			}
		});
		// @03 查询处理
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {// 查询按钮点击处理 
				searchData();
			}
		});
	}

	private void findViewsById() {

		loading = (LinearLayout)findViewById(R.id.loading);

		searchText = (EditText)findViewById(R.id.searchtext);
		searchview = (TextView)findViewById(R.id.searchview);
		searchzone = (LinearLayout)findViewById(R.id.searchzone);
		
		childcarelisttile =  (TextView)findViewById(R.id.childcarelisttile);
		
		searchButton = (Button)findViewById(R.id.searchbtn);
		

		// @06 绑定ListView
		listView = (ListView) findViewById(R.id.childcarelist);
		
		loadMoreView =  getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadMoreData();
			}
		});
		// The footer occupies the list row after the last news item; its button triggers the next
		// page, not the item-click handler.
		listView.addFooterView(loadMoreView);// 设置列表底部视图
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) { 
            	
            	// Positions map straight onto the news list because no header view is added.
            	News project = (News) adapter.getItem(position);
            	
            	// 触发跳转页面
                Intent intent = new Intent();
                intent.setClass(ChildCareList.this, NewsDetail.class);
                Bundle bundle = new Bundle();
                // The detail URL is the current detail prefix plus the item id, so for
                // "schoolnotification" it points at the notification endpoint instead of the
                // article one.
                bundle.putString("url", requestArtcleUrl+project.getId());
                bundle.putString("date", (project.getDate()==null?"":project.getDate()));
                intent.putExtras(bundle);
                startActivity(intent); 
            }
		});
		// initParam must run before the first load so that the request uses the endpoint chosen
		// from the intent.
		initParam();/**初始化请求URL**/
		initializeAdapter(requestUrl);
	}
	/**
	 * Without extras the default article URL stays. "fromhomehealth" swaps in the channel list,
	 * "schoolnotification" swaps both the list and detail URLs and hides the search toggle, and
	 * any other action becomes a path segment. The title extra is shown in each of these cases.
	 */
	private void initParam(){
		// 获取参数列表
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			String action = bundle.getString("action");
			if("fromhomehealth".equals(action)){
				this.requestUrl = homeHealth;
			}else if("schoolnotification".equals(action)){
				searchview.setVisibility(View.GONE);
				this.requestArtcleUrl = notification;
				this.requestUrl = notificationlist;
			}
			else{
				this.requestUrl = this.requestUrl + action + "/" + "list/";
			}
			childcarelisttile.setText(bundle.getString("title"));
		}
		
	}
	private void initializeAdapter(String requestUrl) {// 初始化数据信息
		// First load: no keyword, page 1, and "init", so a new adapter is built and totalPage is
		// read.
		getListFromUrl(null,1,requestUrl,"init");
	}

	// 方法 —— 搜索数据
	private void searchData(){
		// A search restarts at page 1 with "init", which clears the old results and rereads
		// totalPages.
		this.nowPage = 1;
		final String keyword = searchText.getText().toString();
		Utils.closedInput(ChildCareList.this);
		getListFromUrl(keyword,this.nowPage,requestUrl,"init");
	}

	// 查看更多处理
	private void loadMoreData() {
		// The page number is advanced before the request and stays advanced if the request fails.
		this.nowPage ++;
		// @05 加载查询条件
		String keyword = searchText.getText().toString();
		getListFromUrl(keyword,this.nowPage,requestUrl,"more");
	}
	
	// 方法 —— 查询数据
	private void getListFromUrl(String keyword,int pagenum,String url,final String action){
		// The footer is shown with loading text on every request; the callback restores its label
		// or hides it.
		loadMoreButton.setVisibility(View.VISIBLE);
		loadMoreButton.setText("正在加载中...");
		
		// Any action other than "more" clears the list and shows the spinner; "more" keeps the
		// current rows and appends to them.
		if(!"more".equals(action)){
			loading.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			news.removeAll(news);
		}
		
		try {
			String requrl = url + pagenum ;// 请求URL
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword",keyword));
			// If Session.userinfo is null, the exception is caught below and printed, and no
			// request is sent.
			params.add(new BasicNameValuePair("userId",Session.userinfo.getId()));
			params.add(new BasicNameValuePair("orderBy","notification.createTime desc"));
			
			new AsyncObjectLoader().loadObject(
					requrl,params, ChildCareList.this,
					new AsyncObjectHandler() {
						public void loadFinshHandler(JSONObject json, boolean iserror) {
							try {
								// A null response or a missing "result" leaves an empty array,
								// which leads to the "no data" toast and hides the footer.
								JSONArray jsonArray = new JSONArray();
								if(json!=null){
									jsonArray = (JSONArray) Utils.getJsonObj(json, "result");
									if(jsonArray==null){
										jsonArray = new JSONArray();
									}
								}

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject childCareObj = jsonArray.getJSONObject(i);
									News items = new News();
									items.setId(childCareObj.getString("id"));
									items.setTitle(childCareObj.getString("title"));
									news.add(items);
								}
								if(jsonArray.length()<=0){
									loadMoreButton.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(), "无数据",
											Toast.LENGTH_LONG).show();
								}
								if ("init".equals(action)) {
									// The new adapter wraps news itself, not a copy, so later
									// "more" loads only need notifyDataSetChanged.
									adapter = new PaginationAdapter(news);
									adapter.notifyDataSetChanged();
									listView.setAdapter(adapter);
									// totalPage is only read on "init"; when json is null this
									// throws, and the catch below hides the loading view.
									totalPage = json.getInt("totalPages");
								}
								adapter.notifyDataSetChanged();
								loadMoreButton.setText("查看更多...");
								// With totalPages 3, the first load sets nowPage 1, and the second
								// "load more" brings nowPage to 3, which hides the footer.
								if (nowPage == totalPage) {
									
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
	 * Wraps the list handed in without copying it; getItemId uses the position as the id.
	 */
	class PaginationAdapter extends BaseAdapter {// 描述：继承BaseAdapter的自定义适配器
		List<News> newsItems;// 新闻Items

		public PaginationAdapter(List<News> newsitems) {
			newsItems = newsitems;
		}

		@Override
		public int getCount() {
			return newsItems.size();
		}

		@Override
		public Object getItem(int position) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered, and its title is rebound on
			// every call, so reused rows show the right item.
			if (convertView == null) {// 定义每一行的视图
				convertView = getLayoutInflater().inflate(R.layout.childcarelist_item, null);
			}
			TextView tvTitle = (TextView) convertView.findViewById(R.id.newscontent);
			tvTitle.setText(newsItems.get(position).getTitle());

			return convertView;// 返回一行对应的视图
		}

		// 描述 —— 添加一条新闻
		public void addNewsItem(News newsitem) {
			newsItems.add(newsitem);
		}
	}// class:PaginationAdapter
}
