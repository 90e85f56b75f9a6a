package com.mivatec.skin.vo;

/**
 * Listed in DBUtil.tables. Its rows are dropped whenever the schema version changes.
 */
public class TipMessageVo {

	public String mId;
	// 消息类型 预约成果1，预约取消2，在线取消预约3，协商取消4，客户发在线消息5，客户发线下消息6，聊天7，取消讲座通知8；
	public int messageType;
	public long rid;//header
	public long cid;//consultation
	public long tid;//order
	public String time;//order
	public String title;//header
	public String message;//discussion
	//阅读状态
	public int readState;
}
