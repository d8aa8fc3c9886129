/*
 * Shows a paged list of a student's items from "/mobile/dr/list", with keyword search and a "load
 * more" footer button. onCreate calls findViewsById, which wires the buttons, reads the student id
 * from the intent and issues the first request. Every request goes through getListFromUrl: action
 * "init" empties the shared news list and builds a new adapter, while "more" appends to the list.
 * nowPage holds the last page requested and totalPage comes from the latest "init" response, and
 * together they decide when the footer hides. Rows load the user's avatar and each thumbnail
 * asynchronously, and loaded thumbnail bitmaps are collected in bitMapList.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.utils.AsyncImageHandler;
import com.valsaria.utils.AsyncImageLoader;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GrowUpDailyList extends Activity {
	private Button loadMoreButton;
	private View loadMoreView;
	private PaginationAdapter adapter;
	private AsyncImageLoader asyncImageLoader;
	private int visibleLastIndex = 0;  
	private EditText searchText;
	private Button searchButton;
	private int pageNo;
	private int totalPage;
	private int visibleItemCount;  
	private ListView listView;
	private int datasize = 38;
	private ProgressDialog proDialog;
	private Handler handler = new Handler();
	private LinearLayout loading;
	private LinearLayout previewdiv;
	private String requestUrl=Const.REQUEST_HOST+"/mobile/dr/list";
	private String requestArtcleUrl=Const.REQUEST_HOST+"mobile/article/article?id=";
	private String homeHealth=Const.REQUEST_HOST+"/mobile/index/list-article-by-father-channel/";
	private String notification=Const.REQUEST_HOST+"/mobile/index/find-notification?id=";
	private String notificationlist=Const.REQUEST_HOST+"/mobile/index/list-notification/";
	private TextView searchview;
	/**
	 * Starts at 1 to match the page requested by the first "init" load.
	 */
	private int nowPage=1;
	List<NameValuePair> params;
	/**
	 * The adapter wraps this same list object, so clearing or appending here directly changes the
	 * rows shown.
	 */
	private List<News> news=new ArrayList<News>();
	private TextView childcarelisttile;
	/**
	 * Stays empty when the activity is started without extras.
	 */
	String studentId="";
	private String username;
	/**
	 * Full avatar URL, built from Const.imgFileUrl and the "photo" field. Every response
	 * overwrites it, and all rows share it.
	 */
	private String avter;
	private List bitMapList=new ArrayList();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.growupdailylist);
		Utils.initActivity(this);
		findViewsById();
		
	}

	private void findViewsById() {
		loading= (LinearLayout) findViewById(R.id.loading);
		searchText=(EditText)findViewById(R.id.searchtext);
		
		searchview=(TextView)findViewById(R.id.searchview);
		
		childcarelisttile=(TextView)findViewById(R.id.childcarelisttile);
		
		searchButton=(Button)findViewById(R.id.searchbtn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchData();
			}
		});
		listView =(ListView) findViewById(R.id.childcarelist);
        loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);  
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);  
        loadMoreButton.setOnClickListener(new View.OnClickListener() {  
                public void onClick(View v) {  
                        loadMoreData();  
                }  
        });  
        // On older Android releases a footer must be added before setAdapter, and setAdapter only
        // runs later, in the load callback.
        listView.addFooterView(loadMoreView); // 设置列表底部视图
  
		
		// initParam runs first so the first request already carries the student id.
		initParam();
		//获取新闻列表
		initializeAdapter(requestUrl);
	}


	private void initParam() {
		Bundle b=this.getIntent().getExtras();
		if(b != null){
			studentId=b.getString("stuId");
		}
		
	}
	/**  
     * Adapter初始化  
     */  
     private void initializeAdapter(String requestUrl) {  
    	 // Requests page 1 with a null keyword. The "init" action clears the list and builds the
    	 // adapter.
    	 getListFromUrl(null, 1, requestUrl, "init");
     }  
     /**
      * Resets to page 1 and uses "init", so earlier results are discarded before the search
      * results arrive.
      */
     private void searchData() {  
      
            	nowPage=1;
        		String keyword=searchText.getText().toString();
        		Utils.closedInput(this);
            	getListFromUrl(keyword, nowPage,requestUrl,"init");
      }  
     private void loadMoreData() {  
    	// Advanced before the request, and rolled back if the request fails.
    	nowPage=	nowPage+1;
    	getListFromUrl("",nowPage,requestUrl,"more");
  }
     /**
      * action chooses the mode: "more" keeps the existing rows, and any other value replaces them.
      * The footer button shows a loading label until the callback resets it.
      */
     private void getListFromUrl(String keyword, int page,String url,final String action){
    	 loadMoreButton.setVisibility(View.VISIBLE);
    	 loadMoreButton.setText("正在加载中...");
    	 String requrl=url;
    	 // Hides the list behind the loading view and empties news, since removeAll with the list
    	 // itself removes every element.
    	 if(!"more".equals(action)){
    		 loading.setVisibility(View.VISIBLE);
    		 listView.setVisibility(View.GONE);
    		 news.removeAll(news);
    	 }
 		try {
 			List<NameValuePair> params = new ArrayList<NameValuePair>();
 			params.add(new BasicNameValuePair("keyword",keyword));
 			params.add(new BasicNameValuePair("pageNo",String.valueOf(page)));
 			params.add(new BasicNameValuePair("userId",Session.userinfo.getId()));
 			params.add(new BasicNameValuePair("studentId",studentId));
 			params.add(new BasicNameValuePair("isall","true"));
 			new AsyncObjectLoader().loadObject(requrl,params,this, new AsyncObjectHandler(){
 			public void loadFinshHandler(JSONObject myjson, boolean iserror) {
 			 // Only a failed "more" request rolls nowPage back and returns. A failed "init" goes
 			 // on to parsing, and if that throws, the catch leaves the loading view visible
 			 // because the code that hides it is never reached.
 			 if(iserror&&"more".equals(action)){
 				 nowPage=nowPage-1;
 				 loadMoreButton.setText("查看更多...");
 				 Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
 				 return;
 			 }
 			 try {
 				avter=Const.imgFileUrl+(String) Utils.getJsonObj(myjson, "photo");
				username=(String) Utils.getJsonObj(myjson, "username");
 				JSONObject json=(JSONObject) Utils.getJsonObj(myjson, "list");
 				JSONArray toplist=(JSONArray) Utils.getJsonObj(json, "result");
 				if(toplist!=null&&toplist.length()>0){
 				 for (int i = 0; i <toplist.length() ; i++) {
 					 final News newsobj=new News();
 					 JSONObject jsonobj=toplist.getJSONObject(i);
 					 newsobj.setId(jsonobj.getString("id"));
					 newsobj.setTitle(jsonobj.getString("name"));
					 newsobj.setImgSrc(jsonobj.getString("link"));
					 newsobj.setImgSrcthumb(jsonobj.getString("thumbLink"));
					 // The literal text "null" means no date. Otherwise the value is read as epoch
					 // milliseconds and reformatted as yyyy.MM.dd. A non-numeric value throws, and
					 // the catch then stops the rest of this response.
					 newsobj.setDate((jsonobj.getString("playTime").equals("null"))?null:jsonobj.getString("playTime"));
					 if(newsobj.getDate()!=null){
						 Calendar can = Calendar.getInstance();
						 can.setTimeInMillis(Long.parseLong(newsobj.getDate()));
						 newsobj.setDate(new SimpleDateFormat("yyyy.MM.dd").format(can.getTime()));
					 }
					 news.add(newsobj);
				}
 				}
 				// An absent result counts as no data.
 				if(toplist==null||toplist.length()<=0){
 					// An empty page hides the footer, but for "init" the code still goes on to
 					// attach an adapter over the empty list.
 					loadMoreButton.setVisibility(View.GONE);
 					Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_LONG).show();
 				}	
					// Only "init" creates the adapter and reads totalPages. "more" reuses the
					// existing adapter and keeps the totalPage from the last "init".
					if("init".equals(action)){
					adapter=new PaginationAdapter(news);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					totalPage=(json.getInt("totalPages"));
					}
					adapter.notifyDataSetChanged();
	
			 loadMoreButton.setText("查看更多...");
			 // The footer hides once the last page is reached. For example, with totalPages 3, the
			 // first load and one more leave it visible, and the second "more" sets nowPage to 3
			 // and hides it. With totalPages 1 it hides right after the first load.
			 if(nowPage==totalPage){
				 loadMoreButton.setVisibility(View.GONE);
			 }
			 // The list is shown again only on this success path.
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
	 * Its constructor replaces the activity's asyncImageLoader field, so each "init" gets a fresh
	 * loader. getView reads rows from the activity's news list rather than newsItems. Both are the
	 * same object because the only construction passes news.
	 */
	class PaginationAdapter extends BaseAdapter {  
		List<News> newsItems;  

		public PaginationAdapter(List<News> newsitems){  
			
			asyncImageLoader =new AsyncImageLoader();
			newsItems=newsitems;  
		}  

		public int getCount(){  
			return newsItems.size();
		}

		public Object getItem(int position) {
			return newsItems.get(position);  
		}  

		public List<News> getItemsList() {
			return newsItems;  
		}  

		public long getItemId(int position) {  
			return position;  
		}  

		/**
		 * A new row is inflated on every call and the passed-in view is ignored, so no rebinding
		 * state carries over between rows.
		 */
		public View getView(final int position,View view, ViewGroup viewgroup) {
			View itemView = getLayoutInflater().inflate(R.layout.growupdailylist_item, null);

			TextView tvTitle = (TextView)itemView.findViewById(R.id.growuplisttext);
			final	ImageView imageview=(ImageView) itemView.findViewById(R.id.growuplistimg);
			ImageView avterview=(ImageView) itemView.findViewById(R.id.avter);
			TextView date=(TextView) itemView.findViewById(R.id.date);
			TextView utitile=(TextView) itemView.findViewById(R.id.name);
			utitile.setText(username);
			final News newsobj=news.get(position);
			new AsyncImageLoader().loadDrawable(avter, avterview, 2, null);
			// Only rows with a non-empty thumbnail path show an image. Tapping it opens
			// GrowUpDetail with the full "link" value under "imgsrc".
			if(newsobj.getImgSrcthumb().length()>0){
				imageview.setVisibility(View.VISIBLE);
			imageview.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					Intent intent=new Intent();
					intent.setClass(GrowUpDailyList.this, GrowUpDetail.class);
					Bundle bundle=new Bundle();
					bundle.putString("imgsrc", newsobj.getImgSrc());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				

	});

			// When the loader returns a drawable directly, it is shown at once. The handler casts
			// each loaded drawable to BitmapDrawable and keeps its bitmap in bitMapList.
			Drawable cachedImage=GrowUpDailyList.this.asyncImageLoader.loadDrawable(Const.imgFileUrl+newsobj.getImgSrcthumb(), imageview,1,new AsyncImageHandler(){
				public void loadFinshHandler(Drawable draw) {
					BitmapDrawable bd=(BitmapDrawable) draw;
					Bitmap bitmap=bd.getBitmap();
					bitMapList.add(bitmap);
				}
	
			});
			if(cachedImage!=null){
				imageview.setImageDrawable(cachedImage);
			}
			}else{
				imageview.setVisibility(View.GONE);
			}
				// Rows without a date keep the layout's default text, because each row is freshly
				// inflated.
				if(newsobj.getDate()!=null){
					date.setText(newsobj.getDate());
				}
			tvTitle.setText(newsobj.getTitle());  
			return itemView;  
		}  

		/**
		 * Appends to the same list that backs news, so it also changes what getView reads.
		 */
		public void addNewsItem(News newsitem){  
			newsItems.add(newsitem);  
		}  
	} 



	

}
