/*
 * Groups a user id, a list of MiniBlog entries and a SpaceSummary into one object. The fields are
 * package-private, so code in this package can set them directly as well as through the setters.
 */
package com.pelmedex.database;

import com.pelmedex.parser.SpaceSummary;

import java.util.List;

public class SpaceTotalSummaryInfo {
	String userid;
	List<MiniBlog> list;
	SpaceSummary spacesummary;
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public List<MiniBlog> getList() {
		return list;
	}
	public void setList(List<MiniBlog> list) {
		this.list = list;
	}
	public SpaceSummary getSpacesummary() {
		return spacesummary;
	}
	public void setSpacesummary(SpaceSummary spacesummary) {
		this.spacesummary = spacesummary;
	}
	/**
	 * Concatenates the three fields, so null fields appear as the text "null" and the list prints
	 * through its own toString.
	 */
	@Override
	public String toString() {
		return "SpaceTotalSummaryInfo [userid=" + userid + ", list=" + list
				+ ", spacesummary=" + spacesummary + "]";
	}

	
}
