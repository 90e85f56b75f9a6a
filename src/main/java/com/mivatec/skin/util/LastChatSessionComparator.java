/*
 * Casts both arguments to Session and orders them by CreateTime ascending, earliest first, using
 * that field's own compareTo.
 */
package com.mivatec.skin.util;

import com.mivatec.skin.net.entity.Session;

import java.util.Comparator;

public class LastChatSessionComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		int flag;
		Session object1 = (Session) arg0;
		Session object2 = (Session) arg1;
		flag = object1.CreateTime.compareTo(object2.CreateTime);
		return flag;

	}

}
