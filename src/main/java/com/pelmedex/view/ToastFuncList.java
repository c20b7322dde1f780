/*
 * Linear layout that holds a pick list in a layout chosen by a styled attribute and toggles it
 * with slide animations. Callers set the title view, the list data and the click listener. A click
 * records its position, forwards it and hides the list, and the next show restores that position
 * as the adapter's default. processHit dismisses the list on touches outside its bounds, shifted
 * down by a status bar height read during construction, and reports whether it hid anything.
 */
package com.pelmedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.adapter.ToastListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToastFuncList extends LinearLayout  implements AdapterView.OnItemClickListener{
	ToastListAdapter<String> adapter;
	TextView mtitle;
	ListView mlistview;
	Animation animationout,animationin;
	AdapterView.OnItemClickListener mlistener;
	String mpos;
	int mdispos;
	int mStatusbarHeight;
	
	
	public ToastFuncList(Context context) {
		super(context);
		init(context, null);
		
	}
	
	public ToastFuncList(Context context, AttributeSet attr){
		super(context,attr);
		init(context, attr);
	}
	
	private void init(Context context, AttributeSet attr){
		
		Rect outRect1 = new Rect(); 
		View view = this; 
		// Fills in the window's visible display frame. Its top is kept only until the resource
		// lookup below replaces it.
		view.getWindowVisibleDisplayFrame(outRect1); 
		
		
		mStatusbarHeight = outRect1.top;
	
		// status bar height read from the internal dimen resource; 0 if unavailable
		int sbar = 0;
		try { 
			Class<?> c = Class.forName("com.android.internal.R$dimen"); 
			Object obj = c.newInstance(); 
			Field field = c.getField("status_bar_height"); 
			// The field holds a resource id, which getDimensionPixelSize turns into a pixel
			// height.
			int x = Integer.parseInt(field.get(obj).toString()); 
			sbar = getResources().getDimensionPixelSize(x); 
		} catch (Exception e1) { 
			e1.printStackTrace(); 
		} 
		// The lookup result replaces the display-frame value even when the lookup failed, so
		// processHit then uses an offset of 0.
		mStatusbarHeight = sbar;
		
		if (attr != null) {
			TypedArray array = context.obtainStyledAttributes(attr, R.styleable.view_ToastFuncList);
			mpos = array.getString(0);
			array.recycle();
			if (mpos.equals("middle")) {
				LayoutInflater inf = LayoutInflater.from(context);
				View layout = inf.inflate(R.layout.toast_func, null);
				mlistview = (ListView) layout.findViewById(R.id.toast_func_list);
				addView(layout);
			} else if (mpos.equals("right")) {
				View layout = LayoutInflater.from(context).inflate(R.layout.toast_func_right, null);
				mlistview = (ListView) layout.findViewById(R.id.toast_func_list);
				addView(layout);
			}
		} else {
			View layout = LayoutInflater.from(context).inflate(R.layout.toast_func, null);
			mlistview = (ListView) layout.findViewById(R.id.toast_func_list);
			addView(layout);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
		mdispos = pos;
		mlistener.onItemClick(arg0, view, pos, id);
		hideanimation();
	}
	
	public void setOnItemClickListener(
			AdapterView.OnItemClickListener listener) {
		mlistener = listener;
		mlistview.setOnItemClickListener(this);
	}

	public void setTitleView(TextView tv) {
		mtitle = tv;
	}
	
	/**
	 * After the adapter is attached, its index is reset to 0 and a redraw is requested, so the
	 * list shows the new strings with pos as the default.
	 */
	public void setListData(String[] list, int pos) {
		List<HashMap<String, String>> inlist = new ArrayList<HashMap<String, String>>();
		for (String text : list) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("text", text);
			inlist.add(item);
		}

		List<String> alist = new ArrayList<String>();
		for (String item : list) {
			alist.add(item);
		}

		if (mpos.equals("middle")) {
			adapter = new ToastListAdapter<String>(getContext(), alist, null,
					pos);
		} else if (mpos.equals("right")) {
			adapter = new ToastListAdapter<String>(getContext(), alist, null,
					pos);
		}
		mdispos = pos;
		adapter.setDefaultPos(pos);
		mlistview.setAdapter(adapter);
		adapter.setIndex(0);
		adapter.notifyDataSetChanged();
	}

	/**
	 * For example, a hit rect with top 100 and bottom 400 and a status bar of 50 give a band from
	 * 150 to 450. Y 120 then hides the list and Y 420 keeps it. Returns true only when this call
	 * hid a shown list.
	 */
	public boolean processHit(MotionEvent event) {
		boolean b=false;
		Rect rect = new Rect();
		getHitRect(rect);
		rect.bottom+=this.mStatusbarHeight;
		rect.top+=this.mStatusbarHeight;
		if (event.getX() < rect.left || event.getX() > rect.right
				|| event.getY() < rect.top || event.getY() > rect.bottom) {
			b=hideanimation();
		}
		return b;
	}

	/**
	 * Works as a toggle. When the list is already visible it hides it; otherwise it shows the
	 * list, plays the out animation and re-applies the last chosen position.
	 */
	public void showanimation() {
		
		int vis=this.getVisibility();
		if(vis==VISIBLE){
			hideanimation();
		}else{
		this.setVisibility(VISIBLE);		
		if (animationout == null)
			animationout = AnimationUtils.loadAnimation(getContext(),
					R.anim.toast_func_out);
		startAnimation(animationout);
		adapter.setDefaultPos(mdispos);
		}
	}

	/**
	 * Tags the title view "hide" on every call, so setTitleView must come first. The animation and
	 * GONE run only when the list is not already gone.
	 */
	public boolean hideanimation() {
		boolean b=false;
		mtitle.setTag("hide");
		if (animationin == null)
			animationin = AnimationUtils.loadAnimation(getContext(),
					R.anim.toast_func_in);
		if (this.getVisibility() != GONE) {
			startAnimation(animationin);
			setVisibility(GONE);
			b=true;
		}
		return b;
	}

}
