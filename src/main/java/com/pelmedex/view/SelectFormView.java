package com.pelmedex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A row for a "select" form item. The item holds its name and chosen value, so it shows them
 * the same way as TextFormView.
 */
public class SelectFormView extends TextFormView {

	public SelectFormView(Context context) {
		super(context);
	}

	public SelectFormView(Context context, AttributeSet attr) {
		super(context, attr);
	}
}
