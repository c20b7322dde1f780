/*
 * Lets a custom item return its data and accept an image file path.
 */
package com.pelmedex.view;

public interface CustomItemOp {
	Object getData();

	void setFile(String imageFilePath);
}
