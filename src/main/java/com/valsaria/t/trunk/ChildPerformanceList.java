/*
 * Shows the last seven calendar days, newest first, in a ListView backed by the inner
 * PaginationAdapter. onCreate builds the list through initializeAdapter, attaches it, opens Detail
 * when a row is tapped and makes the activity the list's scroll listener. onScroll records which
 * rows are visible and, once the list reports datasize plus one items, removes the footer view and
 * shows a toast. getListFromUrl fetches JSON with the keyword parameters that searchData stores in
 * params and turns each entry of its courselist array into a News item.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChildPerformanceList extends Activity implements
		AbsListView.OnScrollListener {
	private PaginationAdapter adapter;
	private ListView listView;
	private ProgressDialog proDialog;
	private Handler handler;
	private View loadMoreView;
	private Button searchButton;
	private EditText searchText;

	private int visibleLastIndex = 0;
	private int visibleItemCount;

	/**
	 * Expected item total; onScroll compares it with the list's total count, which also counts
	 * footer views, hence the plus one there.
	 */
	private int datasize = 38;
	private String requestUrl = Const.REQUEST_HOST + "phone!getProList.action";
	/**
	 * Request parameters for getListFromUrl; null until searchData builds them from the search
	 * box.
	 */
	List<NameValuePair> params;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.childperformancelist);
		Utils.initActivity(this);
		listView = (ListView) findViewById(R.id.lvNews);
		initializeAdapter(requestUrl);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Every row opens Detail with an empty bundle, so the tapped position is not
				// passed on.
				Intent intent = new Intent();
				intent.setClass(ChildPerformanceList.this,Detail.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(this);
		int[] new_icons = { R.drawable.search, R.drawable.search2,
				R.drawable.search, R.drawable.search2, R.drawable.search,
				R.drawable.search2, R.drawable.search, R.drawable.search2,
				R.drawable.search, R.drawable.search2 };
	}

	/**
	 * Fills a fresh adapter with seven year-month-day strings, starting today and stepping back
	 * one day each round. Month is Calendar.MONTH plus one because that field counts from zero,
	 * and nothing is zero-padded, so the fifth of March ends in "-3-5".
	 */
	private void initializeAdapter(String requestUrl) {
		List<String> news = new ArrayList<String>();
		Calendar can = Calendar.getInstance();
		int year= can.get(Calendar.YEAR);
		int month=can.get(Calendar.MONTH)+1;
		int day =can.get(Calendar.DAY_OF_MONTH);
		String datetime;
		int i=7;
		// the last seven days, newest first
		while(i>=1){
			 datetime=year+"-"+month+"-"+day;
			 news.add(datetime);
			 // Calendar.add rolls month and year over, so stepping back from the first of a month
			 // gives the last day of the previous month.
			 can.add(Calendar.DAY_OF_MONTH, -1);
			 year=can.get(Calendar.YEAR);
			 month=can.get(Calendar.MONTH)+1;
			 day=can.get(Calendar.DAY_OF_MONTH);
			 i--;
		}
		
		adapter = new PaginationAdapter(news);
	}

	private void searchData() {
		String keyword = searchText.getText().toString();
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param.keyword", keyword));
		initializeAdapter(requestUrl);
	}

	private void loadMoreData() {
		int count = adapter.getCount();
	}

	/**
	 * Keeps only each element's id. Any exception, such as a failed request or a missing key, is
	 * printed and the items gathered so far are returned, so a failure yields a partial or empty
	 * list.
	 */
	private List<News> getListFromUrl(String Url) {
		List<News> news = new ArrayList<News>();
		try {
			JSONObject obj = Utils.getJSONfromURL(Url, params,
					getApplicationContext());
			JSONArray jsonArray = obj.getJSONArray("courselist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject courseObj = jsonArray.getJSONObject(i);
				News items = new News();
				items.setId(courseObj.getString("id"));
				news.add(items);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return news;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, first visible row 10 with 5 rows showing gives a last visible index of 14.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

		Log.e("========================= ", "========================");
		Log.e("firstVisibleItem = ", firstVisibleItem + "");
		Log.e("visibleItemCount = ", visibleItemCount + "");
		Log.e("totalItemCount = ", totalItemCount + "");
		Log.e("========================= ", "========================");
		// With datasize 38 this fires at a count of 39, that is 38 rows plus the footer.
		if (totalItemCount == datasize + 1) {
			listView.removeFooterView(loadMoreView);
			Toast.makeText(ChildPerformanceList.this, "数据全部加载完!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Holds the caller's list itself rather than a copy, so addNewsItem appends to that same list.
	 */
	class PaginationAdapter extends BaseAdapter {

		List<String> newsItems;

		public PaginationAdapter(List<String> newsitems) {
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

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Inflates only when the ListView offers no recycled row; a recycled row just has
				// its text replaced.
				view = getLayoutInflater().inflate(R.layout.growyear_item, null);
			}
			TextView newscontent = (TextView) view.findViewById(R.id.newscontent);
			newscontent.setText(newsItems.get(position));
			return view;
		}

		public void addNewsItem(String newsitem) {
			newsItems.add(newsitem);
		}
	}
}
