/*
 * One dated record of a patient's condition and medication notes with pictures, linking
 * Patient_Uid with a separate Uid.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.io.Serializable;
import java.util.ArrayList;

public class Pathogenesis implements INoProguard, Serializable {

	public long id;
	public ArrayList<String> Pic;
	/** 记录时间 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate PathogenesisTime;
	/** 用药记录 */
	public String Content;
	public long Patient_Uid;
	public long Uid;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate CreateTime;
}
