/*
 * A patient's rating and comment on an answered question, together with the doctor's reply and the
 * time of each.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.io.Serializable;

public class Appraise implements INoProguard, Serializable {
	/** 评论分数 评论分为5分最高 */
	public int Level;
	/** 病人评论 */
	public String Content;
	public long Qaid;
	/**
	 * The annotation still applies to CreateTime even though a doc comment sits between them.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	/** 评论时间 */
	public JsonDate CreateTime;
	/** 医生的回复 */
	public String Doctor_Content;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	/** 医生回复时间 */
	public JsonDate Doctor_Time;
	public long Patient_Uid;
	public long Doctor_Uid;

	public String id;
	public long Qid;
	
	
}
