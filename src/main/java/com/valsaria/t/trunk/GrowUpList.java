/*
 * Shows a grid of four labelled category tiles, and the first tile also previews up to four photos
 * from a "valsaria" folder on external storage. onCreate binds views, attaches listeners, collects
 * photo paths into growUpPreView and only then installs GridAdapter, which reads those paths while
 * building tile 0. Tapping a tile opens GrowUpDetailList with the tile label as "title". The
 * upload button opens CameraUpload with "outtype" set to true. Decoded preview bitmaps are kept in
 * imageViewList and recycled in onDestroy.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valsaria.enity.GrowUpPreView;
import com.valsaria.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片展示
 */
public class GrowUpList extends Activity {
	private GridView growupList;
	private Button uploadImg;
	@SuppressWarnings("unused")
	private Button backimg;
	@SuppressWarnings("unused")
	private TableLayout tablbeLayout;
	/**
	 * Photo paths filled by initData and read by GridAdapter.getView for the first tile.
	 */
	private GrowUpPreView growUpPreView = new GrowUpPreView();
	/**
	 * Holds the decoded Bitmaps so clearGc can recycle them when the activity is destroyed.
	 */
	private List imageViewList = new ArrayList();
	private Integer[] images = { R.drawable.icon, R.drawable.icon,
			R.drawable.icon, R.drawable.icon };
	private String[] texts = { "课外活动", "在校情况", "朋友圈", "家长会" };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.growuplist);
		findViewsById();
		setListener();
		// Must come before setAdapter, because getView reads the photo list as soon as the grid
		// lays out.
		initData();
		growupList.setAdapter(new GridAdapter());
	}

	private void initData() {
		File f;
		String filePath = Environment.getExternalStorageDirectory() + "/"
				+ "valsaria" + "/";
		try {
			f = new File(filePath);
		} catch (Exception e) {
			return;
		}

		// listFiles returns null when the folder is missing or is not a directory. The photo list
		// then stays empty.
		File[] files = f.listFiles();
		if (files != null) {
			List imgList = new ArrayList();

			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// The loop breaks at the fifth entry, so at most files[0] to files[3] are kept.
				// listFiles gives no fixed order, so which four are kept is not defined.
				if (i > 3) {
					break;
				}
				imgList.add(file.getPath());
			}

			this.growUpPreView.setPhotoList(imgList);
		}

	}

	private void findViewsById() {
		this.growupList = (GridView) findViewById(R.id.MainActivityGrid);
		this.uploadImg = (Button) findViewById(R.id.uploadimg);
		this.tablbeLayout = (TableLayout) findViewById(R.id.growplisttab);
	}

	private void setListener() {
		this.growupList.setOnItemClickListener(this.itemClick);
		this.uploadImg.setOnClickListener(this.uploadclick);
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(GrowUpList.this, GrowUpDetailList.class);
			Bundle bundle = new Bundle();
			// position runs 0–3 because getCount returns images.length, which matches the four
			// labels in texts.
			bundle.putString("title", texts[position]);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	};

	private OnClickListener uploadclick = new OnClickListener() {

		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(GrowUpList.this, CameraUpload.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("outtype", true);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	};

	private OnClickListener back = new OnClickListener() {

		public void onClick(View v) {
			return;

		}
	};

	class GridAdapter extends BaseAdapter {

		public int getCount() {
			// texts must be at least this long, since getView indexes texts[position].
			return images.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.growuplist_item, null);
			}
			convertView.setPadding(10, 10, 10, 10);

			TableLayout tableLayout = (TableLayout) convertView
					.findViewById(R.id.growplisttab);

			int tabCount = tableLayout.getChildCount();
			// getView can run more than once for position 0; each run decodes the photos again and
			// adds more bitmaps to imageViewList.
			if (position == 0) {
				// Two photos per row: odd photos go to column 0, even ones to column 1;
				// the row switches to 1 after the second photo.
				int rownum = 0;
				// With three photos: i=1 goes to row 0 col 0, i=2 to row 0 col 1 and then rownum
				// becomes 1, i=3 goes to row 1 col 0.
				for (int i = 1; i <= growUpPreView.getPhotoList().size(); i++) {
					int colnum = 0;

					String imgsrc = (String) growUpPreView.getPhotoList().get(i - 1);
					if (i % 2 == 0) {
						colnum = 1;
					}

					TableRow tabrow = (TableRow) tableLayout.getChildAt(rownum);

					ImageView img = (ImageView) tabrow.getChildAt(colnum);

					// rownum changes only after the cell is fetched, so the second photo still
					// lands in row 0.
					if (i % 2 == 0) {
						rownum = 1;
					}

					// Each bitmap is decoded through Utils.decodeFile with 50 by 50 arguments and
					// recorded for later recycling.
					Bitmap bm = Utils.decodeFile(imgsrc, 50, 50);
					imageViewList.add(bm);
					img.setImageBitmap(bm);
				}
			}

			tableLayout.setStretchAllColumns(true);
			ImageView view = (ImageView) convertView
					.findViewById(R.id.growuplistimg);
			TextView textView = (TextView) convertView
					.findViewById(R.id.growuplisttext);

			textView.setText(texts[position]);
			return convertView;
		}

	}

	private void clearGc() {
		for (int i = 0; i < this.imageViewList.size(); i++) {
			Bitmap bt = (Bitmap) this.imageViewList.get(i);
			if (bt != null && !bt.isRecycled()) {
				bt.recycle();
				// After a removal the next bitmap shifts into index i, so i-- makes the loop check
				// it. Null or already-recycled entries stay in the list.
				this.imageViewList.remove(i);
				i--;
			}
		}
		System.gc();

	}

	protected void onDestroy() {
		// Bitmaps are recycled before the superclass teardown runs.
		clearGc();
		super.onDestroy();
	}

}
