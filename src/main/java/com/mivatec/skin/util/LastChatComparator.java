/*
 * Parses each object's toString() as JSON and orders the pair newest first by their CreateTime or
 * pushtime strings. The strings are compared character by character, not as dates.
 */
package com.mivatec.skin.util;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class LastChatComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		int flag = 0; 

		JSONObject object1;
		try {
			object1 = new JSONObject(arg0.toString());
			JSONObject object2 = new JSONObject(arg1.toString());
			if (object1.has("CreateTime")&&object2.has("CreateTime")) {
				flag = object2.getString("CreateTime").compareTo(object1.getString("CreateTime"));
			} 
			// pushtime is checked second, so when both objects have it, that result replaces the
			// CreateTime one. If neither key is shared, or the JSON fails to parse, the pair
			// compares as 0.
			if (object1.has("pushtime")&&object2.has("pushtime")) {
				flag = object2.getString("pushtime").compareTo(object1.getString("pushtime"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			flag = 0;
		} 
		return flag;

	}

}
