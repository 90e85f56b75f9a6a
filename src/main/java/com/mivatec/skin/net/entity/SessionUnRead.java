/*
 * A single key/value pair of longs, listed under AnswerSession.UnRead.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;

public class SessionUnRead implements INoProguard, Serializable {

	public long key;
	public long value;
}
