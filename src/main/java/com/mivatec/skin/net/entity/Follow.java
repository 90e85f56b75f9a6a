/*
 * One follow relation: the follower's Follower_Uid, the kind of target, the target's Following_Id
 * and when the relation was created.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.io.Serializable;

public class Follow implements INoProguard, Serializable {
	public String id;
	/** 1：用户 2:医生 */
	public int Following_Type;
	/** 关注 对象 */
	public int Following_Target_Type;
	public long Following_Id;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate CreateTime;
	public long Follower_Uid;

}
