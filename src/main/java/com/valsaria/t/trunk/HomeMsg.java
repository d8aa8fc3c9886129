/*
 * Fills a home-screen list of channels inside a view and activity handed in by the host, each row
 * showing a channel heading image, its title and its article titles. The host must call onCreate
 * after the view holds lvNews, loading and reload, because onCreate looks those up, sets the
 * listeners and starts the fetch. loadData parses the response into channel News objects whose
 * datalist holds article News objects, and PaginationAdapter turns each channel into a row.
 * Tapping an article opens NewsDetail, and tapping a channel image opens ChildCareList with the
 * channel id as action.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeMsg {
	/**
	 * Root view of the host layout. Every findViewById here goes through it, not through the
	 * activity.
	 */
	View context;
	Activity activity;
	private LinearLayout loading;
	private ListView listView;
	private ImageView titleimg;
	private View loadMoreView;
	private Button reload;
	private ProgressDialog proDialog;

	private EditText searchText;
	private Button searchButton;
	private PaginationAdapter adapter;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int datasize = 38;
	private int visibleItemCount; // 当前窗口可见项总数
	private Handler handler;
	private String requestUrl = Const.REQUEST_HOST
			+ "mobile/article/homeList";
	private String requestArtcleUrl = Const.REQUEST_HOST
			+ "mobile/article/article?id=";

	List<NameValuePair> params;
	private List ageinfoList = new ArrayList<News>();

	public HomeMsg(View v, Activity activity) {
		this.context = v;
		this.activity = activity;
	}

	public void onCreate() {
		findById();
		setListener();
		loadData(requestUrl);
	}

	private void findById() {
		listView = (ListView) context.findViewById(R.id.lvNews);
		loading = (LinearLayout) context.findViewById(R.id.loading);
		reload = (Button) context.findViewById(R.id.reload);
	}

	private void setListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int i = position + 1;
			}
		});
		reload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload repeats the whole fetch. loadData starts a new list, so rows are not
				// duplicated.
				HomeMsg.this.loadData(requestUrl);
			}
		});
	}

	private void initializeAdapter(String Url) {

	}

	private void searchData() {

	}

	private void loadData(String requestUrl) {
		// A fresh list is built on every load, and the adapter built from it replaces the previous
		// one.
		ageinfoList = new ArrayList<News>();
		loading.setVisibility(View.VISIBLE);
		new AsyncObjectLoader().loadObject(requestUrl, null,
				activity.getApplicationContext(), new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						try {
							// When iserror is true nothing is updated, so the loading view stays
							// visible until a reload succeeds.
							if (!iserror) {
								JSONArray jsonArray = json.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each element of data is itself a two-item array: index 0
									// holds the channel object and index 1 holds its articles
									// array.
									JSONArray jArray = jsonArray.getJSONArray(i);
									JSONObject channel = jArray.getJSONObject(0)
											.getJSONObject("channel");
									JSONArray datalistjson = jArray
											.getJSONObject(1)
											.getJSONArray("articles");
									News channeldata = new News();
									channeldata.setId(channel.getString("id"));
									channeldata.setTitle(channel
											.getString("name"));
									List<News> datalist = new ArrayList<News>();
									for (int j = 0; j < datalistjson.length(); j++) {
										JSONObject jsondata = datalistjson
												.getJSONObject(j);
										News data = new News();
										data.setId(jsondata.getString("id"));
										data.setTitle(jsondata
												.getString("title"));
										datalist.add(data);
									}
									channeldata.setDatalist(datalist);
									ageinfoList.add(channeldata);
								}
								// The list is shown only once every channel has parsed. An
								// exception partway leaves the previous adapter and the loading
								// view as they were.
								adapter = new PaginationAdapter(ageinfoList);
								listView.setAdapter(adapter);
								loading.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private List<News> getListFromUrl(String Url) {
		return null;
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

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Inflates a new row on each call instead of reusing v, so the article TextViews added
			// to msg always start from an empty layout.
			View view = activity.getLayoutInflater().inflate(R.layout.homemsg_item, null);
			TextView alltitle = (TextView) view.findViewById(R.id.typetitle);
			titleimg =(ImageView) view.findViewById(R.id.imgtitle);
			// Rows 1 to 6 get their own heading image. Later rows keep whatever image the row
			// layout declares.
			switch (position+1) {
			case 1: titleimg.setImageResource(R.drawable.jksh); break;
			case 2: titleimg.setImageResource(R.drawable.jksh2);break;
			case 3: titleimg.setImageResource(R.drawable.jksh3);break;
			case 4: titleimg.setImageResource(R.drawable.jksh4);break;
			case 5: titleimg.setImageResource(R.drawable.jksh5);break;
			case 6: titleimg.setImageResource(R.drawable.jksh6);break;
			}
			LinearLayout msgLayout = (LinearLayout) view.findViewById(R.id.msg);
			News news = newsItems.get(position);
			alltitle.setText(news.getTitle());
			// The channel News goes in the image's tag, so its click listener reads that row's own
			// channel even though every getView call overwrites the titleimg field.
			titleimg.setTag(news);
			for (int i = 0; i < news.getDatalist().size(); i++) {
				TextView textvew = new TextView(activity);
				LinearLayout.LayoutParams textParams1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textParams1.setMargins(5, 5, 5, 10);
				textvew.setLayoutParams(textParams1);
				textvew.setPadding(1, 5, 1, 5);
				textvew.setTextColor(activity.getResources().getColor(R.color.black));
				textvew.setTextSize(18);
				News detail = news.getDatalist().get(i);
				String title =detail.getTitle();
				// Titles of 10 or more characters are cut to the first 10 characters plus
				// "......". For example, a 12-character title shows 10 characters and the dots. A
				// null title or the text "null" is left as it is.
				if(title!=null&&!"null".equals(title)&&title.length()>=10){
					title = title.substring(0, 10)+"......";
				}
				textvew.setText(title);
				msgLayout.addView(textvew);
				// The article News is stored as the tag so the listener can open the right article
				// from whichever view was clicked.
				textvew.setTag(detail);
				textvew.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						News news = (News) v.getTag();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(activity, NewsDetail.class);
						bundle.putString("title", news.getTitle());
						bundle.putString("url", requestArtcleUrl
								+ news.getId());
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}
				});
			}

			titleimg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					News all = (News) v.getTag();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(activity, ChildCareList.class);
					bundle.putString("title", all.getTitle());
					// The channel id becomes the action extra that ChildCareList receives.
					bundle.putString("action", all.getId());
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
			return view;
		}

		public void addNewsItem(News newsitem) {
			newsItems.add(newsitem);
		}
	}
}
