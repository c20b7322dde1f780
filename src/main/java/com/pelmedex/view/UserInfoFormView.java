/*
 * Builds a form as stacked table blocks, one TableLayout per inner item list, and fills each block
 * with a row view chosen by the item's type.
 */
package com.pelmedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.pelmedex.bean.form.Form;
import com.pelmedex.bean.form.FormItem;

import java.util.List;

public class UserInfoFormView extends LinearLayout {
	Form mform;
	int mdisplaytype;

	public UserInfoFormView(Context context) {
		super(context);
		init(context, null);
	}

	public UserInfoFormView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context, attr);
	}

	private void init(Context context, AttributeSet attr) {

	}

	public void setFormData(Form form) {
		mform = form;
		this.initViewWithFormData(mform);

	}
	
	/**
	 * Must be called before setFormData, because the display type is passed to each row while the
	 * views are built.
	 */
	public void setFormStatus(int displaytype){
		mdisplaytype=displaytype;
	}

	/**
	 * Each call appends new blocks and keeps existing children. Each row gets its item before
	 * initViews, the order TextFormView needs because it reads the item there.
	 */
	void initViewWithFormData(Form form) {
		List<List<FormItem>> list = form.getItemList();

		for (List<FormItem> blockitem : list) {

			TableLayout blockview = new TableLayout(getContext());
			LayoutParams lpts = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			blockview.setLayoutParams(lpts);

			for (FormItem infoitem : blockitem) {
				String type = infoitem.getType();
				View infoview = null;
				if (type.equals("select")) {
					infoview = new SelectFormView(getContext());
				} else if (type.equals("text")) {
					infoview = new TextFormView(getContext());
				}
				// items of other types have no view
				if (infoview == null) {
					continue;
				}

				CustomFormItemViewOp opview = (CustomFormItemViewOp) infoview;
				opview.setFormData(infoitem);
				opview.initViews(mdisplaytype);
				blockview.addView(infoview);
			}

			addView(blockview);
		}
	}
}
