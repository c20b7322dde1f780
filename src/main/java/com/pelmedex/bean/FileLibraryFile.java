package com.pelmedex.bean;

/**
 * A file of the library: the same fields as a file link, but style 0.
 */
public class FileLibraryFile extends FileLibraryFileLink {

	private static final long serialVersionUID = 1L;

	/**
	 * Style 0 marks a file; folders use 1, file links 2 and folder links 3.
	 */
	@Override
	public int getFileStyle() {
		return 0;
	}
}
