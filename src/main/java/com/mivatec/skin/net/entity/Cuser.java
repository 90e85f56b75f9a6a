/*
 * Author summary embedded in topics, comments and replies. uid is a boxed Long, so it may be null.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;

public class Cuser implements INoProguard, Serializable {

	/** 创建人id */
	public Long uid;
	/** 创建人姓名 */
	public String name;
	/** 医院 */
	public String hospital;
	/** 创建人头像 */
	public String pic;
	/**  1：男性  2：女性 */
	public int sex;
}
