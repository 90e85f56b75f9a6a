/*
 * Holds one custom permission name string as a nested static constant.
 */
package com.mivatec.skin;

public final class Manifest {
	public static final class permission {
		public static final String skin = "getui.permission.GetuiService.com.mivatec.skin";
	}
}
