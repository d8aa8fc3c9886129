/*
 * Lists articles for one category page by page, with a footer button that loads the next page and
 * an optional keyword search. findViewsById reads the "action" and "title" extras to build the
 * list URL and set the heading, then fetches page 1. Each fetch goes through getListFromUrl, which
 * appends parsed items to the news list that the adapter wraps. nowPage and totalPage decide when
 * the footer disappears. Tapping a row opens NewsDetail with the article title and an article URL
 * built from its id.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class HeathMsgList extends Activity {
	
	private LinearLayout loading;
	private EditText searchText;
	private ImageView searchview;
	private LinearLayout searchzone;
	private TextView childcarelisttile;
	private Button searchButton;
	private ListView listView;
	private View loadMoreView;
	private Button loadMoreButton;
	private ProgressDialog proDialog;

	private PaginationAdapter adapter;
	private int visibleLastIndex = 0;   //最后的可视项索引
	private int totalPage;   
	private int datasize = 38;
	private int pageNo;  //要加载的页数
	private int visibleItemCount;       // 当前窗口可见项总数
	private Handler handler = new Handler();
	private String requestUrl = Const.REQUEST_HOST+"mobile/article/";
	private String requestArtcleUrl = Const.REQUEST_HOST+"mobile/article/article?id=";
	
	/**
	 * Page last requested. It starts at 1 to match the first fetch made from findViewsById, and a
	 * search resets it to 1.
	 */
	private int nowPage = 1;
	/**
	 * Backing list shared with the adapter by reference. getListFromUrl clears and fills it in
	 * place, so the adapter sees the changes after notifyDataSetChanged.
	 */
	private List<News> news = new ArrayList<News>();
	List <NameValuePair> params;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.heathmsg_list);
		Utils.initActivity(this);
		findViewsById();
		searchview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the search bar. Any state other than VISIBLE, including INVISIBLE, shows
				// it, and VISIBLE hides it.
				if(HeathMsgList.this.searchzone.getVisibility()!=View.VISIBLE){
					HeathMsgList.this.searchzone.setVisibility(View.VISIBLE); 
				}else{
					HeathMsgList.this.searchzone.setVisibility(View.GONE); 
				}
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HeathMsgList.this.searchData();
			}
		});
	}
	private void findViewsById() {
		loading = (LinearLayout) findViewById(R.id.loading);
		searchText = (EditText) findViewById(R.id.searchtext);
		searchview = (ImageView) findViewById(R.id.searchview);
		searchzone = (LinearLayout) findViewById(R.id.searchzone);
		childcarelisttile = (TextView) findViewById(R.id.childcarelisttile);
		searchButton =(Button) findViewById(R.id.searchbtn);
		listView = (ListView) findViewById(R.id.childcarelist);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HeathMsgList.this.loadMoreData();
			}
		});
		// The footer is added before setAdapter is first called in the fetch callback, which older
		// ListView versions require for footers.
		listView.addFooterView(loadMoreView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// adapter is only assigned after the first successful response. position maps
				// straight onto the news list because no header view is added.
				News project = (News)adapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(HeathMsgList.this, NewsDetail.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", project.getTitle());
				bundle.putString("url", requestArtcleUrl+project.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			String action = bundle.getString("action");
			// Builds the paged list URL. For example, with action "abc" the base becomes
			// .../mobile/article/childcareabc/list/, and getListFromUrl appends the page number.
			// Without extras the plain base URL is used.
			requestUrl = requestUrl+"childcare"+action+"/list/";
			childcarelisttile.setText(bundle.getString("title"));
		}
		initializeAdapter(requestUrl);
	}

	
	private void initializeAdapter(String Url) {
		this.getListFromUrl(null, 1,Url, "init");
	}

	private void searchData() {
		// A search restarts at page 1 and is fetched as "init", so earlier results are cleared and
		// totalPage is read again for the keyword.
		nowPage = 1;
		String keyword = searchText.getText().toString();
		Utils.closedInput(this);
		getListFromUrl(keyword, nowPage,requestUrl, "init");
	}

	/**
	 * 加载更多
	 */
	private void loadMoreData() {
		// nowPage is advanced before the request is made, and set back if the request fails.
		nowPage += 1;
		String keyword = searchText.getText().toString();
		getListFromUrl(keyword, nowPage,requestUrl, "more");
	}
	
	private void getListFromUrl(String keyword, int page,String url,final String action) {
		loadMoreButton.setVisibility(View.VISIBLE);
		loadMoreButton.setText("正在加载中...");
		// Only a fresh load clears the list and swaps the list for the loading view. "more" keeps
		// the existing rows and appends to them.
		if (!"more".equals(action)) {
			loading.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			news.removeAll(news);
		}
		try {
			String requrl = url + page;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword", keyword));
			new AsyncObjectLoader().loadObject(requrl, params,
					HeathMsgList.this, new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject json,
								boolean iserror) {
							try {
								JSONArray jsonArray = json.getJSONArray("result");
								JSONObject childCareObj=null;
								for (int i = 0; i < jsonArray.length(); i++) {
									childCareObj = jsonArray.getJSONObject(i);
									News items = new News();
									items.setId(childCareObj.getString("id"));
									items.setTitle(childCareObj.getString("title"));
									news.add(items);
								}
								// A new adapter and totalPage are set only on "init". A "more"
								// response reuses both, so totalPage keeps the value from the last
								// fresh load.
								if ("init".equals(action)) {
									adapter = new PaginationAdapter(news);
									adapter.notifyDataSetChanged();
									listView.setAdapter(adapter);
									totalPage = json.getInt("totalPages");
								}
								adapter.notifyDataSetChanged();
								loadMoreButton.setText("查看更多...");
								// The footer hides only on exact equality. For example, totalPages
								// 3 hides it after the third page loads, while a response
								// reporting 0 pages leaves it shown.
								if (nowPage == totalPage) {
									loadMoreButton.setVisibility(View.GONE);
								}
								loading.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
								if ("more".equals(action)) {
									nowPage -= 1;
								}
								loadMoreButton.setText("查看更多...");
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
	 * Wraps the caller's list without copying it, so items added to news elsewhere show up once
	 * notifyDataSetChanged runs.
	 */
	class PaginationAdapter extends BaseAdapter {

		List<News> newsItems;

		public PaginationAdapter(List<News> newsitems) {
			this.newsItems = newsitems;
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
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.childcarelist_item, null);
			}
			TextView tvTitle = (TextView) view
					.findViewById(R.id.newscontent);
			tvTitle.setText(newsItems.get(position).getTitle());
			return view;
		}

		public void addNewsItem(News newsitem) {
			newsItems.add(newsitem);
		}
	}
}
