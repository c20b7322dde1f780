package com.pelmedex.mediaselect.domain;

import java.io.Serializable;

/**
 * A picture on the device; _data is its file path, as in the MediaStore column.
 */
public class Images implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _data;

	public String get_data() {
		return _data;
	}
	public void set_data(String _data) {
		this._data = _data;
	}
}
