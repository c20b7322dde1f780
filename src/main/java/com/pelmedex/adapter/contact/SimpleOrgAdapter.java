/*
 * An ArrayAdapter over strings: each row inflates org_list and puts the string into its org_list
 * TextView.
 */
package com.pelmedex.adapter.contact;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelmedex.R;

import java.util.List;

/**
 * 机构名称列表，每行一个名称。
 */
public class SimpleOrgAdapter extends ArrayAdapter<String> {

	public SimpleOrgAdapter(Context context, List<String> list) {
		super(context, R.layout.org_list, R.id.org_list, list);
	}
}
