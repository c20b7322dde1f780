package com.pelmedex.database;

/**
 * The album object of an album's photo list (Albume.album).
 */
public class AlbumInfo {
	private String description;

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
