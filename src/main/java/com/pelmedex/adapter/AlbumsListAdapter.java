/*
 * Renders album rows. initView inflates the album row layout and caches its name, description,
 * count, cover and lock views in a ViewHolder tag. setContent casts each item to AlbumRec and
 * fills those views, loading the cover through the inherited imageLoader. The activity is kept in
 * its own field so the default album image options can be fetched from it on every bind.
 */
package com.pelmedex.adapter;

import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.ImageLoadingListener_Local;
import com.pelmedex.R;
import com.pelmedex.bean.AlbumRec;

import java.util.List;

public class AlbumsListAdapter<T> extends ListAdapter_base {
	
	private ActivityBase activity = null;
	
	public AlbumsListAdapter(ActivityBase c, List<T> list,ListView lv) {
		 super(c, list);
		 activity = c;
		 // Logs the size of the incoming list, so a null list fails here.
		 System.out.println(list.size()+"=====size");
	
		
	}
	
	
	
	protected View initView(ViewGroup parent) {
		View retV = null;
		try {
			retV = mfactory.inflate(R.layout.albumlist_item,
					parent, false);
			ViewHolder temp = new ViewHolder();

			temp.img = (ImageView) retV.findViewById(R.id.img);
			temp.name = (TextView) retV.findViewById(R.id.name);
			temp.desc = (TextView) retV.findViewById(R.id.desc);
			temp.count = (TextView) retV.findViewById(R.id.count);
			temp.lockIV = (ImageView) retV.findViewById(R.id.lock_iv);
		

			retV.setTag(temp);
		
		} catch (InflateException e) {
		}
		return retV;
	}

	protected void setContent(View retV, Object content, int pos) {
		ViewHolder temp = (ViewHolder) retV.getTag();
	

		AlbumRec item = (AlbumRec) content;
		System.out.println("albumrec:"+item);
		
		// TextView widgets
		temp.name.setText(item.getName());
		
	    Log.d("desc", String.valueOf(item.getDescription()));
		// A description that is null or is the literal text "null" counts as missing, and the
		// fixed fallback text is shown instead.
		if (item.getDescription() != null
				&& ! item.getDescription().equals("null")) {

			temp.desc.setText(item.getDescription());
		}else
		{
			temp.desc.setText("暂无描述");
		}

		
	
		// When there is no cover path, a fixed address string is passed instead. Every row,
		// including a recycled one, therefore still gets a display call with the same album
		// options.
		if(item.getCoverphotopath() != null && item.getCoverphotopath().length() != 0)
		imageLoader.displayImage(item.getCoverphotopath(), temp.img,
				activity.getDefaultAlbumImageOption(), new ImageLoadingListener_Local(mSourceActivity,
						temp.img));
		else{
			
			imageLoader.displayImage("http://empty", temp.img,
					activity.getDefaultAlbumImageOption(), new ImageLoadingListener_Local(mSourceActivity,
							temp.img));
		}
		// Both branches give the same text for zero. For example, 5 gives "5" followed by the
		// picture suffix.
		if(item.getPhotonum() != 0)
			temp.count.setText(item.getPhotonum()+"张图片");
		else
			temp.count.setText("0张图片");
		
		
		// The lock icon shows only when authority is exactly "1". Null, "null" or any other value
		// hides it with INVISIBLE, which keeps its space in the row layout.
		if(item.getAuthority() != null && !item.getAuthority().equals("null") && item.getAuthority().equals("1")){
			temp.lockIV.setVisibility(View.VISIBLE);
		}else{
			temp.lockIV.setVisibility(View.INVISIBLE);
		}
		

	}

	class ViewHolder {

		TextView name;
		TextView desc;
		ImageView img;
		TextView count;
		ImageView lockIV;

	}


}
