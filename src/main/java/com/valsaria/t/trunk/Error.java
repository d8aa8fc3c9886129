/*
 * Shows the error layout in a window without a title bar, after the shared Utils.initActivity
 * setup. Its view-binding and listener methods have empty bodies, so the screen has no interaction
 * of its own.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valsaria.utils.Utils;

public class Error extends Activity {
	private Handler handler;
	
	private Button cameraButton;
	private TextView text;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.error);
        
        Utils.initActivity(this);
        
        findViewsById();
        setListener();
    }
    
    private void findViewsById() {
    	
    }
    
    private void setListener(){
    }
}
