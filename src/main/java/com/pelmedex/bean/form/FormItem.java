package com.pelmedex.bean.form;

import com.pelmedex.bean.AppFormItem;

/**
 * One item of the user-info Form: a form item with name, type ("select" or "text") and value.
 */
public class FormItem extends AppFormItem {

}
