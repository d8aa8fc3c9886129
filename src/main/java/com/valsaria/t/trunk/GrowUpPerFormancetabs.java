/*
 * Builds a two-page swipe view for one child's week. It reads stuId, weekId and title from the
 * launching intent, inflates one page per layout, and hands each page to its own helper with the
 * same ids. Both pages are then shown in a ViewPager. The two title texts act as tabs: a tap moves
 * the pager, and a swipe recolours the texts through selectTab, so the highlight follows the page
 * either way.
 */
package com.valsaria.t.trunk;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valsaria.utils.Utils;

/**
 * 幼儿一周的评价: 家庭评价 (只读) 与 在园评价 (打分保存) 两页
 */
public class GrowUpPerFormancetabs extends Activity {

	private ViewPager vPager;
	private TextView text1, text2;
	private List<View> pages = new ArrayList<View>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.growupperformancetabs);
		Utils.initActivity(this);
		// getExtras is null when the intent carries no extras, and the reads below would then
		// throw, so the launcher must put stuId, weekId and title.
		Bundle bundle = getIntent().getExtras();
		String stuId = bundle.getString("stuId");
		String weekId = bundle.getString("weekId");
		((TextView) findViewById(R.id.growuplistdetailname)).setText(bundle.getString("title"));
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		vPager = (ViewPager) findViewById(R.id.vPager);

		LayoutInflater inflater = getLayoutInflater();
		View homeView = inflater.inflate(R.layout.growupperformancedetailhome, null);
		View schoolView = inflater.inflate(R.layout.growupperformancedetailschool, null);
		pages.add(homeView);
		pages.add(schoolView);
		// Each helper gets its page before the pager has an adapter, so it works on a view that is
		// not yet attached.
		new GrowUpPerFormanceDetailHome(homeView, this, weekId, stuId).onCreate();
		// The arguments are in a different order than for the home page: stuId comes first here.
		new GrowUpPerFormanceDetailschool(stuId, schoolView, this, weekId).onCreate();

		// The pages list owns both views for the screen's whole life. instantiateItem attaches the
		// stored view and returns that same view as its key, which is why isViewFromObject can
		// compare by identity.
		vPager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return pages.size();
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(View container, int position) {
				((ViewGroup) container).addView(pages.get(position));
				return pages.get(position);
			}

			// Only detaches the view; it stays in pages, so it can be attached again with its
			// state intact when the pager asks for it.
			public void destroyItem(View container, int position, Object object) {
				((ViewGroup) container).removeView((View) object);
			}
		});
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		text1.setOnClickListener(new TabClick(0));
		text2.setOnClickListener(new TabClick(1));
		// onPageSelected fires only when the page changes, so the starting highlight is set here
		// by hand.
		selectTab(0);
	}

	private void selectTab(int position) {
		// Position 0 lights text1 and position 1 lights text2; any other value leaves both grey.
		text1.setTextColor(position == 0 ? getResources().getColor(R.color.homebottomseleted) : Color.GRAY);
		text2.setTextColor(position == 1 ? getResources().getColor(R.color.homebottomseleted) : Color.GRAY);
	}

	private class TabClick implements View.OnClickListener {
		private int index;

		TabClick(int index) {
			this.index = index;
		}

		public void onClick(View v) {
			vPager.setCurrentItem(index);
		}
	}
}
