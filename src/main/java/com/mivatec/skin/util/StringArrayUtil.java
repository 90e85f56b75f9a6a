/*
 * Converts between comma-joined text and lists: it joins strings with commas and parses
 * comma-separated numbers into Longs.
 */
package com.mivatec.skin.util;

import java.util.ArrayList;
import java.util.List;

public class StringArrayUtil {

	/**
	 * 以逗号连接各项, list为null时为""
	 */
	public static String toString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String item : list) {
				// A comma goes before each item after the first, so ["a","b"] gives "a,b".
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/**
	 * 解析逗号分隔的id, 如"3,5"
	 */
	public static List<Long> parseLong(String text) {
		List<Long> list = new ArrayList<Long>();
		for (String item : text.split(",")) {
			// Blank pieces are skipped, so " 3,,5 " gives [3, 5]; a non-number throws
			// NumberFormatException.
			if (!item.trim().isEmpty()) {
				list.add(Long.parseLong(item.trim()));
			}
		}
		return list;
	}
}
