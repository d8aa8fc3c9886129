/*
 * Lets the user pick teachers from a class roster and hands the picks back to the calling screen.
 * On start it fetches the class list into the spinner, and each spinner selection fetches that
 * class's users grouped by initial letter. The groups are sorted and flattened into webNameArr,
 * where a header row has no id and a user row has one. isSelected maps a row position in
 * webNameArr to its checked state and is shared by the row adapter, the row click handler, the
 * select-all button and the confirm button. A letter strip jumps the roster to a letter's first
 * row, and a floating overlay shows that letter until a posted Runnable hides it once the strip is
 * idle.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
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

import com.valsaria.enity.News;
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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择老师页面
 * webNameArr 装载联系人list
 * isSelected 存放checkbox选中状态，选中为true，没有选中为false
 */
public class Selection extends Activity {

    /**
     * Holds the class names; choosing one reloads the roster with that class's id.
     */
    private Spinner spinner;
    /**
     * Its label doubles as its state: the text is read on each click to decide whether to check or
     * uncheck everything.
     */
    private Button select;// 触发按钮 全选或全不选
    private Button yes;// 确定
    private Button no;// 取消
    /**
     * Right-hand letter strip; its row positions index py directly.
     */
    private ListView listview;
    /**
     * Roster list showing webNameArr through MyListAdapter.
     */
    private ListView list;

    /**
     * Used to add txtOverlay as a floating window in findById and to remove it in onDestroy.
     */
    private WindowManager windowManager;
    /**
     * Floating letter hint that is not part of the layout, so it lives in its own window on top of
     * the activity.
     */
    private TextView txtOverlay;
    /**
     * Posted on handler to hide the overlay after a delay; one instance is reused so
     * removeCallbacks can cancel a pending hide.
     */
    private DisapearThread disapearThread;
    /**
     * Last scroll state reported by the letter strip; DisapearThread hides the overlay only when
     * this is idle.
     */
    private int scrollState;
    private Handler handler;


    /**
     * Flattened roster: for each letter group, a header News with only a title (the letter),
     * followed by that group's users with id and name. Positions in this list are the keys of
     * isSelected.
     */
    private ArrayList<News> webNameArr = new ArrayList<News>();

    private MyListAdapter adapter;
    private String requestClassUrl = Const.REQUEST_HOST
            + "mobile/bulletin/getClassList";

    /**
     * initData appends userId and classId with '&', because this base URL already carries a query
     * string.
     */
    private String requestUser = Const.REQUEST_HOST
            + "mobile/bulletin/getUsers?headChar=&type=tea";
    /**
     * True until the spinner delivers its first selection event.
     */
    boolean isFirst = true;

