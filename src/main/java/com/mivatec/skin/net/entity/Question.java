/*
 * A patient's question to a doctor. It holds health background (allergies, history, marital and
 * pregnancy status), body parts and symptoms, pictures, payment and appraisal flags, and a
 * timestamp for each stage. Status follows the values described on it.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements INoProguard, Serializable {
	/**
	 * The constants cover only 1 to 3; the Status comment also lists 0, which has no constant.
	 */
	public static final int STATUS_PRE_ANSWER = 1;
	public static final int STATUS_ANSWERING = 2;
	public static final int STATUS_ANSWERED = 3;

	public long Qid;
	/** 支付状态 : 是否已支付 1已支付 */
	public int Is_Cost = 0;
	public double Cost;
	public JsonDate Cost_Time;
	/**
	 * Like Is_Cost, these flags start at 0, so an absent JSON key reads as 0.
	 */
	public int Is_Appoint = 0;
	public int Is_Appraise = 0;

	public int Is_User_Del_Question = 0;
	public int Is_Doc_Del_Question = 0;
	public ArrayList<String> Allergen;

	/** 婚否 */
	public int Marital_Status;
	/** 孕否 */
	public int Pregnant_Status;

	public int Age;
	public int Level;
	/** 过敏药物 */
	public ArrayList<String> DrugAllergen;
	public ArrayList<String> MedicalHistory;
	public ArrayList<String> FamilyMedicalHistory;

	public int Sex;
	public String Job;
	public String Invite_Code;
	public String Content;
	public long Doctor_Uid;
	/** 医生有数据 则不能修改 已回答 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate Doctor_Time;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate CreateTime;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate Appraise_Time;
	public ArrayList<String> Part;
	public ArrayList<String> Symptom;
	/** 0:预回答 1:患者已支付 未回答（预回答） 2:检查中 3: 已回答 */

	public int Status;
	public ArrayList<String> Pic;
	/** 当用户不点击变为已回答后 使用 时间 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate Finish_Time;

	public long Uid;

}
