/*
 * Loads a paged list of image items from the server, filtered by album and month, and shows each
 * server page as a GridView page in a ViewPager. From there the user can open, edit, multi-select
 * and delete items. onCreate binds views, attaches listeners, then initData fills the album
 * spinner and runs the first query. searchData and loadData rebuild imgList and, on a fresh query,
 * rebuild the pager pages through initPage. Several fields are shared by all callbacks: growupList
 * points at the current page's grid, nowPage and totalPage drive paging, views and checkBoxList
 * mirror the current GridAdapter rows, and operate switches item clicks between opening a detail
 * and toggling a checkbox.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.enity.NewsType;
import com.valsaria.utils.AsyncImageHandler;
import com.valsaria.utils.AsyncImageLoader;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists items of the selected album and month, split into ViewPager pages; each page
 * holds one GridView and only the current page's list is filled.
 */
public class QuickShare extends Activity  {
	/**
	 * Grid of the page now shown; initPage and onPageSelected reassign it, and every adapter,
	 * listener and delete call goes through whatever it points at.
	 */
	private GridView growupList;
	private LinearLayout growupType;
	/**
	 * Items of the page last requested; loadData replaces it with a new list per request and
	 * GridAdapter rows index into it by position.
	 */
	private List<News> imgList = new ArrayList<News>();
	/**
	 * Spinner entries in display order; entry 0 is built locally with only its content set, the
	 * rest come from the album reply.
	 */
	private List<NewsType> typeList =  new ArrayList<NewsType>();
	private Button backimg;
	private Button uploadImg;
	private TextView title;
	private String titlestr;
	private LinearLayout loading;
	private ProgressDialog proDialog;
	private TextView selectdate;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Album id sent as albumId by searchData; holds the field default until the spinner reports a
	 * selection after its first callback.
	 */
	private String photoGarhKeyword;
	private String dateKeyWord;
	/**
	 * loadData appends the pageNo query parameter to this list address.
	 */
	private String requestUrl = Const.REQUEST_HOST + "mobile/grow/production/list";
	/**
	 * Batch delete posts ids as repeated items parameters to this address, while the long-press
	 * delete appends a single id to its query string.
	 */
	private String requestDelUrl = Const.REQUEST_HOST + "mobile/grow/production/delete";
	private String requestUrlalbum = Const.REQUEST_HOST + "mobile/grow/production/getTypes";
	private LinearLayout controller;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;  
    private static Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1, Config.RGB_565);  
    private List imageViewList = new ArrayList();  
    /**
     * Thumbnail bitmaps gathered by the image-load callbacks in getView, for clearGc to recycle.
     */
    private List bitMapList = new ArrayList();
	
	/**
	 * Spinner fires onItemSelected when its adapter is attached; this flag lets that first call
	 * pass so only later user choices query again.
	 */
	boolean isFirst = true;
	private Button menu;
	private Button allselect;
	private Button delete;
	AlertDialog menuDialog;
	GridView menuGrid;
	View menuView;
	private Button refresh;
	private TextView context;
	private Button returnbtn;
	private String namelist;
	/**
	 * Sent as codeId to the camera and edit screens; nothing in this class assigns it beyond the
	 * empty string.
	 */
	private String CodeId = "";
	/**
	 * mMonth is zero-based as in Calendar, so queries send mMonth+1; mDay only seeds the date
	 * dialog.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
		
	private ViewPager myViewPager = null;
	// 适配器
	private MyPagerAdapter myAdapter = null;

	// ViewPage中包含的View视图
	private List<View> mListViews;

	private LayoutInflater mInflater; // "填充"-读取xml布局文件

	/**
	 * Page count from the last reply's totalPages; at -1 before any reply the initPage loop builds
	 * no pages.
	 */
	private int totalPage = -1;
	/**
	 * One-based page number sent as pageNo; the matching pager index is nowPage-1.
	 */
	private  int nowPage = 1;
	 /**
	  * True while selection mode is on; item clicks then toggle the row checkbox instead of
	  * opening the detail screen.
	  */
	 private boolean operate = false;
	 List<String> idlist = new ArrayList<String>();
	 /**
	  * Checkboxes of rows drawn at least once; getView registers each on first bind and loadData
	  * resets the list before a new adapter, so the menu, return and select-all buttons reach only
	  * drawn rows.
	  */
	 List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.quickshare);
		Utils.initActivity(this);
		// Views must be bound before setListener attaches to them and before initData writes the
		// title and starts the requests.
		findViewsById();
		setListener();
			
		initData();

	}

	 private void findViewsById() {
    	uploadImg = (Button) findViewById(R.id.uploadimg);
    	title = (TextView) findViewById(R.id.growuplistdetailtitle);
    	backimg = (Button) findViewById(R.id.back);
    	selectdate =(TextView) findViewById(R.id.selectdate);
    	spinner = (Spinner) findViewById(R.id.spinner);
    	growupType = (LinearLayout) findViewById(R.id.growupType);
    	loading = (LinearLayout) findViewById(R.id.loading);
    	controller =(LinearLayout) findViewById(R.id.controller);
    	menu = (Button) findViewById(R.id.menu);
    	allselect = (Button) findViewById(R.id.allselect);
    	delete = (Button) findViewById(R.id.delete);
    	refresh = (Button) findViewById(R.id.refresh);
		context = (TextView) findViewById(R.id.newsdetailcontext);
		returnbtn = (Button) findViewById(R.id.returnbtn);
		myViewPager = (ViewPager) findViewById(R.id.vPage);
		//获取当前日期的   年    月    日    
		 final Calendar c = Calendar.getInstance();//获得一个日历的实例   
		             this.mYear = c.get(Calendar.YEAR);//获取年份   
		             this.mMonth = c.get(Calendar.MONTH);//获取月份   
		             this.mDay = c.get(Calendar.DAY_OF_MONTH);//获取日   
		setDateTime();
		
	}
	 /**
	  * Builds one inflated page per server page and installs a new pager adapter; isinit true
	  * means a fresh query whose first page should become the active grid.
	  */
	 private void initPage(boolean isinit) {
	        // 实例化ArrayList对像
			myAdapter = new MyPagerAdapter();
			mListViews = new ArrayList<View>();
			mInflater = getLayoutInflater();
			for (int i = 0; i < totalPage; i++) {
				@SuppressWarnings("static-access")
				View layout1 = mInflater.inflate(R.layout.growupdetailist_page, null);
				Button prev =(Button) layout1.findViewById(R.id.prev);
				Button next =(Button) layout1.findViewById(R.id.next);
				// Next shows on every page but the last and prev on every page but the first; with
				// totalPage 3, page 0 has only next, page 1 both, page 2 only prev.
				if (i+1 <totalPage) {
					next.setVisibility(View.VISIBLE);
				} else {
					next.setVisibility(View.GONE);
				}
				if (i > 0) {
					prev.setVisibility(View.VISIBLE);
				} else {
					prev.setVisibility(View.GONE);
				}
				prev.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Steps by nowPage rather than the loop index: the current pager index is
						// nowPage-1, so prev targets nowPage-2 and next targets nowPage.
						myViewPager.setCurrentItem(nowPage-2);
					}
				});
				next.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myViewPager.setCurrentItem(nowPage);
					}
				});
				mListViews.add(layout1);
			}
			
			myViewPager.setAdapter(myAdapter);
			// getItemPosition returns POSITION_NONE, so this notify makes the pager drop any old
			// pages and show the new list.
			myAdapter.notifyDataSetChanged();
			// With no pages a detached GridView is created only so the later setAdapter call in
			// loadData has a target.
			if (mListViews.size()<=0) {
				growupList = new GridView(this);
				Toast.makeText(getApplicationContext(), "本月份无数据", Toast.LENGTH_LONG).show();
			}
			// Only a fresh query at page 1 wires page 0's grid here; other pages get their grid
			// and listeners in onPageSelected.
			if (isinit && nowPage==1&&mListViews.size()>0) {
				growupList = (GridView) mListViews.get(nowPage-1).findViewById(R.id.MainActivityGrid);
				myViewPager.setCurrentItem((nowPage-1));
				listViewListener();
			}
	    }

	/**
	 * Title comes from the "title" extra; the first query carries only year and month, with no
	 * albumId, and builds the pages.
	 */
	private void initData() {
		Bundle bundle =getIntent().getExtras();
		if (bundle!=null) {
			titlestr = bundle.getString("title");
			title.setText(titlestr);
			title.setText(bundle.getString("title"));

		}
		initSpinner();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("payYear", String.valueOf(mYear)));
		// Calendar months start at zero, so March is held as 2 and sent as payMonth 3.
		params.add(new BasicNameValuePair("payMonth", String.valueOf(mMonth+1)));
		loadData(params,requestUrl,true);
	}

	/**
	 * Requests the album list and fills typeList with the local first entry followed by each
	 * album's id and name, then builds the spinner strings in the same order.
	 */
	public void initSpinner() {
		
        new AsyncObjectLoader().loadObject(requestUrlalbum ,null , QuickShare.this,
				new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject json,
					boolean iserror) {
				// With no reply the error is reported and there is nothing to parse.
				if(iserror){
				Toast.makeText(QuickShare.this, "网络错误", Toast.LENGTH_LONG).show();
				return;
				}
				try {
					JSONArray jsonarray= json.getJSONArray("albumList");
					NewsType all = new NewsType();
			    	all.setContent("全部");
			    	typeList.add(all);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonObj = jsonarray.getJSONObject(i);
						NewsType n = new NewsType();
						n.setId(jsonObj.getString("id"));
						n.setContent(jsonObj.getString("name"));
						
						typeList.add(n);
						
					}
					 final String[] mItems = new String[typeList.size()];
				        for(int i=0;i<typeList.size();i++){
				        	mItems[i] = typeList.get(i).getContent();
				        }  
					  adapter = new ArrayAdapter<String>(QuickShare.this, R.drawable.myspinner, mItems);
				      //设置下拉列表的风格 
				      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				      //将adapter 添加到spinner中
				      spinner.setAdapter(adapter);
				      //添加事件Spinner事件监听    
				      spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
				       // arg2 indexes typeList directly because mItems was built from it in the
				       // same order.
				       public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				        //首次回调忽略，之后按所选相册重新查询
				    	   if (isFirst) {
							isFirst = false;
				    	   } else {
				    		// Choosing position 0 sends the id of the locally built entry, which
				    		// was never given one.
				    		photoGarhKeyword = typeList.get(arg2).getId();
				    		searchData(true);
				    	   }
				       }
				     public void onNothingSelected(AdapterView<?> arg0) {
				        }

				      });
				    
				} catch (JSONException e) {
					e.printStackTrace();
				}
		
				System.out.println(json);
			}
		});
       
		
	}
	   /**
	    * Handles only results that carry data; for result code 0 the titles in the returned News
	    * datalist are joined with "  , ", so titles A, B, C give "A  , B  , C".
	    */
	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   if(data != null) {
	
    switch(resultCode) {
    case 0:
       
  	   News listdata = (News) data.getExtras().getSerializable("listdata");
  	   List<News> datalist = listdata.getDatalist();
  	   namelist = "";
	for (int i = 0; i < datalist.size(); i++) {
		namelist = namelist + datalist.get(i).getTitle();
		if (i+1<datalist.size()) {
			namelist = namelist +"  , ";
		}
	}
        break;
    default:
        break;
    }
    // Runs for every result code once data is present, so other codes show the previous namelist.
    context.setText(namelist);
    super.onActivityResult(requestCode, resultCode, data);
		   }
  }
	
	/**
	 * Adds albumId to the year and month filter; spinner and date changes pass true to restart at
	 * page 1 and rebuild pages, page turns pass false to keep nowPage.
	 */
	private void searchData(boolean isinit) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("albumId", photoGarhKeyword));
		params.add(new BasicNameValuePair("payYear", String.valueOf(mYear)));
		params.add(new BasicNameValuePair("payMonth", String.valueOf(mMonth+1)));
		loadData(params,requestUrl,isinit);
	}
	private void loadData(List<NameValuePair> params,String url,final boolean isinit) {
		// Reset before the address is built, so a new filter always asks for pageNo=1.
		if (isinit) {
			nowPage = 1;
		}
		loading.setVisibility(View.VISIBLE);
		// Each request gets a new list, which the reply handler fills before a new GridAdapter is
		// built over it.
		imgList = new ArrayList<News>();
		// pageNo starts the query string; the other filters travel in params.
		new AsyncObjectLoader().loadObject(url+"?pageNo="+nowPage ,params , QuickShare.this,
				new AsyncObjectHandler() {
			@Override
			public void loadFinshHandler(JSONObject json,
					boolean iserror) {
				// With a null reply nothing below runs, so the page keeps its old adapter and the
				// loading bar stays visible.
				if (json!=null) {
				try {
					JSONArray jsonarray= json.getJSONArray("result");
					// If the result array is missing the exception skips this, totalPage keeps its
					// old value and imgList stays empty; a parse failure part way keeps the items
					// read so far.
					totalPage = json.getInt("totalPages");
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonObj = jsonarray.getJSONObject(i);
						News img = new News();
						img.setId(jsonObj.getString("id"));
						img.setImgSrc(jsonObj.getString("photo"));
						img.setImgSrcthumb(jsonObj.getString("thumbLink"));
						img.setTitle(jsonObj.getString("title"));
						img.setContent(jsonObj.getString("intro"));
						imgList.add(img);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The new adapter inflates new rows whose checkboxes register themselves when
				// first drawn, so the old registrations are dropped.
				checkBoxList =new ArrayList<CheckBox>();
				if (isinit) {
					// Only a fresh query rebuilds the pages; a page turn keeps them and refills
					// the grid onPageSelected already chose.
					initPage(isinit);
					}
				// growupList is page 0's grid after a fresh query, the detached grid when there
				// are no pages, or the grid picked by onPageSelected.
				growupList.setAdapter(new GridAdapter());
			loading.setVisibility(View.GONE);
				System.out.println(json);
			}
			}
		});
	}
	private void setListener() {
		
		// Leaves selection mode: hides the action bar and hides and unchecks every registered
		// checkbox.
		returnbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.setVisibility(View.GONE);
				operate = false;
				for (int i = 0; i < checkBoxList.size(); i++) {
					CheckBox checkView = checkBoxList.get(i);
					checkView.setVisibility(View.GONE);
					checkView.setChecked(false);
				}
			}
		});
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		// Toggles selection mode; turning it off also unchecks, turning it on only reveals the
		// checkboxes.
		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controller.getVisibility() == View.VISIBLE) {
					controller.setVisibility(View.GONE);
					operate = false;
					for (int i = 0; i < checkBoxList.size(); i++) {
						CheckBox checkView = checkBoxList.get(i);
						checkView.setVisibility(View.GONE);
						checkView.setChecked(false);
					}
				} else {
					controller.setVisibility(View.VISIBLE);
					operate = true;
					for (int i = 0; i < checkBoxList.size(); i++) {
						CheckBox checkView = checkBoxList.get(i);
						checkView.setVisibility(View.VISIBLE);
					}
				}
			
				
			}
		});
		
		// Collects item ids from checked rows through each row's holder; the set drops repeated
		// ids and each id becomes its own items parameter, and with nothing checked only a toast
		// is shown.
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Set<String> parid = new HashSet<String>();
				boolean isCheck = false;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (int i = 0; i < imgList.size(); i++) {
					// views holds the current adapter's rows in imgList order, so index i names
					// the same item in both.
					Holder holder = (Holder) views.get(i).getTag();
					// A row never shown has no holder yet and cannot be checked.
					if (holder == null) continue;
					CheckBox checkView =holder.check;
					if (checkView.isChecked()) {
						parid.add(checkView.getTag().toString());
						isCheck =true;
						
					}
				}
				for (String sid:parid) {
					params.add(new BasicNameValuePair("items", sid));
				}
				if (isCheck) {
					String delurl  = requestDelUrl;
				
					// Indeterminate and cancelable, so the user can close it before the reply
					// arrives.
					proDialog =	ProgressDialog.show(QuickShare.this, "请稍候", "", true, true);
					 new AsyncObjectLoader().loadObject(delurl ,params , QuickShare.this,
								new AsyncObjectHandler() {
							@Override
							public void loadFinshHandler(JSONObject json,
									boolean iserror) {
						 try {
					
							String ok = json != null && json.has("success") ? json.getString("success") : "";
							// The server reports success as the string "success" in the "success"
							// field; any other value, or no reply, closes the dialog with a
							// failure toast and leaves the list unchanged.
							if ("success".equals(ok)) {
								Toast.makeText(QuickShare.this, "删除成功", Toast.LENGTH_LONG).show();
								proDialog.dismiss();
								GridAdapter ad = (GridAdapter) growupList.getAdapter();
								// For each deleted id every row is scanned and the row whose
								// checkbox tag equals that id is removed from views and imgList.
								Iterator<String> it = parid.iterator();
								while(it.hasNext()){
									String id = it.next();
								
							for (int i = 0; i < imgList.size(); i++) {
								Holder holder = (Holder) views.get(i).getTag();
								if (holder == null) continue;
								CheckBox checkView =holder.check;
								if (checkView.getTag().equals(id)) {
									 ad.removeItemId(i);
								}
							}
								}
							// Each row is removed at its current index i, which stays in step with
							// views and imgList after earlier removals.
							ad.notifyDataSetChanged();
							
							} else {
								proDialog.dismiss();
								Toast.makeText(QuickShare.this, "删除失败", Toast.LENGTH_LONG).show();
							}
								
				            System.out.println(json);
				        
						 } catch (JSONException e) {
							e.printStackTrace();
						}
							}
					 });
				} else {
					Toast.makeText(QuickShare.this, "没有要删除的项目", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		allselect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only registered checkboxes are checked, so rows never drawn stay unselected and
				// are skipped by delete.
				for (int i = 0; i < checkBoxList.size(); i++) {
					checkBoxList.get(i).setChecked(true);
				}
			}
		});
		uploadImg.setOnClickListener(uploadclick);
		selectdate.setOnClickListener(timerselectclieck);
		//标记ViewPager页滚动状态改变  
		myViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				Log.d("k", "onPageSelected - " + arg0); 
				controller.setVisibility(View.GONE);
				// Hides the grid of every other page; growupList passes through those grids here
				// and is set to the selected page's grid just after.
				for (int i = 0; i < mListViews.size(); i++) {
					if (i!=arg0) {
					growupList =(GridView) mListViews.get(i).findViewById(R.id.MainActivityGrid);
					growupList.setVisibility(View.GONE);
					}
				}
				// Turning to a page reloads only that page's data into its GridView; other pages'
				// lists are hidden.
				nowPage = arg0+1;
				View view = mListViews.get(arg0);
				growupList =(GridView) mListViews.get(nowPage-1).findViewById(R.id.MainActivityGrid);
				growupList.setVisibility(View.VISIBLE);
				listViewListener();
				// Keeps the nowPage set above, so turning to index 2 asks the server for pageNo=3
				// and fills that page's grid.
				searchData(false);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Log.d("k", "onPageScrolled - " + arg0); 
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) { 
				Log.d("k", "onPageScrollStateChanged - " + arg0); 
				
			}


		});
		}
	/**
	 * Attaches click and long-press handlers to the grid growupList points at now; called each
	 * time a page becomes current, replacing earlier handlers on that grid.
	 */
	private void listViewListener() {
		growupList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// In selection mode the row's holder is read from the clicked view and its
				// checkbox flipped.
				if (operate) {
				Holder holder = (Holder) arg1.getTag();
				holder.check.toggle();
				}	else {
				Intent intent = new Intent();
				intent.setClass(QuickShare.this, GrowUpDetail.class);
				Bundle bundle = new Bundle();
				// arg2 indexes imgList because grid rows follow its order; the detail screen
				// receives title, full image path and intro.
				bundle.putString("title", imgList.get(arg2).getTitle());
				bundle.putString("imgsrc", imgList.get(arg2).getImgSrc());
				bundle.putString("context", imgList.get(arg2).getContent());
				intent.putExtras(bundle);
				 startActivity(intent);	
				}
			}

		});
		growupList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				
				// Entry 0 opens the edit screen, 1 deletes this item, 2 toggles selection mode,
				// and 3 only closes the menu.
				String[] items ={"修改","删除","操作","返回"};
				
				new AlertDialog.Builder(QuickShare.this)
				.setTitle("操作")
				.setItems(items, new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						switch(which) {
						case 0:
							intent.setClass(QuickShare.this, CameraInput.class);
							bundle.putString("id", imgList.get(arg2).getId());
							bundle.putString("codeId", CodeId);
							intent.putExtras(bundle);
							startActivity(intent);
							
							break;
						case 1:
							{
								// A single delete passes the id in the query string and sends no
								// form parameters.
								String delurl  = requestDelUrl+"?items="+imgList.get(arg2).getId();
							
								proDialog =	ProgressDialog.show(QuickShare.this, "请稍候", "", true, true);
								 new AsyncObjectLoader().loadObject(delurl ,null , QuickShare.this,
											new AsyncObjectHandler() {
										@Override
										public void loadFinshHandler(JSONObject json,
												boolean iserror) {
									 try {
								
										String ok = json != null && json.has("success") ? json.getString("success") : "";
										if ("success".equals(ok)) {
											Toast.makeText(QuickShare.this, "删除成功", Toast.LENGTH_LONG).show();
											proDialog.dismiss();
											GridAdapter ad = (GridAdapter) growupList.getAdapter();
											
											// arg2 is the position captured at the long press, so
											// the row removed is the one at that index when the
											// reply arrives.
											ad.removeItemId(arg2);
										} else {
											proDialog.dismiss();
											Toast.makeText(QuickShare.this, "删除失败", Toast.LENGTH_LONG).show();
										}
									
							             
										             System.out.println(json);
										        
											 } catch (JSONException e) {
						e.printStackTrace();
					}
										}
								 });
							}
							break;
							
						case 2:
							
							if (controller.getVisibility() == View.VISIBLE) {
								controller.setVisibility(View.GONE);
								operate = false;
								for (int i = 0; i < checkBoxList.size(); i++) {
									CheckBox checkView = checkBoxList.get(i);
									checkView.setVisibility(View.GONE);
									checkView.setChecked(false);
								}
							} else {
								controller.setVisibility(View.VISIBLE);
								operate = true;
								for (int i = 0; i < checkBoxList.size(); i++) {
									CheckBox checkView = checkBoxList.get(i);
									checkView.setVisibility(View.VISIBLE);
								}
							}
																break;
							
						default:
							break;

							
						}
						
					}
				
			
				} ).create().show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}

		});
	}
	
	/**
	 * Recycles collected bitmaps before opening the camera screen with codeId.
	 */
	private OnClickListener uploadclick = new OnClickListener() {
		
		public void onClick(View v) {
			clearGc();
			Intent intent = new Intent();
			intent.setClass(QuickShare.this, QuickCamera.class);
			Bundle bundle = new Bundle();
			bundle.putString("codeId", CodeId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	};
	
	private OnClickListener timerselectclieck = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

		// On first use showDialog calls onCreateDialog, which stores the dialog in mDialog before
		// the next line reads it.
		showDialog(2);
		
		DatePicker dp = Utils.findDatePicker((ViewGroup) mDialog.getWindow().getDecorView());
		  
			if (dp != null) {
				// Hides the third child of the picker's first container, or of its first nested
				// container when the outer one has no third child, leaving year and month to pick.
				if (((ViewGroup) dp.getChildAt(0)).getChildAt(2)!=null) {	
				((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				}else {
				((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				}
			}
			
		}
	};
	 /**
	  * Back recycles bitmaps and finishes, then still passes the key to the default handling.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		clearGc();
	    		this.finish();
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	 
	 /**
	  * One inflated row per imgList entry, created by the GridAdapter constructor and shared with
	  * the delete handlers; removeItemId keeps it in step with imgList.
	  */
	 List<View> views;
	 /**
	  * Inflates every row up front and ignores the recycled view, so each position keeps its own
	  * row and holder for the delete scans to read.
	  */
	 class GridAdapter extends BaseAdapter {
		 
		 
		 
		  public GridAdapter() {
			  views = new ArrayList<View>();   
              for (int i = 0; i < imgList.size(); i++) {                  //初始化views的数量
                  View view = getLayoutInflater().inflate(R.layout.quickshare_item, null);
                  views.add(view);
              }            
          }

		public int getCount() {
			return imgList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; callers read imgList by position instead.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Removes the same index from both lists so rows stay aligned; removing index 1 from rows
		 * for [a, b, c] leaves rows for [a, c].
		 */
		public void removeItemId(int position) {
			views.remove(position);
			imgList.remove(position);
			this.notifyDataSetChanged();
		}

		/**
		 * Binds the pre-inflated row; the holder is built and its checkbox registered on first
		 * bind only, later binds reuse it.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;
			//先判断Views是否有对应的子项
			view = views.get(position);
			if (view.getTag() == null) {
				holder = new Holder();
			    view.setPadding(5, 5, 5, 5);
				holder.imageView = (ImageView) view
						.findViewById(R.id.growuplistimg);
				holder.textView = (TextView) view
						.findViewById(R.id.growuplisttext);
				holder.check =(CheckBox) view
						.findViewById(R.id.check);
				view.setTag(holder);
				checkBoxList.add(holder.check);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.intdex = position;
			News n = imgList.get(position);
			String title = n.getTitle();
			// The checkbox tag carries the item id that the batch delete reads and matches
			// against.
			holder.check.setTag(n.getId());
			holder.textView.setText(title);
			final ImageView preview = holder.imageView;
			// The image view tag is set only when a thumbnail arrives, so until then each bind
			// starts another load and afterwards none is started.
			if (preview.getTag() == null) {
				new AsyncImageLoader().loadDrawable(Const.imgFileUrl+n.getImgSrcthumb()	, 
						preview, 2, new AsyncImageHandler() {
					public void loadFinshHandler(Drawable draw) {

						// Assumes the loader hands back a BitmapDrawable, whose bitmap is kept for
						// clearGc.
						BitmapDrawable bd = (BitmapDrawable) draw;
						Bitmap bitmap = bd.getBitmap();
						bitMapList.add(bitmap);
						preview.setTag(true);
					}
				});
			}
			return view;
		}
	}
	/**
	 * Row views found once per row and stored as the row's tag; intdex holds the last bound
	 * position.
	 */
	protected class Holder {
		int intdex;
		public CheckBox check = null;
		public TextView textView = null;
		public ImageView imageView = null;

	}
	
	Dialog mDialog;
	/**
	 * Pages come straight from mListViews and each page view is its own key, so isViewFromObject
	 * compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		
		public void destroyItem(View arg0, int arg1, Object arg2) {
			Log.d("k", "destroyItem");
			
			// mListViews may have been replaced by a shorter list, so an index past its end has
			// nothing to remove.
			if(arg1<mListViews.size())//如果arg1的位置有view，则删除他
				((ViewPager)arg0).removeView(mListViews.get(arg1));
		}

		public void finishUpdate(View arg0) {
			Log.d("k", "finishUpdate");
		}

		public int getCount() {
			Log.d("k", "getCount");
			return mListViews.size();
		}

		public Object instantiateItem(View arg0, int arg1) {
			Log.d("k", "instantiateItem");
			((ViewPager)arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			Log.d("k", "isViewFromObject");
			return arg0==arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			Log.d("k", "restoreState");
			
		}

		public Parcelable saveState() {
			Log.d("k", "saveState");
			return null;
		}

		public void startUpdate(View arg0) {
			Log.d("k", "startUpdate");
			
		}
		   @Override
	        public int getItemPosition(Object object) {
	            // Marks every page as changed, so each notify re-creates all pages from the
	            // current mListViews.
	            return POSITION_NONE; 
	        }

	}
	 
	 /**
     * 为日期控件DatePickerDialog设置日期
     */
	 protected Dialog onCreateDialog(int id) {
	   // Any dialog id yields the date picker; keeping it in mDialog lets the date click handler
	   // reach its window.
	   mDialog =  new DatePickerDialog(this, mDateSetListener,mYear, mMonth, mDay);
	  return mDialog;
	 }
	 /**
	  * Resets the picker to the stored year, month and day each time it is shown.
	  */
	 protected void onPrepareDialog(int id, Dialog dialog) {
	   ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
	 }
	 private OnDateSetListener mDateSetListener = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The chosen day is discarded; the new year and month start a fresh query at page
				// 1 and update the label.
				mYear = year;
				mMonth = monthOfYear;
				searchData(true);
				updateDateDisplay();
				
			}
	 };

	 private void setDateTime(){
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			updateDateDisplay();
			}
		/**
		 * Writes year, a dash and the month padded to two digits; mMonth 2 gives "-03", mMonth 10
		 * gives "-11".
		 */
		private void updateDateDisplay()
	 {
			selectdate.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1)<10 ? "0"+(mMonth + 1) : (mMonth + 1))
					);
	 }
		
		    @Override  
		    protected void onDestroy() {  
		 
				clearGc();
		        super.onDestroy();  
		    }  
		    
		    private void clearGc() {

				for (int i = 0; i < imageViewList.size(); i++) {  
					Bitmap bt = (Bitmap) bitMapList.get(i); 
		        clearSingle(bt);

		        imageViewList.remove(i);  
				}
		        // Asks the runtime for a collection after recycling; the call is only a hint.
		        System.gc();  
		    }
		    
		    /**
		     * Skips null bitmaps and those already recycled.
		     */
		    private void clearSingle(Bitmap bt) {
		    	if (bt!=null) {
						 if (!bt.isRecycled())  
					        {   
					            bt.recycle();   
					        }
				}
			}
		   

}
