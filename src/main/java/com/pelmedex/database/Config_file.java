package com.pelmedex.database;

/**
 * A file attached to a private letter, keyed by the letter's id in letterid. type "6" picture,
 * "9" file.
 */
public class Config_file extends Config {
	private String letterid;

	public String getLetterid() {
		return letterid;
	}
	public void setLetterid(String letterid) {
		this.letterid = letterid;
	}
}
