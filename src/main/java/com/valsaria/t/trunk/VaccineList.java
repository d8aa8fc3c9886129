/*
 * Shows a list of vaccines, each with its name and a block of age, dose count and preventable
 * diseases. On create it reads the title from the Intent extras, creates an adapter over the
 * shared news list and requests the vaccine items once with keyword and userId parameters. The
 * load callback appends each parsed item to news, then attaches the adapter and swaps the loading
 * view for the list.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class VaccineList extends Activity {

private LinearLayout loading;
private TextView childcarelisttile;
private Button searchButton;
/** 查询参数列表 */
List<NameValuePair> params;
private int pageNo;
private int totalPage;
private PaginationAdapter adapter;
private ListView listView;
private ProgressDialog proDialog;

// 当前页的最后一个项目的索引值
private int visibleLastIndex = 0;
private int visibleItemCount; // 当前窗口可见项总数
private int datasize = 38;
private Handler handler = new Handler();

private String requestUrl=Const.REQUEST_HOST+"/mobile/index/list-vaccine";

/**
 * Shared with the adapter, which keeps this same list, so items the load callback adds are what
 * the adapter shows.
 */
private List<News> news = new ArrayList<News>();
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.vaccinelist);
	Utils.initActivity(this);
	findViewsById();
}
private void findViewsById() {
	loading = (LinearLayout) findViewById(R.id.loading);
	this.childcarelisttile = (TextView) findViewById(R.id.childcarelisttile);
	this.searchButton = (Button) findViewById(R.id.searchbtn);
	listView = (ListView) findViewById(R.id.childcarelist);
	listView.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	});
	initParam();
	initializeAdapter(requestUrl);
	
}
/**
 * Only the title extra is displayed; with no extras the title keeps the text from its layout.
 */
private void initParam(){
	Bundle bundle = getIntent().getExtras();
	String action="";
	if(bundle!=null){
		action = bundle.getString("action");
		this.childcarelisttile.setText(bundle.getString("title"));
	}
}
private void initializeAdapter(String requestUrl) {
	// The adapter starts empty and is attached to the list only when the first response arrives.
	adapter = new PaginationAdapter(news);
	// 进入页面前先调用第一页
	getListFromUrl(null, 1, requestUrl, "init");
}
private void getListFromUrl(String keyword, int page, String url,
		String action) {
	try {
		List<NameValuePair> params=new ArrayList<NameValuePair>();   
        params.add(new BasicNameValuePair("keyword", keyword));   
        params.add(new BasicNameValuePair("userId", Session.userinfo.getId()));   
		new AsyncObjectLoader().loadObject(requestUrl, params,
				this, new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json,
							boolean iserror) {
						try {
							JSONArray jsonArray = new JSONArray();
							// A null response and a missing vaccineItems entry both end up as an
							// empty array, which leads to the 无数据 toast.
							if (json != null) {
								jsonArray = (JSONArray) Utils.getJsonObj(json,
										"vaccineItems");
								if (jsonArray == null) {
									jsonArray = new JSONArray();
								}
							}

							for (int index = 0; index < jsonArray.length(); index++) {
								JSONObject vaccineObj = jsonArray
										.getJSONObject(index);
								News items = new News();
								// An item missing id, name, descr, times or canPreventDisese
								// throws into the catch, which still swaps the loading view for
								// the list.
								items.setId(vaccineObj.getString("id"));
								items.setTitle(vaccineObj.getString("name"));
								items.setTitle(vaccineObj.getString("name"));
								// Content is three labelled lines (age, dose count, preventable
								// diseases), each ending in a newline.
								items.setContent("年龄:"
										+ vaccineObj.getString("descr")+"\n"+"次数:"+vaccineObj.getString("times")+"\n"+"可预防疾病："+vaccineObj.getString("canPreventDisese")+"\n");
								
								news.add(items);
							}
							
							if (jsonArray.length() <= 0) {
								Toast.makeText(getApplicationContext(),
										"无数据", Toast.LENGTH_LONG).show();
							}
							// Attaching the adapter only after news is filled is what first shows
							// the items.
							listView.setAdapter(adapter);
							loading.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
							loading.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}

					}

				});
	} catch (Exception ex) {
		ex.printStackTrace();
	}
}
/**
 * Adapter over a list owned by the caller; it stores the reference it is given and reads it on
 * every call.
 */
class PaginationAdapter extends BaseAdapter {
	List<News> newsItems;

	public PaginationAdapter(List<News> newsitems) {
		newsItems = newsitems;
	}

	public int getCount() {
		return newsItems.size();
	}

	public Object getItem(int index) {
		return this.newsItems.get(index);
	}

	public List<News> getItemsList() {
		return newsItems;
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reuses convertView when one is offered, and looks up both TextViews on every bind.
		if (view == null) {
			view = getLayoutInflater()
					.inflate(R.layout.vaccinelist_item, null);
		}
		TextView tvTitle = (TextView) view.findViewById(R.id.newtitle);
		TextView context = (TextView) view
				.findViewById(R.id.newscontent);
		tvTitle.setText(newsItems.get(index).getTitle());
		context.setText(newsItems.get(index).getContent());

		return view;
	}

	public void addNewsItem(News newItem) {
		newsItems.add(newItem);
	}

}
}
