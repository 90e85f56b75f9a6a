package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.io.Serializable;
import java.util.ArrayList;

/** pid: 板块号 */
/** pname：板块名 */
/** title: 文章标题 */
/** type : 文章类型 */
/** pic: 文章配图 */
/** content：文章内容 */
/** status;: 文章是否被禁用 */
/** ctime:文章创建时间 */
/** cuser: 楼主信息 */
/** comment:评论信息 */
public class CommunityTopicDetail implements INoProguard, Serializable {
	public static final int TYPEE_ZONGHE = 1;// 综合
	public static final int TYPEE_BINGLI = 2;// 病理
	public static final int TYPEE_TONGZHI = 3;// 调制 医师通知
	/** 文章id */
	public int tid;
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
	public String url;
	public int commentNum;
	public Cuser cuser;
	/** 创建时间 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate ctime;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	/** 更新时间 */
	public JsonDate utime;
	/** 状态 */
	public int status;

	public ArrayList<PicEntiy> pic;

	public ArrayList<Comments> comment;
	public int sex;
	public String age;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate clinic_time;
	public String url_desc;
	public String url_title;
	public String url_pic;
	public String pic_name;

	public static class PicEntiy implements INoProguard {
		public String filename;
		public String thumbname;
	}

	public static class Comments implements INoProguard {

		/** 回复id */
		public long id;
		/** 评论id */
		public long tid;
		/** 回复时间 */
		public JsonDate ctime;
		public JsonDate utime;
		/** 回复感热内容 */
		public String content;
		/** 回复人信息 */
		public Cuser cuser;
		/** 回复类型 */
		public int type;
		public ArrayList<Reply> reply;
	}

	public static class Reply implements INoProguard {

		public JsonDate ctime;
		public JsonDate utime;
		/** 回复楼主信息 */
		public Cuser cuser;
		/** 回复id */
		public long id;
		/** 回复评论内容 */
		public String content;
		/** 回复评论的用户身份 patinet=1,doc=3 */
		public int type;
	}
}
