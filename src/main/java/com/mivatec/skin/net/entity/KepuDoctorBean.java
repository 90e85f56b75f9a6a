/*
 * Full profile of a doctor account as parsed from JSON: login data, certification, hospital and
 * department, consulting hours and skills, plus health lists such as allergens and medical
 * history. The date fields use the yyyy-MM-dd HH:mm:ss pattern.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.io.Serializable;
import java.util.ArrayList;

public class KepuDoctorBean implements INoProguard, Serializable{
	public long Uid;
	/** 手机 */
	public String Mobile;
	/** 头像 */
	public String Pic;
	/** 姓名 */
	public String Name;
	/** 密码 */
	public String Pwd;
	/**
	 * This is a plain int with no default, so it reads 0 when the JSON omits it.
	 */
	public int User_Type;
	/** 性别 */
	public int Sex;
	/**  1：真
	 2：假*/
	public int Is_Cert;
	/**
	 * Held as a long here, while UserSetRequest sends GT_ClientID as a String.
	 */
	public long GT_ClientID;
	/** 邀请人id */
	public int Rec_Uid;
	public int Is_Ban;
	public String Job;
	public String Tel;
	public ArrayList<String> IdCard;
	public ArrayList<String> Employee_Card;
	public String County;
	public ArrayList<String> Certificate;
	/** 认证编号 */
	public String Certificate_Number;
	/** 认证类型 */
	public ArrayList<String> Professional;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate CreateTime;
	/**
	 * This is a long, whereas Question and Order hold Cost as a double.
	 */
	public long Cost;
	public String Hospital;
	public String Desc;
	public int Is_Accept_Invite;

	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate Birth;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate LastLogin_Time;
	public String Nick;

	public ArrayList<String> Consulting_Hour;
	public ArrayList<String> Skilled;
	public String Nation;
	public String Departments;
	public String Province;
	public int Marital_Status;
	public String City;
	public int Pregnant_Status;
	
	public ArrayList<String> Allergen;
	
	public ArrayList<String> DrugAllergen;
	
	public ArrayList<String> MedicalHistory;
	
	public ArrayList<String> FamilyMedicalHistory;
}
