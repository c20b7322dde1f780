/*
 * Carries a notice's text and numeric type in public fields.
 */
package com.pelmedex.database;

public class SystemNotify {
	/**
	 * 内容
	 */
	public String content;

	/**
	 * 通知类型
	 */
	public int noticetype;

}
