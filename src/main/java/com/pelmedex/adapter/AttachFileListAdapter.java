/*
 * Plain BaseAdapter for a list of attachments. Each row shows a 1-based number and the file name.
 * getView reuses convertView together with its ViewHolder tag, so inflation and view lookup happen
 * only once per row view.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.bean.FileItemRec;

import java.util.List;

/**
 * 附件列表适配器
 */
public class AttachFileListAdapter extends BaseAdapter {

	private List<FileItemRec> attachFiles;
	private Context context;


	public AttachFileListAdapter(Context context,List<FileItemRec> attachFiles) {
		super();		
		this.attachFiles = attachFiles;
		this.context = context;
	}



	@Override
	public int getCount() {

		return attachFiles.size();
	}

	@Override
	public Object getItem(int position) {

		return attachFiles.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the root's layout_* attributes from the XML are not
			// applied against the list.
			convertView = inflater.inflate(R.layout.attach_file_item, null);
			holder.attachNameTV=(TextView) convertView
					.findViewById(R.id.attach_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position is 0-based, so the first file shows "1", then the separator character, then its
		// file name.
		holder.attachNameTV.setText((position + 1) + "、" + attachFiles.get(position).getFilename());

		
		return convertView;
	}

	static class ViewHolder {

		ImageView attachIconIV;
		TextView attachNameTV;
	}

}
