/*
 * Binds areas through ListAdapter_base: the row layout's root is used directly as a TextView
 * holding the area's value.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.bean.Area;

import java.util.List;

/**
 * One row per area, showing its name.
 */
public class AreaAdapter extends ListAdapter_base<Area> {

	public AreaAdapter(Context c, List<Area> list) {
		super(c, list);
	}

	@Override
	protected View initView(ViewGroup parent) {
		return mfactory.inflate(R.layout.simple_list_item_1_black, parent, false);
	}

	/**
	 * The cast requires simple_list_item_1_black to have a TextView as its root view.
	 */
	@Override
	protected void setContent(View retV, Object content, int pos) {
		((TextView) retV).setText(((Area) content).getValue());
	}
}
