/*
 * Common Serializable view of file library entries. Among the shown implementations, getFileStyle
 * returns 1 for folders, 2 for file links and 3 for folder links.
 */
package com.pelmedex.bean;

import java.io.Serializable;

public interface IFileLibrary extends Serializable{
	public String getName();
	public int getFileStyle();
	public int getCommonId();
	public String getUrl();
	public String getFileDesc();
	public String getCreater();
	public long getTime();
	public int getFolderLinkId();
}
