/*
 * Holds an album's data: its AlbumInfo, a description and a list of PhotoRec entries, all reached
 * through getters and setters; the photo list starts empty, not null.
 */
package com.pelmedex.database;

import java.util.ArrayList;
import java.util.List;

public class Albume {
	 List<PhotoRec> photos = new ArrayList<PhotoRec>();
	 
	public List<PhotoRec> getPhotos() {
		return photos;
	}
	public void setPhotos(List<PhotoRec> photos) {
		this.photos = photos;
	}
	
	
	
	String description ;
	
	public String getDescription() {
		// A description that was never set, or was set to null, reads back as an empty string.
		return this.description== null?"":this.description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	AlbumInfo album;

	public AlbumInfo getAlbum() {
		return album;
	}
	public void setAlbum(AlbumInfo album) {
		this.album = album;
	}

}
