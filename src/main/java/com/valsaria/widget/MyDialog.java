/*
 * Shows a list of strings as a small undimmed menu at the top of the window and passes each tapped
 * row to a MyDialogHandler. The list constructor sets layout and window attributes, stores the
 * strings and builds the rows once, so a later setMenus changes the stored list but not the rows
 * shown. setPosition moves the window afterwards.
 */
package com.valsaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valsaria.t.trunk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDialog extends Dialog {
	private List<String> menus = new ArrayList<String>();

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyDialog(Context context, List years, MyDialogHandler handler) {
		super(context, R.style.Theme_Transparent);
		// The content view must be set before initMenu, which looks up the list view inside it.
		this.setContentView(R.layout.my_menu_dialog);
		this.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.TOP;
		lp.dimAmount = 0;
		// Width is a fixed 200 pixels; touching outside the dialog closes it.
		lp.width=200;
		this.getWindow().setAttributes(lp);
		this.menus = years;
		initMenu(handler);
	}

	protected MyDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void initMenu(final MyDialogHandler handler) {
		// Each string becomes a one-entry map under the key group, which the adapter binds to the
		// item_text view of each row.
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		for (String menu : menus) {
			Map<String, Object> group = new HashMap<String, Object>();
			group.put("group", menu);
			groups.add(group);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this.getContext(),
				groups, R.layout.menu_item, new String[] { "group" },
				new int[] { R.id.item_text });
		ListView mylistview = (ListView) this.findViewById(R.id.mylistview);
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handler.onDialogItemClick(parent, view, position,id);
			}
		});
		mylistview.setAdapter(simpleAdapter);
	}

	/**
	 * 设置菜单
	 * @param menus
	 */
	public void setMenus(List<String> menus) {
		this.menus=menus;
	}
	/**
	 * 设置坐标x，y
	 * @param x
	 * @param y
	 */
	public void setPosition(int x,int y){
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// -1 keeps the current coordinate: setPosition(-1, 80) leaves x unchanged and sets y to
		// 80.
		if(-1!=x) lp.x=x;
		if(-1!=y) lp.y=y;
		System.out.println("a.x"+lp.x);
		System.out.println("a.y"+lp.y);
		this.getWindow().setAttributes(lp);
	}
}
