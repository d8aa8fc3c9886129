/*
 * Shows a day's recipe on swipeable pages, with prev/next buttons that move one day back or
 * forward. onCreate reads the category id, picks the tea or the general recipe endpoint, and calls
 * loadData. loadData parses the "contents" categories into the shared menu tree and stores the
 * response's "time" in nowdate and its "PageNo" in nowPage. The first response builds every page
 * through initPage and jumps to nowPage. Later responses, triggered by page changes, fill the
 * current page once through initData. The date moves one day per page turn. isbtn stops the swipe
 * listener from shifting it a second time when a button has already done so.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.Menu;
import com.valsaria.utils.AsyncImageLoader;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 幼儿菜谱插件
 *
 */
public class ChildMenuDetailPage extends Activity {
    private ViewPager mPager;   
    
    private MyPagerAdapter myAdapter;    
    
    private List<View> mListViews;// 每个分页执行View的集合

	private Button back;
    
    private TextView detailtitle;
 
	private LinearLayout loading;// loading
    
    private ViewPager myViewPager;   
    private LayoutInflater mInflater;    
    /**
     * Zero-based index of the selected page, set from PageNo minus one in loadData and from the
     * selected position in onPageSelected.
     */
    private int nowPage = 0;// 当前页索引
    /**
     * The page view that initData fills; it is updated before each load that follows a page
     * change.
     */
    private View nowLayout;// 当前页面View
    /**
     * The day being shown, in "yyyy-MM-dd" form as the shift code parses it. It starts as the
     * response's "time" and is sent back as the time parameter.
     */
    private String nowdate;
    
    private String requestUrl = Const.REQUEST_HOST +  "mobile/recipe/tea/list";// 请求服务器地址 —— 宝宝茶饮
    
