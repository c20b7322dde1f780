package com.pelmedex.globalinterface;

/**
 * Asks the local service to fetch the unread counts of the current social again.
 */
public interface IRequestUnreadMsgCount {
	void onRequestUnreadMsgCount();
}
