/*
 * Shows the current user's questions one page at a time, filtered by a replied or unreplied flag.
 * Each request URL is the base path plus the page number plus "?hasReply=" and the flag. An "init"
 * load empties the shared list, builds a new adapter and reads totalPages. A "more" load appends
 * to the same list and refreshes the adapter. nowPage tracks the last page requested. The
 * load-more footer hides when a page comes back empty or when nowPage reaches totalPage. Tapping a
 * row opens MessageDetail with its id.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

public class MessageList extends Activity{
	
	private ListView listView;
	private Handler handler = new Handler();
	/**
	 * Ends in a slash because getListFromUrl appends the page number directly to it.
	 */
	private String requestUrl = Const.REQUEST_HOST+"mobile/question/person/list/";
	/**
	 * One list instance for the whole activity. Init loads empty it in place instead of replacing
	 * it, so each adapter built from it reads the same rows.
	 */
	private List<News> news = new ArrayList<News>();
	private PaginationAdapter adapter;
	
	
	private TextView childcarelisttile,replyman;
	private LinearLayout loading;
	private int nowPage = 1;//当前页
	private int pageNo;
	
	List<NameValuePair> params;
	private ProgressDialog proDialog;
	
	/**
	 * Starts false, so the first load sends hasReply=false. The isreply button flips it.
	 */
	private boolean isReply = false;
	
	private Button reload,isreply;
	private int visibleItemCount; // 当前窗口可见项总数
	private View loadMoreView;
	private Button loadMoreButton;
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Not read anywhere in this class.
	 */
	private int datasize = 38;
	
	private int totalPage;
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_list);
	    Utils.initActivity(this);
	    findViewsById();
	    setListener();
    }
    private void findViewsById() {
		loading = (LinearLayout)findViewById(R.id.loading);
		childcarelisttile = (TextView)findViewById(R.id.childcarelisttile);
		listView = (ListView)findViewById(R.id.childcarelist);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		isreply = (Button)findViewById(R.id.isreply);
	    reload = (Button)findViewById(R.id.reload);
	    // The footer is added before any adapter is set, which older Android versions require for
	    // addFooterView.
	    listView.addFooterView(loadMoreView);
	    
	    initParam();
	    initializeAdapter(requestUrl);
	}
    private void setListener() {
    	// 添加单击事件
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer comes after the data rows, so positions 0 to n-1 map straight into
				// the adapter's list.
				News project = (News) adapter.getItem(position);
				 Intent intent = new Intent();
			    intent.setClass(MessageList.this,MessageDetail.class);
			    Bundle bundle = new Bundle();
			    bundle.putString("id",project.getId());
			    intent.putExtras(bundle);
				startActivity(intent);
			}
		});
    	loadMoreButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    		   public void onClick(View v) {
    				loadMoreData();
    		   }
    	 });
    	
	    reload.setOnClickListener(new View.OnClickListener() {
				@Override
			   public void onClick(View v) {
					initializeAdapter(requestUrl);
			   }
	    });
	    isreply.setOnClickListener(new View.OnClickListener() {
			@Override
		   public void onClick(View v) {
				// Each press flips isReply and swaps the button label, then reloads from page 1
				// with the new flag value.
				if(isReply){
					isreply.setText("\u5df2\u56de\u590d");
					isReply = false;
				}else{
					isreply.setText("\u672a\u56de\u590d");
					isReply = true;
				}
				searchData(isReply);
		   }
    	 });
    }
    private void initParam(){
    	Bundle b = this.getIntent().getExtras();
		if(b != null){
			String action = b.getString("action");
		}
		
    }
    
	
	private void initializeAdapter(String requestUrl){
		// Resets the page counter, so the later nowPage==totalPage check compares against page 1.
		nowPage = 1;
    	getListFromUrl(null,1,requestUrl, "init",isReply);
		
	}
	
	private void searchData(boolean isreply){
        nowPage = 1;
	    // Hides the soft keyboard before the list is reloaded.
	    Utils.closedInput(this);
	    getListFromUrl("",nowPage,requestUrl, "init",isreply);
	}
	
	private void loadMoreData() {
        // nowPage is advanced before the request is sent, and the footer's "more" action then asks
        // for that page.
        nowPage++;
        getListFromUrl("",nowPage,requestUrl, "more",isReply);
	}
	
	
	private void getListFromUrl(String keyword,int page,String url,final String action,boolean hasReply){
		
		// The footer is shown with its loading label on every load. The callback later changes the
		// label or hides the footer.
		loadMoreButton.setVisibility(View.VISIBLE); 
		loadMoreButton.setText("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
		if(!"more".equals(action)){
		loading.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// removeAll with the list itself as the argument removes every element, emptying the list
		// in place for a fresh first page.
		news.removeAll(news);
		}
		try {
	        // For example, page 2 with hasReply true gives
	        // ".../mobile/question/person/list/2?hasReply=true".
	        String requrl = url+page+"?hasReply="+hasReply;
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("keyword",keyword));
	        params.add(new BasicNameValuePair("userId",Session.userinfo.getId()));
			new AsyncObjectLoader().loadObject(requrl, params, this, new AsyncObjectHandler() {
				@Override
				public void loadFinshHandler(JSONObject json, boolean iserror) {
					try {
				        // Starts empty, so a null reply or a missing "result" leads to the
				        // empty-page branch below.
				        JSONArray jsonArray  = new JSONArray();
				        if(json!=null){
				        	jsonArray = (JSONArray) Utils.getJsonObj(json, "result");
							if(jsonArray==null){
								jsonArray  = new JSONArray();
							}
				        }
					    for (int i = 0; i < jsonArray.length(); i++) {
					    	JSONObject childCareObj = jsonArray.getJSONObject(i);
					    	News items = new News();
					    	items.setId(childCareObj.getString("id"));
							items.setTitle(childCareObj.getString("fatherTypeString"));
							String title = childCareObj.getString("title");
							// Titles longer than 50 characters are cut. A 60-character title
							// becomes its first 50 characters plus "...", 53 in all.
							if(title.length()>50){
								title = title.substring(0,50)+"...";
							}
							items.setContent(title);
							// The author is stored as the user name, and getView shows it only for
							// rows not flagged as replied.
							items.setUserName(childCareObj.getString("author"));
							news.add(items);
					     }
					    // An empty page hides the footer, since nothing more can be loaded, and
					    // shows a toast.
					    if(jsonArray.length()<=0){
					    	loadMoreButton.setVisibility(View.GONE);
					    	Toast.makeText(getApplicationContext(), "\u65e0\u6570\u636e",Toast.LENGTH_LONG).show();
					    }
					    // Only an init load creates the adapter and reads totalPages. When json is
					    // null, getInt throws, and the catch below still ends the loading state.
					    if("init".equals(action)){
					    	adapter = new PaginationAdapter(news);
						    adapter.notifyDataSetChanged();
					    	listView.setAdapter(adapter);
					    	totalPage = json.getInt("totalPages");
					    }
					    adapter.notifyDataSetChanged();
					    loadMoreButton.setText("\u67e5\u770b\u66f4\u591a...");
					    // With totalPages 3, the footer hides after the second "more" press, once
					    // nowPage is 3. When there are no results, the empty-page branch above has
					    // already hidden it.
					    if(nowPage==totalPage){
					    	loadMoreButton.setVisibility(View.GONE);
					    }
					    loading.setVisibility(View.GONE);
				        listView.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
						// A failed load still ends the loading state.
						loading.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				    
				}
					      
			});
		} catch (Exception e) {
			e.printStackTrace();
		}     	
	}
	class PaginationAdapter extends BaseAdapter {
		List<News> newsItems;
	    public PaginationAdapter(List<News> newsitems) {
		   this.newsItems = newsitems;
		}
	    public int getCount() {
		    return newsItems.size();
		}
	    public Object getItem(int position) {
		    return newsItems.get(position);
		}
	    public List<News> getItemsList(){
	    	return newsItems;
	    }
	    public long getItemId(int position) {
		    return position;
		}
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	if (convertView == null) {
	    		convertView = getLayoutInflater().inflate(R.layout.message_list_item, null);
			}
	    	 // When this flag is true, the author row is hidden and the name cleared. Otherwise
	    	 // the author name is written into replyman.
	    	 boolean replyboolean = newsItems.get(position).getIsIsreply();
			 TextView tvTitle = (TextView) convertView.findViewById(R.id.titletype);
			 TextView content = (TextView) convertView.findViewById(R.id.newscontent);
			 LinearLayout reptext = (LinearLayout)convertView.findViewById(R.id.reptext);
			 TextView replyman = (TextView) convertView.findViewById(R.id.replyman);
	         // Concatenating the Spanned with the brackets produces a plain String, so HTML
	         // styling in the type name is dropped.
	         tvTitle.setText("["+Html.fromHtml(newsItems.get(position).getTitle())+"]");
	         content.setText(Html.fromHtml(newsItems.get(position).getContent()));
	         if(!replyboolean){
	        	 replyman.setText(newsItems.get(position).getUserName());
	         }else{
	        	 reptext.setVisibility(View.GONE);
	        	 replyman.setText("");
	         }
	         return (convertView);
		}
	    
	    public void addNewsItem(News newsitem) {
		   newsItems.add(newsitem);
		}
	    
	}
	
}
