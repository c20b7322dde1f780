/*
 * Shows folder records as rows with a title, description, lock icon and file count. It fills in
 * the base adapter's initView and setContent hooks, so each row is inflated once, its views cached
 * in a ViewHolder tag, and then rebound per position.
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
import com.pelmedex.bean.FolderRec;

import java.util.List;

public class FolderListAdapter<T> extends ListAdapter_base {

	public FolderListAdapter(ActivityBase c, List<T> list,ListView lv) {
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
		FolderRec item = (FolderRec) content;
		temp.foldername.setText(item.getFoldername());
		
		// A missing description or the literal string "null" clears the text, so a
		// reused row does not keep its earlier description.
		if(item.getReservedchar2() != null && !item.getReservedchar2().equals("null")){
			temp.desc.setText(item.getReservedchar2());
		}else
			temp.desc.setText("");
		
		// The lock shows only for ACL status "1" or "2". Null, "null" or any other value sets it
		// INVISIBLE, which still keeps its space in the row.
		if(item.getAclstatus() != null && !item.getAclstatus().equals("null")){
			if(item.getAclstatus().equals("1") || item.getAclstatus().equals("2")){
				temp.lockIV.setVisibility(View.VISIBLE);
			}else
				temp.lockIV.setVisibility(View.INVISIBLE);
		}else
			temp.lockIV.setVisibility(View.INVISIBLE);
		// The number is concatenated as is; for example, 3 gives "3个文件".
		temp.reservedint1.setText(item.getReservedint1()+"个文件");
	}
}
