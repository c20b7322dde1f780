package com.pelmedex.globalinterface;

/**
 * The user, identity and social the local service works for; null clears each after a logout.
 */
public interface IUserData {
	void setUserid(String userid);

	void setIds(String ids);

	void setListid(String listid);
}
