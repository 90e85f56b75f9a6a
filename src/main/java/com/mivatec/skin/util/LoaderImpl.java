/*
 * Turns a string, such as an image address, into a cache file name through OUtil.md5.
 */
package com.mivatec.skin.util;

import cn.o.app.util.OUtil;

/**
 * 图片缓存文件名: 图片地址的MD5
 */
public class LoaderImpl {

	public static String getMD5Str(String str) {
		return OUtil.md5(str);
	}
}
