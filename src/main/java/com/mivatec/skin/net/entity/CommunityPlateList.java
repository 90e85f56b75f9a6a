/*
 * One community board as the server returns it: identity, topic totals, enabled status, icon and
 * background, creation and update times, and the latest topic title. Unlike most entities here, it
 * is not Serializable.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.util.ArrayList;

public class CommunityPlateList implements INoProguard {

	/** "id":板块号 */
	public int id;
	/** "name" :板块名字 */
	public String name;
	public int auth;
	public String desc;
	/** "num" topic总数 */
	public int num;
	/** "status":板块是否被禁用 0 未禁用 */
	public int status;
	/** "pic":板块图标 */
	public String pic;
	/** "background"： 板块背景 */
	public String background;
	/** "ctime": 板块创建时间 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate ctime;
	/**
	 * utime is parsed with the same date pattern as ctime.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	public JsonDate utime;
	/** "new_topic_title": 最新topic标题 */
	public String new_topic_title;
	public int todaynew;
	/**
	 * 好药师的药品列表
	 */
	public ArrayList<String> HaoYaoShi_Drugs;
}
