/*
 * Shows a teacher's students in a grid for end-of-term comments, with a term picker, a class
 * spinner and a name search. onCreate binds views, then initData posts the user id to the list
 * endpoint; its callback fills the term title and yearList, the class spinner and the student
 * grid. Picking a term in the dialog or pressing search calls searchData, which posts term, class
 * and name to the search endpoint and rebuilds the grid through initStudentList. Tapping a
 * student's button opens EndTermAssessInput with the shown title, the student id and the current
 * term id. nowTerm and photoGarhKeyword carry the selected term and class between these paths.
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
import android.widget.AdapterView.OnItemSelectedListener;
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

public class EndTermAssess extends Activity {
	
	private EditText searchText;
	
	private Button searchButton;
	private LinearLayout searchzone;
	
	private GridView listView;

	private PaginationAdapter adapter;
	private LinearLayout titlebar;
	
	private Spinner spinner;
	private int visibleLastIndex = 0;
	private int datasize = 38;
	
	private Handler handler = new Handler();
	
	private String requestUrl = Const.REQUEST_HOST+"mobile/grow/teacher/term-commment/list-student";
	private String requestSearch = Const.REQUEST_HOST+"mobile/grow/teacher/term-commment/search-student";
	private MyDialog myDialog;
	private String name;
	
	private TextView childcarelisttile;
	private TextView newscontent;
	
	private int nowPage = 1;
	private int pageNo;
	private int totalPage;
	private ProgressDialog proDialog;
	/**
	 * Holds the id of the class picked in the spinner, not a search word; searchData sends it as
	 * params[classesId]. It stays null until the spinner's first selection callback.
	 */
	private String photoGarhKeyword;
	
	private TextView growupyeartitle;
	
	/**
	 * Set from the list response's "term", then by each pick in the term dialog; sent as termId by
	 * searchData and passed on to the input screen.
	 */
	private String nowTerm;//当前学年

	/**
	 * True until the spinner's first onItemSelected call, which then always takes the first
	 * class's id.
	 */
	boolean isFirst = true;
	private LinearLayout loading;

	private int visibleItemCount;

	/**
	 * The list the grid currently shows; each initStudentList call replaces it rather than
	 * appending, and getView's click handler reads from it by position.
	 */
	private List<News> students = new ArrayList<News>();

	private List<News> classList = new ArrayList<News>();

	/**
	 * Grows on each initData response; final so the dialog's item handler can read it.
	 */
	final  List<News> yearList = new ArrayList<News>();
	List<NameValuePair> params;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.end_term_assess);
        Utils.initActivity(this);
        findViewsById();
		setLister();
    }
    
    private void findViewsById() {
    	searchText = (EditText)this.findViewById(R.id.searchtext);
    	
    	searchzone = (LinearLayout)this.findViewById(R.id.searchzone);

    	searchButton = (Button)this.findViewById(R.id.searchbtn);
    	listView = (GridView)this.findViewById(R.id.childcarelist);
    	growupyeartitle = (TextView)this.findViewById(R.id.growupyeartitle);
    	titlebar = (LinearLayout)this.findViewById(R.id.titlebar);
    	spinner = (Spinner)this.findViewById(R.id.spinner);
    	loading = (LinearLayout)this.findViewById(R.id.loading);
    	
    	// initData runs only after every view is bound, because its callback writes to
    	// growupyeartitle, spinner, listView and loading.
    	initParam();
    	//加载数据
    	initData();
    }
    
    private void initData() {
		//加载数据
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Session.userinfo must already be set when this screen opens, or this call fails before
		// any request is made.
		params.add(new BasicNameValuePair("params[userId]",Session.userinfo.getId()));
		
		// The loader is hidden again in the callback on both the normal and the exception path.
		loading.setVisibility(View.VISIBLE);
		new AsyncObjectLoader().loadObject(requestUrl, params, EndTermAssess.this,new AsyncObjectHandler(){

			@Override
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				System.out.println(json);
				
				// Each of the four keys is optional: a null result just skips that part of the
				// screen below.
				JSONArray terms = (JSONArray)Utils.getJsonObj(json, "terms");
				
				JSONObject term = (JSONObject)Utils.getJsonObj(json, "term");
				
				JSONArray classesList = (JSONArray)Utils.getJsonObj(json, "classList");
				JSONArray studentList = (JSONArray)Utils.getJsonObj(json, "students");
				
				try{
					if(term != null){
						// The down arrow marks the title as tappable; it is stripped again when
						// the title is passed to the input screen.
						growupyeartitle.setText(term.getString("termName")+"  ▼");
						nowTerm = term.getString("id");
					}
					
					if(terms != null && terms.length() > 0){
						for(int i = 0; i  < terms.length() ; i++){
							News termyear = new News();
							JSONObject jsonob = terms.getJSONObject(i);
							
							termyear.setId(jsonob.getString("id"));
							termyear.setTitle(jsonob.getString("termName"));
							yearList.add(termyear);
						}
						// Only attached when terms exist. The dialog is built on first tap from
						// yearList titles and reused afterwards, so its items are fixed at that
						// first open even though the title list is rebuilt on each click.
						growupyeartitle.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								List<String> yearterms = new ArrayList<String>();
								for(int i = 0; i < yearList.size(); i++){
									yearterms.add(yearList.get(i).getTitle());
								}
								if(myDialog == null){
									myDialog = new MyDialog(EndTermAssess.this,yearterms,new MyDialogHandler(){

										@Override
										public void onDialogItemClick(
												AdapterView<?> arg0, View view,
												int pos, long arg3) {
											// pos indexes yearList directly, because the dialog's
											// titles were built from yearList in the same order.
											growupyeartitle.setText(yearList.get(pos).getTitle()+"  ▼");
											nowTerm = yearList.get(pos).getId();
											nowTerm = nowTerm = yearList.get(pos).getId();
											//重新加载数据
											searchData(nowTerm,photoGarhKeyword,"");
											searchText.setText("");
											myDialog.dismiss();
										}
									});
									
									// Places the dialog just under the title bar: a bar at top 0
									// with height 48 gives y 48. The x of -1 is passed as it
									// stands.
									int top = titlebar.getTop();
									int height = titlebar.getHeight();
									
									int y = top+height;
									System.out.println("y:"+y);
									myDialog.setPosition(-1, y);
								}
								
								// The same title tap toggles the dialog open and closed.
								if(myDialog.isShowing()){
									//隐藏，无须处理
									myDialog.dismiss();
								}else{
									//显示
									myDialog.show();
								}
							}});
					}
					
					if(classesList != null && classesList.length() > 0){
						// A fresh list replaces classList, so a second load does not duplicate
						// classes; it is only rebuilt when the response has classes.
						classList = new ArrayList<News>();
						for(int i = 0; i < classesList.length();i++){
							JSONObject classListjson = classesList.getJSONObject(i);
							News news = new News();
							news.setId(classListjson.getString("id"));
							news.setTitle(classListjson.getString("fullName"));
							
							classList.add(news);
						}
						
						initSpinner(classList);
					}
					
					// With no students in the response the grid is left as it was; no adapter is
					// set.
					if(studentList != null && studentList.length() >0){
						initStudentList(studentList);
					}
					
					loading.setVisibility(View.GONE);
				}catch(Exception e){
					loading.setVisibility(View.GONE);
				}
				
			}});
	}

	/**
	 * Builds a new students list from rows keyed by uppercase ID and NAME plus isFill, then puts a
	 * new adapter over it. A JSONException stops the loop before the new adapter is set.
	 */
	private void initStudentList(JSONArray studentList) {
		students = new ArrayList<News>();
		
		try{
			for(int i = 0; i < studentList.length();i++){
				JSONObject student = studentList.getJSONObject(i);
				
				News stu = new News();
				
				stu.setId(student.getString("ID"));
				stu.setTitle(student.getString("NAME"));
				
				String isFill = student.getString("isFill");
				// Only the string "1" counts as filled; any other value gives false, and getView
				// draws those cells with the gray background.
				stu.setIsreply("1".equals(isFill));
				students.add(stu);
			}
			
			adapter = new PaginationAdapter(students);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	 /**
	  * Spinner titles are the class fullNames in typeList order, so a spinner position maps
	  * straight to a typeList index.
	  */
	 public void initSpinner(final List<News> typeList) {
		 
		 try{
			 String titles[] = new String[typeList.size()];
					  for(int i=0;i<typeList.size();i++) {
					  titles[i]=typeList.get(i).getTitle();
					  }
					  
			 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.drawable.myspinner,titles);
			 
			 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 spinner.setAdapter(adapter);
			 spinner.setOnItemSelectedListener(new OnItemSelectedListener(){

				 @Override
				 public void onItemSelected(AdapterView<?> arg0,
						 View arg1, int arg2, long arg3) {
					 // The first callback takes index 0's id whatever the position; later
					 // callbacks take the class at the chosen position.
					 if(isFirst){
						 photoGarhKeyword = typeList.get(0).getId();
						 isFirst = false;
					 }else{
						 photoGarhKeyword = typeList.get(arg2).getId();
					 }
				 }

				 @Override
				 public void onNothingSelected(AdapterView<?> arg0) {
					 
				 }

			 });
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	 }
	 
	 private void setLister(){		
			// Left empty: navigation is handled by each cell's button in getView.
			listView.setOnItemClickListener(new OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
				}
			});
			
			// Searches with the current term, class and typed text; nowTerm or photoGarhKeyword is
			// still null if the list response had no term or the spinner has not fired yet.
			searchButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					//搜索内容
					String keyword = searchText.getText().toString();
					//搜索当前的档案内容
					searchData(nowTerm,photoGarhKeyword,keyword);
				}});
	}
	
	private void initParam(){
		Bundle bundle = this.getIntent().getExtras();
	}

	/**
	 * Posts user, class, term and name. In the callback the loader is hidden first, then a missing
	 * "array" counts as empty: the no-data toast shows and the grid is rebuilt with no students.
	 */
	private void searchData(String termStr,String clssStr,
			String name) {
		
		//请求对象列表查询
		loading.setVisibility(View.VISIBLE);
		// Closes the soft keyboard so the results are not hidden under it.
		Utils.closedInput(this);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("params[userId]",Session.userinfo.getId()));
		params.add(new BasicNameValuePair("params[classesId]",clssStr));
		params.add(new BasicNameValuePair("params[termId]",termStr));
		params.add(new BasicNameValuePair("params[name]",name));

		new AsyncObjectLoader().loadObject(requestSearch, params, EndTermAssess.this,new AsyncObjectHandler(){

			@Override
			public void loadFinshHandler(JSONObject json, boolean iserror) {

				System.out.println(json);
				
				loading.setVisibility(View.GONE);
				JSONArray jarray = (JSONArray)Utils.getJsonObj(json, "array");
				if(jarray == null){
					Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_LONG).show();
					jarray = new JSONArray();
				}
				initStudentList(jarray);
			}});
	}
	
	private void loadMoreData(){
		// Moves to the next page before the request, so the first call asks for page 2.
		nowPage ++;
		String keyword = searchText.getText().toString();
		getListFromUrl(keyword,nowPage, requestUrl,"more");
	}
	
	/**
	 * Hides the grid unless action is "more", posts keyword and userId, and shows the grid again
	 * once the response comes back. A null json or a missing "result" counts as no rows and shows
	 * the no-data toast.
	 */
	private void getListFromUrl(final String keyword,int page,String url,final String action){
		//加载显示
		if(!"more".equals(action)){
			listView.setVisibility(View.GONE);
		}
		
		try{
			// The page number is joined straight onto the URL: page 2 with requestUrl ends in
			// "list-student2".
			String requrl = url+page;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword", keyword));
			params.add(new BasicNameValuePair("userId",Session.userinfo.getId()));
			
			new AsyncObjectLoader().loadObject(requrl, params, EndTermAssess.this,new AsyncObjectHandler(){

				@Override
				public void loadFinshHandler(JSONObject json, boolean iserror) {
					try{
						JSONArray jsonArray = new JSONArray();
						if(json!= null){
							jsonArray = (JSONArray)Utils.getJsonObj(json, "result");
							if(jsonArray==null){
								jsonArray = new JSONArray();
							}
						}
						for(int i = 0; i < jsonArray.length();i++){
							JSONObject childCareObj = jsonArray.getJSONObject(i);
							News items = new News();
							items.setId(childCareObj.getString("id"));
							items.setTitle(childCareObj.getString("title").trim());
						}
						
						
						
						if(jsonArray.length()>0){

						}else{
							Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_LONG).show();
						}
						
						listView.setVisibility(View.VISIBLE);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Backs the grid with the list it is given, held by reference; an item's id is its position.
	 */
	class PaginationAdapter extends BaseAdapter{
		List<News> newsItems;
		
		public PaginationAdapter(List<News> newsitems){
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
		
		public List<News> getItemsList(){
			return newsItems;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A recycled view is reused, and the layout is inflated only when there is none.
			if(view == null){//判断系统缓存是否存在View实例
					   //构造view
				view = EndTermAssess.this.getLayoutInflater().inflate(R.layout.end_term_assess_item, null);//取得试图对象实例
			}
			
			TextView tvTitle = (TextView)view.findViewById(R.id.newtitle); //获取item中 的TextView
			LinearLayout div = (LinearLayout)view.findViewById(R.id.btn);
			tvTitle.setText(newsItems.get(position).getTitle());
			
			// The background is set on every bind, because a recycled view would otherwise keep
			// the previous student's colour.
			if(newsItems.get(position).getIsIsreply()){
				div.setBackgroundResource(R.drawable.btn);
			}else{
				div.setBackgroundResource(R.drawable.graybtn);
			}
			// A new listener is set on each bind so that it captures this cell's position.
			div.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					News item = (News) adapter.getItem(position);
					
					Intent intent = new Intent();
					intent.setClass(EndTermAssess.this, EndTermAssessInput.class);
					Bundle bundle = new Bundle();
					
					
					// Title for the input screen: term name without the arrow, a newline, an
					// indent, then the student name, e.g. "Term A  ▼" becomes "Term A  " followed
					// by "\n     Student".
					String title = growupyeartitle.getText().toString().replaceAll("▼", "");		
					title += "\n     "+students.get(position).getTitle();
					
					bundle.putString("title", title);
					// Reads students rather than newsItems; they are the same list whenever the
					// adapter was built by initStudentList.
					bundle.putString("stuId",students.get(position).getId());
					// Carries the term selected at the moment of the tap.
					bundle.putString("termId",nowTerm);

					intent.putExtras(bundle);
					
					EndTermAssess.this.startActivity(intent);
				}});
			
			view.setPadding(5, 5, 5, 5);
			
			return view;
		}
		
		/**
		 * Appends to the list shared with students; the grid only redraws after
		 * notifyDataSetChanged.
		 */
		public void addNewsItem(News newsitem){
			newsItems.add(newsitem);
		}
		
	}
	
}
