/*
 * Sizes placeholder views to the system status bar height and, on API 23 and later, lets content
 * draw under the status bar with light or dark icons.
 */
package com.evrovan.upd.x1.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;

public class StatusBarUtils {

	private static String TAG = "com.evrovan.upd.x1.utils.StatusBarUtils";

	public static void setStatusBarHeight(Activity activity, View rootView) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// The placeholder is found by its id in the activity layout; below KitKat the method
			// changes nothing.
			View statusBar = activity.findViewById(R.id.status_bar);
			statusBar.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
			// Sizes the placeholder view to the system status bar height.
			layoutParams.height = getStatusBarHeight(activity);
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			statusBar.setLayoutParams(layoutParams);
		}
	}

	public static void setStatusBarHeight1(Activity activity, View rootView) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// Applies the same sizing directly to the given view.
			rootView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
			layoutParams.height = getStatusBarHeight(activity);
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			rootView.setLayoutParams(layoutParams);
		}
	}

	public static int getStatusBarHeight(Activity activity) {
		int result = 0;
		// Reads the platform's status_bar_height dimension from the application resources; if the
		// platform does not define it, the height is 0.
		int resourceId = AppContext.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			result = AppContext.getInstance().getResources().getDimensionPixelSize(resourceId);
		return result;
	}
	
	public static void setStatusBar(Activity activity, boolean isLightMode){  
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){  
             // Light mode adds the flag for dark status bar icons; both branches keep
             // layout-fullscreen so content extends under the bar, and below API 23 nothing is
             // set.
             if(isLightMode){
                 activity.getWindow().getDecorView().setSystemUiVisibility( 
                         View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
             }else{  
                 activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);  
             }  
        }  
   }
}
