/*
 * Shows a teacher's students as a grid of buttons and lets the user narrow them by class and name.
 * On creation it posts the session user's id to the list endpoint. The reply gives the current
 * term id, the classes that fill the spinner and the students that fill the grid. The spinner
 * stores the chosen class id. The search button sends that id, the stored term id and the typed
 * name to the search endpoint, whose reply replaces the grid's data. Each cell's background shows
 * whether the student's entry is filled, and tapping it opens GrowUpDailyList with that student's
 * id.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;
import com.valsaria.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowUpDailySelect extends Activity {

	private GridView listView;
	private Button searchButton;
	private EditText searchText;
	private LinearLayout loading; 
	private LinearLayout searchzone;
	private LinearLayout titlebar;
	private TextView childcarelisttile;
	private ProgressDialog proDialog;
	private TextView newscontent;
	private TextView growupyeartitle;
	private MyDialog myDialog;
	private Spinner spinner;
	private String name;
	private String nowTerm;
	private String photoGarhKeyword;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private int datasize=38;
	private Handler handler = new Handler();
	private PaginationAdapter adapter;

	private int pageNo;
	private int totalPage;
	/**
	 * Used by initData as is, and by loadMoreData with a page number appended directly to it.
	 */
	private String requestUrl=Const.REQUEST_HOST+"mobile/grow/teacher/term-commment/list-student"; // 异步加载数据地址
	/**
	 * Only searchData posts here, and its reply's "array" replaces the grid contents.
	 */
	private String requestSearch=Const.REQUEST_HOST+"mobile/grow/teacher/term-commment/search-student"; // 异步加载数据地址
	
	List<NameValuePair> params;
	/**
	 * Starts at 1 and is incremented before each request, so the first "more" request asks for
	 * page 2.
	 */
	private int nowPage=1;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		this.setContentView(R.layout.end_term_assess);
		Utils.initActivity(this);
		findViewsById();
		setLister();
	}

	/**
	 * 根据ID找到实例组件
	 */
	private void findViewsById() {
		searchText = (EditText) findViewById(R.id.searchtext);
		searchzone = (LinearLayout) findViewById(R.id.searchzone);
		searchButton = (Button) findViewById(R.id.searchbtn);
		listView = (GridView) findViewById(R.id.childcarelist);
		growupyeartitle = (TextView) findViewById(R.id.growupyeartitle);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		spinner = (Spinner) findViewById(R.id.spinner);
		loading = (LinearLayout) findViewById(R.id.loading);
		initParam();
		initData();
	}

	/**
	 * 加载班级和学生列表
	 */
	private void initData() {
		// The first request carries only the user id; the term, classes and students all come back
		// from the server.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("params[userId]", Session.userinfo.getId()));
		loading.setVisibility(View.VISIBLE);
		// The handler rebuilds the spinner and the grid only when the matching array is present
		// and non-empty, so an empty array leaves whatever was shown before.
		new AsyncObjectLoader().loadObject(this.requestUrl, params, GrowUpDailySelect.this,
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json ,boolean iserror) { 
						System.out.println(json);
						JSONArray termList = (JSONArray)Utils.getJsonObj(json, "terms");
						JSONObject chterm= (JSONObject)Utils.getJsonObj(json, "term");
						JSONArray classesList= (JSONArray)Utils.getJsonObj(json, "classList");
						JSONArray stulist= (JSONArray)Utils.getJsonObj(json, "students");
						try{
							// nowTerm stays null until a reply carries a "term" object, and
							// searches send whatever it holds.
							if(chterm!=null){
								nowTerm=chterm.getString("id");
							}
							if(classesList!=null&&classesList.length()>0){
								// Class entries reuse News: "id" goes into the id and "fullName"
								// into the title shown in the spinner.
								classList=new ArrayList<News>(); 
								for (int i = 0; i < classesList.length(); i++) {
									JSONObject classListjson = classesList.getJSONObject(i);
									News news = new News();
									news.setId(classListjson.getString("id"));
									news.setTitle(classListjson.getString("fullName")); 
									classList.add(news);
								} 
								initSpinner(classList); 
							}
							if(stulist!=null&&stulist.length()>0){
								initStudentList(stulist);
							}
							// An exception from a missing key hides the loading bar as well.
							loading.setVisibility(View.GONE);
						}catch(Exception e){ loading.setVisibility(View.GONE); }
				}
		});
	}

	private void initStudentList(JSONArray stulist ){
		// A fresh list is built on every call, and a new adapter wraps that same list. This keeps
		// students and the adapter's items identical, which the cell click handler relies on when
		// it reads students by position. If a key is missing, getString throws partway through the
		// loop and the grid keeps its old adapter.
		students=new ArrayList<News>(); 
			try {
				for (int i = 0; i < stulist.length(); i++) {
					JSONObject student = stulist.getJSONObject(i);
					News childnews = new News();
					childnews.setId(student.getString("ID"));
					childnews.setTitle(student.getString("NAME")); 
					String isFill=student.getString("isFill");
					// Only the exact string "1" marks the entry as filled; any other value, such
					// as "0", shows it as unfilled.
					childnews.setIsreply("1".equals(isFill)?true:false);
					students.add(childnews);
				}
				adapter = new PaginationAdapter(students); 
				listView.setAdapter(adapter); 
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}  
	}
	private List<News> students=new ArrayList<News>();
	private List<News> classList=new ArrayList<News>();
	final List<News> yearList = new ArrayList<News>();   
	
	/**
	 * Makes the first selection callback take entry 0 whatever position it reports; later
	 * callbacks use the chosen position.
	 */
	boolean isFirst=true;
	/**  
     * 初始化共用下拉列表  
     */   
    public void initSpinner(final List<News> typeList) {  
        try {  
            // Titles are built in the same order as typeList, so a spinner position indexes the
            // matching class id.
            String[] titles = new String[typeList.size()];  
            for (int i = 0; i < typeList.size(); i++) {  
                titles[i] = typeList.get(i).getTitle();  
            }   
            // This local adapter is separate from the grid's adapter field of the same name.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.drawable.myspinner, titles);     
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   
            spinner.setAdapter(adapter);   
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent,
						View view, int position, long id) {
					if(isFirst){
						photoGarhKeyword = typeList.get(0).getId(); 
						isFirst=false;
					}else{
						photoGarhKeyword = typeList.get(position).getId(); 
					}
				} 
				public void onNothingSelected(AdapterView<?> parent) { 
				} 
			}); 
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    } 

	/**
	 * 单击grid view中的单个项
	 */
	private void setLister() {
		// Opening a student is handled by the listener that getView sets on each cell's button
		// area.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			 
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {   

			}
		});
		 
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The class id is whatever the spinner last stored, and it stays null if no
				// selection callback has run yet.
				String searchStr = searchText.getText().toString();
				// nowTerm is the current term of the first load's reply.
				searchData(nowTerm,photoGarhKeyword,searchStr);
			} 
		});
	}

	/**
	 * 初始化跳转过来带的参数(只有键值对象)
	 */
	private void initParam() {
		Intent intent = GrowUpDailySelect.this.getIntent();
		Bundle extras = intent.getExtras(); 
	}

	/**
	 * 按学期、班级和姓名查询学生
	 */
	private void searchData(String termStr,String clssStr,String name) {
		// Shows the loading bar and closes the keyboard before the request; the reply handler
		// hides the bar again.
		loading.setVisibility(View.VISIBLE); 
		Utils.closedInput(this);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("params[userId]",Session.userinfo.getId()));
		params.add(new BasicNameValuePair("params[classesId]",clssStr));
		params.add(new BasicNameValuePair("params[termId]",termStr));
		params.add(new BasicNameValuePair("params[name]",name)); 
		new AsyncObjectLoader().loadObject(requestSearch, params, this,
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json ,boolean iserror) { 
						System.out.println(json);
						loading.setVisibility(View.GONE);
						// With no "array" key, the user sees a toast and an empty array still goes
						// through initStudentList, which leaves the grid empty.
						JSONArray jarray = (JSONArray) Utils.getJsonObj(json,"array");
						if(jarray==null){
							Toast.makeText(getApplicationContext(),"无数据", Toast.LENGTH_LONG).show();
							jarray =new JSONArray();
						}
						initStudentList(jarray);
					}
				});
	}
	/**
	 * 加载更多数据 UI组件驱动
	 */
	private void loadMoreData() {
		 
		// The page is advanced before the request, so each call asks for the next page after the
		// last one asked for.
		nowPage=nowPage+1;
		String searchStr = searchText.getText().toString();
		getListFromUrl(searchStr, nowPage, requestUrl, "more");
	}

	/**
	 * Ajax方式加载 URL：ajax数据页面地址 more:是否为加载更多
	 */
	private void getListFromUrl(String keyword, int pageno, String url, String requesttype) {
		// A first-page load hides the grid until the reply arrives, while "more" keeps the current
		// items visible.
		if (!"more".equals(requesttype)) { 
			listView.setVisibility(View.GONE);
		}
		try {
			// The page number is concatenated with no separator, so page 2 on requestUrl ends in
			// "list-student2".
			url = url + pageno ;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword", keyword)); 
			params.add(new BasicNameValuePair("userId", Session.userinfo.getId()));
			new AsyncObjectLoader().loadObject(url, params, this,
					new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject json ,boolean iserror) {
							try {
								JSONArray jsonArray =new JSONArray();
								// A null reply or a missing "result" key is treated as an empty
								// array, which shows the "no data" toast.
								if(json!=null){
									jsonArray = (JSONArray) Utils.getJsonObj(json,"result");
									if(jsonArray==null){
										jsonArray =new JSONArray();
									}
								} 
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject childCareObj = jsonArray.getJSONObject(i);
									News items = new News();
									items.setId(childCareObj.getString("id"));
									items.setTitle(childCareObj.getString("title").trim());
								}
								if (jsonArray.length() <= 0) {
									Toast.makeText(getApplicationContext(),"无数据", Toast.LENGTH_LONG).show();
								}
								// Shows the grid again after every reply that parses, including an
								// empty one.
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
	 * Backs the student grid. It wraps the given list by reference, so addNewsItem appends to that
	 * same list, and getItemId is just the position.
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
		// 重写getView方法
		public View getView(int position, View convertView, ViewGroup parent) {
			// Captured as final so the click listener uses the position this cell was bound to.
			// Because recycled cells get a new listener on each bind, the old position is
			// replaced.
			final int itemPosition=position;
			if (convertView == null) {
				// A recycled cell is reused as is; only its title, background and listener are
				// reset below.
				convertView = getLayoutInflater().inflate( R.layout.end_term_assess_item, null);
			} 
			TextView tvTitle = (TextView) convertView.findViewById(R.id.newtitle); 
			tvTitle.setText(newsItems.get(position).getTitle());
			final LinearLayout div=(LinearLayout)convertView.findViewById(R.id.btn);
			tvTitle.setText(newsItems.get(position).getTitle());
			// Filled entries get the btn background and unfilled ones get graybtn, so a reused
			// cell never keeps the other state.
			if(newsItems.get(position).getIsIsreply()){
				div.setBackgroundResource(R.drawable.btn);
			}else{
				div.setBackgroundResource(R.drawable.graybtn);
			}
			div.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					News item  = (News)adapter.getItem(itemPosition);
					Intent intent = new Intent();
					intent.setClass(GrowUpDailySelect.this, GrowUpDailyList.class);
					Bundle bundle = new Bundle();
					// Reads the id from students, which is the same list the adapter shows since
					// initStudentList builds both together.
					bundle.putString("stuId", students.get(itemPosition).getId());		
					intent.putExtras(bundle);
					startActivity(intent);

				}
			});
			convertView.setPadding(5, 5, 5, 5);
			return convertView;
		}
		// 新增一个item
		public void addNewsItem(News newsitem) {
			this.newsItems.add(newsitem);
		}
	}
}
