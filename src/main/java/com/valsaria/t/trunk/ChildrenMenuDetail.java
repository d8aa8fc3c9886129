/*
 * Shows a screen titled from the launching intent's "title" extra, with two inflated rows of a
 * label and an edit box added to a container. onCreate sets the layout and calls findViewsById.
 * That method binds the container and the title view, applies the title, and then adds the rows.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaria.enity.News;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ChildrenMenuDetail extends Activity{
	private TextView childcarelisttile;
	private LinearLayout contextlayout;
	private LinearLayout searchzone;
	private TextView searchview;
	private EditText searchText;
	private Button searchButton;
	
	private ListView listView;
	private View loadMoreView;
	private Button loadMoreButton;
    private Handler handler = new Handler();
    
    private String requestUrl = Const.REQUEST_HOST+"mobile/article/";
    
    private String requestArtcleUrl = Const.REQUEST_HOST+"mobile/article/article?id=";
    
    private String homeHealth = Const.REQUEST_HOST+"/mobile/index/list-article-by-father-channel/";
    
    private String notification = Const.REQUEST_HOST+"/mobile/index/find-notification?id=";
    
    private String notificationlist = Const.REQUEST_HOST+"/mobile/index/list-notification/";
	
    private int nowPage = 1;
    
    private ProgressDialog proDialog;
    
    List<NameValuePair> params;

	private List<News> news = new ArrayList<News>();
    
    private int totalPage ;
    
    private int visibleLastIndex = 0;   //最后的索引
    
    private int datasize = 38;
    
    private int visibleItemCount;       // 当前窗口可见项总数
	
	 /** Called when the activity is first created. */
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.childrenmenudetail); 
        Utils.initActivity(this);
    	findViewsById();
    }
    
    private void findViewsById(){
    	//带有layout属性的容器
    	contextlayout = (LinearLayout)findViewById(R.id.contextlayout);
    	childcarelisttile = (TextView)findViewById(R.id.detailtitle);
    	// The title view is found just above, so the title can be applied here.
    	initParam();
    	initChildweek(null);
    }
    
    
    private void initChildweek(List menuList){
    	// Exactly two rows are built. Each edit box is tagged with its row index, 0 or 1, so the
    	// boxes can be told apart, and every label shows the same fixed text.
    	for(int i=0;i<2;i++){
    		// Inflated with a null parent, then attached to the container by addView.
    		LinearLayout layout=(LinearLayout)getLayoutInflater().inflate(R.layout.childrenmenudetail_item,null);
    		TextView text = (TextView)layout.findViewById(R.id.label);
    		EditText edittext = (EditText)layout.findViewById(R.id.edittext);
    		edittext.setTag(i);
    		text.setText("午餐");
    		contextlayout.addView(layout);
    	}
    }
    
    //初始化参数
    private void initParam(){
    	Bundle bundle = this.getIntent().getExtras(); 
		// Without extras the title keeps its layout text.
		if(bundle!=null){
			childcarelisttile.setText(bundle.getString("title"));
		}
    }
    
    
    
    private void initializeAdapter(String requestUrl) {
    	
    }
}
