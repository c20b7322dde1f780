/*
 * Holds the list that count, item and item id are read from. Building each row is left to the
 * subclass's bindView.
 */
package com.pelmedex.adapter.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 联系人与联系机构列表适配器的基类：子类在bindView中绑定一行。
 */
public abstract class ContactBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> list;

	public ContactBaseAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Replaces the list and tells the attached view to redraw, so a new query result shows without
	 * a new adapter.
	 */
	public void setList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Passes everything straight on, so reusing convertView is up to each subclass's bindView.
		return bindView(position, convertView, parent);
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);
}
