/*
 * Shows a grid of classmates built from a fixed in-memory list and opens GrowUpDetailList when a
 * cell is tapped. onCreate binds the views and the click listener, fills imgList, and only then
 * attaches GridAdapter, which reads imgList by position. Each entry stores its drawable resource
 * id as a decimal string, and getView parses it back into an int. The click handler takes its
 * title from the texts array by grid position, not from imgList. onDestroy recycles any bitmaps
 * held in imageViewList before the activity is torn down.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valsaria.enity.GrowUpPreView;
import com.valsaria.enity.News;

import java.util.ArrayList;
import java.util.List;

public class GrowUpClassMyfriend extends Activity{
	private GrowUpPreView growUpPreView=new GrowUpPreView();
	private List imageViewList=new ArrayList();
	private Button backimg;
	private Button uploadImg;
	private GridView growupList;
	private List<News> imgList=new ArrayList();
	private TableLayout tablbeLayout;
	private Integer[] images = { R.drawable.icon,R.drawable.icon,R.drawable.icon,R.drawable.icon };
	/**
	 * Titles sent to the detail screen, indexed by the tapped grid position, so positions 0 to 3
	 * have a title.
	 */
	private String[] texts={"课外活动","在校情况","朋友圈","家长会"};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.growupclass_myfriend);
		findViewsById();
		setListener();
		initData();
		// The adapter is set after initData, so the first layout already sees the entries in
		// imgList.
		growupList.setAdapter(new GridAdapter());
	}
	/**
	 * The loop runs for i = 0 and 1, so imgList ends with two News items. Each resource id is kept
	 * as a string, for example String.valueOf of a drawable id, and getView turns it back with
	 * Integer.parseInt.
	 */
	private void initData() {
		imgList=new ArrayList();
		for (int i = 0; i < 2; i++) {
			News news=new News();
			switch (i) {
			case 0:
				news.setContent("小明");
				news.setImgSrc(String.valueOf(R.drawable.myclassf1));
				break;
			case 1:
				news.setContent("小红");
				news.setImgSrc(String.valueOf(R.drawable.myclassf2));
				break;
			case 2:
				news.setContent("小华");
				news.setImgSrc(String.valueOf(R.drawable.myclassf3));
				break;
			default:
				break;
			}
			imgList.add(news);
		}
		
	}
	private void findViewsById() {
		growupList = (GridView) findViewById(R.id.MainActivityGrid);
		uploadImg=(Button)findViewById(R.id.uploadimg);
		tablbeLayout=(TableLayout)findViewById(R.id.growplisttab);
	}

	private void setListener() {
		growupList.setOnItemClickListener(itemClick);
	}
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		// Sends the title at the same index as the tapped cell under the key "title".
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent=new Intent();
			intent.setClass(GrowUpClassMyfriend.this, GrowUpDetailList.class);
			Bundle bundle=new Bundle();
			bundle.putString("title", texts[position]);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	/**
	 * Recycles each bitmap that is not already recycled, removes it from the list and then asks
	 * the VM to collect garbage.
	 */
	private void clearGc(){
		for(int i=0;i<imageViewList.size();i++){
			Bitmap bt=(Bitmap)imageViewList.get(i);
			if(bt!=null&&!bt.isRecycled()){
				bt.recycle();
				imageViewList.remove(i);
			}
		}
		System.gc();
	}
	@Override
	protected void onDestroy() {
		// Bitmaps are released before super.onDestroy so they are freed while the activity still
		// owns them.
		clearGc();
		super.onDestroy();
	}
	private android.view.View.OnClickListener back=new View.OnClickListener() {
		public void onClick(View v) {
			
		}
	};
	/**
	 * Reads the activity's imgList field directly, so getCount always reflects whatever list that
	 * field holds at the time.
	 */
	class GridAdapter extends BaseAdapter {
			
		public int getCount() {
			return imgList.size();
		}
		public Object getItem(int arg0) {
			return null;
		}
		public long getItemId(int arg0) {
			return arg0;
		}
			
		/**
		 * The inflated row is reused when convertView is given, but its child views are looked up
		 * and rebound on every call. The image source must be a numeric string, or parseInt
		 * throws.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.growupclass_myfriend_item, null);
			}
				convertView.setPadding(5, 5, 5, 5);
				TableLayout tablbeLayout=(TableLayout)convertView.findViewById(R.id.growplisttab);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.growuplistimg);
				TextView textView = (TextView) convertView.findViewById(R.id.growuplisttext);
				imageView.setImageResource(Integer.parseInt(imgList.get(position).getImgSrc()));
				textView.setText(imgList.get(position).getContent());
				return convertView;
			}

		}
	}
