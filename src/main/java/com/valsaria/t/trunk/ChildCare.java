/*
 * Shows a grid menu of seven fixed child-care categories, each cell built from the drawable and
 * label at the same index of images and texts. Tapping a cell opens ChildCareList with that cell's
 * label as "title" and a category string as "action".
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaria.enity.NewsType;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 育儿百科
 */

public class ChildCare extends Activity {
	private GridView appGrid;
	private String requestUrl=Const.REQUEST_HOST+"app/appchildcaretype/jsontype";
	private List<NewsType> newstypes=new ArrayList<NewsType>();
	
	// 图片封装为一个数组
	private Integer[] images = { R.drawable.ye2, R.drawable.ye3,
			R.drawable.ye5, R.drawable.ye6, R.drawable.ye7, R.drawable.ye8,
			R.drawable.ye9 };
	/**
	 * Parallel to images: texts[i] labels images[i], and getView and the click handler both index
	 * it by grid position, so both arrays must keep the same length.
	 */
	private String[] texts = { "护理常识", "成长指标", "幼儿心理", "幼儿疾病", "学前发育","学前教育", "亲子互动" };
    // 初始化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除系统默认标题栏
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // 加载页面
		setContentView(R.layout.childcare);
		// 绑定布局界面
		Utils.initActivity(this);
		// 绑定视图
		findViewsById();
		// 绑定事件
		setListener();
		// 绑定数据适配器
		initData();
	}
    // 根据控件id获得控件
	private void findViewsById() {
		appGrid = (GridView) findViewById(R.id.MainActivityGrid);
	}
	// 定义用户操作事件
	private void setListener() {
		// 用户点击事件
		appGrid.setOnItemClickListener(itemClick);
		
	}

	private void initData() {
		appGrid.setAdapter(new GridAdapter());
	}
    // grid栅格的内容适配器
	class GridAdapter extends BaseAdapter {
		// 总栅格数
		@Override
		public int getCount() {
			// The cell count comes from images, so texts needs at least as many entries.
			return images.length;
		}
		@Override
		public Object getItem(int position) {
			// No item object is exposed; the click handler reads texts by position instead.
			return null;
		}
	    // 每个栅格对应的id
		@Override
		public long getItemId(int position) {
			return position;
		}
	    // 每个栅格对应的视图
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// 初始化每个栅格的视图对象
			if (view == null) {
				// A view is inflated only when none is recycled, and padding, image and text are
				// reset on every call because a recycled view keeps its old content.
				view = getLayoutInflater().inflate(R.layout.app_item, null);
			}
	        // 设置每个栅格的内边距
			view.setPadding(5, 10, 5, 10);
			// 根据布局得到每个切割的图片的视图
			ImageView imageView = (ImageView) view.findViewById(R.id.ItemImage);
			TextView textView = (TextView) view.findViewById(R.id.ItemText);
			// 对每个切割的图片设置图片内容
			imageView.setBackgroundResource(images[position]);
			textView.setText(texts[position]);
			return view;
		}
	}
    // 用户点击图片事件
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2代表用户当前点击的切割的图片的位置
			int id = arg2 + 1;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("title", texts[arg2]);
			intent.setClass(ChildCare.this, ChildCareList.class);
			// A position above 6 matches no case, and nothing is started.
			switch (id) {
			case 1:
				bundle.putString("action", "childcare2");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 2:
				bundle.putString("action", "childcare3");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 3:
				bundle.putString("action", "childcare8");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 4:
				bundle.putString("action", "childcare20");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 5:
				bundle.putString("action", "childcare11");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 6:
				bundle.putString("action", "childcare12");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 7:
				bundle.putString("action", "childcare4");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
		}
	};
}
