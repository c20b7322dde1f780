/*
 * Shows a custom toast built from the my_toast layout, placed near the top of the screen. The last
 * toast shown is kept in a static field so dismissToast can cancel it. Each call replaces that
 * field, so only the newest toast can be cancelled.
 */
package com.pelmedex.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.R;

public class MyToast{	
	static  Toast toast ;


	public static void showToast(Context context,String content,boolean isshort){

		float density=context.getResources().getDisplayMetrics().density;
		DisplayMetrics dm = new DisplayMetrics ();
		dm=context.getResources().getDisplayMetrics();
		float dpi=dm.density; 
	      int width = dm.widthPixels;  
		
		toast = new Toast(context);   
		
        View view = View.inflate(context,R.layout.my_toast, null);
        LinearLayout ll_content=(LinearLayout) view.findViewById(R.id.ll_toast);
		// The content row spans the screen width less 20 pixels and is 30 dp high; at density 2 on
		// a 1080-pixel screen that is 1060 by 60 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width-20,(int)(30*density));
		RelativeLayout toastRoot=(RelativeLayout) view.findViewById(R.id.rl_mytoast);
		TextView tv_toast=(TextView) view.findViewById(R.id.tv_top);
    	
		// ll_content is cleared so toastRoot becomes its only child. If toastRoot was already a
		// child of ll_content, this also detaches it, which addView needs to avoid throwing.
		ll_content.removeAllViews();
    	ll_content.addView(toastRoot, params);
    	
    	tv_toast.setText(content);
    	
    	toast.setView(view);  
        
        if(isshort){
        	toast.setDuration(Toast.LENGTH_SHORT);	
        }else{
        	toast.setDuration(Toast.LENGTH_LONG);
        }
        	
        // The toast sits 60 dp below the top edge, which is 120 pixels at density 2.
        toast.setGravity(Gravity.TOP, 0, (int)(60.0f*density));  
        
        toast.show();   
	}

	public static void dismissToast(){
		if(toast!=null){
			toast.cancel();
		}
	}

}
