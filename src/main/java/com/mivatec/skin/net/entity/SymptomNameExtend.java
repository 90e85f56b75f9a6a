/*
 * A plain key/value pair of strings.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;

public class SymptomNameExtend implements INoProguard, Serializable {

	public String Key;
	public String Value;
}
