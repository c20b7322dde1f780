/*
 * Turns a list of form records into list rows. Each row is a new vertical LinearLayout holding one
 * AppitemView per form item of that record, inflated from app_form_item and filled through
 * showView.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelmedex.R;
import com.pelmedex.bean.AppFormItem;
import com.pelmedex.view.AppitemView;

import java.util.List;

/**
 * 应用的表单记录列表：一行一条记录，记录的每一项一个AppitemView。
 */
public class AppNewsAdapter extends BaseAdapter {
	private List<List<AppFormItem>> list;
	private Context mContext;

	public AppNewsAdapter(List<List<AppFormItem>> list, Context context) {
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public List<AppFormItem> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates all the item views again, and a row's
		// height grows with its record's item count.
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.VERTICAL);
		for (AppFormItem item : list.get(position)) {
			AppitemView itemView = AppitemView.inflate(mContext, R.layout.app_form_item);
			itemView.showView(item);
			row.addView(itemView);
		}
		return row;
	}
}
