/*
 * JSON-mapped record of a doctor's answer to a question, linking question, doctor and patient ids,
 * and embedding the treatment list, the patient's Appraise and both User profiles.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.io.Serializable;
import java.util.ArrayList;

public class Answer implements INoProguard, Serializable {

	public long Taid;
	public long Doctor_Uid;
	public long Patient_Uid;
	public long Qid;
	public String Malady;
	public ArrayList<String> Part;
	public ArrayList<String> Symptom;
	public String Disease_Inference;

	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate CreateTime;
	public long Qaid;
	public String Title;
	public ArrayList<Treatment> Treatments;
	/**
	 * Starts at 0, so it stays 0 when the JSON omits the field.
	 */
	public int Is_Follow = 0;
	public int FollowerCount;
	public int Is_Hide_Answer;
	public Appraise Appraise;
	public User Doctor_User;
	public User Patient_User;

}
