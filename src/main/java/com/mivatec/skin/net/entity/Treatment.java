/*
 * One drug and advice entry in an Answer's Treatments list, tied to its answer, question and
 * patient ids.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.io.Serializable;

public class Treatment implements INoProguard, Serializable {
	public long Qatid;
	/** 药 */
	public String Drug;
	/** 建议 */
	public String Advice;
	public long Qaid;
	public long Qid;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate CreateTime;
	public long Patient_Uid;
}
