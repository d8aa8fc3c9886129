/*
 * Loads a term's list of weeks from the server for the logged-in user, shows them as a grid with
 * the current week highlighted, and opens GrowUpPerformanceSelect for a tapped week or, through
 * the this-week button, for the current week. onCreate binds the views and listeners and then
 * calls initData with an empty term id. The async handler fills weekList, currWeek, the term title
 * and yearList, then installs a fresh GridAdapter. Tapping the term title opens a MyDialog of
 * terms, and picking one calls initData again with that term's id.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.valsaria.widget.MyDialog;
import com.valsaria.widget.MyDialogHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowUpPerFormance extends Activity {
	private GridView appGrid;
	private Button thisweek;
	/**
	 * Replaced with a new list on every load; GridAdapter reads this field directly, so it always
	 * sees the list from the latest load.
	 */
	private List<News> weekList = new ArrayList<News>();
	private String photoGarhKeyword;
	private MyDialog myDialog;
	/**
	 * nowTerm is the term id sent with grid taps and is updated by the term dialog; currTerm is
	 * sent with the this-week button and is set only from the response's "term" object.
	 */
	private String nowTerm,currTerm;
	//当前周次的信息
	private News currWeek = new News();
	private String requestUrl = Const.REQUEST_HOST+"/mobile/grow/expression/week_list";
	private LinearLayout loading;
	private TextView growupyeartitle;
	private LinearLayout titlebar;
	/**
	 * Dialog row positions index into this list, so its order must match the titles handed to
	 * MyDialog.
	 */
	final List<News> yearList = new ArrayList<News>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.growupperformance);
		Utils.initActivity(this);
		findViewsById();
		setListener();
		// The first request sends an empty termId, and the server's "term" object then sets the
		// title and both term ids.
		initData("");
	}

	private void findViewsById()
	{
		appGrid = (GridView)findViewById(R.id.MainActivityGrid);
		thisweek = (Button)findViewById(R.id.thisweek);
		loading = (LinearLayout)findViewById(R.id.loading);
		growupyeartitle = (TextView)findViewById(R.id.growupyeartitle);
		titlebar = (LinearLayout)findViewById(R.id.titlebar);
		Button back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Bundle bundle = getIntent().getExtras();
		// Only an "ismain" extra set to true hides the back button; missing extras or false leave
		// it visible.
		if (bundle!=null && bundle.getBoolean("ismain"))
		{
			back.setVisibility(View.GONE);
		}
	}
	
	private void setListener()
	{
		appGrid.setOnItemClickListener(itemClick);
		thisweek.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent();  
				Bundle bundle = new Bundle();
				intent.setClass(GrowUpPerFormance.this, GrowUpPerformanceSelect.class);
				// Uses currWeek and currTerm from the last response rather than the grid's
				// nowTerm.
				bundle.putString("title", currWeek.getTitle());
				bundle.putString("weekId", currWeek.getId());
				bundle.putString("termId", currTerm);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	private void initData(final String term)
	{
		// For example, user id 7 and term "" give ".../week_list?userId=7&termId=".
		final String requrl = requestUrl+"?userId="+Session.userinfo.getId()+"&termId="+term;
		
		loading.setVisibility(View.VISIBLE);
		new AsyncObjectLoader().loadObject(requrl, null, this,new AsyncObjectHandler()
		{

			@Override
			public void loadFinshHandler(JSONObject json,boolean iserror) 
			{
				// Utils.getJsonObj is cast to the expected type, and each key is then handled only
				// when non-null.
				JSONObject currWeekobj = (JSONObject)Utils.getJsonObj(json, "currWeek");
				JSONArray weeksobj = (JSONArray)Utils.getJsonObj(json, "weeks");
				JSONArray terms = (JSONArray)Utils.getJsonObj(json, "terms");
				JSONObject term = (JSONObject)Utils.getJsonObj(json, "term");
				
				// Starting a fresh list keeps weeks from the previously shown term out of the
				// grid.
				weekList = new ArrayList<News>();
				try {
					// Without "currWeek" the earlier id stays; if none was ever set, no week is
					// highlighted.
					if (currWeekobj!=null)
					{
						currWeek.setId(currWeekobj.getString("id"));
						currWeek.setTitle(currWeekobj.getString("name"));
					}
					int i = 0;
					if (weeksobj!=null)
					{
						for (i = 0;i<weeksobj.length();i++)
						{
							JSONObject wobj = weeksobj.getJSONObject(i);
							News week = new News();
							week.setId(wobj.getString("id"));
							week.setTitle(wobj.getString("name"));
							weekList.add(week);
						}
					}
					
					// When present, this overwrites both nowTerm and currTerm with the server's
					// term id, including one just picked in the dialog.
					if (term!=null)
					{
						growupyeartitle.setText(term.getString("termName")+"  ▼");
						nowTerm = term.getString("id");
						currTerm = term.getString("id");
					}
					// The title click listener is attached only when the response lists at least
					// one term.
					if (terms!=null&&terms.length()>0)
					{
						for (i = 0;i<terms.length();i++)
						{
							News termyear = new News();
							JSONObject jsonob = terms.getJSONObject(i);
							termyear.setId(jsonob.getString("id"));
							termyear.setTitle(jsonob.getString("termName"));
							yearList.add(termyear);
						}
						
						((TextView)findViewById(R.id.growupyeartitle)).setOnClickListener(
								new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										List<String> yearterms = new ArrayList<String>(); 
										for (int i = 0;i<yearList.size();i++)
										{
											yearterms
													.add(yearList.get(i).getTitle());
										}
								        // The dialog is built once, on the first tap, from the
								        // titles at that moment; later taps reuse it and only
								        // toggle whether it is showing.
								        if (myDialog == null) {
										
											myDialog = new MyDialog(
													GrowUpPerFormance.this,
													yearterms,
													new MyDialogHandler() {

														@Override
														public void onDialogItemClick(
																AdapterView<?> parent,
																View view,
																int position,
																long id) {
															growupyeartitle
															.setText(yearList.get(position).getTitle()+"  ▼");
															// position is the dialog row, used as an index into
															// yearList.
															nowTerm = yearList.get(position).getId();
															// Reloads the grid for the chosen term and shows the
															// loading view again until the reply arrives.
															initData(nowTerm);
															myDialog.dismiss();
														}
													});
											///按照title的位置让弹出框能够显示在title的下方
											int top = titlebar.getTop();
											int height = titlebar.getHeight();
											// For example, a titlebar with top 0 and height 48
											// gives y = 48, so the dialog opens just below the
											// bar.
											int y = top +height;
											System.out.println("y:"+y);
											myDialog.setPosition(-1, y);
										}
										if (myDialog.isShowing()) {
											myDialog.dismiss();
										} else {
											myDialog.show();
										}
									}
								});
					}
					// A JSONException thrown during parsing skips these two steps, so the grid is
					// not replaced and the loading view stays visible.
					appGrid.setAdapter(new GridAdapter());
					loading.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				System.out.println(json);
			}});
	}
	
	/**
	 * Produces one cell per entry in weekList; getItem returns null, so callers read weekList by
	 * position.
	 */
	class GridAdapter extends BaseAdapter 
    {   
        public int getCount() {   
              return weekList.size();   
        }   
        public Object getItem(int position) {   
              return null;   
        }   
        public long getItemId(int position) {   
              return position;   
        }   
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder; 
              // Inflates a cell only when no recycled view is given, and caches its TextView in a
              // ViewHolder stored as the view's tag.
              if (convertView == null) {
            	  holder  = new ViewHolder(); 
            	  convertView = getLayoutInflater().inflate(R.layout.growupperformance_item, null);   
            	  holder.textView = (TextView)convertView.findViewById(R.id.growupapp);  
            	  convertView.setTag(holder);
              }else
              {
            	  holder = (ViewHolder)convertView.getTag();
              }
              convertView.setPadding(15, 15, 15, 15);
              News week = weekList.get(position);
              holder.textView.setText(week.getTitle());
              TextView appbtn = holder.textView;
              //选中本周次
              if (week.getId().equals(currWeek.getId()))
              {
              	((View) appbtn.getParent()).setBackgroundColor(Color.RED);
              	appbtn.setTextColor(Color.WHITE);
              	// Only the highlighted cell gets its position stored as a tag.
              	appbtn.setTag(position);
              }else
              {
              	((View) appbtn.getParent()).setBackgroundColor(Color.TRANSPARENT);
              	// Recycled views keep their earlier colours, so non-current cells must be reset to
              	// a transparent background and black text.
              	appbtn.setTextColor(Color.BLACK);
              }
              return convertView;
        }
    }
	private AdapterView.OnItemClickListener itemClick =   
	    		new AdapterView.OnItemClickListener(){  
	    	 public void onItemClick(AdapterView<?> arg0, View arg1,   
	    	    int arg2, long arg3) {   
	    		 int position = arg2+1;
	    		 Intent intent = new Intent();  
	    		 Bundle bundle = new Bundle();
	    		 intent.setClass(GrowUpPerFormance.this, GrowUpPerformanceSelect.class);
	    		 // arg2 is the grid position, which matches the index in weekList because the
	    		 // adapter maps positions one to one.
	    		 bundle.putString("title", weekList.get(arg2).getTitle());
	    		 bundle.putString("weekId", weekList.get(arg2).getId());
	    		 bundle.putString("termId", nowTerm);
	    		 intent.putExtras(bundle);
	    		 startActivity(intent);
	    	}
	    };
	    /**
	     * Caches the cell's TextView so getView avoids a findViewById call on each rebind.
	     */
	    public final class ViewHolder{
	        public TextView textView;
	    }
	
}
