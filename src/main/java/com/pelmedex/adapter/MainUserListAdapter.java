/*
 * Base-adapter subclass that keeps the ListView it is given and declares a ViewHolder for user
 * rows with a nickname, head image, sex icon and profile fields. Its initView returns null, and
 * its setContent reads the row's tag without binding any field.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.http.ImageDownLoader;

import java.util.List;

public class MainUserListAdapter<T> extends ListAdapter_base {
	private ImageDownLoader asyncImageLoader;
	private ListView mList = null;
	public MainUserListAdapter(Context c, List<T> list,ListView lv) {
		super(c,list);
		// Stored in mList, unlike the sibling adapters, which do not keep the ListView.
		mList = lv;
	}
	
	@Override
	protected View initView(ViewGroup parent) {
		return null;
	}
	class ViewHolder {
		TextView nickname;
		ImageView headimage;
		ImageView sexicon;
		View sexbg;
		TextView iwant;		
		TextView age;
		TextView height;
		TextView bodytype;
	}
	
	@Override
	protected void setContent(View retV, Object content,int pos) {
		ViewHolder tag = (ViewHolder) retV.getTag();
	}

}
