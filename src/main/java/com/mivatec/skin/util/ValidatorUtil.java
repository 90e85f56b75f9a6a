/*
 * Tells whether a string is exactly an 11-digit mainland mobile number, e.g. 13800000000; null
 * gives false.
 */
package com.mivatec.skin.util;

import java.util.regex.Pattern;

public class ValidatorUtil {
	/** 大陆手机号: 1开头, 第二位3-9, 共11位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
