package com.pelmedex.parser;

/**
 * Holds a user's counters as strings, like SpaceSummary. Every field starts as "".
 */
public class UserInfoSummary {

	String lovemecount = "";
	String mylovercount = "";
	String collectioncount = "";
	String ismyfocus = "";
	String audiocount = "";
	String vediocount = "";
	String actioncount = "";
	String filecount = "";
	String photocount = "";

	public String getLovemecount() {
		return lovemecount;
	}

	public void setLovemecount(String lovemecount) {
		this.lovemecount = lovemecount;
	}

	public String getMylovercount() {
		return mylovercount;
	}

	public void setMylovercount(String mylovercount) {
		this.mylovercount = mylovercount;
	}

	public String getCollectioncount() {
		return collectioncount;
	}

	public void setCollectioncount(String collectioncount) {
		this.collectioncount = collectioncount;
	}

	public String getIsmyfocus() {
		return ismyfocus;
	}

	public void setIsmyfocus(String ismyfocus) {
		this.ismyfocus = ismyfocus;
	}

	public String getAudiocount() {
		return audiocount;
	}

	public void setAudiocount(String audiocount) {
		this.audiocount = audiocount;
	}

	public String getVediocount() {
		return vediocount;
	}

	public void setVediocount(String vediocount) {
		this.vediocount = vediocount;
	}

	public void setActioncount(String actioncount) {
		this.actioncount = actioncount;
	}

	public void setFilecount(String filecount) {
		this.filecount = filecount;
	}

	public String getPhotocount() {
		return photocount;
	}

	public void setPhotocount(String photocount) {
		this.photocount = photocount;
	}
}
