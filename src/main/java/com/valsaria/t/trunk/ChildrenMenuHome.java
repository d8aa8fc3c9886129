/*
 * Shows a grid of weeks for the signed-in user's term and highlights the current week. onCreate
 * binds the views and listeners, then initData sends one asynchronous request. Its callback fills
 * currWeek and weekList, then installs GridAdapter, which reads both for every cell. Tapping a
 * cell opens ChildrenMenuSelect for that week, and the thisweek button opens GrowUpPerFormancetabs
 * for currWeek; both pass the week's title and id as the "title" and "weekId" extras.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.enity.News;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenMenuHome extends Activity {
	private GridView appGrid;
	private LinearLayout loading;
	private Button thisweek;
	/**
	 * Only the load callback fills this list, in the order of the "weeks" array, and the grid
	 * positions follow that order.
	 */
	private List<News> weekList = new ArrayList<News>();
	/**
	 * Starts as an empty News and stays that way when the response has no currWeek; the thisweek
	 * button and the grid highlight both read it.
	 */
	private News currWeek = new News();
	private String requestUrl = Const.REQUEST_HOST + "/mobile/grow/expression/week_list";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.childmenuhome);

		Utils.initActivity(this);
		findViewsById();
		setListener();
		initData();
	}

	private void findViewsById() {
		appGrid = (GridView) findViewById(R.id.MainActivityGrid);
		thisweek = (Button) findViewById(R.id.thisweek);
		loading = (LinearLayout) findViewById(R.id.loading);
	}

	private void setListener() {
		appGrid.setOnItemClickListener(itemClick);

		thisweek.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				intent.setClass(ChildrenMenuHome.this, GrowUpPerFormancetabs.class);

				// currWeek is read when the button is clicked, so a tap before the response
				// arrives sends the empty News values.
				bundle.putString("title", currWeek.getTitle());
				bundle.putString("weekId", currWeek.getId());

				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// Appends the query to the field itself; for example, user 7 and term 3 give
		// ".../week_list?userId=7&termId=3".
		requestUrl += "?userId=" + Session.userinfo.getId() + "&termId=" + Session.termId;
		loading.setVisibility(View.VISIBLE);
		new AsyncObjectLoader().loadObject(requestUrl, null, ChildrenMenuHome.this, new AsyncObjectHandler() {

			@Override
			public void loadFinshHandler(JSONObject json, boolean iserror) {

				// A null result for either key is skipped below, so a response without both keys
				// still shows an empty grid.
				JSONObject currWeekobj = (JSONObject) Utils.getJsonObj(json, "currWeek");
				JSONArray weeksobj = (JSONArray) Utils.getJsonObj(json, "weeks");

				try {
					if (currWeekobj != null) {
						currWeek.setId(currWeekobj.getString("id"));
						currWeek.setTitle(currWeekobj.getString("name"));
					}

					if (weeksobj != null) {

						for (int i = 0; i < weeksobj.length(); i++) {
							JSONObject wobj = weeksobj.getJSONObject(i);
							News week = new News();

							// getString throws JSONException when a week lacks id or name; the
							// catch then skips setAdapter, the loading view stays visible, and
							// weeks parsed before the throw stay in weekList.
							week.setId(wobj.getString("id"));
							week.setTitle(wobj.getString("name"));

							weekList.add(week);
						}
					}

					// The adapter is set only after both currWeek and weekList are filled, because
					// getView compares every week with currWeek.
					appGrid.setAdapter(new GridAdapter());
					loading.setVisibility(View.GONE);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				System.out.println(json);
			}
		});
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return weekList.size();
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
		public View getView(int position, View view, ViewGroup parent) {

			if (view == null) {

				view = getLayoutInflater().inflate(R.layout.growupperformance_item, null);
			}

			// Padding is in pixels and is applied again on every call, recycled views included.
			view.setPadding(15, 15, 15, 15);

			TextView appbtn = (TextView) view.findViewById(R.id.growupapp);

			News week = weekList.get(position);

			// A response without currWeek leaves its id null, so no week is marked. Recycled views
			// are reset for the other weeks.
			if (week.getId().equals(currWeek.getId())) {
				((View) appbtn.getParent()).setBackgroundColor(Color.RED);
				appbtn.setTextColor(Color.WHITE);

			} else {
				((View) appbtn.getParent()).setBackgroundColor(Color.TRANSPARENT);
				appbtn.setTextColor(Color.BLACK);
			}

			appbtn.setText(week.getTitle());

			return view;
		}

	}

	private OnItemClickListener itemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			int week = arg2 + 1;

			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			intent.setClass(ChildrenMenuHome.this, ChildrenMenuSelect.class);

			// arg2 is the tapped position and equals the weekList index, because GridAdapter shows
			// the list in order.
			bundle.putString("title", weekList.get(arg2).getTitle());
			bundle.putString("weekId", weekList.get(arg2).getId());

			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

}
