/*
 * Shows a list of strings, one per row, and highlights the row at a default position with a
 * background drawable. initView inflates a single-text row and attaches a holder as its tag;
 * setContent then reads that holder to set the text and the highlight.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.http.ImageDownLoader;

import java.util.List;

public class ToastListAdapter<T> extends ListAdapter_base  {
	private ImageDownLoader asyncImageLoader;
	private ListView mList = null;
	private int mlisttype;
	private int index = 0;
	int mdefaultpos;
	public ToastListAdapter(Context c, List<T> list,ListView lv,int pos) {
		super(c, list);
		mList = lv;
		mdefaultpos = pos;
	}
	
	@Override
	protected View initView(ViewGroup parent) {
		View retV = null;		
		try {
			retV = mfactory.inflate(R.layout.simple_list_item_1_black, parent, false);
			ViewHolder temp = new ViewHolder();

			temp.content = (TextView) retV.findViewById(android.R.id.text1);
			retV.setTag(temp);
		} catch (InflateException e) {
			
		}
		// On InflateException retV is still null here, so null is returned.
		return retV;
	}
	
	/**
	 * Moves the highlight; notifyDataSetChanged rebinds the rows so the old position loses it.
	 */
	public void setDefaultPos(int pos){
		mdefaultpos = pos;		
		notifyDataSetChanged();
	}
	@Override
	protected void setContent(View retV, Object content,int pos) {
		ViewHolder temp = (ViewHolder) retV.getTag();
		// Each item must be a String; the cast fails for any other type.
		String item = (String) content;		
		temp.content.setText(item);
		if(pos == mdefaultpos){
			temp.content.setBackgroundResource(R.drawable.toast_item_bg);
		}else{
			// Resource 0 clears the highlight from a recycled row that was last bound at the
			// default position.
			temp.content.setBackgroundResource(0);
		}
		
	}

	public void setIndex(int selected) {
		index = selected;
	}
	
	class ViewHolder {
		TextView content;
		TextView time;
		CheckBox isdelete;
	}
	
}
