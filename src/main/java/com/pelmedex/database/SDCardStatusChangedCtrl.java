/*
 * Callback pair announcing that storage became available or unavailable.
 */
package com.pelmedex.database;

interface SDCardStatusChangedCtrl {
	public void ChangedAvailable();

	public void ChangedUnAvailable();
}
