/*
 * A drop-down panel that lists string options in a ListView and highlights a chosen row. It slides
 * in and out with animations and flips an arrow icon on a title TextView that the caller supplies.
 * init inflates one of two layouts, chosen by a styled attribute ("middle" or "right"); when the
 * view is built from code it uses the middle layout. Callers must call setTitleView and
 * setListData before showanimation or hideanimation, and setOnItemClickListener before items are
 * clicked. A click records the position, forwards it, then hides the panel. processHit hides the
 * panel when a touch lands outside it.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.adapter.ToastListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataTimeFormView extends LinearLayout implements OnItemClickListener{
	ListView mlistview;
	String mpos;
	OnItemClickListener mlistener;
	
	TextView mtitle;
	
	/**
	 * Holds the last selected position, which is reapplied to the adapter each time the panel is
	 * shown.
	 */
	int mdispos;
	
	Animation animationin;
	Animation animationout;

	ToastListAdapter<String> adapter;
	
	
	public DataTimeFormView(Context context) {
		super(context);
		init(context,null);
	}
	
	public DataTimeFormView(Context context, AttributeSet attrs){
		super(context,attrs);
		init(context,attrs);
	}
	
	private void init(Context context,AttributeSet attrs){
		View layout;
		if(attrs != null) {
			// Index 0 of view_ToastFuncList is read as the position string. A value other than
			// "middle" or "right" adds no layout and leaves mlistview unset.
			TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.view_ToastFuncList);
			mpos = ta.getString(0);
			ta.recycle();
			if(mpos.equals("middle")){
				LayoutInflater inf = LayoutInflater.from(context);
				layout = inf.inflate(R.layout.toast_func,null);
				mlistview  =(ListView) layout.findViewById(R.id.toast_func_list);
				addView(layout);
			}else if(mpos.equals("right")){
				layout = LayoutInflater.from(context).inflate(R.layout.toast_func_right, null);
				mlistview = (ListView)layout.findViewById(R.id.toast_func_list);
				addView(layout);
			}
		}else{
			LayoutInflater inf = LayoutInflater.from(context);
			layout = inf.inflate(R.layout.toast_func,null);
			mlistview = (ListView) layout.findViewById(R.id.toast_func_list);
			addView(layout);
		}
	}
	
	public void setFormData(){
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		mdispos = pos;
		// The caller's listener runs before the panel starts hiding.
		mlistener.onItemClick(parent, view, pos, id);
		hideanimation();
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		mlistener = listener;
		// This view registers itself with the list so that it can record the position and hide the
		// panel around the caller's callback.
		mlistview.setOnItemClickListener(this);
	}
	
	public void setTitleView(TextView tv){
		mtitle = tv;
	}
	
	public void setListData(String list[],int pos){
		List<HashMap<String,String>> inlist = new ArrayList<HashMap<String,String>>();
		for(String item : list){
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("text", item);
			inlist.add(map);
		}
		List<String> alist = new ArrayList<String>();
		for(String item: list){
			alist.add(item);
		}
		if(mpos.equals("middle"))
			adapter = new ToastListAdapter<String>(getContext(), alist, null, pos);
		else if(mpos.equals("right"))
			adapter = new ToastListAdapter<String>(getContext(),alist,null, pos);
		mdispos = pos;
		// The adapter receives the default position so that the matching row starts out marked.
		adapter.setDefaultPos(pos);
		mlistview.setAdapter(adapter);
	}
	
	public void processHit(MotionEvent event){
		Rect rect = new Rect();
		// getHitRect gives bounds in the parent's coordinates, so the event passed in must use the
		// parent's coordinate space for this test.
		getHitRect(rect);
		
		if( event.getX() < rect.left || event.getX() > rect.right || 
				event.getY() < rect.top || event.getY() > rect.bottom){
			hideanimation();
		}
	}
	
	public void showanimation(){
		setVisibility(VISIBLE);
		// While the panel is open the title shows the up arrow; hiding swaps it back to the down
		// arrow.
		mtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_up, 0);
		// Each animation is loaded once, on first use, and reused after that.
		if(animationout==null)
			animationout = AnimationUtils.loadAnimation(getContext(), R.anim.toast_func_out);
		startAnimation(animationout);
		// The highlight is restored to the last picked row each time the panel opens.
		adapter.setDefaultPos(mdispos);
	}
	
	public void hideanimation(){
		mtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_down, 0);
		if(animationin == null)
			animationin = AnimationUtils.loadAnimation(getContext(), R.anim.toast_func_in);
		// The hide animation only plays when the panel is not already gone, so repeated hides do
		// not replay it.
		if(getVisibility() != View.GONE) {
			startAnimation(animationin);
			setVisibility(GONE);
		}
	}
}
