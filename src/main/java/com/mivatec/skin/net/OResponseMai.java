/*
 * A separate reply base holding a code and a desc; it is unrelated to OResponse.
 */
package com.mivatec.skin.net;

import cn.o.app.io.INoProguard;

/**
 * 适用于mai
 */
public class OResponseMai implements INoProguard {
	public int code;
	public String desc;
}
