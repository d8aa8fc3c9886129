/*
 * Callback for the row tapped in a MyDialog menu.
 */
package com.valsaria.widget;

import android.view.View;
import android.widget.AdapterView;

public interface MyDialogHandler {
	public void onDialogItemClick(AdapterView<?> parent, View view, int position,
			long id);
}
