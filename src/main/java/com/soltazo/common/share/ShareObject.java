package com.soltazo.common.share;

/**
 * 使用法说明： obj1 为 图片或者标题，obj2 为 文本或者描述，obj3 备用
 */
public class ShareObject {
	/**
	 * Share code calls toString() on title and text values, so these must not be null.
	 */
	public Object obj1;
	public Object obj2;
	public Object obj3;
}
