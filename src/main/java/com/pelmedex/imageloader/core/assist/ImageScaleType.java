/*
 * Lists the available modes for scaling a decoded image.
 */
package com.pelmedex.imageloader.core.assist;

public enum ImageScaleType {

	NONE, IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT, EXACTLY, EXACTLY_STRETCHED;
}
