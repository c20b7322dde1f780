/*
 * Formats a byte count as M when it is at least 1024×1024 bytes, otherwise as KB, with at most two
 * decimals.
 */
package com.pelmedex.util;

import java.text.DecimalFormat;

public class FileSizeCaculator {
	public static String getFileSize(long totalsize) {
		String sizestr;

		DecimalFormat format = new DecimalFormat("###.##");
		float floatsize = totalsize / (1024.0f * 1024.0f);

		// Example: 512000 bytes is about 0.49 MB, so KB is used and gives 500KB, while 1572864
		// bytes gives 1.5M.
		if (floatsize < 1.0) {
			floatsize = totalsize / 1024.0f;
			Float ret = new Float(floatsize);
			sizestr = String.valueOf(format.format(ret.doubleValue()));
			sizestr = new StringBuilder(sizestr).append("KB").toString();

		} else {
			Float ret = new Float(floatsize);
			sizestr = String.valueOf(format.format(ret.doubleValue()));
			sizestr = new StringBuilder(sizestr).append("M").toString();
		}

		return sizestr;
	}	
}