    /**
     * Number of pages that initPage inflates. The first page hides prev and the last page hides
     * next.
     */
    private int allpage = 6;// 总页数
    private List<Menu> menuList = new ArrayList<Menu>();
    /**
     * Root of the parsed tree, replaced on each response: its children are the categories, each
     * with item children, and its title holds the response time.
     */
    Menu menu = new Menu();
    /**
     * True until the first response builds the pages; while it is set, onPageSelected does
     * nothing.
     */
    private boolean isinit = true;
    /**
     * Set by the prev/next buttons just before they change the page, so the resulting
     * onPageSelected skips its own date shift and then clears the flag.
     */
    private boolean isbtn = false;
    /**
     * Category id sent as the id parameter; when it is null or empty, onCreate switches to the
     * recipe list endpoint.
     */
    private String id="";// 参数对ID值 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.childmenudetailpage);
        Utils.initActivity(this);
        // @01 获取参数列表      
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        	id = bundle.getString("id");
        }
        System.out.println("");
        System.out.println("ChildMenuDetailPage:onCreate");
        System.out.println("id = " + id);
        // @02 初始化控件
        initView();
        setListener();// 设置监听事件
        // @03 加载数据
		if(id!=null && !"".equals(id)){
			try {
				loadData(null);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "访问失败",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		else{
			// 无分类ID时加载菜谱列表
			requestUrl = Const.REQUEST_HOST + "mobile/recipe/list";
			loadData(null);
		}
    }
    
	// 初始化控件
    private void initView(){
    	myViewPager = (ViewPager) findViewById(R.id.vPage);
    	loading = (LinearLayout)findViewById(R.id.loading);
    	back = (Button)findViewById(R.id.back);
    }  
    
    // 动态页面
    private void initPage(){
	        // viewpager开始
	        myAdapter = new MyPagerAdapter();
	        mListViews = new ArrayList<View>();
	        mInflater = getLayoutInflater(); 
	        // Inflates allpage identical pages. Only the page at nowPage is filled now, from the
	        // menu that the calling response just parsed; the others wait until they are selected.
	        for (int i = 0; i < allpage; i++) {               
	            View layout = mInflater.inflate(R.layout.childmenudetailmenu,null); 
	            Button prev = (Button)layout.findViewById(R.id.prev);
	            Button next = (Button)layout.findViewById(R.id.next);
	            Button returnbtn = (Button)layout.findViewById(R.id.back);
	            
	            // @mark 确定当前页面索引信息
	            if(i == nowPage){
		            nowLayout = layout;
		            initData();// 加载数据
	            }
	             
	            // @03 翻页按钮点击事件
	            prev.setOnClickListener(new OnClickListener() {
	            	@Override
	    			public void onClick(View v) {
	            		// The flag and the date are changed before setCurrentItem, because the
	            		// page listener reads both when it fires.
	            		isbtn = true;
	            		if(nowdate!=null){
	            		 try {
	            			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");       
	 	                    Calendar cd = Calendar.getInstance();       
	 	                    cd.setTime(sdf.parse(nowdate));        
	 	                    cd.add(Calendar.DATE, -1);//减少一天       
	 	                    nowdate=sdf.format(cd.getTime());
						} catch (Exception e) {
							e.printStackTrace();
						} 
	            		}
	            		// The first page hides prev, so this index stays at zero or above when the
	            		// button is reachable.
	            		myViewPager.setCurrentItem(nowPage - 1);
	            	}
	            });    
	            next.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) {
	    				isbtn = true;
	            		if(nowdate!=null){
	            		 try {
	            			SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");       
	 	                    Calendar cd1 = Calendar.getInstance();       
	 	                    cd1.setTime(sdf1.parse(nowdate));        
	 	                    cd1.add(Calendar.DATE, 1);//增加一天       
	 	                    nowdate=sdf1.format(cd1.getTime());
						} catch (Exception e) {
							e.printStackTrace();
						} 
	            		}
	    				myViewPager.setCurrentItem(nowPage + 1);
	    			}
	    		});
	            returnbtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChildMenuDetailPage.this.finish();
					}
				});
	            Button back = (Button)layout.findViewById(R.id.back);
	            if(back!=null){
		            back.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ChildMenuDetailPage.this.finish();
						}
					});
	            }
	            mListViews.add(layout); // 增加数据
	            // With allpage 6, page 0 shows only next and page 5 shows only prev.
	            if(i+1 < allpage){
	            	next.setVisibility(View.VISIBLE);
	            }
	            else{
	            	next.setVisibility(View.GONE);
	            }
	            if((i+1 > 1)){
	            	prev.setVisibility(View.VISIBLE);
	            }
	            else{
	            	prev.setVisibility(View.GONE);
	            }
	        }
	        // The adapter is attached only after mListViews holds every page, since getCount reads
	        // that list.
	        myViewPager.setAdapter(myAdapter);       
    }
    // 加载数据
    private void loadData(String date){
    	// Builds requestUrl plus "?id=" plus id, plus "&time=" and the date when one is given,
    	// e.g. ".../tea/list?id=7&time=" followed by nowdate.
    	String loadurl = requestUrl; 
    	loading.setVisibility(View.VISIBLE);
    	loadurl = loadurl + "?id=" + id ;  //分类id
    	if(date!=null){
    		loadurl = loadurl+"&time="+date;  /* 日期 */
    	}
		new AsyncObjectLoader().loadObject(loadurl, null,ChildMenuDetailPage.this, new AsyncObjectHandler() {
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				System.out.println(json);
				try {
					// getJSONArray throws if "contents" is absent; the catch below then hides
					// loading and shows the failure.
					JSONArray jsonarray = json.getJSONArray("contents");
					menu = new Menu();
					if(jsonarray!=null && jsonarray.length()>0){
						String content = "";
						List<Menu> menuTypes = new ArrayList<Menu>();
						menu.setMenus(menuTypes);
						for(int i=0;i<jsonarray.length();i++){
							Menu menuType = new Menu();
							menuTypes.add(menuType);
							// @01 遍历分类
							JSONObject jsonObject = jsonarray.getJSONObject(i);
							// @02 取分类名称
							String key = jsonObject.keys().next();
							menuType.setTitle(key);
							// @02 取分类下内容
							JSONArray menulist = (JSONArray)Utils.getJsonObj(jsonObject, key);
							// @03 遍历
							List<Menu> itemlist = new ArrayList<Menu>();
							menuType.setMenus(itemlist);// 为当前分类赋值
							for(int j=0;j<menulist.length();j++){
								JSONObject itemObj = menulist.getJSONObject(j);
								Menu item = new Menu();
								item.setTitle((String)Utils.getJsonObj(itemObj, "name"));
								String photo = null;
								// The photo path is kept only when the value is not a JSONObject;
								// a null path later hides the image row.
								if(!((Utils.getJsonObj(itemObj, "photo")) instanceof JSONObject)){
									photo = (String)Utils.getJsonObj(itemObj, "photo");
								}
								item.setPhoto(photo);
								itemlist.add(item);
							}
						}
						menu.setZao(content);
					}
					
					// The server's time becomes the page title and the base for the next ±1 day
					// shift.
					menu.setTitle(json.getString("time"));
					nowdate = menu.getTitle();
					// PageNo is one-based, so "3" selects index 2; the literal "null" leaves
					// nowPage unchanged.
					if(!"null".equals(json.getString("PageNo"))){
						nowPage = Integer.parseInt(json.getString("PageNo")) - 1;
					}
					// 加载页面信息
					if(!isinit){
						if(nowLayout.getTag()==null){
							initData();
						}
					}
					else{
						// isinit is cleared only after the jump, so a selection event raised by
						// the jump is ignored instead of starting a second load.
						initPage();
						myViewPager.setCurrentItem(nowPage);
						isinit = false;
					}
					loading.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					loading.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "访问失败",
							Toast.LENGTH_LONG).show();
				} 
			}
		});
    }
    
    /**
     * 动态加载数据信息
     */
    public void initData(){
    	// Reads the shared menu and nowLayout, so it must run after a response has been parsed. It
    	// adds one header row per category with its image hidden, then one indented row per dish.
    	detailtitle = (TextView)nowLayout.findViewById(R.id.detailtitle);
    	LinearLayout datadiv = (LinearLayout)nowLayout.findViewById(R.id.datadiv);
    	for(int i=0;i<menu.getMenus().size();i++){
    		Menu menuitem = menu.getMenus().get(i); 
    		View data = mInflater.inflate(R.layout.childmenudetail_item,null);
    		TextView textcontext = (TextView)data.findViewById(R.id.context);
    		ImageView image = (ImageView)data.findViewById(R.id.menupic);
    		image.setVisibility(View.GONE);
    		String title = menuitem.getTitle();
    		textcontext.setText(title + ":");
    		datadiv.addView(data);
    		List<Menu> itemlist = menuitem.getMenus();
    		
    		for(int j=0;j<itemlist.size();j++){
    			Menu item = itemlist.get(j); 
    			View datait = mInflater.inflate(R.layout.childmenudetail_item,null);
    			TextView textcontextit = (TextView)datait.findViewById(R.id.context);
    			ImageView imageit = (ImageView)datait.findViewById(R.id.menupic);
    			final String titleit = item.getTitle();
    			// photoit is the full URL used to load the thumbnail; imgsrc is the raw path
    			// passed to GrowUpDetail when the image is tapped.
    			final String photoit = Const.imgFileUrl + item.getPhoto();
    			final String imgsrc = item.getPhoto();
    			textcontextit.setText("             " + titleit);
    			if(item.getPhoto()==null){
    				imageit.setVisibility(View.GONE);
    			}
    			else{
    				imageit.setVisibility(View.VISIBLE);
    				new AsyncImageLoader().loadDrawable(photoit,imageit, 3,null);
    				
    				imageit.setOnClickListener(new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						// 触发跳转页面
				            Intent intent = new Intent();
				            intent.setClass(ChildMenuDetailPage.this, GrowUpDetail.class);
				            Bundle bundle = new Bundle();
				            bundle.putString("imgsrc", imgsrc);
				            intent.putExtras(bundle);
				            startActivity(intent); 
    					}
    				});
    			}
	    		datadiv.addView(datait);
    		}
    	}
    	// 设置tag已加载
    	nowLayout.setTag("isinit");
    	detailtitle.setText(menu.getTitle());
    }
    
    private void setListener() {
        // Before the first response nothing happens. After it, a swipe compares the new position
        // with nowPage: left moves the date one day back, right one day forward. Then it records
        // the page and reloads; e.g. swiping from page 2 to page 3 advances nowdate one day and
        // calls loadData with it.
        myViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(!isinit){
					if(!isbtn){
						if(position < nowPage){
		            		if(nowdate!=null){
			            		 try {
			            			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");       
			 	                    Calendar cd = Calendar.getInstance();       
			 	                    cd.setTime(sdf.parse(nowdate));        
			 	                    cd.add(Calendar.DATE, -1);//减少一天       
			 	                    nowdate=sdf.format(cd.getTime());
								} catch (Exception e) {
									e.printStackTrace();
								} 
		            		}
						}
						else if(nowPage < position ){
		            		if(nowdate!=null){
			            		 try {
			            			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");       
			 	                    Calendar cd = Calendar.getInstance();       
			 	                    cd.setTime(sdf.parse(nowdate));        
			 	                    cd.add(Calendar.DATE, 1);//增加一天       
			 	                    nowdate=sdf.format(cd.getTime());
								} catch (Exception e) {
									e.printStackTrace();
								} 
		            		}
						}
					}
					// The flag is cleared on every selection, so it only ever covers the one page
					// change caused by a button.
					isbtn = false;
					Log.d("k", "onPageSelected - " + position);
					nowPage = position;
					nowLayout = mListViews.get(position);
					loadData(nowdate);// 页面激活检查信息
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				Log.d("k", "onPageScrolled - " + position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d("k", "onPageScrollStateChanged - " + state);
			}
		});
    }
    
    /**
     * Serves the views prebuilt in mListViews: instantiateItem adds the stored view to the pager
     * and returns it as the key, destroyItem removes it, and isViewFromObject compares by
     * identity. saveState returns null, so no pager state is kept.
     */
    private class MyPagerAdapter extends PagerAdapter {

        public MyPagerAdapter() {
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            Log.d("k", "destroyItem");
            ((ViewPager) container).removeView(mListViews.get(position));
        
        }

        @Override
        public void finishUpdate(View container) {
            Log.d("k", "finishUpdate");
        }

        @Override
        public int getCount() {
            Log.d("k", "getCount");
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.d("k", "instantiateItem");
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Log.d("k", "isViewFromObject");
            return view == (object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            Log.d("k", "restoreState");
        }

        @Override
        public Parcelable saveState() {
            Log.d("k", "saveState");
            return null;
        }

        @Override
        public void startUpdate(View container) {
            Log.d("k", "startUpdate");
        }
    }
    
}
