/*
 * Form item views build themselves through initViews(boxNum), then receive data through
 * setFormData.
 */
package com.pelmedex.view;

import com.pelmedex.bean.form.FormItem;

public interface CustomFormItemViewOp {
	void initViews(int boxNum);	
	void setFormData(FormItem formItem);
}
