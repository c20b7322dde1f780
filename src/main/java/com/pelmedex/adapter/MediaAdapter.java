/*
 * Binds media items through ListAdapter_base. initView inflates media_item_layout with a cover and
 * name ViewHolder, and setContent sets the name and starts loading the cover picture into the row.
 */
package com.pelmedex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.ImageLoadingListener_Local;
import com.pelmedex.R;
import com.pelmedex.bean.MediaItem;

import java.util.List;

/**
 * Rows of an audio or video list: the cover picture and the name.
 */
public class MediaAdapter extends ListAdapter_base<MediaItem> {

	public MediaAdapter(ActivityBase c, List<MediaItem> list) {
		super(c, list);
		// The activity's picture options are set here, so every setContent call passes them to
		// displayImage as options_pic.
		setPicDisOption(c.getPicImageOption());
	}

	protected View initView(ViewGroup parent) {
		View retV = mfactory.inflate(R.layout.media_item_layout, parent, false);
		ViewHolder temp = new ViewHolder();
		temp.cover = (ImageView) retV.findViewById(R.id.cover_iv);
		temp.name = (TextView) retV.findViewById(R.id.name_tv);
		retV.setTag(temp);
		return retV;
	}

	protected void setContent(View retV, Object content, int pos) {
		ViewHolder temp = (ViewHolder) retV.getTag();
		MediaItem item = (MediaItem) content;
		temp.name.setText(item.getName());
		// Loads the cover from its URL asynchronously into this row's ImageView. The name is set
		// first, so it shows even while the picture is still loading.
		imageLoader.displayImage(item.getUrl_cover(), temp.cover, options_pic,
				new ImageLoadingListener_Local(mSourceActivity, temp.cover));
	}

	class ViewHolder {
		ImageView cover;
		TextView name;
	}
}
