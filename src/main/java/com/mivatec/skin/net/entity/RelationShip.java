/*
 * A follow-up relationship record: the patient's name, mobile, diagnosis and condition, where the
 * follow-up came from, whether messages are accepted, and the visit, creation and last-session
 * times.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.io.Serializable;

public class RelationShip implements INoProguard, Serializable {

	/**
	 * These Long constants hold the RSSource codes 1 to 4, but RSSource is an int, so comparisons
	 * need unboxing.
	 */
	public static final Long SOURCE_OFFLINE = 1l;
	public static final Long SOURCE_ONLINE = 2l;
	public static final Long SOURCE_GENZONG = 3l;
	public static final Long SOURCE_SAOMIAO = 4l;

	public String id;
	public long RSUid;
	/** 真实姓名 */
	public String Name;
	/** 患者，默认为注册用户id */
	public long Uid;
	public String Mobile;
	// 诊断
	public String Diagnose;
	public String Condition;
	
	public int IS_RSAcceptMSG;
	public long RSID;
	public int RSUser_Type;
	/** 1;线下随访 2.线上随访 3.跟综随访 4.扫苗随访 */
	public int RSSource;
	public Integer Is_Follow;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	/** 随访时间(患者选 ) */
	public JsonDate Visiting_Time;
	public int User_Type;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	/** 创建时间 */
	public JsonDate CreateTime;

	public JsonDate Last_Session_Time;

}
