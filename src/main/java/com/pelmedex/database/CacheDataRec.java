package com.pelmedex.database;

/**
 * One row of the cache table. Fields are package-private: CacheDataCtrl sets them directly.
 */
public class CacheDataRec {
	String cachetype;
	String identify;
	String jsondata;

	public String getCachetype() {
		return cachetype;
	}
	public String getIdentify() {
		return identify;
	}
	public String getJsondata() {
		return jsondata;
	}
}
