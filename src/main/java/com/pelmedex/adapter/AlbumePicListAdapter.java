/*
 * Shows a grid or list of photo thumbnails. initView inflates one item layout and tags it with a
 * ViewHolder that holds its image view. setContent reads that holder back and loads the PhotoRec's
 * small-image URL into it through the inherited imageLoader with options_pic. The constructor's
 * ListView argument is not kept.
 */
package com.pelmedex.adapter;

import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelmedex.ActivityBase;
import com.pelmedex.ImageLoadingListener_Local;
import com.pelmedex.R;
import com.pelmedex.database.PhotoRec;

import java.util.List;

public class AlbumePicListAdapter<T> extends ListAdapter_base {
	
	
	
	public AlbumePicListAdapter(ActivityBase c, List<T> list,ListView lv) {
		 super(c, list);
		
	}
	
	
	
	protected View initView(ViewGroup parent) {
		View retV = null;
		try {
			retV = mfactory.inflate(R.layout.albumeviewer_item,
					parent, false);
			ViewHolder temp = new ViewHolder();

			temp.img = (ImageView) retV.findViewById(R.id.img);
			

			retV.setTag(temp);
		
		} catch (InflateException e) {
		}
		// When inflation throws InflateException, the exception is swallowed and null is returned.
		return retV;
	}

	protected void setContent(View retV, Object content, int pos) {
		// retV must be a view built by initView and content must be a PhotoRec, or these casts
		// fail.
		ViewHolder temp = (ViewHolder) retV.getTag();
	

		PhotoRec item = (PhotoRec) content;

		
		imageLoader.displayImage(item.getUrl_small(), temp.img,
				options_pic, new ImageLoadingListener_Local(mSourceActivity,
						temp.img));
		

	}

	class ViewHolder {

		ImageView img;
	

	}


}
