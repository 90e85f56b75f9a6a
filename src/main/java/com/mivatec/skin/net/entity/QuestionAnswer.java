/*
 * Bundle returned for one question: the Question with its Answer and Appraise, both User profiles,
 * the follow state and follower count, and a drug list.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionAnswer implements INoProguard, Serializable {
	// 1.Question:
	// 返回问题表的所有信息，用户id和关注表的id，返回用户信息和医生信息
	public Question Question;
	public User Doctor_User;
	public User Patient_User;
	public long Qid;
	// 2.Appraise:
	// 返回评论表的所有信息，返回的用户信息上加上用户的发帖时间和用户名等信息，医生的信息上加上回帖时间和用户名等信息。
	public Appraise Appraise;
	// 3.Answer:
	// 返回回答表的所有信息，用户id和关注表的id，返回用户信息和医生信息。
	public Answer Answer;
	public int Is_Follow = 0;

	public int FollowerCount;
	public ArrayList<String> HaoYaoShi_Drugs;

}
