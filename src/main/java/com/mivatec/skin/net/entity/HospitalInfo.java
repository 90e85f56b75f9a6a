/*
 * Short name and grade of a hospital, both as free-form strings.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;

public class HospitalInfo implements INoProguard, Serializable {

	/** 医院简称 */
	public String shortname;
	/** 医院等级 三级甲等 */
	public String level;
}
