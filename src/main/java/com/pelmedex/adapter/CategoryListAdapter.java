/*
 * Lists one level of categories. Each row's category_item layout shows the category's name, and a
 * recycled row is reused when one is given.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.database.Category;

import java.util.List;

/**
 * One level of the category tree in CategoryActivity: each row shows a category's name.
 */
public class CategoryListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Category> categoryList;

	public CategoryListAdapter(Context context, List<Category> categoryList) {
		mInflater = LayoutInflater.from(context);
		this.categoryList = categoryList;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Category as an Object, so callers must cast it.
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is passed; otherwise the old view is refilled.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.category_item, parent, false);
		// No holder is kept, so the TextView is looked up on every bind.
		TextView tv = (TextView) convertView.findViewById(R.id.category_item_tv);
		tv.setText(categoryList.get(position).getName());
		return convertView;
	}
}
