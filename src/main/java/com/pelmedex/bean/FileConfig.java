package com.pelmedex.bean;

import java.io.Serializable;

/**
 * An attachment already on the server: its name and download path.
 */
public class FileConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String path;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
