/*
 * Shows the image files stored in the local store folder as a checkable list, and lets the user
 * upload or delete the selected ones or open one in a detail screen. loadData builds imgList from
 * the folder plus memo and type values kept in SharedPreferences, and GridAdapter renders it. The
 * isSelected map, keyed by list position, is the shared selection state: the adapter, the
 * select-all button, the menu toggle, and the upload and delete actions all read or write it. An
 * upload runs on a worker thread and reports back through uploadHandler. That handler removes the
 * sent files and resets the selection to match the shorter list.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.utils.AsyncImageLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.FormFile;
import com.valsaria.utils.Session;
import com.valsaria.utils.SocketHttpRequester;
import com.valsaria.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Selection, upload and delete all index imgList by position, so any change to imgList must be
 * followed by rebuilding isSelected for positions 0 to size-1.
 */
public class GrowUpLocalList extends Activity {
	private LinearLayout controller;
	private Button uploadImg;
	private Button backimg;
	private Button menu;
	private Button allselect;
	private Button delete;
	private Button uploadButton;
	private LinearLayout growupType;

	private ListView growupList;
	private String titlestr;
	private LinearLayout loading;
	private List<News> imgList = new ArrayList<News>();
	private ArrayAdapter<String> adapter;
	private AsyncImageLoader asyncImageLoader;
	private List imageViewList = new ArrayList();
	private List bitMapList = new ArrayList();
	private boolean isall = false;
	private String actionUrl = Const.REQUEST_HOST + "mobile/album/upload";
	private String requestUrl = Const.REQUEST_HOST + "mobile/album/list";
	private String requestDelUrl = Const.REQUEST_HOST + "mobile/album/delete";
	private String requestUrlalbum = Const.REQUEST_HOST
			+ "mobile/snapshot/getType";
	private String CodeId = "";
	/**
	 * Never changed by the code shown; loadData reads the whole folder in one pass rather than
	 * page by page.
	 */
	private int totalPage = -1;
	private int nowPage = 1;
	/**
	 * Set to true while the controller bar is shown and false when it is hidden.
	 */
	private boolean operate = false;
	private ProgressDialog proDialog;
	private static Bitmap mFreeBitmap;
	/**
	 * Every CheckBox inflated by the adapter is added here so the menu button can show or hide all
	 * of them at once; it is replaced with an empty list whenever a new adapter is set.
	 */
	List<String> idlist = new ArrayList<String>();
	List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
	/**
	 * Maps a list position to its checked state. A missing key is treated as not selected by every
	 * reader.
	 */
	public Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	private MyPagerAdapter myAdapter;
	private List<View> mListViews;

	AlertDialog menuDialog;
	GridView menuGrid;
	View menuView;
	List<View> views;
	private LayoutInflater mInflater;

	Dialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.growuplocallist);

		Utils.initActivity(this);
		findViewsById();
		setListener();
		initData();
	}

	private void findViewsById() {
		uploadImg = (Button) findViewById(R.id.uploadimg);
		backimg = (Button) findViewById(R.id.back);
		loading = (LinearLayout) findViewById(R.id.loading);
		controller = (LinearLayout) findViewById(R.id.controller);
		menu = (Button) findViewById(R.id.menu);
		allselect = (Button) findViewById(R.id.allselect);
		delete = (Button) findViewById(R.id.delete);
		uploadButton = (Button) findViewById(R.id.uploadButton);

		growupList = (ListView) findViewById(R.id.MainActivityGrid);
	}

	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			titlestr = bundle.getString("title");
		}

		loadData();

	}

	/**
	 * Builds a fresh imgList with one News per file, holding that file's path, its memo and its
	 * type. If the folder cannot be listed, listFiles returns null, the old adapter stays in place
	 * and the loading view remains visible.
	 */
	private void loadData() {
		loading.setVisibility(View.VISIBLE);
		this.imgList = new ArrayList<News>();
		String filePath = Const.localStore;
		File f = null;
		try {
			f = new File(filePath);
		} catch (Exception e) {
			return;
		}
		File[] files = f.listFiles();
		if (files != null) {
			SharedPreferences share = getSharedPreferences(
					Const.SHARE_LOCALSTORE, MODE_PRIVATE);
			// The memo and type are stored under keys made of a fixed prefix plus the full file
			// path, and fall back to an empty string when absent. The memo fills both the title
			// and the content.
			for (File file : files) {

				String title = share.getString(
						Const.SHARE_LOCALSTORE_MEMO + file.getPath(), "");
				String typeId = share.getString(
						Const.SHARE_LOCALSTORE_TYPE + file.getPath(), "");
				News img = new News();
				img.setImgSrc(file.getPath());
				img.setImgSrcthumb(file.getPath());
				img.setTitle(title);
				img.setContent(title);
				img.setTypeString(typeId);
				this.imgList.add(img);
			}
			// The new adapter inflates fresh rows, so checkboxes left over from the previous
			// adapter are dropped.
			checkBoxList = new ArrayList<CheckBox>();
			growupList.setAdapter(new GridAdapter());
			loading.setVisibility(View.GONE);
		}

	}

	/**
	 * Uploads imagelist items from pos to the end, one per recursive call. It returns true only if
	 * every post from pos onward succeeds. The first failure or exception stops the chain and
	 * returns false, and items already sent are not reported. For example, with three items where
	 * the second post fails, the first is sent and the call returns false.
	 */
	public boolean uploadFile(List<News> imagelist, final int pos) {
		boolean iscomplete = false;
		News data = imagelist.get(pos);
		getContentResolver();
		try {

			File tmpFile = new File(data.getImgSrc());
			// The file is decoded through Utils.decodeFile with 600 by 600 bounds, re-encoded as
			// JPEG at quality 100 and written back over the original path before being sent. The
			// local copy is therefore replaced even if the post then fails.
			Bitmap newBitmap = Utils.decodeFile(data.getImgSrc(), 600, 600);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			byte[] bytes = out.toByteArray();
			FileOutputStream fOut = new FileOutputStream(data.getImgSrc());
			fOut.write(bytes, 0, bytes.length);
			fOut.close();
			String requestUrl = actionUrl;

			Map<String, String> params = new HashMap<String, String>();
			String uploadtext = "";
			if (data.getTitle() != null) {
				uploadtext = data.getTitle().toString();
			}
			params.put("uploadtext", uploadtext);
			params.put("userId", Session.userinfo.getId());
			params.put("typeId", data.getTypeString());
			params.put("jsessionid", Session.sessionId);
			params.put("fileName", tmpFile.getName());
			// The full local path is sent as codeId.
			params.put("codeId", data.getImgSrc());
			FormFile formfile = new FormFile(tmpFile.getName(), tmpFile,
					"image", "application/octet-stream");// 上传文件
			boolean isSuccess = SocketHttpRequester.post(requestUrl, params,
					formfile);
			if (isSuccess) {
				if (pos + 1 < imagelist.size()) {
					iscomplete = uploadFile(imagelist, pos + 1);
				} else {
					iscomplete = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return iscomplete;

	}

	/**
	 * 弹出信息窗
	 * 
	 * @param mess
	 */
	private void showDialog(String mess, final boolean isok) {
		new AlertDialog.Builder(this)
				.setTitle("Message")
				.setMessage(mess)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}

						}).show();
	}

	/**
	 * Runs uploadFile on the worker thread and passes the outcome, together with the list that was
	 * sent, to uploadHandler, since views must not be touched from this thread.
	 */
	class upLoadHandler implements Runnable {

		List<News> imagelist;
		int pos;

		public upLoadHandler(List<News> imagelist, int pos) {
			this.imagelist = imagelist;
			this.pos = pos;
		}

		@Override
		public void run() {
			boolean iscom = uploadFile(imagelist, pos);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (iscom) {
				bundle.putBoolean("success", true);
			} else {
				bundle.putBoolean("success", false);
			}
			message.setData(bundle);
			// The handler compares this list against imgList to decide which items to remove, so
			// it must be the same News objects that imgList holds.
			message.obj = imagelist;
			uploadHandler.sendMessage(message);
		}

	}

	/**
	 * This field is created while the activity is being constructed on the main thread, so
	 * handleMessage runs on the UI thread and may safely update the list and dialogs.
	 */
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean success = msg.getData().getBoolean("success");
			if (success) {

				// The uploaded items (msg.obj), not those selected now, are gathered by file path
				// first, because removing items shifts the list positions.
				GridAdapter ad = (GridAdapter) growupList.getAdapter();
				List removelist = new ArrayList();
				for (int i = 0; i < imgList.size(); i++) {
					if (((List) msg.obj).contains(imgList.get(i))) {
						removelist.add(imgList.get(i).getImgSrc());
					}
				}

				// For each uploaded path, the matching file is deleted from storage and its item
				// is removed from imgList through the adapter.
				for (int i = 0; i < removelist.size(); i++) {
					for (int j = 0; j < imgList.size(); j++) {
						if (removelist.get(i).toString()
								.equals(imgList.get(j).getImgSrc())) {
							File now = new File(imgList.get(j).getImgSrc());
							now.delete();
							ad.removeItemId(j);
						}
					}
				}
				// Removing items shifts later positions down, so the selection map is rebuilt from
				// scratch and every remaining position is left unchecked.
				isSelected.clear();
				for (int i = 0; i < imgList.size(); i++) {
					isSelected.put(i, false);
				}
				ad.notifyDataSetInvalidated();
				proDialog.dismiss();
				showDialog("上传完成", true);
			} else {
				proDialog.dismiss();
				showDialog("上传失败", false);
			}

		}
	};

	/**
	 * Flips isall and applies it to every position in isSelected. Only rows currently attached to
	 * the ListView get their CheckBox updated directly, because getChildAt indexes visible
	 * children; off-screen rows pick up the state from isSelected in getView. For example, with
	 * three items the first press marks all three selected and the second clears them.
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

	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imgList.size();
		}

		/**
		 * Seeds isSelected with false for every current position, so each readable position starts
		 * unchecked.
		 */
		public GridAdapter() {
			asyncImageLoader = new AsyncImageLoader();
			for (int i = 0; i < imgList.size(); i++) {
				isSelected.put(i, false);
			}
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public void removeItemId(int position) {
			imgList.remove(position);
		}

		/**
		 * Uses the Holder tag pattern, so a recycled row keeps its old CheckBox. The click
		 * listener is therefore bound again on each call so selectID matches the row's current
		 * position, and the checked state is restored from isSelected.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int selectID = position;
			Holder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.growuplocallist_item, null);
				holder = new Holder();
				convertView.setPadding(5, 5, 5, 5);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.growuplistimg);
				holder.textView = (TextView) convertView
						.findViewById(R.id.growuplisttext);
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				convertView.setTag(holder);
				// Only newly inflated checkboxes are added here, so each row view appears at most
				// once in checkBoxList.
				checkBoxList.add(holder.check);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.check.setOnClickListener(new View.OnClickListener() {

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

			if ((holder.check != null)
					&& (isSelected.get(position) != null)) {
				holder.check.setChecked(isSelected.get(position));
			}

			ImageView preview = holder.imageView;
			// The thumbnail is decoded from the file with 200 by 200 bounds on every bind. A null
			// result clears the ImageView.
			Bitmap newBitmap = Utils.decodeFile(n.getImgSrc(), 200, 200);
			if (newBitmap != null) {

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}

			preview.setImageBitmap(newBitmap);

			return convertView;
		}

	}

	/**
	 * Caches a row's child views on its tag so getView does not search the layout again for
	 * recycled rows.
	 */
	protected class Holder {
		public CheckBox check = null;
		public TextView textView = null;
		public ImageView imageView = null;
		int intdex;
	}

	private void setListener() {
		uploadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects the selected items in position order. Upload starts at index 0 on a new
				// thread, and the progress dialog opened here is dismissed by uploadHandler.
				List uploadlist = new ArrayList();
				for (int i = 0; i < imgList.size(); i++) {
					if (isSelected.get(i) != null) {
						boolean seled = isSelected.get(i).booleanValue();
						if (seled) {
							uploadlist.add(imgList.get(i));
						}
					}
				}
				if (uploadlist.size() > 0) {
					proDialog = ProgressDialog
							.show(GrowUpLocalList.this, "请稍候", "", true, true);
					Thread uploadthead = new Thread(new upLoadHandler(
							uploadlist, 0));
					uploadthead.start();
				} else {
					Toast.makeText(GrowUpLocalList.this, "没有上传的项目",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the controller also hides and unticks every known checkbox and clears the
				// selection. Showing it reveals them again.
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
				// Deletion here only touches local files and the in-memory list.
				Set<String> parid = new HashSet<String>();

				boolean isCheck = false;
				List removelist = new ArrayList();
				for (int i = 0; i < imgList.size(); i++) {
					if (isSelected.get(i) != null) {
						boolean seled = isSelected.get(i).booleanValue();

						if (seled) {
							parid.add(imgList.get(i).getId());
							isCheck = true;
						}
					}
				}
				if (isCheck) {

					proDialog = ProgressDialog
							.show(GrowUpLocalList.this, "请稍候", "", true, true);
					proDialog.dismiss();
					GridAdapter ad = (GridAdapter) growupList.getAdapter();
					// Paths are gathered first and matched afterwards, so the selection is read
					// against positions from before any removal.
					List removeimglist = new ArrayList();
					for (int i = 0; i < imgList.size(); i++) {
						if (isSelected.get(i) != null) {
							boolean seled = isSelected.get(i).booleanValue();
							System.out.println(isSelected.get(0));
							if (seled) {
								removeimglist.add(imgList.get(i).getImgSrc());
							}
						}
					}

					for (int i = 0; i < removeimglist.size(); i++) {
						for (int j = 0; j < imgList.size(); j++) {
							if (removeimglist.get(i).toString()
									.equals(imgList.get(j).getImgSrc())) {
								File now = new File(imgList.get(j).getImgSrc());
								now.delete();
								ad.removeItemId(j);
							}
						}
					}
					// Resets the selection for the shortened list, in the same way as after an
					// upload.
					isSelected.clear();
					for (int i = 0; i < imgList.size(); i++) {
						isSelected.put(i, false);
					}
					ad.notifyDataSetInvalidated();
					Toast.makeText(GrowUpLocalList.this, "删除成功",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(GrowUpLocalList.this, "没有要删除的项目",
							Toast.LENGTH_LONG).show();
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

		listViewListener();

	}

	private void listViewListener() {
		// Opens GrowUpDetail for the tapped row, passing its title, local path and content under
		// the keys title, localimgsrc and context.
		growupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(GrowUpLocalList.this, GrowUpDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", imgList.get(arg2).getTitle());
				bundle.putString("localimgsrc", imgList.get(arg2).getImgSrc());
				bundle.putString("context", imgList.get(arg2).getContent());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Releases the tracked bitmaps, opens CameraUpload with the current CodeId and closes this
	 * screen, so it is rebuilt and reloads the folder on return.
	 */
	private OnClickListener uploadclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			clearGc();
			Intent intent = new Intent();
			intent.setClass(GrowUpLocalList.this, CameraUpload.class);
			Bundle bundle = new Bundle();
			bundle.putString("codeId", CodeId);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Opens dialog 2, then searches mDialog's window for a DatePicker and hides one of its inner
	 * child views. Which child is hidden depends on how deeply the picker nests its views: the
	 * third child of the first child if it exists, otherwise the third child one level deeper.
	 */
	private OnClickListener timerselectclieck = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(2);
			DatePicker dp = Utils
					.findDatePicker((ViewGroup) mDialog.getWindow()
							.getDecorView());
			if (dp != null) {
				if (((ViewGroup) dp.getChildAt(0)).getChildAt(2) != null) {
					((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(
							View.GONE);
				} else {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
							.getChildAt(2).setVisibility(View.GONE);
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
	 * Supplies the views in mListViews as pages and logs each callback under the tag k.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			Log.d("k", "getCount");
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			Log.d("k", "isViewFromObject");
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			Log.d("k", "destroyItem");
			if (arg1 < mListViews.size())
				((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			Log.d("k", "instantiateItem");
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			Log.d("k", "restoreState");
		}

		@Override
		public Parcelable saveState() {
			Log.d("k", "saveState");
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			Log.d("k", "startUpdate");
		}

		@Override
		public void finishUpdate(View arg0) {
			Log.d("k", "finishUpdate");
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearGc();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		clearGc();
		super.onDestroy();
	}

	/**
	 * Recycles the bitmap stored at the same index in bitMapList for each entry in imageViewList
	 * and removes that entry, then asks the runtime to collect garbage.
	 */
	private void clearGc() {
		for (int i = 0; i < imageViewList.size(); i++) {
			Bitmap bt = (Bitmap) bitMapList.get(i);
			clearSingle(bt);
			imageViewList.remove(i);
		}
		System.gc();
	}

	/**
	 * Null and already recycled bitmaps are skipped, so calling this twice on the same bitmap has
	 * no further effect.
	 */
	private void clearSingle(Bitmap bt) {
		if (bt != null) {
			if (!bt.isRecycled()) {
				bt.recycle();
			}
		}
	}
}
