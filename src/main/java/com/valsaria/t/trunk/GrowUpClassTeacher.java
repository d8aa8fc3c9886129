/*
 * Shows the current user's teachers in a grid, using data loaded from the server. initData adds
 * the user id and term id from Session to the endpoint, and the AsyncObjectLoader callback parses
 * the "persons" array into Teacher objects. The callback sets the adapter only after parsing ends,
 * so the grid stays empty until a response arrives. Tapping a cell opens GrowUpDetailList with an
 * empty bundle. onDestroy recycles any bitmaps in imageViewList.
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
import com.valsaria.enity.Teacher;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrowUpClassTeacher extends Activity{
	private GrowUpPreView growUpPreView=new GrowUpPreView();
	private List imageViewList=new ArrayList();
	private Button backimg;
	private Button uploadImg;
	private GridView growupList;
	private List<Teacher> imgList=new ArrayList<Teacher>();
	private TableLayout tablbeLayout;
	/**
	 * Base endpoint. initData appends the query string to it once per onCreate.
	 */
	private String requestUrl=Const.REQUEST_HOST+"/mobile/grow/my-class/getMyTeacher";
	private Integer[] images = { R.drawable.icon,R.drawable.icon,R.drawable.icon,R.drawable.icon };
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.growupclass_teacher);
		Utils.initActivity(this);
		findViewsById();
		setListener();
		initData();
	}
	private void initData() {
		
		// Session.userinfo must already be set when this runs. For example, a user id of 7 and a
		// term id of 3 give ".../getMyTeacher?userId=7&termId=3".
		requestUrl=requestUrl+"?userId="+Session.userinfo.getId()+"&termId="+Session.termId;
		
		new AsyncObjectLoader().loadObject(requestUrl,null,this, new AsyncObjectHandler(){
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				if(json!=null){
					try {
							JSONArray persons=(JSONArray)Utils.getJsonObj(json, "persons");
						if(persons!=null){
							for(int i=0;i<persons.length();i++){
								JSONObject tea=persons.getJSONObject(i);
								Teacher teacher=new Teacher();
								teacher.setId(tea.getString("id"));
								teacher.setPhone(tea.getString("mobilePhone"));
								teacher.setJob(tea.getString("typeName"));
								teacher.setImgSrc(tea.getString("photo"));
								teacher.setName(tea.getString("name"));
								imgList.add(teacher);
							}
							// The adapter is attached only after every person has been added, so
							// getCount sees the complete list.
							growupList.setAdapter(new GridAdapter());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Prints the raw response to stderr in every case, including a null one.
				System.err.println(json);
			}
		});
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
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent=new Intent();
			intent.setClass(GrowUpClassTeacher.this, GrowUpDetailList.class);
			Bundle bundle=new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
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
		clearGc();
		super.onDestroy();
	}
	private android.view.View.OnClickListener back=new View.OnClickListener() {
		public void onClick(View v) {
			
		}
	};
	/**
	 * Reads the activity's imgList field, so it only shows the rows that the load callback has
	 * added.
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
		 * The teacher's photo field is not used here. The picture depends only on position: 0 gets
		 * t3, 1 gets t4, and any later position keeps whatever image the layout or the reused view
		 * already had.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.growupclass_teacher_item, null);
			}
				convertView.setPadding(2, 2, 2, 2);
				TableLayout tablbeLayout=(TableLayout)convertView.findViewById(R.id.growplisttab);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.growuplistimg);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				TextView job = (TextView) convertView.findViewById(R.id.job);
				TextView phone = (TextView) convertView.findViewById(R.id.phone);
				switch (position){
				case 0:
					imageView.setImageResource(R.drawable.t3);
					break;
				case 1:
					imageView.setImageResource(R.drawable.t4);
					break;
					
				default:
					break;
				}
				// Name, job and phone come from the Teacher at the same position as the cell.
				name.setText(imgList.get(position).getName());
				job.setText(imgList.get(position).getJob());
				phone.setText(imgList.get(position).getPhone());
				return convertView;
			}

		}
	}
