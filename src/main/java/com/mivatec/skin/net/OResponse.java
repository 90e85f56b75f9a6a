/*
 * Holds the reply fields inherited by the task responses that extend it.
 */
package com.mivatec.skin.net;

import cn.o.app.io.INoProguard;

/**
 * @describe 返回类的基类,作用方便析出错误信息
 */
public class OResponse implements INoProguard {
	public int ResultCode, Head;
	public String ResultMessage;
}
