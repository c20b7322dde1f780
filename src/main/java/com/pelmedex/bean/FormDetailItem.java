package com.pelmedex.bean;

/**
 * One item of a FormDetailInfo: the same form item the app forms use (name, type, value and the
 * public value field). type "phone" lets a viewer dial the value.
 */
public class FormDetailItem extends AppFormItem {

}
