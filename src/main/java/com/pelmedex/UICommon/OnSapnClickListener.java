/*
 * Callback interface run after a clickable span has handled its click.
 */
package com.pelmedex.UICommon;

public interface OnSapnClickListener {
	public void onSpanClick();
}
