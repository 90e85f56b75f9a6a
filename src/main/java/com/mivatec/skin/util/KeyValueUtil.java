/*
 * Finds, by scanning the array in order, the first object whose "Key" string equals the name.
 */
package com.mivatec.skin.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取[{"Key":..., "Value":...}]形式的键值数组
 */
public class KeyValueUtil {

	/**
	 * @return Key为name的元素, 没有时为null
	 */
	public static JSONObject get(JSONArray array, String name) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Entries that are not objects, or lack "Key", are skipped; name must be non-null.
			if (item != null && name.equals(item.optString("Key", null))) {
				return item;
			}
		}
		return null;
	}
}
