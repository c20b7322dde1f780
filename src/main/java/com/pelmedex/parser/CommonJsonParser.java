/*
 * Flattens one JSON object into the instance's shared map: string values are stored as they are,
 * and each array becomes a list of maps, one per array element. Nested objects inside those
 * elements are stored as raw values, not unpacked. The map lives in a field, so repeated parse
 * calls on one instance add to the same map and overwrite keys that recur.
 */
package com.pelmedex.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSON成HashMap<String,Object>对象 ,在解析json时不知道多少层嵌套的最底层放入new
 * HashMap<String,Object>对象
 */
public class CommonJsonParser {
	// 放入最底层
	HashMap<String, Object> mdata = new HashMap<String, Object>();

	public CommonJsonParser() {
	}

	/**
	 * Returns the same map object on every call, so callers that hold an earlier result see later
	 * changes.
	 */
	public HashMap<String, Object> parse(JSONObject json) throws JSONException {
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String curkey = it.next();
			Object ob = json.get(curkey);
			String obstr = null;
			JSONArray obarray = null;
			try {
				// A string value leaves obstr set; anything else falls into the catch, where the
				// value is cast to JSONArray, and any other type makes that cast throw a
				// ClassCastException that leaves this method.
				obstr = (String) ob;
			} catch (ClassCastException e) {
				obarray = ((JSONArray) ob);
			}

			if (obstr != null) {
				mdata.put(curkey, obstr);
			} else if (obarray != null) {
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				int size = obarray.length();
				for (int i = 0; i < size; i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					// Each array element must be a JSON object, otherwise getJSONObject throws
					// JSONException.
					JSONObject ajson = obarray.getJSONObject(i);
					Iterator<String> itarray = ajson.keys();
					while (itarray.hasNext()) {
						String tempkey = itarray.next();
						item.put(tempkey, ajson.get(tempkey));
					}
					list.add(item);
				}
				mdata.put(curkey, list);
			}
		}
		return mdata;
	}
}
