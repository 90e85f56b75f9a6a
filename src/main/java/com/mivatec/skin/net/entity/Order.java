/*
 * A payment record for information fees, recharges or withdrawals, tied to a user, a question and
 * other ids, with a Status that moves through the stages listed on it.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;

import java.io.Serializable;

/**
 * 支付
 * 
 */
public class Order implements INoProguard, Serializable {
	/**
	 * Matches Status value 2, recharge succeeded.
	 */
	public static final int STATUS_RECHARGE_OK = 2;
	public String id;
	public long Uid;
	public double Cost;
	public String OrderID;
	public String Card;
	public String Bank;
	public String Pay_Platform = "mf_weixin";
	public long Qid;
	public long ARID;
	public long AADID;
	/** 1:信息费，2：充值，3：提现 */
	public int Type;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public String CreateTime;
	/*
	 * 0：未充值；1：提交支付请求；2：充值成功, 3:支付宝重定向回来
	 * （无法验证是否充值成功，前台提示用户“支付已提交，系统需要一定的时间来处理，请稍后在问题中对比金额”，跳转到充值界面即可）
	 */
	public int Status;
	public String Alipay_Orderid;
}