    /**
     * Classes in the order the server returned them; spinner position i indexes this list.
     */
    private List<News> classList = new ArrayList<News>();
    /**
     * Id of the class whose roster is currently loaded.
     */
    private String photoGarhKeyword;
    /**
     * Letter groups from the last user response, each a map with "key" (the letter) and "datas"
     * (its users); rebuilt on every load.
     */
    private List<Map> userList = new ArrayList<Map>();
    // 注意 需要先将其对应的初始化
    public Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    // 装载所有拼音首字母，无论是否添加过
    private String py[] = { "A","B","C", "D","E","F", "G", "H", "I", "J", "K", "L", "M","N", "O", "P","Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    /**
     * Order matters: the no-title feature must be requested before setContentView, and the views
     * must be found and wired before initClassList, whose callback uses the spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selection);
        Utils.initActivity(this);
        findById(); // 初始化控件
        setListener(); // 各个控件事件的监听
        initClassList();
    }

    // 初始化控件
    private void findById() {

        // Inflated without a parent because it is attached directly to the window manager below.
        txtOverlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.selection_list_popup_char_hint, null);

        list = (ListView) this.findViewById(R.id.list);
        listview = (ListView) this.findViewById(R.id.listview); // listview是字母索引控件
        select = (Button) this.findViewById(R.id.select);
        yes = (Button) this.findViewById(R.id.yes);
        no = (Button) this.findViewById(R.id.no);
        spinner = (Spinner) this.findViewById(R.id.spinner);

        // Starts hidden; the letter strip's touch and scroll handlers show it.
        txtOverlay.setVisibility(View.INVISIBLE);
        // Wraps its content and takes neither touches nor focus, so the overlay floats over the
        // activity without blocking the lists under it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(txtOverlay, lp);

        // Created on the UI thread, so the delayed hide runs there and may touch the view.
        handler = new Handler();
        disapearThread = new DisapearThread();

        ArrayAdapter adap = new ArrayAdapter(this, R.layout.selection_textview,
                py);
        // Strip rows come from selectionAdapter, one row per entry of py.
        listview.setAdapter(new selectionAdapter());
        listview.setDivider(null);

    }

    /**
     * Loads one class's users and rebuilds userList, webNameArr, isSelected and the roster
     * adapter; the spinner listener calls it on each selection.
     */
    private void initData(String classId) {
        // A null class id becomes an empty classId parameter instead of the text "null".
        classId = classId==null?"":classId;
        // Example: for user 7 and class 3 the URL ends in "&userId=7&classId=3".
        String requesturl=requestUser+"&userId="+Session.userinfo.getId()+"&classId="+classId;
        new AsyncObjectLoader().loadObject(requesturl, null, Selection.this,
                new AsyncObjectHandler() {
                    @Override
                    public void loadFinshHandler(JSONObject json,
                            boolean iserror) {
                        System.out.println(json);
                        // The users array is read under "users", and the cast expects the helper
                        // to return a JSONArray.
                        JSONArray jsonarray = (JSONArray) Utils.getJsonObj(json,
                                "users");
                        try {
                            // 切换班级时先清空上一次的数据
                            userList.clear();
                            // isSelected is keyed by positions in webNameArr, so selections from
                            // the previous class would point at the wrong rows after a reload.
                            webNameArr.clear();
                            isSelected.clear();
                            // Only the first element of "users" is read; it maps each initial
                            // letter to the array of users under it. An empty or missing array
                            // throws here, and the catch below tells the old adapter that the
                            // lists were cleared.
                            JSONObject jsonobj = jsonarray.getJSONObject(0);
                            // 构造一个迭代器
                            Iterator it = jsonobj.keys();
                            // Each key of the object is one initial letter, and each becomes a map
                            // in userList that holds the letter and its users.
                            while (it.hasNext()) {// 遍历JSONObject
                                Map<String, Object> headkey = new HashMap<String, Object>();
                                String key = (String) it.next();
                                // getJSONArray throws if a letter's value is not an array, which
                                // sends the whole load into the catch.
                                JSONArray value = jsonobj.getJSONArray(key);
                                List<News> useres = new ArrayList<News>();
                                headkey.put("key", key);
                                headkey.put("datas", useres);
                                for (int i = 0; i < value.length(); i++) {
                                    JSONObject user = value
                                            .getJSONObject(i);
                                    News news = new News();
                                    // Both id and truename are required, and a user missing either
                                    // throws. The non-null id is what later marks this entry as a
                                    // selectable user row.
                                    news.setId(user.getString("id"));
                                    news.setTitle(user.getString("truename"));
                                    useres.add(news);
                                }
                                userList.add(headkey);
                                System.out.println(headkey);
                            }
                            // 用Collections的sort方法实现List排序
                            // 用Collections的sort方法实现以一个对象的某个属性值来排序。
                            Comparator comparator = new Comparator<Map>() {
                                @Override
                                public int compare(Map o1, Map o2) {
                                    // Groups are ordered by the first character of their letter
                                    // key, so "C" comes before "M".
                                    char s1 = o1.get("key").toString().charAt(0);
                                    char s2 = o2.get("key").toString().charAt(0);
                                    return s1 > s2 ? 1 : -1;
                                }
                            };
                            // JSON object keys have no defined order, so this sort is what puts
                            // the groups in alphabetical order.
                            Collections.sort(userList, comparator);
                            // Flattens the groups: with A {Ann} and B {Bob, Bea}, webNameArr
                            // becomes [A, Ann, B, Bob, Bea] at positions 0 to 4.
                            for (int i = 0; i < userList.size(); i++) {

                                Map data = userList.get(i);
                                List users = (List) data.get("datas");
                                // Header entry: only its title is set, so getId() stays null and
                                // the adapter draws it as a letter row.
                                News news = new News();

                                news.setTitle(data.get("key").toString());
                                webNameArr.add(news);
                                for (int j = 0; j < users.size(); j++) {
                                    News newsu = (News) users.get(j);
                                    webNameArr.add(newsu);
                                }
                            }

                            // A new adapter is built on every load, and its constructor puts false
                            // into isSelected for every position of the new webNameArr.
                            adapter = new MyListAdapter(Selection.this); // 使用我们自定义的适配器
                            list.setAdapter(adapter); // 给list设置适配器
                        } catch (Exception e) {
                            e.printStackTrace();
                            // adapter is still null if no load has succeeded yet, and then there
                            // is nothing to refresh.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                });
    }

    /**
     * Loads the user's classes once, fills classList and the spinner, and then installs the
     * selection listener that drives initData.
     */
    private void initClassList() {
        // Here userId starts the query string, unlike requestUser, which already has one.
        String requesturl = requestClassUrl +"?userId="+Session.userinfo.getId();
        new AsyncObjectLoader().loadObject(requesturl, null, Selection.this,
                new AsyncObjectHandler() {
                    @Override
                    public void loadFinshHandler(JSONObject json,
                            boolean iserror) {
                        try {
                            System.out.println(json);
                            JSONArray classlistjson = (JSONArray) Utils
                                    .getJsonObj(json, "classesList");
                            // Each class needs id and fullName; a missing field throws into the
                            // catch before the spinner gets its adapter.
                            for (int i = 0; i < classlistjson.length(); i++) {
                                JSONObject jsonObj = classlistjson
                                        .getJSONObject(i);
                                String id = jsonObj.getString("id");
                                String fullName = jsonObj.getString("fullName");
                                News news = new News();
                                news.setId(id);
                                news.setTitle(fullName);
                                classList.add(news);
                            }
                            // Names are copied out in classList order, so spinner position i
                            // corresponds to classList.get(i).
                            String[] classNames = new String[classList.size()];
                            for (int i = 0; i < classList.size(); i++) {
                                classNames[i] = classList.get(i).getTitle();
                            }
                            // Local spinner adapter, separate from the roster's adapter field of
                            // the same name.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                    Selection.this, R.drawable.myspinner, classNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(adapter);
                            // The spinner reports its initial selection through this listener, so
                            // setting it is what triggers the first roster load.
                            spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(
                                        AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                                    // The first event loads the first class directly. With an
                                    // empty class list photoGarhKeyword stays null, and initData
                                    // sends an empty classId.
                                    if (isFirst) {
                                        if (classList.size() > 0) {
                                            photoGarhKeyword = classList.get(0)
                                                    .getId();
                                        }
                                        initData(photoGarhKeyword);
                                        isFirst = false;
                                    } else {
                                        // Later events load the class at the chosen spinner
                                        // position.
                                        photoGarhKeyword = classList
                                                .get(arg2).getId();
                                        initData(photoGarhKeyword);
                                    }
                                }

                                @Override
                                public void onNothingSelected(
                                        AdapterView<?> arg0) {
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    // 各个控件事件的监听
    private void setListener() {
        select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView t = (TextView) v;
                String s = "全选";
                boolean ischeck = false;
                // If the label reads 全选, the click checks everything and the label becomes 全不选;
                // any other label unchecks everything and sets the label back to 全选.
                if (s.equals(t.getText().toString())) {
                    s = "全不选";
                    ischeck = true;
                }
                t.setText(s);

                checkAllNO(ischeck);
            }
        });

        // Touch on the letter strip: a drag shows the letter under the finger, and lifting the
        // finger jumps the roster to that letter.
        listview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // pointToPosition returns -1 when the point is not over a row; otherwise the
                    // strip position is also the index into py.
                    int i = listview.pointToPosition(x, y);
                    if (-1 != i) {
                        txtOverlay.setText(String.valueOf(py[i]).toUpperCase());
                        txtOverlay.setVisibility(View.VISIBLE);
                    }
                }

                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    int i = listview.pointToPosition(x, y);
                    if (i > py.length || i < 0) {
                        return false;
                    }
                    String searchName = py[i];
                    // binSearch returns the first webNameArr row whose title starts with the
                    // letter, which is that group's header row when the group exists.
                    int selection = binSearch(webNameArr, searchName);
                    if (-1 != selection) {
                        // When a match exists, the overlay is hidden at once and the roster
                        // scrolls so that row is at the top.
                        txtOverlay.setVisibility(View.INVISIBLE);
                        list.setSelection(selection);
                    }
                    // scrollState follows the strip's scroll listener. When idle the hide is
                    // scheduled 1.5 s later, and a repeat tap restarts the timer.
                    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) { // 当前不是在滚动的情况下才隐藏
                        handler.removeCallbacks(disapearThread);
                        handler.postDelayed(disapearThread, 1500);
                    } else
                        txtOverlay.setVisibility(View.VISIBLE);

                }

                System.out.println(v);
                // Returning false leaves the event unconsumed, so the strip's own scrolling and
                // item clicks still receive it.
                return false;
            }

        });


        // Tracks the strip's scroll state for the overlay: idle schedules a hide, and any other
        // state keeps the overlay shown.
        listview.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Selection.this.scrollState = scrollState;
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) { // 当前不是在滚动的情况下才隐藏
                    handler.removeCallbacks(disapearThread);
                    handler.postDelayed(disapearThread, 1500);
                } else
                    txtOverlay.setVisibility(View.VISIBLE);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // The hint follows the strip's first visible row, using that row's position as the
                // index into py.
                txtOverlay.setText(String.valueOf(
                        py[firstVisibleItem].charAt(0)).toUpperCase()); // 设置当前首字母的提示
            }
        });

        // Tapping a letter in the strip shows it in the overlay, schedules its hide and jumps the
        // roster to that letter's first row.
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {

                String selected = "";
                for (int i = 0; i < webNameArr.size(); i++) {

                    if (isSelected.get(i) != null) {
                        boolean seled = isSelected.get(i);
                        System.out.println(isSelected.get(0));
                        if (seled) {
                            selected = selected + i + "|";
                        }
                    }
                }
                // Strip rows are the TextViews inflated by selectionAdapter, so the tapped row's
                // text is the letter itself.
                String keyword = ((TextView) arg1).getText().toString();

                txtOverlay.setText(keyword);
                txtOverlay.setVisibility(View.VISIBLE);
                // Any pending hide is cancelled first, so the 1.5 s delay restarts from this tap.
                handler.removeCallbacks(disapearThread);
                handler.postDelayed(disapearThread, 1500);

                int selection = binSearch(webNameArr, keyword);
                if (-1 != selection) {
                    txtOverlay.setVisibility(View.INVISIBLE);
                    list.setSelection(selection);
                }
            }

        });

        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // A tap anywhere on a user's row toggles its checkbox and stores the new state under
                // that row's position. A tap on a letter header picks nothing.
                if (webNameArr.get(arg2).getId() == null) {
                    return;
                }
                // The row's tag is the ViewHolder that MyListAdapter.getView attached.
                ViewHolder holder = (ViewHolder) arg1.getTag();
                holder.checkbox.toggle();
                boolean ischeck = holder.checkbox.isChecked();
                // Keeps isSelected in step with the visible checkbox, because getView reapplies
                // isSelected when the row view is recycled.
                isSelected.put(arg2, ischeck);

            }
        });

        // Returns the checked users to the caller in a result Intent whose target class depends on
        // the "action" extra this screen was started with.
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent aintent = null;
                Bundle bundlepass = Selection.this.getIntent().getExtras();
                if (bundlepass != null) {
                    String action = bundlepass.getString("action");
                    // Only "quickshare" and "homesend" select a target class.
                    if ("quickshare".equals(action)) {
                        aintent = new Intent(Selection.this, QuickShare.class);
                    } else if ("homesend".equals(action)) {
                        aintent = new Intent(Selection.this, HomeSend.class);
                    }
                }

                // The picks travel as one News whose datalist gets a new News for each checked
                // row, holding that row's title and id.
                News item = new News();
                List<News> datalist = new ArrayList();
                item.setDatalist(datalist);
                Set<Integer> keySet = isSelected.keySet();

                // HashMap keys come in no set order, so the picks need not follow roster order.
                for (Integer obj : keySet) {

                    // Only user rows can be true here, because headers hide their checkbox, ignore
                    // row taps and are skipped by checkAllNO.
                    if (isSelected.get(obj)) {
                        News items = new News();
                        items.setTitle(webNameArr.get(obj).getTitle());
                        items.setId(webNameArr.get(obj).getId());
                        datalist.add(items);

                    }
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("listdata", item);
                aintent.putExtras(bundle);
                Selection.this.setResult(0, aintent);
                finish();
            }
        });
        // Cancel closes without setting a result.
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Selection.this.finish();
            }
        });

    }

    // 按首字母顺序查找位置 用来对应右侧 26个提示字母
    public static int binSearch(List<News> newsList, String key) {
        // A linear scan from row 0 that returns the first row whose title begins with key,
        // ignoring case, or -1 if none does. Example: key "b" on [A, Ann, B, Bob] gives 2.
        for (int i = 0; i < newsList.size(); i++) {
            String name = newsList.get(i).getTitle();
            // charAt(0) needs every title to be non-empty; an empty title throws.
            if (key.equalsIgnoreCase("" + name.charAt(0))) {
                return i;
            }
        }
        return -1;
    }

    // 全选或者全不选
    private void checkAllNO(boolean check) {
        // The first pass touches only rows on screen: a row's child index is its position minus
        // the first visible position, and off-screen rows give null.
        for (int i = 0; i < webNameArr.size(); i++) {
            if (webNameArr.get(i).getId() != null) {

                LinearLayout layout = (LinearLayout) list.getChildAt(i - list.getFirstVisiblePosition()); // 获取listview中第i项对应的可见View
                if (layout != null) {
                    CheckBox isDel = (CheckBox) layout.findViewById(R.id.check);
                    isDel.setChecked(check);
                }
            }
        }
        // 保存所有联系人的选中状态，不可见的项没有对应的View
        for (int i = 0; i < webNameArr.size(); i++) {
            if (webNameArr.get(i).getId() != null) {
                // Header rows keep the false they got from the adapter constructor, and off-screen
                // rows take the new state when getView binds them again.
                isSelected.put(i, check);
            }
        }

    }

    /**
     * The overlay was added straight to the window manager, so it has to be removed here or its
     * window would outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        txtOverlay.setVisibility(View.INVISIBLE);
        windowManager.removeView(txtOverlay);
    }

    /**
     * list内item的数据装载
     */
    private class MyListAdapter extends BaseAdapter {

        private LayoutInflater inflater; // 视图容器

        /**
         * Seeds isSelected with false for every row, headers included, so the unboxing of
         * isSelected.get(position) in getView always finds a value.
         */
        public MyListAdapter(Context context) {
            for (int i = 0; i < webNameArr.size(); i++) {
                isSelected.put(i, false);
            }

            inflater = LayoutInflater.from(context);
        }

        public int getCount() {

            return webNameArr.size(); // 返回数组的长度
        }

        public Object getItem(int position) {
            return webNameArr.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        // 用来控制ListView每一项显示的内容，这里的position表示数组索引值
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            ViewHolder holder = null; // 存放控件的

            // Inflates a row only when no view is recycled; the holder kept in the tag saves
            // repeated findViewById calls.
            if (convertView == null) { // 动态实例化数据
                convertView = inflater.inflate(R.layout.seletion_list_item,
                        null);

                holder = new ViewHolder();

                holder.firstCharHintTextView = (TextView) convertView
                        .findViewById(R.id.text_first_char_hint);

                holder.nameTextView = (TextView) convertView
                        .findViewById(R.id.content);

                holder.checkbox = (CheckBox) convertView
                        .findViewById(R.id.check);

                convertView.setTag(holder); // 绑定ViewHolder对象

            } else {

                holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
            }

            final News target = webNameArr.get(position); // 获取当前position对应的对象
            // 设置TextView的  要显示的内容
            holder.nameTextView.setText(target.getTitle());

            // A null id marks a letter header that shows only the letter text. Both branches set
            // all three visibilities because a recycled view may have been either kind of row.
            if (null == target.getId()) {
                holder.firstCharHintTextView.setVisibility(View.VISIBLE);
                holder.firstCharHintTextView.setText(target.getTitle() + "");
                holder.nameTextView.setVisibility(View.GONE);
                holder.checkbox.setVisibility(View.GONE);
            } else {
                holder.firstCharHintTextView.setVisibility(View.GONE);
                holder.nameTextView.setVisibility(View.VISIBLE);
                holder.checkbox.setVisibility(View.VISIBLE);
            }
            final int selectID = position; // checkbox的设置 传递到里面，供onclick调用
            // A new listener on each bind captures this row's position, so a recycled checkbox
            // writes to the correct key.
            holder.checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox check = (CheckBox) v;
                    boolean ischeck = check.isChecked();
                    isSelected.put(selectID, ischeck);
                }
            });
            // Set after the listener; setChecked does not fire click listeners, so restoring the
            // state does not write back to isSelected.
            holder.checkbox.setChecked(isSelected.get(position));

            return convertView; // 获取分配给个ListView的每一个Item显示的内容
        }

    }

    /**
     * Feeds the letter strip with one TextView per entry of py.
     */
    private class selectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return py.length;
        }

        @Override
        public Object getItem(int position) {
            return py[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.selection_textview, null);
            }
            DisplayMetrics dm = new DisplayMetrics();
            dm = getApplicationContext().getResources().getDisplayMetrics();
            int width = dm.widthPixels; // 屏幕宽度
            int height = dm.heightPixels; // 屏幕高度
            float density = dm.density; // 屏幕密度（像素比例：
                                        // 0.75/1.0/1.5/2.0）

            float Xdensity = dm.xdpi; // X轴物理显示密度(dpi)
            float Ydensity = dm.ydpi; // Y轴物理显示密度(dpi)
            TextView tv = (TextView) convertView;
            tv.setText(py[position]);
            // The size is the screen's vertical dpi divided by 14, in the TextView's default sp
            // unit; 320 dpi gives about 22.9.
            tv.setTextSize(Ydensity / 14);
            return convertView;
        }
    }

    /**
     * 视图显示单元类
     */
    public final class ViewHolder {
        /**
         * MyListAdapter fills only nameTextView, checkbox and firstCharHintTextView.
         */
        public ImageView imgView;
        public TextView nameTextView;
        public TextView urlTextView;
        public TextView orderTextView;
        public CheckBox checkbox;
        public TextView firstCharHintTextView;
    }

    // 隐藏显示的字母
    private class DisapearThread implements Runnable {

        /**
         * Hides the overlay only if the strip is idle when the delay ends, so a scroll that starts
         * in the meantime keeps it shown.
         */
        public void run() {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
                txtOverlay.setVisibility(View.INVISIBLE);
        }
    }

}
