/*
 * Orders objects whose toString() is JSON by RelationShip.Last_Session_Time, newest first,
 * comparing the time strings lexically. Each access parses the JSON text again, and any exception
 * is printed and leaves the result at 0.
 */
package com.mivatec.skin.util;

import java.util.Comparator;

import org.json.JSONObject;

public class LastSessionComparator implements Comparator {

	@Override
	public int compare(Object obj1, Object obj2) {
		int flag = 0; 
		// 降序排序
		try {
			// The || lets a pair through when only one side has RelationShip; getJSONObject then
			// throws on the other side and the catch returns 0.
			if (new JSONObject(obj1.toString()).has("RelationShip")||new JSONObject(obj2.toString()).has("RelationShip")) {
				if (new JSONObject(obj1.toString()).getJSONObject("RelationShip").has("Last_Session_Time")&&new JSONObject(obj2.toString()).getJSONObject("RelationShip").has("Last_Session_Time")) {
					String time1=new JSONObject(obj1.toString()).getJSONObject("RelationShip").getString("Last_Session_Time");
					String time2=new JSONObject(obj2.toString()).getJSONObject("RelationShip").getString("Last_Session_Time");
					// The operands are swapped to get descending order: a later time2 gives a
					// positive result, which places obj1 after obj2.
					flag=time2.compareTo(time1);
			} 
			} 
		}
			catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
}
