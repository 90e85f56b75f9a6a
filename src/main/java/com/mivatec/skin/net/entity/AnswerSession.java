/*
 * Pairs a list of session messages with the key/value entries of SessionUnRead.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerSession implements INoProguard, Serializable {
	public ArrayList<Session> Session;
	public ArrayList<SessionUnRead> UnRead;
}
