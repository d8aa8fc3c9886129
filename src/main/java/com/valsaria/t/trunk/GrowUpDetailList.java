/*
 * Shows a paged grid of album images fetched from the server for a chosen month and album type,
 * and lets the user open, edit, select and delete items. onCreate binds the views, installs
 * listeners and sets the current month, then asks the server for the album types and the first
 * page. Each list reply refills imgList and totalPage. A fresh search also rebuilds the ViewPager
 * with one page per server page, each page holding its own GridView. growupList holds whichever
 * page grid is current, and GridAdapter, the delete handlers and the click listeners share
 * imgList, isSelected and checkBoxList through it. Selection mode is the controller bar plus
 * visible checkboxes, tracked by operate.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose listeners, adapters and async callbacks all share the paging, selection and date
 * fields below.
 */
public class GrowUpDetailList extends Activity {
	private TextView title;

	private Spinner spinner;

	private GridView growupList;

	private LinearLayout growupType;

	private Button menu;

	private Button allselect;

	private Button delete;

	private Button backimg;

	private LayoutInflater mInflater;

	private List<View> mListViews;

	private Button uploadImg;

	private ViewPager myViewPager;

	private MyPagerAdapter myAdapter;

	private ArrayAdapter<String> adapter;

	private String titlestr;

	private TextView selectdate;

	private String dateKeyWord;

	private String photoGarhKeyword;

	private AsyncImageLoader asyncImageLoader;

	private int mYear;

	private int mMonth;

	private int mDay;

	private LinearLayout loading;

	Dialog mDialog;

	private Button returnbtn;

	private LinearLayout controller;

	/**
	 * Select-all toggle; checkAllNO flips it on each press, so repeated presses alternate between
	 * checking and clearing every item.
	 */
	private boolean isall = false;

	private ProgressDialog proDialog;

	/**
	 * Maps an item's position in imgList on the current page to whether it is checked. Keys are
	 * positions, not ids, so removals must shift or rebuild them. A missing key counts as
	 * unselected in the delete handler and in getView.
	 */
	public Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	List<View> views;

	/**
	 * Items of the currently loaded page only; loadData replaces it with a new list at the start
	 * of each request.
	 */
	private List<News> imgList = new ArrayList<News>();

	private List<NewsType> typeList = new ArrayList<NewsType>();

	/**
	 * Previews that received an image, collected by GridAdapter and emptied by clearGc.
	 */
	private List imageViewList = new ArrayList();

	/**
	 * Bitmaps delivered by async image loads; clearGc recycles each of them.
	 */
	private List bitMapList = new ArrayList();

	/**
	 * List endpoint; loadData appends the pageNo query to it.
	 */
	private String requestUrl = Const.REQUEST_HOST
			+ "mobile/album/list";

	private String requestDelUrl = Const.REQUEST_HOST
			+ "mobile/album/delete";

	private String requestUrlalbum = Const.REQUEST_HOST
			+ "mobile/snapshot/getType";

	AlertDialog menuDialog;
	GridView menuGrid;
	View menuView;
	/**
	 * Lets the spinner's first onItemSelected callback, which Android fires once the adapter is
	 * attached, pass without a search, since initData already loaded the month.
	 */
	boolean isFirst = true;

	/**
	 * Sent as the "codeId" extra to the upload and edit screens; within this class it stays the
	 * empty string.
	 */
	private String CodeId = "";

	/**
	 * Page count from the last list reply; while it is -1 initPage's loop builds no pages.
	 */
	private int totalPage = -1;

	/**
	 * 1-based page sent as pageNo; fresh loads reset it to 1 and page changes set it to position +
	 * 1.
	 */
	private int nowPage = 1;

	/**
	 * True while selection mode is on; item taps then toggle checkboxes instead of opening the
	 * detail screen.
	 */
	private boolean operate = false;

	List<String> idlist = new ArrayList<String>();

