/*
 * Lists the profile's forms, one row per FormIdInfo, reusing a recycled row when one is given.
 * Each row is labelled with the form's number.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.bean.FormIdInfo;

import java.util.List;

/**
 * 个人资料的表单列表，一行一张表单，按序号称呼。
 */
public class FormListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FormIdInfo> list;

	public FormListAdapter(Context context, List<FormIdInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FormIdInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The label is 资料表单 followed by the form's order, or position + 1 when the order is null.
		// For example, the third row without an order reads 资料表单3.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.form_list_item_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.form_list_item_name_tv)).setText("资料表单"
				+ (list.get(position).getOrder() == null ? position + 1 : list.get(position).getOrder()));
		return convertView;
	}
}
