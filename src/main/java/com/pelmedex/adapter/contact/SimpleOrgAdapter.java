package com.pelmedex.adapter.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmedex.R;

import java.util.List;

/**
 * 机构名称列表，每行一个名称。
 */
public class SimpleOrgAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> list;

	public SimpleOrgAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.org_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.org_list)).setText(list.get(position));
		return convertView;
	}
}