	/**
	 * Checkbox of every item view GridAdapter inflated since the last load, so selection mode can
	 * show, hide or clear them together.
	 */
	List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private static Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1,
			Bitmap.Config.RGB_565);
	private ArrayList viewList = new ArrayList();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps below run in order: views must be bound before listeners are attached, and
		// setDateTime must set mYear and mMonth before initData builds the first request from
		// them.
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.growupdetaillist);

		Utils.initActivity(this);
		
		// init view
		findViewsById();
		setListener();
		setDateTime();
		initData();

	}

	/**
	 * Binds the layout widgets to fields; every later method assumes they are non-null.
	 */
	private void findViewsById() {
		uploadImg = (Button) findViewById(R.id.uploadimg);
		title = (TextView) findViewById(R.id.growuplistdetailtitle);
		backimg = (Button) findViewById(R.id.back);
		selectdate = (TextView) findViewById(R.id.selectdate);
		spinner = (Spinner) findViewById(R.id.spinner);
		growupType = (LinearLayout) findViewById(R.id.growupType);
		loading = (LinearLayout) findViewById(R.id.loading);
		controller = (LinearLayout) findViewById(R.id.controller);
		menu = (Button) findViewById(R.id.menu);
		allselect = (Button) findViewById(R.id.allselect);
		delete = (Button) findViewById(R.id.delete);
		returnbtn = (Button) findViewById(R.id.returnbtn);
		myViewPager = (ViewPager) findViewById(R.id.vPage);
		Calendar c = Calendar.getInstance();

	}

	/**
	 * Rebuilds the pager with a new adapter and one inflated page per server page. Prev is hidden
	 * on the first page and next on the last. With totalPage 3: page 0 shows only next, page 1
	 * shows both, page 2 shows only prev.
	 */
	private void initPage(boolean isinit) {
		myAdapter = new MyPagerAdapter();

		mListViews = new ArrayList<View>();

		mInflater = getLayoutInflater();

		for (int i = 0; i < totalPage; i++) {
			View layout1 = mInflater.inflate(R.layout.growupdetailist_page,
					null);
			Button prev = (Button) layout1.findViewById(R.id.prev);
			Button next = (Button) layout1.findViewById(R.id.next);
			if (i + 1 < totalPage) {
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
					// nowPage is 1-based, so nowPage - 2 is the 0-based index of the page before;
					// on page 3 it moves to index 1.
					myViewPager.setCurrentItem(nowPage - 2);
				}
			});
			next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read as a 0-based index, nowPage is already the following page; on page 1 it
					// moves to index 1.
					myViewPager.setCurrentItem(nowPage);
				}
			});
			mListViews.add(layout1);
		}
		myViewPager.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		// With no pages, a new GridView that is never added to the layout is assigned, so
		// loadData's setAdapter call still has a target, and a toast reports an empty month.
		if (mListViews.size() > 0) {
		} else {
			growupList = new GridView(this);
			Toast.makeText(getApplicationContext(), "本月份无数据",
					Toast.LENGTH_LONG).show();
		}
		// Only a fresh search wires the first page's grid here; grids of other pages are wired by
		// onPageSelected.
		if (isinit && nowPage == 1 && mListViews.size() > 0) {
			growupList = (GridView) mListViews.get(nowPage - 1).findViewById(
					R.id.MainActivityGrid);
			myViewPager.setCurrentItem(nowPage - 1);

			listViewListener();
		}

	}

	/**
	 * Acts only when the launching intent carries extras. It shows the "title" extra, starts the
	 * album type request and loads page 1 of the current month. mMonth is 0-based, so March gives
	 * mMonth 2 and payMonth "3".
	 */
	private void initData() {
		// init data
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			titlestr = bundle.getString("title");
			title.setText(titlestr);
			initSpinner();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("payYear", String.valueOf(mYear)));
			params.add(new BasicNameValuePair("payMonth", String
					.valueOf(mMonth + 1)));
			loadData(params, requestUrl, true);
		}
	}

	/**
	 * Fetches the album types into typeList: an "all" entry with no id, then one entry per
	 * albumList element. After the first callback, picking an entry stores its id in
	 * photoGarhKeyword and reloads from page 1.
	 */
	public void initSpinner() {
		AsyncObjectLoader asyncObjectLoader = new AsyncObjectLoader();
		asyncObjectLoader.loadObject(requestUrlalbum, null, this,
				new AsyncObjectHandler() {
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						// On a network error it returns before touching typeList, so the spinner
						// gets no adapter.
						if (iserror) {
							Toast.makeText(GrowUpDetailList.this, "网络错误", Toast.LENGTH_LONG).show();
							return;
						}
						try {

							JSONArray jsonarray = json.getJSONArray("albumList");
							NewsType all = new NewsType();
							all.setContent("全部");
							typeList.add(all);
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject jsonObj = jsonarray.getJSONObject(i);

								NewsType type = new NewsType();
								type.setId(jsonObj.getString("id"));
								type.setContent(jsonObj.getString("name"));
								typeList.add(type);
							}

							// names follows typeList's order, so a spinner position indexes
							// typeList directly in onItemSelected.
							String[] names = new String[typeList.size()];
							for (int i = 0; i < typeList.size(); i++) {
								names[i] = typeList.get(i).getContent();

							}
							adapter = new ArrayAdapter<String>(
									GrowUpDetailList.this,
									R.drawable.myspinner, names);
							adapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner.setAdapter(adapter);

							spinner
									.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
										public void onItemSelected(
												AdapterView<?> parent, View view,
												int position, long id) {
											if (isFirst) {
												isFirst = false;
											} else {
												photoGarhKeyword = typeList
														.get(position).getId();
												searchData(true);
											}
										}

										public void onNothingSelected(
												AdapterView<?> parent) {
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
	 * Builds the filter from the album id plus the year and 1-based month when a year is set.
	 * setDateTime always sets mYear from the calendar in onCreate, so the month filter is sent
	 * once that has run.
	 */
	private void searchData(boolean isinit) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("albumId", photoGarhKeyword));
		if (mYear != 0) {
			params.add(new BasicNameValuePair("payYear", String.valueOf(mYear)));
			params.add(new BasicNameValuePair("payMonth", String
					.valueOf(mMonth + 1)));
		}

		// isinit true is a new filter (restart at page 1 and rebuild the pages); false is a page
		// change (keep nowPage and the existing pages).
		loadData(params, requestUrl, isinit);
	}

	/**
	 * Requests page nowPage. The reply is parsed into the fresh imgList and updates totalPage;
	 * checkBoxList is reset, the pager is rebuilt on fresh loads, and a new GridAdapter is bound
	 * to growupList, whose constructor marks every item unselected.
	 */
	private void loadData(List<NameValuePair> params, String url,
			final boolean isinit) {
		// Reset before the URL is built below, so a fresh search always asks for pageNo=1.
		if (isinit) {
			nowPage = 1;
		}

		loading.setVisibility(View.VISIBLE);
		AsyncObjectLoader asyncObjectLoader = new AsyncObjectLoader();
		imgList = new ArrayList<News>();

		asyncObjectLoader.loadObject(url + "?pageNo=" + nowPage, params, this,
				new AsyncObjectHandler() {
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						// Only a non-null reply is handled; otherwise the loading panel stays
						// visible.
						if (json != null) {
							try {

								JSONArray jsonarray = json.getJSONArray("result");
								totalPage = json.getInt("totalPages");// 获取总页数
								for (int i = 0; i < jsonarray.length(); i++) {
									JSONObject jsonObj = jsonarray.getJSONObject(i);

									News img = new News();
									img.setId(jsonObj.getString("id"));
									img.setImgSrc(jsonObj.getString("link"));
									img.setImgSrcthumb(jsonObj
											.getString("thumbLink"));
									img.setTitle(jsonObj.getString("name"));
									img.setContent(jsonObj.getString("descr"));
									imgList.add(img);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Cleared because the new adapter's getView adds a checkbox for each
							// view it inflates.
							checkBoxList = new ArrayList<CheckBox>();
							if (isinit) {
								initPage(isinit);
							}
							growupList.setAdapter(new GridAdapter());
							loading.setVisibility(View.GONE);
							System.out.println(json);
						}

					}
				});
	}

	/**
	 * Flips isall, then applies it to the checkboxes on screen and to every isSelected entry.
	 * getChildAt counts visible children only, so in a scrolled grid child 0 is not item 0. The
	 * map loop covers off-screen items, and getView restores them from the map when they appear.
	 */
	private void checkAllNO() {
		if (isall) {
			isall = false;
		} else {
			isall = true;
		}
		for (int i = 0; i < imgList.size(); i++) {
			RelativeLayout layout = (RelativeLayout) growupList.getChildAt(i);
			if (layout != null) {
				CheckBox isDel = (CheckBox) layout.findViewById(R.id.check);
				isDel.setChecked(isall);
			}
		}
		for (int i = 0; i < imgList.size(); i++) {
			isSelected.put(i, isall);
		}

	}

	private void setListener() {
		// set listener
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
				for (int i = 0; i < imgList.size(); i++) {
					isSelected.put(i, false);
				}
			}
		});
		// Toggles selection mode. Turning it off clears as the return button does; turning it on
		// only reveals the checkboxes, so earlier isSelected values stay.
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
					for (int i = 0; i < imgList.size(); i++) {
						isSelected.put(i, false);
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
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The ids go into a set, so each is sent once as a repeated "items" parameter;
				// with positions 0 and 2 checked the request carries items=idA and items=idC.
				Set<String> parid = new HashSet<String>();
				boolean isCheck = false;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (int i = 0; i < imgList.size(); i++) {
					// Positions with no map entry are skipped as unselected.
					if (isSelected.get(i) != null) {

						boolean seled = isSelected.get(i).booleanValue();

						if (seled) {
							parid.add(imgList.get(i).getId());
							isCheck = true;
						}
					}
				}

				for (String sid : parid) {
					params.add(new BasicNameValuePair("items", sid));
				}

				if (isCheck) {
					String delurl = requestDelUrl;
					proDialog = ProgressDialog.show(GrowUpDetailList.this, "请稍候",
							"", true, true);
					AsyncObjectLoader asyncObjectLoader = new AsyncObjectLoader();
					asyncObjectLoader.loadObject(delurl, params,
							GrowUpDetailList.this, new AsyncObjectHandler() {
								public void loadFinshHandler(JSONObject json,
										boolean iserror) {
									try {
										// Success means only that the "success" field equals
										// "success". Any other value ends in the else branch; a
										// missing field or a null reply throws and ends in the
										// catch. Both dismiss the dialog and show a failure toast.
										String ok = json.getString("success");
										if ("success".equals(ok)) {
											Toast.makeText(GrowUpDetailList.this,
													"删除成功", Toast.LENGTH_LONG).show();
											proDialog.dismiss();
											GridAdapter ad = (GridAdapter) growupList
													.getAdapter();
											// Ids are collected first and removed in a second
											// pass, so the first pass reads imgList at stable
											// indices.
											List removelist = new ArrayList();
											for (int i = 0; i < imgList.size(); i++) {
												if (isSelected.get(i) != null) {
													// The ids sent are removed, not those selected
													// now: the selection can change meanwhile.
													boolean seled = parid.contains(imgList
															.get(i).getId());
													System.out
															.println(isSelected
																	.get(0));
													if (seled) {
														removelist
																.add(imgList
																		.get(i)
																		.getId());
													}
												}
											}
											for (int i = 0; i < removelist
													.size(); i++) {
												for (int j = 0; j < imgList
														.size(); j++) {
													if (removelist.get(i)
															.toString()
															.equals(
																	imgList
																			.get(j)
																			.getId())) {
														ad.removeItemId(j);
													}
												}
											}
											// Removal shifted the positions, so the map is rebuilt
											// as all false for the remaining items, ending the
											// selection.
											isSelected.clear();
											for (int i = 0; i < imgList.size(); i++) {
												isSelected.put(i, false);
											}
											// Makes the grid rebuild its cells from the shortened
											// imgList.
											ad.notifyDataSetInvalidated();
										} else {
											proDialog.dismiss();
											Toast.makeText(GrowUpDetailList.this, "删除失败", Toast.LENGTH_LONG).show();
										}
										System.out.println(json);
									} catch (Exception e) {
										e.printStackTrace();
										proDialog.dismiss();
										Toast.makeText(GrowUpDetailList.this, "删除失败", Toast.LENGTH_LONG).show();
									}
								}
							});
				} else {
					Toast.makeText(GrowUpDetailList.this, "没有要删除的项目", Toast.LENGTH_LONG).show();
				}

			}
		});

		allselect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				checkAllNO();
			}
		});

		uploadImg.setOnClickListener(uploadclick);

		backimg.setOnClickListener(back);

		selectdate.setOnClickListener(timerselectclieck);

		// On a page change it hides the other pages' grids and makes the selected page's grid
		// current. It rewires that grid's listeners and loads the page without rebuilding the
		// pager. The selection bar is hidden.
		myViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.d("k", "onPageSelected - " + position);
				controller.setVisibility(View.GONE);
				for (int i = 0; i < mListViews.size(); i++) {
					if (i != position) {
						growupList = (GridView) mListViews.get(i).findViewById(
								R.id.MainActivityGrid);
						growupList.setVisibility(View.GONE);
					}
				}
				// position is 0-based and nowPage 1-based: swiping to position 1 requests
				// pageNo=2.
				nowPage = position + 1;
				View view = mListViews.get(position);
				growupList = (GridView) mListViews.get(nowPage - 1)
						.findViewById(R.id.MainActivityGrid);
				growupList.setVisibility(View.VISIBLE);
				listViewListener();
				searchData(false);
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
	 * Opens CameraUpload and passes CodeId as "codeId".
	 */
	private OnClickListener uploadclick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GrowUpDetailList.this, CameraUpload.class);
			Bundle bundle = new Bundle();
			bundle.putString("codeId", CodeId);
			intent.putExtras(bundle);

			startActivity(intent);
		}
	};

	/**
	 * showDialog calls onCreateDialog on first use, which sets mDialog, so mDialog is non-null
	 * below. The dialog's DatePicker is then located so its day column can be hidden.
	 */
	private OnClickListener timerselectclieck = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(2);
			DatePicker dp = Utils.findDatePicker((ViewGroup) mDialog.getWindow()
					.getDecorView());
			// The day column is taken as child 2 of the picker's first child group; if that slot
			// is empty, the same index is used one group deeper. onDateSet ignores the day either
			// way.
			if (dp != null) {
				// hide the day column of the picker
				if (((ViewGroup) dp.getChildAt(0)).getChildAt(2) != null) {
					((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(
							View.GONE);
				} else {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0))
							.getChildAt(0)).getChildAt(2).setVisibility(
							View.GONE);
				}
			}
		}
	};
	private OnClickListener back = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Attaches tap and long-press handlers to the current growupList; it must run again whenever
	 * growupList switches to another page's grid.
	 */
	private void listViewListener() {
		growupList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In selection mode the tapped cell's checkbox is toggled through its Holder and
				// recorded by position.
				if (operate) {
					Holder viewHodler = (Holder) view.getTag();
					viewHodler.check.toggle();

					boolean ischeck = viewHodler.check.isChecked();
					isSelected.put(position, ischeck);
				} else {
					// Otherwise opens GrowUpDetail with the item's title, full image path and
					// description under "title", "imgsrc" and "context".
					Intent intent = new Intent();
					intent.setClass(GrowUpDetailList.this,
							com.valsaria.t.trunk.GrowUpDetail.class);

					Bundle bundle = new Bundle();
					bundle.putString("title", imgList.get(position).getTitle());
					bundle.putString("imgsrc", imgList.get(position).getImgSrc());
					bundle
							.putString("context", imgList.get(position)
									.getContent());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		growupList
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						// Index 0 edits, 1 deletes, 2 toggles selection mode; 3 has no case, so
						// the dialog just closes.
						final String[] items = new String[] { "修改", "删除", "操作",
								"返回" };
						new AlertDialog.Builder(GrowUpDetailList.this).setTitle(
								"操作").setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										switch (which) {
										case 0:
											intent
													.setClass(GrowUpDetailList.this,
															CameraInput.class);
											bundle.putString("id", imgList
													.get(position).getId());
											bundle.putString("codeId", CodeId);
											intent.putExtras(bundle);
											startActivity(intent);
											break;
										case 1:
											// This single delete sends the id in the query string
											// instead of as a parameter.
											String delurl = requestDelUrl
													+ "?items="
													+ imgList.get(position)
															.getId();
											proDialog = ProgressDialog
													.show(GrowUpDetailList.this,
															"请稍候", "", true,
															true);
											AsyncObjectLoader asyncObjectLoader = new AsyncObjectLoader();
											asyncObjectLoader.loadObject(
													delurl,
													null,
													GrowUpDetailList.this,
													new AsyncObjectHandler() {
														public void loadFinshHandler(
																JSONObject json,
																boolean iserror) {
															try {
																String ok = json
																		.getString("success");
																if ("success"
																		.equals(ok)) {
																	Toast
																			.makeText(
																					GrowUpDetailList.this,
																					"删除成功",
																					Toast.LENGTH_LONG)
																			.show();
																	proDialog
																			.dismiss();
																	GridAdapter ad = (GridAdapter) growupList
																			.getAdapter();
																	// Example: items A,B,C,D with keys 0 to 3; deleting
																	// B at 1 leaves A,C,D, then key 1 takes C's value
																	// from key 2 and key 2 takes D's from key 3. Key 3
																	// keeps D's old value, but no item uses it.
																	ad
																			.removeItemId(position);
																	// Later selections move up one place with their items.
																	for (int i = position; i < imgList.size(); i++) {
																		isSelected.put(i, isSelected.get(i + 1));
																	}

																	ad
																			.notifyDataSetChanged();
																} else {
																	proDialog.dismiss();
																	Toast.makeText(GrowUpDetailList.this, "删除失败", Toast.LENGTH_LONG).show();
																}
																System.out
																		.println(json);
															} catch (Exception e) {
																e.printStackTrace();
																proDialog.dismiss();
																Toast.makeText(GrowUpDetailList.this, "删除失败", Toast.LENGTH_LONG).show();
															}
														}
													});
											break;
										case 2:
											// Same selection-mode toggle as the menu button.
											if (controller.getVisibility() == View.VISIBLE) {
												controller
														.setVisibility(View.GONE);
												operate = false;
												for (int i = 0; i < checkBoxList
														.size(); i++) {
													CheckBox checkView = checkBoxList
															.get(i);
													checkView
															.setVisibility(View.GONE);
													checkView
															.setChecked(false);
												}
												for (int i = 0; i < imgList.size(); i++) {
													isSelected.put(i, false);
												}
											} else {
												controller
														.setVisibility(View.VISIBLE);
												operate = true;
												for (int i = 0; i < checkBoxList
														.size(); i++) {
													CheckBox checkView = checkBoxList
															.get(i);
													checkView
															.setVisibility(View.VISIBLE);
												}
											}
											break;
										}
									}
								}).create().show();
						;
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});

	}

	/**
	 * Back recycles the loaded bitmaps and finishes; the key is still passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearGc();
			finish(); // close this screen when back key was hit
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every id yields a date dialog starting at today; it is kept in mDialog so the date click
	 * handler can search its views.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// get system current date
		final Calendar c = Calendar.getInstance();
		// load new view for date picker
		mDialog = new DatePickerDialog(this, mDateSetListener, c
				.get(Calendar.YEAR), c.get(Calendar.MONTH), c
				.get(Calendar.DAY_OF_MONTH));
		return mDialog;
	}

	/**
	 * Resets the picker to today on each show, so it does not open at the month chosen last time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// set current date to date picker
		final Calendar c = Calendar.getInstance();
		((DatePickerDialog) dialog).updateDate(c.get(Calendar.YEAR), c
				.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * set date Time String
	 */
	private void setDateTime() {
		// Only year and month are kept; Calendar.MONTH is 0-based, so mMonth is too.
		final Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		updateDateDisplay();
	}

	/**
	 * update Date Picker display
	 */
	private void updateDateDisplay() {
		// Shows the year and the 1-based month, zero-padded: mMonth 8 gives 09 and mMonth 10 gives
		// 11.
		selectdate.setText(new StringBuilder().append(mYear).append("-").append(
				(mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)));
	}

	/**
	 * date picker listener
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// The day is ignored; the new month reloads from page 1 with the current album filter.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			searchData(true);
			updateDateDisplay();
		}
	};

	/**
	 * Cached views of one grid cell, stored as the cell's tag so recycled cells skip the view
	 * lookups.
	 */
	protected class Holder {
		public CheckBox check = null;
		public TextView textView = null;
		public ImageView imageView = null;
		int intdex;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Recycles each bitmap in bitMapList and empties imageViewList; bitMapList keeps its entries.
	 */
	private void clearGc() {
		for (int i = 0; i < bitMapList.size(); i++) {
			Bitmap bt = (Bitmap) bitMapList.get(i);
			clearSingle(bt);
		}
		imageViewList.clear();
		System.gc();
	}

	private void removeDefalutImg() {
		for (int i = 0; i < viewList.size(); i++) {
			ImageView iv = (ImageView) viewList.get(i);
			iv.setImageResource(R.drawable.icon);
			viewList.remove(i);
		}
	}


	/**
	 * Binds imgList items to grid cells. The constructor creates a new image loader and marks
	 * every current item unselected, so each new adapter starts with no selection.
	 */
	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imgList.size();
		}

		public GridAdapter() {
			asyncImageLoader = new AsyncImageLoader();
			for (int i = 0; i < imgList.size(); i++) {// 获得imgList长度，表示图片的个数。
				// 初始化map集合，设置初值为false, 表示所有图片都未被选中
				isSelected.put(i, false);
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Removes by index from the shared imgList; the caller must notify the adapter afterwards.
		 */
		public void removeItemId(int position) {
			imgList.remove(position);

		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Captured so the checkbox listener records this binding's position; the listener is
			// replaced on each bind because cells are recycled.
			final int selectID = position;
			Holder holder;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.growupdetailist_item,
						null);
				holder = new Holder();
				view.setPadding(5, 5, 5, 5);
				// Obtain resources
				holder.imageView = (ImageView) view.findViewById(R.id.growuplistimg);
				holder.textView = (TextView) view.findViewById(R.id.growuplisttext);
				holder.check = (CheckBox) view.findViewById(R.id.check);
				view.setTag(holder);
				// Added only when a cell is inflated, so a recycled cell's checkbox is not listed
				// twice.
				checkBoxList.add(holder.check);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox check = (CheckBox) v;
					boolean ischeck = check.isChecked();
					isSelected.put(selectID, ischeck);
				}
			});
			News n = imgList.get(position);
			String title = n.getTitle();
			
			holder.check.setTag(n.getId());

			holder.textView.setText(title);

			// Restores the checked state from isSelected; with no key the recycled checkbox keeps
			// its previous state.
			if (holder.check != null) {
				if (isSelected.get(position) != null)
					holder.check.setChecked((isSelected.get(position))
							.booleanValue());
			}
			final ImageView preview = holder.imageView;

			try {
				// A drawable returned here is shown at once. The handler records the loaded bitmap
				// for clearGc and tags the preview, treating the drawable as a BitmapDrawable.
				Drawable cachedImage = asyncImageLoader
						.loadDrawable(Const.imgFileUrl + n.getImgSrcthumb(),
								preview, 2, new AsyncImageHandler() {
									@Override
									public void loadFinshHandler(Drawable draw) {

										BitmapDrawable bd=(BitmapDrawable)draw;
										Bitmap bitmap=bd.getBitmap();
										bitMapList.add(bitmap);
										preview.setTag(true);
										imageViewList.add(preview);
									}
								});
				if (cachedImage != null) {

					preview.setImageDrawable(cachedImage);
					imageViewList.add(preview);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				preview.setImageResource(R.drawable.icon);
			}
			return view;
		}

	}

	/**
	 * Recycles a bitmap once; null or already recycled bitmaps are skipped, so calling clearGc
	 * again does not recycle twice.
	 */
	private void clearSingle(Bitmap bt) {
		if (bt == null || bt.isRecycled()) {
			return;
		}
		bt.recycle();
	}

	/**
	 * Serves the prebuilt page views in mListViews to the ViewPager.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.d("k", "destroyItem");
			// Guards the index because initPage can replace mListViews with a shorter list.
			if (position < mListViews.size()) {
				((ViewPager) container).removeView(mListViews.get(position));
			}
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
			return view == object;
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

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged,
			// which initPage relies on when it swaps in new page views.
			return PagerAdapter.POSITION_NONE;
		}

	}
}
