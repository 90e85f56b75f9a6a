package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;
import java.util.ArrayList;

/** 存在 朋友圈 session 朋友isReceived 评论集合 信息详情 session */
public class Session implements INoProguard, Serializable {

	/** isReceived */
	/** 1：发送 0 :未接受 */
	public int Is_Received;
	/** 1.文字 2：图片 4 语音 */
	public int type;
	public String Content;
	/** 1：医生 2：患者 */
	public int User_Type;
	// userId
	public long Uid;

	public long Aid;

	/** 用戶問題id */
	public long Qid;
	/** 接受者id receiverId */
	public long Receive_Uid;

	/** session 消息记录 类型 */
	public int Session_Type;
	public String CreateTime;
	/** 路径 imgurl */
	public String FilePath;
	/** 文件名称 */
	public ArrayList<String> Pic;
	/** 被选择 */
	public boolean isCheck;
}
