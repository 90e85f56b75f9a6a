/*
 * A downloadable document entry with picture, title, description, download link and size.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;

import java.io.Serializable;

public class Literature implements INoProguard, Serializable {

	/** 文档id */
	public String id;
	/** 图片 */
	public String Pic;
	/** 文档下载链接 */
	public String Downlload_Url;
	/** 标题 */
	public String Title;
	/** 描述 */
	public String Desc;
	/** 下载大小 */
	public long Downlload_Size;
	/**
	 * This field declares no date pattern.
	 */
	public JsonDate CreateTime;

}
