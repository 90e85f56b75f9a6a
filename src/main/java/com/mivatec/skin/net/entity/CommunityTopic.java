/*
 * Summary of one community topic: board, type, author, comment count, times, status and picture
 * entries. The pictures reuse CommunityTopicDetail.PicEntiy.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityTopic implements INoProguard, Serializable {

	/**
	 * These are the same values as the type constants in CommunityTopicDetail; keep the two sets
	 * in step when changing either.
	 */
	public static final int TYPEE_ZONGHE = 1;// 综合
	public static final int TYPEE_BINGLI = 2;// 病理
	public static final int TYPEE_TONGZHI = 3;// 调制 医师通知

	/** 文章id */
	public long tid;
	/** 板块id */
	public int pid;
	/** 板块名称 */
	public String pname;
	/**
	 * 1,综合 2.病例
	 */
	public int type;
	/** 文章标题 */
	public String title;
	public String content;
	public String commentNum;
	public Cuser cuser;
	/** 创建时间 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate ctime;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	/** 更新时间 */
	public JsonDate utime;
	/** 状态 */
	public int status;

	/**
	 * Unlike ctime and utime, this field declares no date pattern.
	 */
	public JsonDate sort_time;

	public ArrayList<CommunityTopicDetail.PicEntiy> pic;
	/** 病历 */
	public String clinic_pic;

}
