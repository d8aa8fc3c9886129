/*
 * Shows a three-cell grid of child-care topics, each cell built from matching entries of the
 * images and texts arrays, and opens ChildCareList for the tapped cell. onCreate wires the grid in
 * order: it finds the view, attaches the click listener, then sets the adapter. The click listener
 * passes the cell's text as the title and a fixed per-cell action string in the extras.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaria.enity.NewsType;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HeathMsg extends Activity {
	private GridView appGrid;
	private String requestUrl = Const.REQUEST_HOST+"app/appchildcaretype/jsontype";
	private List<NewsType> newstypes = new ArrayList<NewsType>();
	/**
	 * Cell images by position. This array must stay the same length and order as texts, because
	 * getCount uses images.length while getView and the click listener index texts with the same
	 * position.
	 */
	private Integer[] images = { R.drawable.ye1, R.drawable.ye2,
			R.drawable.ye3 };
	private String texts[] = { "卫生常识", "疾病防疫", "日常保健"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.heathmsg);
		Utils.initActivity(this);
		findViewsById();
		setListener();
		initData();
	}

	private void findViewsById() {
		appGrid = (GridView) findViewById(R.id.MainActivityGrid);
	}

	private void setListener() {
		this.appGrid.setOnItemClickListener(itemClick);
	}
	
	private void initData() {
		this.appGrid.setAdapter(new GridAdapter());
	}
	
	private OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Positions are zero-based, so menuNum runs from 1 to 3. A position outside that range
			// matches no case and starts nothing.
			int menuNum = position+1;
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putString("title", texts[position]);
			intent.setClass(HeathMsg.this, ChildCareList.class);
			switch(menuNum){
		      case 1 :
		    	  bundle.putString("action", "f7117f0c37599f6f013765619a7e0406");
		    	  intent.putExtras(bundle);
		    	  startActivity(intent);
		    	  break;
		      case 2 :
		    	  bundle.putString("action", "f7117f0c37599f6f01376561ee230408");
		    	  intent.putExtras(bundle);
		    	  startActivity(intent);
		    	  break;
				case 3 :
			    	bundle.putString("action", "f7117f0c37599f6f013765627225040a");
			    	intent.putExtras(bundle);
			    	startActivity(intent);
			    	break;
			}
		} 
	};
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int postion, View view, ViewGroup parent) {
			// The grid may pass in a recycled cell, so the image and text are set on every call
			// rather than only after inflating.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.app_item, null);
			}
			view.setPadding(5, 10, 5, 10);
			ImageView imageView = (ImageView) view.findViewById(R.id.ItemImage);
			TextView textView = (TextView) view.findViewById(R.id.ItemText);
			imageView.setBackgroundResource(images[postion]);
			textView.setText(texts[postion]);
			return view;
		}

	}
}
