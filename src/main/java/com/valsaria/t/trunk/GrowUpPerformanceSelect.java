/*
 * Shows a grid of students for one week, lets the user narrow it by class, term and name, and
 * opens a student's detail screen on tap. onCreate finds the views, reads the title, weekId and
 * termId extras, then posts the user id and week id to the load-student endpoint. The reply fills
 * the class spinner and the student grid. The search button posts the current term, the class
 * chosen in the spinner and the typed name to the search-student endpoint, and the reply rebuilds
 * the grid. The students field and the adapter hold the same list, so a grid position indexes
 * both.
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
import com.valsaria.widget.MyDialogHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowUpPerformanceSelect extends Activity {

	private ProgressDialog proDialog;
 	private GridView listView;
	private EditText searchText;
	private LinearLayout searchzone; 
	private Button searchButton;
	private PaginationAdapter adapter;
	private TextView newscontent,childcarelisttile;
	private MyDialog myDialog;
	List<NameValuePair> params;
	private int totalPage;
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	private int pageNo;
	private int datasize = 38;
	private Handler handler = new Handler();
	private String weekId;
	/**
	 * The load endpoint's reply is read for the "classList" and "students" keys. The search
	 * endpoint's reply is read for "array". Both take form fields named params[...].
	 */
	private String requestUrl = Const.REQUEST_HOST+"mobile/grow/expression/load-student";
	private String requestSearch = Const.REQUEST_HOST+"mobile/grow/expression/search-student";
	private TextView growuplistdetailtitle;
	private LinearLayout titlebar;
	private int nowPage = 1;
	private LinearLayout loading;
	private Spinner spinner;
	/**
	 * Holds the id of the selected class and is sent as params[classesId] by the search. It stays
	 * null until the spinner's listener first fires.
	 */
	private String photoGarhKeyword;
	private String name;
	/**
	 * A field, never set back to true, so only the first selection callback in the activity's life
	 * takes the first-item branch.
	 */
	boolean isFirst =true;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.growupperformance_select);
		Utils.initActivity(this);
		findViewsById();
		setLister();
	}
	private List<News> students= new ArrayList< News>();
	private List<News> classList= new ArrayList< News>();
	/**
	 * Term id sent with each search and handed to the detail screen. It comes from the termId
	 * extra, and initTermList overwrites it when called with a non-null term.
	 */
	private String nowTerm="";
	private void findViewsById() {
		searchText = (EditText) findViewById(R.id.searchtext);
		searchzone  = (LinearLayout) findViewById(R.id.searchzone);
		searchButton = (Button) findViewById(R.id.searchbtn);
		listView = (GridView) findViewById(R.id.childcarelist);
		growuplistdetailtitle = (TextView) findViewById(R.id.childcarelisttile);
		titlebar  = (LinearLayout) findViewById(R.id.titlebar);
		spinner = (Spinner) findViewById(R.id.spinner);
		loading = (LinearLayout) findViewById(R.id.loading);
		// initParam must run before initData so that weekId is already read from the extras when
		// the first request posts it. It also needs the title view found above.
		initParam();
		initData();
 	}
	
	final List<News> yearList = new ArrayList<News>();
	
	/**
	 * Sets the title to the term name followed by a down arrow and records the term id. It then
	 * adds one News to yearList per entry in terms and makes the title toggle a dialog listing
	 * their titles. Any exception is swallowed, leaving whatever was set before it.
	 */
	private void initTermList(JSONArray terms, JSONObject term) {
		try{
			if(term!=null){
				growuplistdetailtitle.setText(term.getString("termName")+"  ▼");
				nowTerm=term.getString("id");
 			}
			if(terms!=null&&terms.length()>0){
				for (int i = 0; i < terms.length(); i++) {
					News termyear =new News();
					yearList.add(termyear);
				}
				growuplistdetailtitle.setOnClickListener(new View.OnClickListener(){
	 				@Override
	 				public void onClick(View v) {
	 					List<String>yearterms =new ArrayList<String>();
	 					for (int i = 0; i <  yearList.size(); i++) {
	 						yearterms.add(yearList.get(i).getTitle());
						}
	 					// The dialog is built on the first click only and reused afterwards, so
	 					// yearList titles are read once, at that first click.
	 					if (myDialog == null) {
	 						myDialog = new MyDialog(GrowUpPerformanceSelect.this, yearterms,
	 								new MyDialogHandler() {
	 									@Override
	 									public void onDialogItemClick(AdapterView<?> arg0, View view, int pos,
	 											long arg3) {
	 									}
 	 								});
 	 						int top = titlebar.getTop();
 	 						int height = titlebar.getHeight();
 	 						// Places the dialog just below the title bar. For example, a bar with
 	 						// top 0 and height 48 gives y = 48.
 	 						int y = top + height;
 	 						System.out.println("y:" + y);
 	 						myDialog.setPosition(-1, y);
 	 					}
 	 					// Each click flips the dialog: it hides an open one and shows a closed
 	 					// one.
 	 					if (myDialog.isShowing()) {
 	 						myDialog.dismiss();
 	 					} else {
 	 						myDialog.show();
 	 					}
 	 				}
 	 			});
			}
		}catch (Exception e) {

		}
		
	}
	/**
	 * Posts the user id and week id. The classList and students arrays are read from the reply
	 * through Utils.getJsonObj and cast to JSONArray.
	 */
	private void initData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("params[userId]", Session.userinfo.getId()));
		params.add(new BasicNameValuePair("params[weekId]", weekId));
		loading.setVisibility(View.VISIBLE);
		new AsyncObjectLoader().loadObject(this.requestUrl, params, this,
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						System.out.println(json);
						JSONArray classesList = (JSONArray) Utils
								.getJsonObj(json, "classList");
						JSONArray studentList = (JSONArray) Utils
								.getJsonObj(json, "students");
 						// A parsing failure leaves the screen as far as it got and hides the
 						// loading bar.
 						try {
 	 							// An empty or absent class list leaves classList and the spinner
 	 							// as they were.
 	 							if (classesList != null && classesList.length() > 0) {
 	 								classList = new ArrayList< News>();
									for (int i = 0; i < classesList.length(); i++) {
										JSONObject classListjson = classesList
												.getJSONObject(i);
										News news = new News();
										news.setId(classListjson.getString("id"));
 	 									news.setTitle(classListjson.getString("fullName"));
 	 									classList.add(news);
									}
 	 								initSpinner(classList);

								}
 	 							// An empty student list leaves the current grid in place rather
 	 							// than clearing it.
 	 							if (studentList != null&& studentList.length() > 0) {
 	 								initStudentList(studentList);
 	 							}
 	 							loading.setVisibility(View.GONE);
						} catch (Exception e) {
							loading.setVisibility(View.GONE);
						}
						
					}
					
		});
	}

 	/**
 	 * Replaces the students field with a fresh list built from userId, NAME and isFill, then
 	 * installs a new adapter over that same list. A JSONException on any row stops before the
 	 * adapter is replaced.
 	 */
 	private void initStudentList(JSONArray studentList) {
		students= new ArrayList< News>();
 		try {
			for (int i = 0; i < studentList.length(); i++) {
				JSONObject student = studentList
						.getJSONObject(i);
				News stu = new News();
				stu.setId(student.getString("userId"));
				stu.setTitle(student.getString("NAME"));
				String isFill=student.getString("isFill");
				// Only the exact string "1" marks a student as filled. Any other value, such as
				// "0" or "", gives false and the grey button in the grid.
				stu.setIsreply("1".equals(isFill));
				students.add(stu);
			}
			adapter = new PaginationAdapter(students);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
 	 
	}

 	/**
 	 * Fills the spinner with the class titles and records the selected class id in
 	 * photoGarhKeyword. titles[i] matches typeList.get(i), so a spinner position indexes typeList
 	 * directly.
 	 */
 	public void initSpinner(final List<News> typeList){
 		
 		try {
 			
 			
 			String[] titles = new String[typeList.size()];
 			for(int i=0;i<typeList.size();i++){
 				titles[i] = typeList.get(i).getTitle(); 				 				
 			}
 			//将可选内容与ArrayAdapter连接起来
 			ArrayAdapter<String> adapter = new ArrayAdapter<String>(GrowUpPerformanceSelect.this, R.drawable.myspinner,titles);

 			//设置下拉列表的风格
 			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

 			//将adapter 添加到spinner中
 			spinner.setAdapter(adapter);
 			
 			
 			//添加事件Spinner事件监听 
    		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
 				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
 					// The first callback always takes typeList entry 0. Later ones take the entry
 					// at the selected position, for example position 2 gives the third class's id.
 					if(isFirst){
 						photoGarhKeyword = typeList.get(0).getId(); 
 						isFirst=false;
 					}else{
 	 					photoGarhKeyword = typeList.get(arg2).getId(); 
 					}
  				}
     			public void onNothingSelected(AdapterView<?> arg0) {
				}
    		});  
    		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
 	}
	private void setLister() { 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

				// students and the adapter's list are the same object, so position arg2 picks the
				// same student from either.
				News item = (News) adapter.getItem(arg2);
				Intent intent = new Intent();
				intent.setClass(GrowUpPerformanceSelect.this, GrowUpPerFormancetabs.class);
				Bundle bundle = new Bundle();
				String title = students.get(arg2).getTitle();
				bundle.putString("title", title);
				bundle.putString("stuId", students.get(arg2).getId());
				bundle.putString("termId", nowTerm);
				bundle.putString("weekId", weekId);
  				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyword = searchText.getText().toString();
 				// Sends the term, class and name as they stand at the click. With no spinner
 				// selection yet, the class is null.
 				searchData(nowTerm,photoGarhKeyword, keyword);
			}
		});
	}

	private void initParam() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			growuplistdetailtitle.setText(bundle.getString("title"));
			weekId = bundle.getString("weekId");
			nowTerm = bundle.getString("termId");
 		}
	}

	/**
	 * Posts user, class, term, week and name to the search endpoint and rebuilds the grid from the
	 * reply's "array" key. The loading bar is hidden as soon as a reply arrives, before parsing.
	 */
	private void searchData(String termStr, String clssStr, String name) {
		loading.setVisibility(View.VISIBLE);
		Utils.closedInput(this);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("params[userId]", Session.userinfo
				.getId()));
		params.add(new BasicNameValuePair("params[classesId]", clssStr));
		params.add(new BasicNameValuePair("params[termId]", termStr));
		params.add(new BasicNameValuePair("params[weekId]", weekId));
		params.add(new BasicNameValuePair("params[name]", name));

		new AsyncObjectLoader().loadObject(requestSearch, params, this,
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						System.out.println(json);
						loading.setVisibility(View.GONE);
						JSONArray jarray = (JSONArray) Utils
								.getJsonObj(json, "array");
						// A missing "array" key, as after a failed request, empties the grid.
						if (jarray == null) {
							Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_LONG).show();
							jarray = new JSONArray();
						}
						initStudentList(jarray);
					}
				});
		

	}

	/**
	 * Moves to the next page and requests it with the current search text as the keyword.
	 */
	private void loadMoreData() {
		nowPage += 1;
		String keyword = searchText.getText().toString();
		getListFromUrl(keyword, nowPage, requestUrl, "more");
	}

	/**
	 * Requests one page of items by appending the page number to the URL, so page 2 on requestUrl
	 * ends in "load-student2". The grid is hidden first unless action is "more", and made visible
	 * again once the reply is parsed.
	 */
	private void getListFromUrl(String keyword, int page, String url,
			String action) {
		if (!"more".equals(action)) {
			listView.setVisibility(View.GONE);
		}
		try {
			url += page;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword", keyword));
			params.add(new BasicNameValuePair("userId", Session.userinfo
					.getId()));

			// 获取
			new AsyncObjectLoader().loadObject(url, params, this,
					new AsyncObjectHandler() {
						@Override
						public void loadFinshHandler(JSONObject json,
								boolean iserror) {

							try {
								JSONArray jsonArray = new JSONArray();
								// A null reply or a missing "result" key both become an empty
								// array, which leads to the no-data toast below.
								if (json != null) {
									jsonArray = (JSONArray) Utils.getJsonObj(
											json, "result");
									if (jsonArray == null) {
										jsonArray = new JSONArray();
									}

								}

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject childCareObj = jsonArray
											.getJSONObject(i);
									News items = new News();
									items.setId(childCareObj.getString("id"));
									items.setTitle(childCareObj.getString(
											"title").trim());
								}
								if (jsonArray.length() <= 0) {
									Toast.makeText(
											getApplicationContext(),
											"无数据",
											Toast.LENGTH_LONG).show();
								}
								listView.setVisibility(View.VISIBLE);
								return;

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
	 * Grid adapter over a list of students. It shows each name on a button coloured by the isFill
	 * flag, and a tap on the button opens the same detail screen as a tap on the cell.
	 */
	class PaginationAdapter extends BaseAdapter {
		List<News> newsItems;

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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The position is copied into a final local so the click listener created for this
			// cell keeps the position it was bound to.
			final int itemPosition = position;
 			// Recycled cells keep their old listener and background, so both are set again below
 			// on every call.
 			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.growupperformance_select_item,null);
  			}

			TextView tvTitle = (TextView) view.findViewById(R.id.newtitle);
			LinearLayout div = (LinearLayout) view.findViewById(R.id.btn);
 			tvTitle.setText(newsItems.get(position).getTitle());
 			// Filled students get the btn background and the others graybtn. Both branches set it,
 			// so a recycled cell never keeps the previous student's colour.
 			if(newsItems.get(position).getIsIsreply()){
  				div.setBackgroundResource(R.drawable.btn);
 			}else{
 				div.setBackgroundResource(R.drawable.graybtn);
			}
 			div.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The extras are built from the students list at this position, which matches
					// the adapter's list because initStudentList passes that same list in.
					News item = (News) adapter.getItem(itemPosition);
					Intent intent = new Intent();
					intent.setClass(GrowUpPerformanceSelect.this, GrowUpPerFormancetabs.class);
					Bundle bundle = new Bundle();
					String title = students.get(itemPosition).getTitle();
					bundle.putString("title", title);
					bundle.putString("stuId", students.get(itemPosition).getId());
					bundle.putString("termId", nowTerm);
					bundle.putString("weekId", weekId);
	  				intent.putExtras(bundle);
					startActivity(intent);
	 					}
			});
 			view.setPadding(5, 5, 5, 5);
			return view;
		}

		public void addNewsItem(News newsitem) {
			newsItems.add(newsitem);
		}
	}

}
