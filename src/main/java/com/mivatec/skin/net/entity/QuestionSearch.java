/*
 * Flattened row for question search results. It carries ids, patient sex and age, status,
 * searchable text for parts and symptoms, several timestamps, and the delete, appraise, appoint
 * and cost flags in one object.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;

import java.io.Serializable;

public class QuestionSearch implements INoProguard, Serializable {
	public int Qaid;
	public int id;
	/**
	 * Only Qid is boxed, so it alone can be null; the other ids default to 0.
	 */
	public Long Qid;

	public int Sex;

	public int Age;
	public int AgeRange;
	public int Cost;

	public String Content;

	public int FollowerCount;
	/** 0:预回答 1:患者已支付 未回答（预回答） 3: 已回答 */
	public int Status;
	public int Uid;
	public int Doctor_Uid;

	public String Malady;

	public String Search_Part;
	public String Search_Symptom;

	public String QuestionType;
	public int Level;
	public JsonDate Doctor_Time;
	public JsonDate Appraise_Time;
	public JsonDate Cost_Time;
	public JsonDate CreateTime;
	public JsonDate Answer_Time;
	// 最新session时间=最新一次沟通时间
	public JsonDate Last_Session_Time;
	public JsonDate Finish_Time;
	/** 是否回复 */
	public int Is_Answerd;
	public int Is_Appraise;
	public String Disease_Inference;
	public int Is_Doc_Del_Question;
	public int Is_Doc_Del;
	public int Is_User_Del_Question;
	public int Is_User_Del;
	public int Is_Appoint;
	public int Is_Cost;
}
