/*
 * Hosts the main screen as four tabs, each backed by an activity launched from an Intent. Tabs are
 * tagged "0" to "3", and onTabChanged parses that tag to recolor the selected tab's label and swap
 * every tab icon between its active and inactive drawable. Every touch passes through
 * dispatchTouchEvent to a gesture detector, so a long horizontal fling moves to the neighbouring
 * tab. The layout and the second tab's activity come from overridable methods. The back key sends
 * the user to the home screen rather than finishing this activity.
 */
package com.valsaria.t.trunk;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.valsaria.utils.UpdateManager;
import com.valsaria.utils.Utils;
import com.valsaria.widget.AnimationTabHost;

public class MainActivity extends TabActivity implements
		TabHost.OnTabChangeListener {

	private AnimationTabHost mTabHost;
	/**
	 * Index of the tab being shown. onTabChanged sets it, and the fling handler reapplies it when
	 * a swipe is too short to move.
	 */
	private int currentTabID = 0;
	private TabWidget mTabWidget;
	private FrameLayout frameLayout;// 当前Activity下的FrameLayout
	/* 定义底部标签图片数组 */
	private Integer mainselecticon[] = { R.drawable.homeicon_a1,
			R.drawable.homeicon_a2, R.drawable.homeicon_a3,
			R.drawable.homeicon_a5 };

	private GestureDetector gestureDetector;// 手势识别器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must contain an AnimationTabHost with the standard tabhost id and the
		// standard tabs widget, since both are looked up by those ids next.
		setContentView(layoutId());

		// ---------------------update--------------------
		
		UpdateManager updateManger = new UpdateManager(this);
		updateManger.updateCheck(this);
		// ---------------------update--------------------

		// 获得系统TabHost组件
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// 设置TabHost的事件监听器
		mTabHost.setOnTabChangedListener(this);
		// 初始化TabHost容器
		init();
		// 滑屏监听
		gestureDetector = new GestureDetector(new TabHostTouch());
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		frameLayout = mTabHost.getTabContentView();
		Log.i("TabHostActivity", "TabHostActivity====>>>onCreate()===>>>>frameLayout: "
						+ frameLayout.getChildCount());
	}// end onCreate

	private void init() {
		// Tab 0 starts with its active icon while the others get inactive ones, which matches the
		// first tab being selected before any tab-change callback has run.
		setIndicator(R.drawable.homeicon_a1, 0, new Intent(this,HomeTabs.class),
				"首页");
		setIndicator(R.drawable.homeicon_2, 1, new Intent(this,appGridClass()),
				"教学应用");
		setIndicator(R.drawable.homeicon_3, 2, new Intent(this,QuickCamera.class),
				"快照");
	
		setIndicator(R.drawable.homeicon_5, 3, new Intent(this, More.class),
				"设置");
		mTabHost.setOpenAnimation(true);
	}// end init

	/* 布局与教学应用页, PresidentMainActivity 换成园长的 */
	protected int layoutId() {
		return R.layout.maintabs;
	}

	protected Class<?> appGridClass() {
		return AppGrid.class;
	}

	/*
	 * 向TabHost容器添加一个选项卡
	 */
	@SuppressWarnings("deprecation")
	private void setIndicator(int icon, int tabId, Intent intent, String title) {
		View localView = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.maintabs_widget_view,null);
		TextView textv =(TextView) localView.findViewById(R.id.main_text);
		ImageView iv =(ImageView) localView.findViewById(R.id.main_activity_tab_image);
		iv.setBackgroundResource(icon);
		textv.setText(title);
		// The tag is tabId as text. onTabChanged parses it back and uses it as the child index in
		// the TabWidget, so tags must follow insertion order from 0.
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(String.valueOf(tabId)).setIndicator(localView).setContent(intent);
		mTabHost.addTab(localTabSpec);
	}// end setIndicator

	@Override
	public void onTabChanged(String tabId) {
		// Example: switching to tag "2" gives child 2 the selected color and homeicon_a3, while
		// children 0, 1 and 3 turn gray with homeicon_1, homeicon_2 and homeicon_5.
		int tabID = Integer.valueOf(tabId);
		this.currentTabID = tabID;
		// 遍历整个选项卡集合
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			// 看看是否是当前的选项卡
			if (i == tabID) {
				int icon = 0;
				switch(tabID){
					case 0:icon = R.drawable.homeicon_a1;break;
					case 1:icon = R.drawable.homeicon_a2;break;
					case 2:icon = R.drawable.homeicon_a3;break;
					case 3:icon = R.drawable.homeicon_a5;break;					
				}
				((TextView)mTabWidget.getChildAt(i).findViewById(R.id.main_text)).setTextColor(this.getResources().getColor(R.color.homebottomseleted));
				((ImageView)mTabWidget.getChildAt(i).findViewById(R.id.main_activity_tab_image)).setBackgroundResource(icon);
			}else{
				int icon  = 0;			

				switch(i){
					case 0:icon = R.drawable.homeicon_1;break;
					case 1:icon = R.drawable.homeicon_2;break;
					case 2:icon = R.drawable.homeicon_3;break;
					case 3:icon = R.drawable.homeicon_5;break;					
				}
				((TextView)mTabWidget.getChildAt(i).findViewById(R.id.main_text)).setTextColor(Color.GRAY);
				((ImageView)mTabWidget.getChildAt(i).findViewById(R.id.main_activity_tab_image)).setBackgroundResource(icon);
				
			}
		}// end for
	}// end onTabChanged

	/*
	 * 对滑屏侦听
	 */
	private class TabHostTouch extends
			GestureDetector.SimpleOnGestureListener {
		/**
		 * Minimum horizontal travel, in pixels, for a fling to change tab.
		 */
		private static final int ON_TOUCH_DISTANCE = 250;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// The finger moved right by 250 or more, so go to the previous tab. Example: start at
			// x 100 and end at x 400 gives -300, moving from tab 2 to tab 1. From tab 0 the result
			// -1 is clamped to 0 below.
			if (e1.getX() - e2.getX() <= -ON_TOUCH_DISTANCE) {// left
				currentTabID = mTabHost.getCurrentTab() - 1;
			} else if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {// right
				// The finger moved left by 250 or more, so go to the next tab, capped at the last
				// one; from tab 3 it stays on 3.
				currentTabID = mTabHost.getCurrentTab() + 1;
				if (currentTabID >= mTabHost.getTabCount()) {
					currentTabID = mTabHost.getTabCount() - 1;
				}
			}
			if (currentTabID < 0) {
				currentTabID = 0;
			}

			// A shorter fling reapplies currentTabID, which onTabChanged keeps equal to the shown
			// tab, so nothing moves.
			mTabHost.setCurrentTab(currentTabID);
			// Returns true only for a fling that passes the threshold, and dispatchTouchEvent uses
			// that result to turn the event into a cancel.
			return Math.abs(e1.getX() - e2.getX()) >= ON_TOUCH_DISTANCE;
		}
	}// end TabHostTouch

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		/** * 屏幕触摸被触发,把事件传递给手势侦测 */
		if (gestureDetector.onTouchEvent(event)) {
			// 如果执行了手势操作,使事件的操作状态为CANCEL,
			// 防止动作和手势同时发生!从而只实现手势的动作
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		// The event, possibly changed to a cancel, still goes down the view tree, so views
		// tracking the touch get a cancel instead of a click.
		return super.dispatchTouchEvent(event);
	}// end dispatchTouchEvent(MotionEvent event)

	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		// Only the key-down half of back is consumed. The home intent moves this task to the
		// background instead of finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN)
		{
			
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);
				mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(mHomeIntent);
				return true;
		}
		// There is no action check here, so both the down and up events of the menu key open the
		// menu before the event continues to default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			super.openOptionsMenu();
		}
		return super.dispatchKeyEvent(event);
	}// end dispatchKeyEvent

	/**
	 * 设置菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the one onOptionsItemSelected maps to Utils.exitPro.
		menu.add(1, 1, 1, "退出");
		return true;
	}// end onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 1:
			Utils.exitPro(this);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;

	}// end onOptionsItemSelected

}// end MainActivity
