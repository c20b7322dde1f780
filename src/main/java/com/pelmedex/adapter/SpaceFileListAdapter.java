/*
 * Binds space files through ListAdapter_base. Each row shows a file's name, its size formatted by
 * FileSizeCaculator and its creation time to the minute, through a ViewHolder kept as the row's
 * tag.
 */
package com.pelmedex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.bean.SpaceFileItem;
import com.pelmedex.util.FileSizeCaculator;
import com.pelmedex.util.TimeUtils;

import java.util.List;

/**
 * Rows of a folder's or a space's files: name, size and upload time.
 */
public class SpaceFileListAdapter extends ListAdapter_base<SpaceFileItem> {

	public SpaceFileListAdapter(ActivityBase c, List<SpaceFileItem> list) {
		super(c, list);
	}

	protected View initView(ViewGroup parent) {
		// Inflated against the parent without attaching, so the row keeps the parent's layout
		// parameters.
		View retV = mfactory.inflate(R.layout.space_file_item, parent, false);
		ViewHolder temp = new ViewHolder();
		temp.name = (TextView) retV.findViewById(R.id.file_name_tv);
		temp.size = (TextView) retV.findViewById(R.id.file_size_tv);
		temp.date = (TextView) retV.findViewById(R.id.file_date_tv);
		retV.setTag(temp);
		return retV;
	}

	protected void setContent(View retV, Object content, int pos) {
		ViewHolder temp = (ViewHolder) retV.getTag();
		SpaceFileItem item = (SpaceFileItem) content;
		temp.name.setText(item.getFilename());
		// The raw file size is turned into display text by FileSizeCaculator.getFileSize.
		temp.size.setText(FileSizeCaculator.getFileSize(item.getFilesize()));
		// The creation time is shown to the minute by TimeUtils.getTimeMinute.
		temp.date.setText(TimeUtils.getTimeMinute(item.getCreatetime()));
	}

	class ViewHolder {
		TextView name;
		TextView size;
		TextView date;
	}
}
