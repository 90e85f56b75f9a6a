/*
 * Holds one cache row: three identity strings and the cached text.
 */
package com.soltazo.common.utils;

public class CacheCommon {

	public String dataIdentity;
	/**
	 * 缓存上个页面绑定的标识
	 */
	public String dataBindIdentity;

	public String identityBak1;

	public String data;

}
