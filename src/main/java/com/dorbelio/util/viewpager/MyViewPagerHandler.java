/*
 * Android Handler that stores a Context and overrides no message handling.
 */
package com.dorbelio.util.viewpager;

import android.content.Context;
import android.os.Handler;

public class MyViewPagerHandler extends Handler {
    
	Context context ;
    public MyViewPagerHandler(Context context) {
    	this.context=context;
    }
    
}
