/*
 * Shows a class's children as an alphabetical contact list, with a class spinner and an A–Z side
 * bar for jumping through the list. onCreate finds the views, adds a floating letter hint to the
 * window manager, attaches listeners and loads the user's classes. Picking a class in the spinner
 * calls initData. initData fetches that class's children grouped by first letter, sorts the
 * groups, flattens them into webNameArr and rebuilds the list adapter. Touching or tapping a
 * side-bar letter scrolls the list to that letter's first row, and DisapearThread hides the hint
 * 1500 ms later if the side bar is idle.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsaria.enity.ChildrenDetailEntity;
import com.valsaria.enity.News;
import com.valsaria.enity.Person;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contacts extends Activity{
	
    private Button yes;
    private Button no;
    private Button select;
    private LinearLayout cellphone;
    private ListView list;
    private ListView listview;
    private Spinner spinner;
    private WindowManager windowManager;
    /**
     * Runnable posted on handler to hide txtOverlay; it is removed before each new post so only
     * the latest delay counts.
     */
    private DisapearThread disapearThread;
    /**
     * Last scroll state reported by the side bar's scroll listener; DisapearThread and the
     * ACTION_UP branch read it to decide whether the hint may hide.
     */
    private int scrollState;
    /**
     * Letter hint added straight to the window manager rather than to the layout, so onDestroy has
     * to remove it.
     */
    private TextView txtOverlay;
    private Handler handler;
    private MyListAdapter adapter;
    /**
     * Flattened rows for the contact list: for each letter, a header entity with only its name set
     * to the letter, followed by that letter's children.
     */
    private ArrayList<ChildrenDetailEntity> webNameArr = new ArrayList<ChildrenDetailEntity>();
    private String photoGarhKeyword;
	private String requestClassUrl = Const.REQUEST_HOST
			+ "mobile/bulletin/getClassList";
	/**
	 * The URL ends in "headChar=" with no value, and initData appends "&userId=", so the headChar
	 * parameter is sent empty.
	 */
	private String requestUser = Const.REQUEST_HOST
			+ "mobile/linkman/getUsers?headChar=";
	/**
	 * The spinner reports a selection as soon as its adapter is set, and this flag marks that
	 * first call.
	 */
	boolean isFirst = true;
	/**
	 * Classes from the server, with id and fullName kept as News id and title; list index matches
	 * spinner position.
	 */
	private List<News> classList = new ArrayList<News>();
	/**
	 * One map per letter group: "key" holds the letter string and "datas" holds that group's
	 * ChildrenDetailEntity list.
	 */
	private List< Map > userList = new ArrayList< Map >();
	/**
	 * Row position to checked flag; checkAllNO writes it for rows with an id, and the side-bar
	 * click reads it.
	 */
	public Map<Integer , Boolean> isSelected = new HashMap<Integer, Boolean>();
    
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contacts);
        Utils.initActivity(this);
        findById();
        // Listeners come after findById because they attach to the views it looks up.
        setListener();
        initClassList();
   }
   
   private void findById() {
       // Inflated with no parent because it is shown as its own window, not inside the activity
       // layout.
       txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.selection_list_popup_char_hint, null);
       list=(ListView)findViewById(R.id.list);
       listview=(ListView)findViewById(R.id.listview);       
       select = (Button)this.findViewById(R.id.select);
       yes=(Button)this.findViewById(R.id.yes);
       no=(Button)this.findViewById(R.id.no);
       spinner = (Spinner) this.findViewById(R.id.spinner);
       cellphone = (LinearLayout) this.findViewById(R.id.cellphone);
       
       
       txtOverlay.setVisibility(View.INVISIBLE);
       // Not focusable and not touchable, so touches pass through the hint to the lists
       // underneath.
       LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);  
       windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);       
       windowManager.addView(txtOverlay, lp);
       handler = new Handler();
       disapearThread = new DisapearThread();
      
       ArrayAdapter<String> selectionAdapter = new ArrayAdapter<String>(this, R.layout.selection_textview, py);
       
       // The side bar shows the 26 letters of py through selectionAdapter.
       listview.setAdapter(new selectionAdapter());
       listview.setDivider(null);
     
   }
   
   /**
    * Loads one class's children and rebuilds the contact list. A null id is sent as an empty
    * classId. The "students" array's first object maps each letter to students with id, name,
    * address and families (name, relation, cellphoneStr).
    */
   private void initData( String classId) {
	   if(classId == null){classId = "";}
       String requesturl =  requestUser + "&userId=" + Session.userinfo.getId() + "&classId=" + classId;
	   new AsyncObjectLoader().loadObject(requesturl, null, this, new AsyncObjectHandler(){
		@Override
		public void loadFinshHandler(JSONObject json, boolean iserror) {
			System.out.println(json);
			JSONArray jsonarray = (JSONArray) Utils.getJsonObj(json, "students");
			try {
				// drop the entries of the previously loaded class
				userList.clear();
				webNameArr.clear();
				// Only the first element of "students" is read.
				JSONObject jsonobj = jsonarray.getJSONObject(0);  //children from one class
				Iterator<String> it =  jsonobj.keys();   //head key
				while(it.hasNext()){
					
					Map headkey = new HashMap();
					String key = it.next();
					JSONArray value = jsonobj.getJSONArray(key);
					List useres = new ArrayList();
					headkey.put("key", key);
					headkey.put("datas", useres);
										
					for (int i = 0; i < value.length(); i++) {// traversal all userss
						JSONObject user = value.getJSONObject(i);// user
						JSONArray family = user.getJSONArray("families");// families
						String familyAddress = user.getString("address");							
						List<Person> familyes = new ArrayList<Person>();						
						ChildrenDetailEntity child = new ChildrenDetailEntity();
						child.setId(user.getString("id"));
						child.setName(user.getString("name"));
						child.setFamilyAddress(familyAddress);
						// The list is attached before it is filled; the inner loop adds to the
						// same reference.
						child.setFamily(familyes);
						for(int j = 0; j< family.length();j++){ //traversal families
							com.valsaria.enity.Person person = new com.valsaria.enity.Person();
							JSONObject jsonObj = family.getJSONObject(j); 
							person.setName((String) Utils.getJsonObj(jsonObj,"name"));
							person.setRelation((String) Utils.getJsonObj(jsonObj,"relation"));
							person.setPhone((String) Utils.getJsonObj(jsonObj,"cellphoneStr"));
							familyes.add(person);
						}
						useres.add(child);
					}
					userList.add(headkey);
					System.out.println(headkey);
				}								
				
				//sort every class uselist 
				Comparator<Map> comparator = new Comparator<Map>(){
					 // Orders groups by the first character of their key, so "B" sorts after "A".
					 public int compare(Map map1, Map map2){
					    char key1 = map1.get("key").toString().charAt(0);
					    char key2 = map2.get("key").toString().charAt(0);
					    return key1>key2?1:-1;
					  }
					};

				Collections.sort(userList, comparator);   //user head char sort from A-Z
				
				
				
				// Flattens the groups: [{A:[a1,a2]}, {C:[c1]}] becomes [A, a1, a2, C, c1], with
				// headers at indices 0 and 3. Headers have a null id, which getView uses to draw
				// them as letter rows.
				for(int i = 0 ; i< userList.size() ; i++ ){
					Map data = userList.get(i);
					List users = (List) data.get("datas");
					ChildrenDetailEntity header = new ChildrenDetailEntity();
					header.setName(data.get("key").toString());
					webNameArr.add(header);
					for(int j = 0; j< users.size(); j++){
						ChildrenDetailEntity child = (ChildrenDetailEntity)users.get(j);
						webNameArr.add(child);
					}
				}
				
				// A new adapter is built and set on each load.
				adapter=new MyListAdapter(Contacts.this);
				 list.setAdapter(adapter);
				
			} catch (Exception e) {
				e.printStackTrace();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
	        
		}   
       });
   }
   
   /**
    * Fetches the user's classes once from onCreate, appends them to classList, then fills the
    * spinner in the same order.
    */
   private void initClassList() {
		String requesturl =  requestClassUrl + "?userId=" + Session.userinfo.getId();
		new AsyncObjectLoader().loadObject(requesturl, null, this,
				new AsyncObjectHandler() {
					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						try {
							System.out.println(json);
							JSONArray classlistjson = (JSONArray) Utils.getJsonObj(json, "classesList");
							for (int i = 0; i < classlistjson.length(); i++) {
								JSONObject jsonObj = classlistjson.getJSONObject(i);
								String id = jsonObj.getString("id");
								String fullName = jsonObj.getString("fullName");
								News news = new News();
								news.setId(id);
								news.setTitle(fullName);
								classList.add(news);
							}
							
							//init spinner
							String[] classNames=new String[classList.size()];
							for(int i=0;i<classList.size();i++){
								classNames[i]= classList.get(i).getTitle();
							}
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(Contacts.this,R.drawable.myspinner,classNames);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

							spinner.setAdapter(adapter);  
							spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

								public void onItemSelected(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									
									// The first callback always loads class 0. If no classes came
									// back, photoGarhKeyword stays null and initData sends an
									// empty classId.
									if (isFirst) {
										if (classList.size() > 0) {
											photoGarhKeyword = classList.get(0).getId();
										}
										initData(photoGarhKeyword);
										isFirst = false;
									} else {
										// classNames was built in classList order, so the spinner
										// position indexes classList directly.
										photoGarhKeyword = classList.get(arg2).getId();
										initData(photoGarhKeyword);
									}
									
								}
								public void onNothingSelected(AdapterView<?> arg0) {
								}	
							});				
							  
									
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}
   private void setListener(){
    	listview.setOnTouchListener(new OnTouchListener() {  //滑动搜索栏
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moving over the side bar shows the letter under the finger. Lifting scrolls the
				// list to the first row starting with that letter.
				final int what = event.getAction();
				int x = (int) event.getX();
				int y = (int) event.getY();
					if (what == MotionEvent.ACTION_MOVE) {
					// pointToPosition returns -1 when the point is over no row.
					int pos = listview.pointToPosition(x, y);
					if (-1 != pos) {
						txtOverlay.setText(String.valueOf(py[pos]).toUpperCase());
						txtOverlay.setVisibility(View.VISIBLE);
					}
				} else if (what == MotionEvent.ACTION_UP) {
					int pos = listview.pointToPosition(x, y);
					 if (pos > py.length || pos < 0) {
		                    return false;
		                }
					// Headers precede their children, so this lands on the header row: with [A,
					// a1, a2, C, c1], "C" gives 3.
					int localPosition = binSearch(webNameArr, py[pos]);
					if (localPosition != -1) {
						txtOverlay.setVisibility(View.INVISIBLE);
						list.setSelection(localPosition);
					}
					 // The hint is hidden 1500 ms later only if the side bar is idle; otherwise it
					 // stays visible.
					 if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
	                        handler.removeCallbacks(disapearThread);
	                        handler.postDelayed(disapearThread, 1500);
	                    } else {
	                        txtOverlay.setVisibility(View.VISIBLE);
	                    }
				}
				System.out.println(v);
				// Returning false lets the ListView also handle the event, so its scrolling and
				// item clicks still run.
				return false;
			}
		});
		
		 listview.setOnScrollListener(new OnScrollListener() {
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	                Contacts.this.scrollState = scrollState;
	                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
	                    handler.removeCallbacks(disapearThread);
	                    handler.postDelayed(disapearThread, 1500);
	                } else {
	                    txtOverlay.setVisibility(View.VISIBLE);
	                }
	            }
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
	                // firstVisibleItem indexes py, so the hint shows the topmost visible letter.
	                txtOverlay.setText(String.valueOf(py[firstVisibleItem].charAt(0)).toUpperCase());
	            }
	        });
		 
		 listview.setOnItemClickListener(new OnItemClickListener() {   //点击搜索栏 ，列表同步
			// Collects checked row indices as "i|" pieces, so rows 1 and 4 give "1|4|", then
			// scrolls the list to the tapped letter.
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,long arg3) {			
				String selected = "";
				for(int i=0; i<webNameArr.size(); i++) {
					if(isSelected.get(i) != null) {
					boolean seled = isSelected.get(i).booleanValue();
					System.out.println(isSelected.get(0));
					if(seled){
						selected +=  i + "|";
					}
					}
				}
				
		        // Each side-bar row is itself a TextView, inflated from selection_textview.
		        String s = ((TextView)view).getText().toString();  
		        txtOverlay.setText(s);   
		        txtOverlay.setVisibility(View.VISIBLE);   
		        handler.removeCallbacks(disapearThread);   
		        handler.postDelayed(disapearThread, 1500);   

		        int localPosition = binSearch(webNameArr, s);   
		        if (localPosition != -1) {   
		            txtOverlay.setVisibility(View.INVISIBLE);   
		            list.setSelection(localPosition);   
		        }   
			}		 
		 });
		 
		 list.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
					
			}
		 });
		 
		 // The "no" button closes the activity.
		 no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
   /**
    * Linear scan from the start that compares the key, ignoring case, with each name's first
    * character. It returns the first match or -1.
    */
   public static int binSearch(List<ChildrenDetailEntity> items, String key) {
		for(int i=0;i<items.size();i++){
			String keyword = items.get(i).getName();
			if(key.equalsIgnoreCase(""+keyword.charAt(0))){
				return i;
			}
		}
		return -1;
	}
    /**
     * Side-bar positions index this array, so position 2 means "C".
     */
    private String[] py = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z"};
   /**
    * Caches row subviews in the view tag so a recycled row skips findViewById; getView fills three
    * of these fields.
    */
   public final class ViewHolder {
       public ImageView imgView;
       public TextView nameTextView;
       public TextView urlTextView;
       public TextView orderTextView;
       public TextView firstCharHintTextView;
       public TextView address;
   }   
    
   /**
    * Reads webNameArr directly, so each bind shows the list's current contents.
    */
   private class MyListAdapter extends BaseAdapter {
       private LayoutInflater inflater;
       public MyListAdapter(Context context) {
           inflater = LayoutInflater.from(context);
       }

       public int getCount() {
           return webNameArr.size();
       }

       public Object getItem(int position) {
           return webNameArr.get(position);
       }

       public long getItemId(int position) {
           return position;
       }

       public View getView(int position, View convertView, ViewGroup parent) {
           ViewHolder holder;
           // Rows are inflated once and then reused through the holder in their tag.
           if (convertView == null) {
               convertView = inflater.inflate(R.layout.contacts_list_item, null);
               holder = new ViewHolder();
               holder.firstCharHintTextView = (TextView) convertView.findViewById(R.id.text_first_char_hint);
               holder.nameTextView = (TextView) convertView.findViewById(R.id.content);
               holder.address = (TextView) convertView.findViewById(R.id.address);
               
               convertView.setTag(holder);
           } else {
               holder = (ViewHolder) convertView.getTag();
           }
           
           
           LinearLayout adresscontent  = (LinearLayout) convertView.findViewById(R.id.adresscontent);   
           ChildrenDetailEntity target = webNameArr.get(position);     
           holder.nameTextView.setText(target.getName());         
           
           // Rows with a non-empty id are children and show name and address. Header rows show
           // only the letter hint.
           if(target.getId()!=null && !target.getId().equals("")){
        	   holder.firstCharHintTextView.setVisibility(View.GONE);
        	   adresscontent.setVisibility(View.VISIBLE);
        	   holder.nameTextView.setVisibility(View.VISIBLE);
           } else {
        	   holder.firstCharHintTextView.setVisibility(View.VISIBLE);
        	   adresscontent.setVisibility(View.GONE);
        	   holder.firstCharHintTextView.setText(String.valueOf(target.getName()));
        	   holder.nameTextView.setVisibility(View.GONE);
           }

           holder.address.setText(target.getFamilyAddress());
           // A recycled row may still hold another child's phone rows, so they are cleared and
           // rebuilt on every bind.
           LinearLayout cellphone = (LinearLayout) convertView.findViewById(R.id.cellphone);  //addphone 
           cellphone.removeAllViews();
  		   if(target.getFamily() != null){
  		   for (int i = 0; i < target.getFamily().size(); i++) {
  			final Person person = target.getFamily().get(i);
  			LinearLayout phonediv = (LinearLayout) inflater.inflate(R.layout.contacts_list_item_family, null);
  			TextView ratname = (TextView) phonediv.findViewById(R.id.name);
  			TextView number  = (TextView) phonediv.findViewById(R.id.number);
  			 Button call = (Button) phonediv.findViewById(R.id.call);
  			ratname.setText("");
  			ratname.setText(person.getRelation() + ":" +person.getName());
  			number.setText(person.getPhone());
  			cellphone.addView(phonediv);
  			// The call button appears only when the phone is non-empty. Each phone row is freshly
  			// inflated, so no old visibility carries over.
  			if(person.getPhone()!=null && !"".equals(person.getPhone())){
  			call.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					  // ACTION_CALL dials at once rather than opening the dialer, and Android
					  // requires the CALL_PHONE permission for it.
					  Intent phoneIntent = new Intent("android.intent.action.CALL", 
				                Uri.parse("tel:" + person.getPhone())); 
					  startActivity(phoneIntent);
				}
            });}else {
            	call.setVisibility(View.GONE);
            }
  		}
  		return convertView;
  		}
		return convertView;
       }
   }


   /**
    * Runs on the UI thread through handler and checks scrollState when it runs, so a scroll that
    * starts within the 1500 ms keeps the hint visible.
    */
   private class DisapearThread implements Runnable {
       public void run() {
           if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
               txtOverlay.setVisibility(View.INVISIBLE);
           }
       }
   }      

   /**
    * Sets every checkbox among the list's current child views and records the flag for each row
    * with a non-null id; header rows are skipped.
    */
   private void checkAllNO(boolean check) {
	      
	    for(int i=0; i<webNameArr.size(); i++) {
	    	if(webNameArr.get(i).getId() != null) {
	    		LinearLayout layout = (LinearLayout)list.getChildAt(i);  
                if(layout != null) {	
		        CheckBox isDel = (CheckBox)layout.findViewById(R.id.check);  
		        isDel.setChecked(check);  
			}
	    	}
	   	}
	    for(int i=0; i<webNameArr.size(); i++) {
	    	if(webNameArr.get(i).getId() != null) {
	    		isSelected.put(i,check);
	    	}
	    }
	}  
   
   /**
    * Feeds the side bar one row per letter in py.
    */
   private class selectionAdapter extends BaseAdapter {

       public selectionAdapter() {
           
       }

       public int getCount() {
           return py.length;
       }

       public Object getItem(int position) {
           return py[position];
       }

       public long getItemId(int position) {
           return 0;
       }

       public View getView(int position, View convertView, ViewGroup parent) {
           if (convertView == null) {
               convertView = getLayoutInflater().inflate(R.layout.selection_textview, null);
           }

           DisplayMetrics dm = new DisplayMetrics();
           dm = getApplicationContext().getResources().getDisplayMetrics();
           int screenWidth = dm.widthPixels;
           int screenHeight = dm.heightPixels;
           float density = dm.density;
           float densityDpiX = dm.xdpi;
           float densityDpiY = dm.ydpi;
           
           TextView tv = (TextView) convertView;
           tv.setText(py[position]);
           // Text size comes from the vertical dpi: 320 dpi / 14 gives about 22.9, which
           // setTextSize reads as sp.
           tv.setTextSize(densityDpiY/14);

           return convertView;
       }
   }

   
   public void onDestroy() {
       super.onDestroy();
       txtOverlay.setVisibility(View.INVISIBLE);
       // The hint was added to the window manager by hand, so it must be removed here, or the
       // window outlives the activity.
       windowManager.removeView(txtOverlay);
   }
 
   

}
