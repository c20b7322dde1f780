/*
 * Shows media folder records in the same row layout as the folder list, with name, description,
 * lock icon and photo count. It fills in the base adapter's initView and setContent hooks, so rows
 * are inflated once, views cached in a ViewHolder tag, then rebound per position.
 */
package com.pelmedex.adapter;

import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.bean.MediaFolderRec;

import java.util.List;

public class MediaFolderListAdapter<T> extends ListAdapter_base {

	public MediaFolderListAdapter(ActivityBase c, List<T> list,ListView lv) {
		super(c, list);
	}
	
	@Override
	protected View initView(ViewGroup parent) {
		View retV = null;
		try{
			// Inflated unattached. On InflateException null is returned, and setContent's getTag
			// then throws the NullPointerException the base getView catches.
			retV = mfactory.inflate(R.layout.folder_item_view, parent, false);
			
			ViewHolder temp = new ViewHolder();
			temp.foldername = (TextView) retV.findViewById(R.id.tv_title);
			temp.desc = (TextView) retV.findViewById(R.id.tv_desc);
			temp.reservedint1 = (TextView) retV.findViewById(R.id.tv_file_num);
			temp.lockIV = (ImageView)retV.findViewById(R.id.lock_iv);
			retV.setTag(temp);
		}catch(InflateException e){
		}
		return retV;
	}
	
	class ViewHolder {
		TextView foldername;
		TextView desc;
		TextView reservedint1;
		ImageView lockIV;
	}
	@Override
	protected void setContent(View retV, Object content,int pos) {
		ViewHolder temp = (ViewHolder) retV.getTag();
		MediaFolderRec item = (MediaFolderRec) content;
		temp.foldername.setText(item.getName());
		
		// A missing description or the literal "null" clears the text, so a reused row
		// does not keep its earlier text.
		if(item.getDescription() != null && !item.getDescription().equals("null")){
			temp.desc.setText(item.getDescription());
		}else
			temp.desc.setText("");
		
		// The lock shows only for authority "1". Null, "null" or any other value sets it
		// INVISIBLE, which still keeps its space in the row.
		if(item.getAuthority() != null && !item.getAuthority().equals("null")){
			if(item.getAuthority().equals("1")){
				temp.lockIV.setVisibility(View.VISIBLE);
			}else
				temp.lockIV.setVisibility(View.INVISIBLE);
		}else
			temp.lockIV.setVisibility(View.INVISIBLE);
		// The photo count is concatenated as is; for example, 12 gives "12个文件".
		temp.reservedint1.setText(item.getPhotonum()+"个文件");
	}
}
