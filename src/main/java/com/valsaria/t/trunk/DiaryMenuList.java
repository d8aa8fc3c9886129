/*
 * Shows the seven most recent calendar dates, today first, as rows of a list, and opens Detail
 * with the same fixed text whichever row is tapped. onCreate builds the adapter through
 * initializeAdapter before attaching it, and then registers this activity as the scroll listener.
 * onScroll records the visible range and drops the footer once the list reaches datasize plus one
 * rows. getListFromUrl reads a "courselist" JSON array into News objects using the params that
 * searchData stores.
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

public class DiaryMenuList extends Activity implements
		AbsListView.OnScrollListener {
	private PaginationAdapter adapter;

	/**
	 * Request parameters passed to Utils.getJSONfromURL; null until searchData fills them.
	 */
	List<NameValuePair> params;

	private EditText searchText;
	private ListView listView;
	private View loadMoreView;
	private Button searchButton;
	private Handler handler;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * onScroll treats datasize + 1 rows (data plus footer) as the full list, so 38 gives 39.
	 */
	private int datasize = 38;
	private ProgressDialog proDialog;
	private String requestUrl = Const.REQUEST_HOST + "phone!getProList.action";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, so these two calls must
		// stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diarymenulist);
		Utils.initActivity(this);
		listView = (ListView) findViewById(R.id.lvNews);

		// initializeAdapter assigns the adapter field, so it has to run before setAdapter or a
		// null adapter is attached.
		initializeAdapter(requestUrl);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position and id are ignored, so every row opens Detail with identical content.
				Intent intent = new Intent();
				intent.setClass(DiaryMenuList.this, Detail.class);
				Bundle bundle = new Bundle();
				// The text is a fixed string whose lines are joined with "\n".
				String contextstr = "早餐：鲜豆浆" + "\n" + "配：三文治" + "\n" + "水果：橙 子"
						+ "\n" + "午餐：西洋菜鱼片汤" + "\n" + "冬菇薯仔焖上肉" + "\n" + "配：菜心、米饭"
						+ "\n" + "午点：芝麻眉豆瘦肉粥" + "\n" + "配：小馒头";
				// Detail receives the text under the key "context".
				bundle.putString("context", contextstr);
				intent.putExtras(bundle);
				DiaryMenuList.this.startActivity(intent);
			}
		});

		listView.setOnScrollListener(this);

		int[] images = new int[] { R.drawable.search, R.drawable.search2,
				R.drawable.search, R.drawable.search2, R.drawable.search,
				R.drawable.search2, R.drawable.search, R.drawable.search2,
				R.drawable.search, R.drawable.search2 };
	}

	private void initializeAdapter(String requestUrl){
		List<String> newsitems = new ArrayList();
		Calendar can = Calendar.getInstance();

		int sYear = can.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		int sMonth = can.get(Calendar.MONTH) + 1;
		int sDayOfMonth = can.get(Calendar.DAY_OF_MONTH);
		// Show the last seven days, starting with today
		for (int i =7; i>=1; i --) {
			// Numbers are joined without zero padding, so month 3, day 5 of year Y reads "Y-3-5".
			String dateLabel = sYear + "-" + sMonth + "-" + sDayOfMonth;
			// The label is captured before stepping back one day, so the first of the seven labels
			// is today and the last is six days ago; Calendar.add rolls months and years, so after
			// the first of January comes 31 December of the year before.
			can.add(Calendar.DAY_OF_MONTH, -1);
			sYear = can.get(Calendar.YEAR);
			sMonth = can.get(Calendar.MONTH) + 1;
			sDayOfMonth = can.get(Calendar.DAY_OF_MONTH);
			newsitems.add(dateLabel);
		}
		// A fresh adapter over the new list replaces the field on every call.
		adapter = new PaginationAdapter(newsitems);
	}
	
	/**
	 * Stores the search box text as "param.keyword" in params, then rebuilds the date list.
	 */
	private void searchData() {
		String keyword = searchText.getText().toString();
		params = new ArrayList();
		params.add(new BasicNameValuePair("param.keyword", keyword));
		initializeAdapter(requestUrl);
	}

	private void loadMoreData() {
		int count = adapter.getCount();
	}

	/**
	 * Any exception, such as a failed request or a missing "courselist" key, is printed and the
	 * items gathered so far are returned, so the result may be empty or partial; each News gets
	 * only its "id".
	 */
	private List<News> getListFromUrl(String Url) {
		List<News> newsitems = new ArrayList<News>();
		try {
			JSONObject json = Utils.getJSONfromURL(Url, params,
					getApplicationContext());
			JSONArray jsonArray = json.getJSONArray("courselist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject courseObj = jsonArray.getJSONObject(i);
				News items = new News();
				items.setId(courseObj.getString("id"));
				newsitems.add(items);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return newsitems;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// With firstVisibleItem 3 and visibleItemCount 5, the last visible index is 7.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		Log.e("========================= ", "========================");
		Log.e("firstVisibleItem = ", String.valueOf(firstVisibleItem));
		Log.e("visibleItemCount = ", String.valueOf(visibleItemCount));
		Log.e("totalItemCount = ", String.valueOf(totalItemCount));
		Log.e("========================= ", "========================");

		// totalItemCount counts the footer view, so the end is reached at 39 rows when datasize is
		// 38.
		if (totalItemCount == datasize + 1) {
			listView.removeFooterView(loadMoreView);
			Toast.makeText(this, "数据全部加载完!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Keeps the list it is given rather than a copy, so addNewsItem changes the caller's list too.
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
			// Each row's id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused, and a new row is inflated only when none is offered.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.growyear_item, null);
			}
			TextView content = (TextView) convertView
					.findViewById(R.id.newscontent);
			// The text is set on every call because a recycled view still holds an older row's
			// text.
			content.setText(newsItems.get(position));
			return convertView;
		}

		public void addNewsItem(String newsitem) {
			newsItems.add(newsitem);
		}
	}
}
