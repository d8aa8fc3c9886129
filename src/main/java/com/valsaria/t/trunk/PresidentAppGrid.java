/*
 * Shows a grid of six cells, each pairing an icon from imageschool with the label at the same
 * index in textschool. Tapping a cell opens a different activity. The cell count comes from the
 * icon array, so the label array must be at least as long. The click listener turns the position
 * into a case number and starts the matching activity with an empty bundle.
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

public class PresidentAppGrid extends Activity {

	private GridView appGrid;

	/**
	 * The order matters: index i here, label i in textschool and case i+1 in itemClickSchool all
	 * describe the same cell.
	 */
	private Integer[] imageschool = { R.drawable.icon_2, R.drawable.icon_1,
			R.drawable.icon_3, R.drawable.icon_7,R.drawable.icon_9,
			R.drawable.icon_6 };

	private String[] textschool = { "食谱管理", "幼儿评价", "期末总评", "通讯录", "留言管理", "成长日志" };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.president_appgrid);

		findViewsById();

		setListener();

		initApp();

	}

	private void initApp() {
		appGrid.setAdapter(new GridAdapter(imageschool, textschool));
	}

	private void findViewsById() {

		appGrid = (GridView) this.findViewById(R.id.GridSchool);

	}

	private void setListener() {

		appGrid.setOnItemClickListener(itemClickSchool);

	}

	class GridAdapter extends BaseAdapter {

		Integer[] images;

		String[] texts;

		@SuppressWarnings("static-access")
		public GridAdapter(Integer[] images, String[] texts) {
			this.images = images;
			this.texts = texts;
		}

		public int getCount() {
			return images.length;
		}

		/**
		 * Returns no item; clicks are resolved by position alone.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled cell is reused, and only its padding, icon and label are set again, so
			// inflation happens only when no view is offered.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.app_item,
						null);
			}
			// setPadding takes pixels, so this spacing is not scaled for screen density.
			convertView.setPadding(15, 15, 15, 15);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			TextView textView = (TextView) convertView
					.findViewById(R.id.ItemText);
			imageView.setBackgroundResource(images[position]);
			textView.setText(texts[position]);
			return convertView;
		}
	}

	private AdapterView.OnItemClickListener itemClickSchool = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long arg3) {

			// Positions start at 0 while the cases start at 1; for example, tapping the fourth
			// cell (position 3) gives index 4 and opens Contacts. A position past 5 matches no
			// case, and nothing is started.
			int index = position + 1;

			Intent intent = new Intent();

			Bundle bundle = new Bundle();

			switch (index) {
			case 1:
				intent.setClass(PresidentAppGrid.this,
						ChildMenuDetailPage.class);
				
				intent.putExtras(bundle);
				startActivity(intent);
				break;

			case 2:
				intent.setClass(PresidentAppGrid.this,
						GrowUpPerFormance.class);
				
				intent.putExtras(bundle);
				startActivity(intent);
				break;

			case 3:
				intent.setClass(PresidentAppGrid.this, EndTermAssess.class);
				
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 4:
				intent.setClass(PresidentAppGrid.this, Contacts.class);
				
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 5:
				intent.setClass(PresidentAppGrid.this, MessageList.class);
				
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 6:
				intent.setClass(PresidentAppGrid.this,
						GrowUpDailySelect.class);
				
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
		}
	};

}
