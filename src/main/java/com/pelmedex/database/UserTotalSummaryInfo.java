package com.pelmedex.database;

import com.pelmedex.parser.UserInfoSummary;

import java.util.List;

/**
 * Groups a user's MiniBlog list (json) with his UserInfoSummary (usersummary), as
 * SpaceTotalSummaryInfo does for a space.
 */
public class UserTotalSummaryInfo {
	List<MiniBlog> json;
	UserInfoSummary usersummary;
	public List<MiniBlog> getJson() {
		return json;
	}
	public void setJson(List<MiniBlog> json) {
		this.json = json;
	}
	public UserInfoSummary getUsersummary() {
		return usersummary;
	}
	public void setUsersummary(UserInfoSummary usersummary) {
		this.usersummary = usersummary;
	}
}
