/*
 * Shows a paged, searchable list of article titles fetched as JSON, and opens a detail screen for
 * a tapped item. The launching intent's "action" extra picks the list endpoint. Each request
 * appends the page number to that URL and sends the search box text as a "keyword" parameter.
 * Results arrive in an asynchronous loader callback, which appends to the shared news list that
 * the adapter also reads, so a refresh only needs notifyDataSetChanged. searchData restarts at
 * page 1 and replaces the list, while loadMoreData advances nowPage and appends.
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

public class HomeWarnHeath extends Activity {

	private String requestUrl = Const.REQUEST_HOST + "mobile/article/";
	private String requestArtcleUrl = Const.REQUEST_HOST
			+ "mobile/article/article?id=";// 文章url
	private int totalPage;// 总页数
	private int nowPage = 1;// 当前页
	private LinearLayout loading;
	private Handler handler = new Handler();
	private int datasize = 38;
	private View loadMoreView;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private ListView listView;
	private Button loadMoreButton;
	private PaginationAdapter adapter;
	private ImageView searchview;
	private LinearLayout searchzone;
	private Button searchButton;
	private EditText searchText;
	private TextView childcarelisttile;
	private ProgressDialog proDialog;
	/**
	 * Backing list for the list view. The adapter stores this same reference rather than a copy,
	 * so clearing or adding here changes what the list shows.
	 */
	private List<News> news = new ArrayList<News>();

	List<NameValuePair> params;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.homewarn_heath);
		Utils.initActivity(this);
		findViewsById();
	}

	// -------------------------------------------------

	/**
	 * 重置ui
	 */
	private void findViewsById() {
		loading = (LinearLayout) findViewById(R.id.loading);
		searchText = (EditText) findViewById(R.id.searchtext);
		searchview = (ImageView) findViewById(R.id.searchview);
		searchzone = (LinearLayout) findViewById(R.id.searchzone);
		childcarelisttile = (TextView) findViewById(R.id.childcarelisttile);
		searchButton = (Button) findViewById(R.id.searchbtn);
		listView = (ListView) findViewById(R.id.childcarelist);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMoreData();
			}
		});
		// Added before setAdapter runs in the load callback, which older Android versions require
		// for footer views.
		listView.addFooterView(loadMoreView);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchData();
			}
		});
		// ------------------------------
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				News project = (News) adapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(HomeWarnHeath.this, NewsDetail.class);
				Bundle bundle = new Bundle();
				// Only the title travels to the detail screen in the extras.
				bundle.putString("title", project.getTitle());
				intent.putExtras(bundle);
				HomeWarnHeath.this.startActivity(intent);
			}
		});

		// ----------------获取当前模块-------------------------
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String action = bundle.getString("action");
			// Example: action "1" gives REQUEST_HOST + "mobile/article/childcare1/list/", and
			// getListFromUrl later appends the page, as in ".../list/1". Without extras the base
			// "mobile/article/" URL is used as is.
			this.requestUrl += "childcare" + action + "/list/";
			childcarelisttile.setText(bundle.getString("title"));
		}
		// ----------------------------------------------
		loading.setVisibility(View.GONE);

		// The first load runs in "init" mode with a null keyword and page 1, which also builds the
		// adapter and reads the page count.
		initializeAdapter(requestUrl);
	}// end findViewsById

	// ----------------------------------------------

	private void initializeAdapter(String requestUrl) {
		getListFromUrl(null, 1, requestUrl, "init");
	}

	// ----------------------------------------------

	private void searchData() {
		// Search always restarts from the first page, and "init" mode clears the current items and
		// fetches a fresh totalPages.
		this.nowPage = 1;
		String keyword = searchText.getText().toString();
		Utils.closedInput(this);
		getListFromUrl(keyword, nowPage, requestUrl, "init");
	}

	private void loadMoreData() {
		// nowPage is advanced before the request is sent, so the callback's last-page check
		// compares against the page just requested.
		this.nowPage++;
		String keyword = searchText.getText().toString();
		Bundle bundle = this.getIntent().getExtras();
		getListFromUrl(keyword, nowPage, requestUrl, "more");
	}

	private void getListFromUrl(String keyword, int page, String url,
			final String action) {
		loadMoreButton.setVisibility(View.VISIBLE);
		loadMoreButton.setText("正在加载中...");
		// Any mode other than "more" hides the list behind the loading panel and empties the
		// shared list, so the new results replace the old ones instead of being appended.
		if (!"more".equals(action)) {
			loading.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			news.removeAll(news);
		}
		try {
			// Example: url ".../list/" and page 2 give ".../list/2".
			String requrl = url + page;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword", keyword));
			AsyncObjectLoader aol = new AsyncObjectLoader();
			aol.loadObject(requrl, params, this, new AsyncObjectHandler() {
				public void loadFinshHandler(JSONObject json, boolean iserror) {
					try {
						// Each element of "result" needs "id" and "title". A missing key throws
						// into the catch below, which skips the rest of the callback, so the
						// button text and visibility states are not updated.
						JSONArray jsonArray = json.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject childCareObj = jsonArray.getJSONObject(i);
							News items = new News();
							items.setId(childCareObj.getString("id"));
							items.setTitle(childCareObj.getString("title"));
							news.add(items);
						}
						// Only "init" creates the adapter and reads totalPages, so "more" loads
						// reuse both.
						if ("init".equals(action)) {
							adapter = new PaginationAdapter(news);
							adapter.notifyDataSetChanged();
							listView.setAdapter(adapter);
							totalPage = json.getInt("totalPages");
						}
						adapter.notifyDataSetChanged();
						loadMoreButton.setText("查看更多...");
						// Example: with totalPages 3, two load-more taps bring nowPage to 3 and
						// hide the footer button. The next search shows it again at the start of
						// getListFromUrl.
						if (nowPage == totalPage) {
							loadMoreButton.setVisibility(View.GONE);
						}
						loading.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over the list it is given, without copying it. Positions double as item ids.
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
			return this.newsItems;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the recycled row view when the list passes one, and inflates a new row only
			// otherwise.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.homewarn_heath_item, null);
			}
			TextView tvTitle = (TextView) view.findViewById(R.id.newstitle);
			tvTitle.setText(newsItems.get(position).getTitle());
			TextView tvContent = (TextView) view
					.findViewById(R.id.newscontent);
			tvContent.setText(newsItems.get(position).getContent());
			return view;
		}

		public void addNewsItem(News newsitem) {
			newsItems.add(newsitem);
		}

	}

}// end HomeWarnHeath
