/*
 * Table row that shows a form item's name and, for display type 0, its value, as wrap-content text
 * labels.
 */
package com.pelmedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelmedex.bean.form.FormItem;

public class TextFormView extends TableRow implements CustomFormItemViewOp {
	FormItem miteminfo;
	int mdisplaytype;

	public TextFormView(Context context) {
		super(context);
		init(context, null);
	}

	public TextFormView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context, attr);
	}

	private void init(Context context, AttributeSet attr) {

	}

	@Override
	public void setFormData(FormItem iteminfo) {
		miteminfo = iteminfo;
	}

	/**
	 * setFormData must come first because the item is read here. Each call appends labels without
	 * removing earlier ones, and any display type other than 0 shows only the name.
	 */
	@Override
	public void initViews(int displaytype) {

		mdisplaytype = displaytype;
		TextView key = new TextView(getContext());
		key.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		key.setText(miteminfo.getName());
		addView(key);

		if (displaytype == 0) {
			TextView value = new TextView(getContext());
			value.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			value.setText(miteminfo.getValue());
			addView(value);
		}
	}
}
