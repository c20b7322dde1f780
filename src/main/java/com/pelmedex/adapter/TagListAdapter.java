package com.pelmedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmedex.R;

import java.util.List;

/**
 * The tags of TagActivity, one a row; tapping a row's tag (it shows the delete mark) removes it.
 * Works on the caller's list, so getTagList gives what is left.
 */
public class TagListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> tagList;

	public TagListAdapter(Context context, List<String> tagList) {
		mInflater = LayoutInflater.from(context);
		this.tagList = tagList;
	}

	public List<String> getTagList() {
		return tagList;
	}

	@Override
	public int getCount() {
		return tagList.size();
	}

	@Override
	public Object getItem(int position) {
		return tagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.tag_item, parent, false);
		TextView tv = (TextView) convertView.findViewById(R.id.tag_item_tv);
		tv.setText(tagList.get(position));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagList.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
