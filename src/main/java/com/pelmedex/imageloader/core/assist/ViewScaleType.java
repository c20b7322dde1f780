/*
 * Sorts ImageView scale types into two groups.
 */
package com.pelmedex.imageloader.core.assist;

import android.widget.ImageView;

public enum ViewScaleType {

	FIT_INSIDE, CROP;

	public static ViewScaleType fromImageView(ImageView imageView) {
		switch (imageView.getScaleType()) {
			case CENTER_INSIDE:
			case FIT_CENTER:
			case FIT_END:
			case FIT_START:
			case FIT_XY:
				return ViewScaleType.FIT_INSIDE;
		}
		// CENTER, CENTER_CROP and MATRIX fall through to CROP, as would any type not listed above.
		return ViewScaleType.CROP;
	}
}
