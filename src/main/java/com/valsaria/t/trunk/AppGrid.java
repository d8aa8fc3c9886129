/*
 * Shows a grid of nine icon and label tiles, each of which opens a different screen. onCreate
 * inflates the layout, finds the grid, attaches the click listener and then sets an adapter built
 * from the two parallel arrays. A tap is turned into a case number by position + 1, and the switch
 * starts the matching activity with an empty bundle.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class AppGrid extends Activity {
	private GridView appGrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appgrid);
		findViewsById();
		setListener();
		initApp();
	}

	private void initApp() {
		// imageschool and textschool are field initialisers, which run at construction before
		// onCreate, so both arrays are ready here.
		appGrid.setAdapter(new GridAdapter(imageschool, textschool));
	}

	class GridAdapter extends BaseAdapter {
		Integer[] images;
		String[] texts;

		public GridAdapter(Integer[] images, String[] texts) {
			this.images = images;
			this.texts = texts;
		}

		@Override
		public int getCount() {
			// The count comes from images alone, so texts must be at least as long or getView
			// throws for the extra positions.
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			// Nothing reads items back; clicks are resolved from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled tile is reused and only a missing one is inflated, so every field of the
			// tile is set again below on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.app_item, null);
			}
			convertView.setPadding(15, 15, 15, 15);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.ItemImage);
			TextView textView = (TextView) convertView.findViewById(R.id.ItemText);
			// The drawable id is applied as the background, so it fills the whole image view.
			imageView.setBackgroundResource(images[position]);
			textView.setText(texts[position]);
			return convertView;
		}

	}

	private void findViewsById() {
		appGrid = (GridView) findViewById(R.id.GridSchool);
	}

	/**
	 * The order here, the labels in textschool and the switch cases must agree: position 0 pairs
	 * icon_2 with the first label and opens case 1.
	 */
	private Integer[] imageschool = { R.drawable.icon_2, R.drawable.icon_1, R.drawable.icon_3, R.drawable.icon_11,
			R.drawable.icon_7, R.drawable.icon_9, R.drawable.icon_6, R.drawable.icon_12, R.drawable.icon_13 };

	private String[] textschool = { "食谱管理", "幼儿评价", "期末总评", "相册管理", "联络助手", "留言管理", "成长日志", "工作任务", "通知管理" };

	private void setListener() {

		appGrid.setOnItemClickListener(itemClickSchool);

	}

	private AdapterView.OnItemClickListener itemClickSchool = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Adding 1 makes the case numbers follow the label order 1 to 9, e.g. position 3
			// becomes case 4, the album screen. A position outside 0 to 8 matches no case and the
			// tap does nothing.
			int index = position + 1;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			switch (index) {
			case 1:
				intent.setClass(AppGrid.this, ChildMenuDetailPage.class);
				// The bundle is always empty, so the target screens receive no parameters from
				// this grid.
				intent.putExtras(bundle);
				AppGrid.this.startActivity(intent);
				break;
			case 2:
				intent.setClass(AppGrid.this, GrowUpPerformanceSelect.class);
				intent.putExtras(bundle);
				AppGrid.this.startActivity(intent);
				break;
			case 3:
				intent.setClass(AppGrid.this, EndTermAssess.class);
				intent.putExtras(bundle);
				AppGrid.this.startActivity(intent);
				break;
			case 4:// 相册管理
				intent.setClass(AppGrid.this, GrowUpDetailList.class);
				intent.putExtras(bundle);
				AppGrid.this.startActivity(intent);
				break;
			case 5:
				intent.setClass(AppGrid.this, Contacts.class);
				intent.putExtras(bundle);
				AppGrid.this.startActivity(intent);
				break;
			case 6:
				intent.setClass(AppGrid.this, MessageList.class);
				intent.putExtras(bundle);
				AppGrid.this.startActivity(intent);
				break;
			case 7:
				intent.setClass(AppGrid.this, GrowUpDailySelect.class);
				intent.putExtras(bundle);
				AppGrid.this.startActivity(intent);
				break;
			case 8:
				intent.setClass(AppGrid.this, WorkmessionList.class);
				intent.putExtras(bundle);
				AppGrid.this.startActivity(intent);
				break;
			case 9:
				intent.setClass(AppGrid.this, NoticeList.class);
				intent.putExtras(bundle);
				AppGrid.this.startActivity(intent);
				break;
			}
		}
	};

}
