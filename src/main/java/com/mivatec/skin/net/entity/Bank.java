/*
 * One bank record for a user, keyed by ABID, holding Name, Card, Bank and IDCard as strings.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;

public class Bank implements INoProguard, Serializable {

	public long ABID;
	public String Name;
	public String Card;
	public String Bank;
	
	public long Uid;
	public String IDCard;
}
