/*
 * Shows a short list of top questions fetched from the portal and links to the full list and to
 * each question's detail. onCreate binds the views, which also starts the first load, and then
 * wires the listeners. Each load in getListFromUrl builds a fresh list and adapter, then sends the
 * asynchronous request. The callback fills that list and only then attaches the adapter. Tapping a
 * row opens MessageDetail with the row's id, the "more" panel opens MessageList, and reload runs
 * the same load again.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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

public class Message extends Activity{
	
	private ListView listView;
	private Handler handler = new Handler();
	private String requestUrl = Const.REQUEST_HOST+"mobile/question/topList/";
	private String requestSpinnerUrl = Const.REQUEST_HOST+"mobile/question/getTypes";
	private String requestSaveUrl = Const.REQUEST_HOST+"mobile/question/create";
	/**
	 * Replaced by a new list on every load; the adapter built in the same step wraps this exact
	 * instance, and the request callback adds rows to it.
	 */
	private List<News> news = new ArrayList<News>();
	private PaginationAdapter adapter;
	
	
	
	private Spinner spinner;
	
	boolean isFirst = true;
	private List groupList = new ArrayList();
	
	LinearLayout more;
	
	
	private LinearLayout loading;
	
	List<NameValuePair> params;
	private ProgressDialog proDialog;
	
	Button reload;
	private Button submit; 
	private EditText edittext; 
	
	private Spinner typeSpinner;
	private int selectType = 1;
	List<News> typeList = new ArrayList<News>();
	private int index = 0;
	private int pageNo;
	private int totalPage;
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message);
    	Utils.initActivity(this);
    	// findViewsById also triggers the first load, so the listView and loading panel used by
    	// the callback are bound before any request is sent.
    	findViewsById();
	    setListener();
    }
    private void findViewsById() {
    	listView = (ListView) findViewById(R.id.msghomelist);
    	spinner = (Spinner) findViewById(R.id.spinner);
    	
    	loading = (LinearLayout) findViewById(R.id.loading);
    	
    	more = (LinearLayout)findViewById(R.id.more);
    	reload = (Button)findViewById(R.id.reload);
    	submit = (Button)findViewById(R.id.submit);
    	edittext = (EditText)findViewById(R.id.edittext);
	    
	    initParam();
	    initializeAdapter(requestUrl);
	    
	    
	}
    private void initParam(){
    	Bundle b = this.getIntent().getExtras();
		if(b != null){
			String action = b.getString("action");
		}
		
    }
    private void setListener() {
    	// 添加单击事件
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// No header or footer view is added to this list, so the clicked position
					// indexes the adapter's list directly. The row's id is passed under key "id",
					// which MessageDetail reads as the question id.
					News project = (News) adapter.getItem(position);
					Intent intent = new Intent();
				    intent.setClass(Message.this,MessageDetail.class);
				    Bundle bundle = new Bundle();
				    bundle.putString("id",project.getId());
				    intent.putExtras(bundle);
					startActivity(intent);
			}
		});
    
    	more.setOnClickListener(new View.OnClickListener() {
    			@Override
    		   public void onClick(View v) {
    				// Opens MessageList with an empty bundle, so that screen starts from its own
    				// defaults.
    				Intent intent = new Intent();
				    intent.setClass(Message.this,MessageList.class);
				    Bundle bundle = new Bundle();
				    
				    intent.putExtras(bundle);
					startActivity(intent);
    		   }
    	 });
    
	    reload.setOnClickListener(new View.OnClickListener() {
				@Override
			   public void onClick(View v) {
					// Reload goes through the same path as the first load, so a fresh list and
					// adapter replace the rows shown once the reply arrives.
					initializeAdapter(requestUrl);
			   }
	    });
    }
    
	 
	/**
	 * Loads the top questions from the portal into a new list; a reload replaces what is shown.
	 */
	private void initializeAdapter(String requestUrl){
		getListFromUrl(null,1,requestUrl,"init");
	}
	
	
	/**
	 * The request is sent to the requestUrl field with two parameters, keyword and the current
	 * user's id. Rows are built only inside the asynchronous callback.
	 */
	private void getListFromUrl(String keyword,int page,String url,final String action){
        news = new ArrayList<News>();
        adapter = new PaginationAdapter(news);
        // The loading panel stays visible until the callback finishes building the rows.
        loading.setVisibility(View.VISIBLE);
		try {
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("keyword",keyword));
	        // Session.userinfo must already be set. If this line throws, the outer catch prints
	        // the error, no request is sent, and the loading panel stays visible.
	        params.add(new BasicNameValuePair("userId",Session.userinfo.getId()));
			new AsyncObjectLoader().loadObject(requestUrl, params, this, new AsyncObjectHandler() {
				@Override
				public void loadFinshHandler(JSONObject json, boolean iserror) {
					try {
				        // Starts empty, so a null reply or a reply without "toplist" runs the loop
				        // zero times and leads to the empty-result toast.
				        JSONArray jsonArray  = new JSONArray();
				        if(json!=null){
				        	jsonArray = (JSONArray) Utils.getJsonObj(json, "toplist");
							if(jsonArray==null){
								jsonArray  = new JSONArray();
							}
				        }
					    for (int i = 0; i < jsonArray.length(); i++) {
					    	JSONObject childCareObj = jsonArray.getJSONObject(i);
					    	News items = new News();
					    	items.setId(childCareObj.getString("id"));
							// The row title is the parent type name in square brackets, for
							// example "[Health]".
							items.setTitle("["+childCareObj.getString("fatherTypeString")+"]");
							String content = childCareObj.getString("title");
							// Titles longer than 12 characters are cut. A 20-character title
							// becomes its first 12 characters plus "...", 15 characters in all. A
							// title of 12 or fewer characters is kept whole.
							if(content.length()>12){
								content = content.substring(0,12)+"...";
							}
							items.setContent(content);
							news.add(items);
					     }
					    // An empty result shows a toast but still attaches the empty adapter below
					    // and hides the loading panel.
					    if(jsonArray.length()<=0){
					    	Toast.makeText(getApplicationContext(), "\u6682\u65e0\u56de\u590d",Toast.LENGTH_LONG).show();
					    }
					    // The adapter is attached only after all rows are added, so the list
					    // renders the full data without a notifyDataSetChanged call.
					    listView.setAdapter(adapter);
					    loading.setVisibility(View.GONE);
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
	 * Reads rows straight from the list passed in, without copying it, so rows added to that list
	 * show once the list view refreshes.
	 */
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
	    	
	    	// Recycled row views are reused as they are, and only the two text views are reset for
	    	// the new position.
	    	if (convertView == null) {
	    		convertView = getLayoutInflater().inflate(R.layout.homelist_item, null);
			}
			 
			 TextView tvTitle = (TextView) convertView.findViewById(R.id.titletype);
			 TextView content = (TextView) convertView.findViewById(R.id.newscontent);
	         tvTitle.setText(newsItems.get(position).getTitle());
	         // The content goes through Html.fromHtml, so any HTML markup in the question title is
	         // rendered, not shown as raw text.
	         content.setText(Html.fromHtml(newsItems.get(position).getContent()));
	         
	         return (convertView);
		}	
	    public void addNewsItem(News newsitem) {
		   newsItems.add(newsitem);
		}
	}
	
	  /** 
	   * 弹出提示对话框，确定后清空输入框
	   */  
	private void showDialog(String mess,final boolean isok){
		// The single button is the negative button; pressing it closes the dialog and empties the
		// input box, whatever value isok has.
		AlertDialog.Builder b = new AlertDialog.Builder(this)
	    .setTitle("Message")
	    .setMessage(mess)
	    .setNegativeButton("\u786e\u5b9a",new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {   
	    	edittext.setText("");
	    }
	   });
	   b.show();	
	}
	  
}
