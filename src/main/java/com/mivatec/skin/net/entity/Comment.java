/*
 * A doctor's comment entry with author id, name, picture and time, all plain fields; the time is
 * kept as a String rather than a date.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;

/**
 * 评论
 */
public class Comment implements INoProguard, Serializable {

	// “comments”不为空为doctor_id,doctor_name,user_pic,comments,commentstime
	public String user_pic;
	public String comments;
	public String commentstime;
	public int doctor_id;
	public String doctor_name;
	public String cuser;
}
