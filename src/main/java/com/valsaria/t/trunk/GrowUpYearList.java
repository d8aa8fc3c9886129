/*
 * Lists the years 2012 down to 2009 and opens the GrowUpList screen when a row is tapped. The
 * title starts as the current year with a down arrow. Tapping it toggles a dialog of the same four
 * years, and choosing one writes that year into the title. The scroll listener records the visible
 * range, and once the list holds 39 rows it removes the footer and shows an all-loaded toast.
 * getListFromUrl fetches synchronously with the params field, which searchData sets.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;
import com.valsaria.widget.MyDialog;
import com.valsaria.widget.MyDialogHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GrowUpYearList extends Activity implements AbsListView.OnScrollListener {

	private ProgressDialog proDialog;
	private ListView listView;
	private EditText searchText;
	private Button searchButton;
	private PaginationAdapter adapter;
	private View loadMoreView;
	private TextView growupyeartitle;
	private MyDialog myDialog;
	List<NameValuePair> params;

	private int visibleLastIndex = 0;
	private int visibleItemCount;

	/**
	 * The number of data rows expected in total. onScroll compares the list's row count against
	 * this plus one footer row.
	 */
	private int datasize = 38;
	private Handler handler;
	private String requestUrl = Const.REQUEST_HOST+"phone!getProList.action";
	private RelativeLayout titlebar;
 	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.growupyearlist);
		Utils.initActivity(this);
		listView = (ListView) findViewById(R.id.lvNews);
		growupyeartitle = (TextView) findViewById(R.id.growupyeartitle);
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		initializeAdapter(requestUrl);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(GrowUpYearList.this, GrowUpList.class);
				Bundle bundle = new Bundle();
				// The bundle is empty, so GrowUpList gets no extras about which year was tapped.
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		listView.setOnScrollListener(this);
		// Formats today's date as a four-digit year, so the title can show a year outside the
		// 2009–2012 list.
		growupyeartitle.setText(new SimpleDateFormat("yyyy").format(new Date())+ "  ▼");
		final List<String> yearList = new ArrayList<String>();
		for (int i = 2012; i >= 2009; i--) {
			yearList.add(String.valueOf(i));
		}
		growupyeartitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built once on the first click and reused. Each later click
				// dismisses it if showing, or shows it otherwise.
				if (myDialog == null) {
					myDialog = new MyDialog(GrowUpYearList.this, yearList,
							new MyDialogHandler() {
								@Override
								public void onDialogItemClick(AdapterView<?> arg0, View view, int pos,
										long arg3) {
									// pos indexes yearList in the same newest-first order the
									// dialog shows, so position 0 writes "2012".
									growupyeartitle.setText(yearList.get(pos) + "  ▼");
									myDialog.dismiss();
								}
							});
					int top = titlebar.getTop();
					int height = titlebar.getHeight();
					// Places the dialog just under the title bar, for example top 0 plus height 56
					// gives y = 56.
					int y = top + height;
					System.out.println("y:" + y);
					myDialog.setPosition(-1, y);
				}
				if (myDialog.isShowing()) {
					myDialog.dismiss();
				} else {
					myDialog.show();
				}
			}
		});
	}

	/**
	 * The adapter's rows come from the loop alone: four strings from 2012 down to 2009.
	 */
	private void initializeAdapter(String requestUrl) {
		List<String> news = new ArrayList<String>();

		for (int i = 2012; i >= 2009; i--) {
			news.add(String.valueOf(i));
		}
		adapter = new PaginationAdapter(news);
	}

	private void searchData() {
		String keyword = searchText.getText().toString();
		params = new ArrayList<NameValuePair>();
		// params is a field because getListFromUrl reads it when it calls Utils.getJSONfromURL.
		params.add(new BasicNameValuePair("param.keyword", keyword));
		initializeAdapter(requestUrl);
	}

	private void loadMoreData() {
		int count = adapter.getCount();
	}

	/**
	 * Fetches JSON synchronously with the params field and turns each "courselist" entry into a
	 * News carrying only its id. A failure returns whatever entries were parsed before it,
	 * possibly none.
	 */
	private List<News> getListFromUrl(String Url) {
		List<News> news = new ArrayList<News>();
		try {
			JSONObject json = Utils.getJSONfromURL(Url, params,
					getApplicationContext());

			JSONArray jsonArray = json.getJSONArray("courselist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject courseObj = jsonArray.getJSONObject(i);
				News items = new News();
				items.setId(courseObj.getString("id"));
				news.add(items);
			}
			return news;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return news;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1;
		int i = itemsLastIndex + 1;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// The index of the last visible row, for example first 3 with 5 visible gives 7.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		Log.e("========================= ", "========================");
		Log.e("firstVisibleItem = ", firstVisibleItem + "");
		Log.e("visibleItemCount = ", visibleItemCount + "");
		Log.e("totalItemCount = ", totalItemCount + "");
		Log.e("========================= ", "========================");
		// 39 rows means the 38 data rows plus one footer, at which point the footer is removed and
		// the all-loaded toast shown.
		if (totalItemCount == datasize + 1) {
			listView.removeFooterView(loadMoreView);
			Toast.makeText(this, "数据全部加载完!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * List adapter over year strings. It writes each string into the newscontent view of a
	 * growyear_item row and reuses recycled rows.
	 */
	class PaginationAdapter extends BaseAdapter {
		List<String> newsItems;

		public PaginationAdapter(List<String> newsitems) {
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

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.growyear_item,
						null);
			}

			TextView context = (TextView) view.findViewById(R.id.newscontent);
			context.setText(newsItems.get(position));
			return view;
		}

		public void addNewsItem(String newsitem) {
			newsItems.add(newsitem);
		}
	}

}
