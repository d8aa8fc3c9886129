/*
 * Lists six fixed entries titled "星期1" to "星期6" under the title passed in the launching intent.
 * onCreate sets the layout, and findViewsById does the rest of the setup: it wires the list click,
 * reads the "title" extra and builds the adapter. No request is sent, because initializeAdapter
 * ignores its URL argument and only calls initDays. Tapping an entry opens ChildrenMenuDetail with
 * that entry's title and an article URL built from its id.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaria.enity.News;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ChildrenMenuSelect extends Activity {

	private EditText searchText;
	private Button searchButton;
	private TextView childcarelisttile;
	private TextView searchview;
	private LinearLayout searchzone;
	private ListView listView;
	private PaginationAdapter adapter;
	private int pageNo;
	private int totalPage;
	private int visibleItemCount;
	private int visibleLastIndex = 0;
	private int datasize = 38;
	private Handler handler = new Handler();
	private Button loadMoreButton;
	private View loadMoreView;
	private String requestUrl = Const.REQUEST_HOST + "mobile/article/";
	private String requestArtcleUrl = Const.REQUEST_HOST + "mobile/article/article?id=";
	private ProgressDialog proDialog;
	List<NameValuePair> params;
	private String homeHealth = Const.REQUEST_HOST + "/mobile/index/list-article-by-father-channel/";
	private String notification = Const.REQUEST_HOST + "/mobile/index/find-notification?id=";
	private String notificationlist = Const.REQUEST_HOST + "/mobile/index/list-notification/";
	private int nowPage = 1;
	/**
	 * PaginationAdapter keeps this same list and not a copy, so addNewsItem also adds to this
	 * field.
	 */
	private List<News> news = new ArrayList<News>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.childrenmenu_select);
		Utils.initActivity(this);
		findViewsById();
	}

	private void findViewsById() {

		searchText = (EditText) findViewById(R.id.searchtext);
		searchview = (TextView) findViewById(R.id.searchview);
		searchzone = (LinearLayout) findViewById(R.id.searchzone);
		childcarelisttile = (TextView) findViewById(R.id.childcarelisttile);
		searchButton = (Button) findViewById(R.id.searchbtn);
		listView = (ListView) findViewById(R.id.childcarelist);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 indexes the adapter directly because the list has no header view, so
				// position 0 is the first entry.
				News project = (News) adapter.getItem(arg2);
				Intent intent = new Intent();
				intent.setClass(ChildrenMenuSelect.this, ChildrenMenuDetail.class);

				Bundle bundle = new Bundle();
				bundle.putString("title", project.getTitle());
				// The id is appended after "article?id="; for example, an entry with id 12 gives
				// "...mobile/article/article?id=12".
				bundle.putString("url", requestArtcleUrl + project.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		initParam();
		initializeAdapter(requestUrl);
	}

	private void initParam() {
		// Only the "title" extra is read. When the intent has no extras, the title view keeps the
		// text from its layout.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			childcarelisttile.setText(bundle.getString("title"));

		}

	}

	private void initializeAdapter(String requestUrl) {
		initDays();
	}

	private void initDays() {
		// Adds entries 1 through 6 in order, so position 0 is "星期1" and position 5 is "星期6".
		for (int i = 1; i <= 6; i++) {
			News single = new News();
			single.setTitle("星期" + i);
			news.add(single);
		}
		adapter = new PaginationAdapter(news);

		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
	}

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

		/**
		 * Returns the list the adapter holds, not a copy.
		 */
		public List<News> getItemsList() {
			return newsItems;
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled view is reused when one is given; only the title text is set for each
			// row.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.childrenmenu_select_item, null);

			}

			TextView tvTitle = (TextView) view.findViewById(R.id.newscontent);
			tvTitle.setText(newsItems.get(position).getTitle());
			return view;
		}

		/**
		 * Adds to the shared list without calling notifyDataSetChanged, so the caller must notify
		 * before the list redraws with the new item.
		 */
		public void addNewsItem(News newsitem) {
			newsItems.add(newsitem);
		}
	}

}
