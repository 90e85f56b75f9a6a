package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

/** 用户表 */
public class DbUser implements INoProguard {

	/** 用户自增id */
	public String Uid;
	/** user转换成json字符串 */
	public String User;

}
