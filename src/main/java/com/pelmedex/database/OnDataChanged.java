package com.pelmedex.database;

/**
 * Carries no payload, so a receiver must query the data again itself.
 */
public interface OnDataChanged
{
	void onDataChanged();
}
