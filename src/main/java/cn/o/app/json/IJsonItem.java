package cn.o.app.json;

import cn.o.app.io.INoProguard;
import cn.o.app.reflect.OField;

/**
 * @desc      : 简单的json转换接口
 * 主要用于一些java类不含无参且可见的构造函数，如String
 * 又或者想自定义的时候使用，如定义自己的Date
 */
public interface IJsonItem extends INoProguard{
	/**
	 * JSON转换为当前对象
	 * @param value    JSON对象
	 * @param OField   JSON字段
	 * @return         转换后的当前对象
	 */
	IJsonItem fromJson(Object value, OField OField);

	/**
	 * 当前对象转换成JSON对象
	 * @param OField   JSON字段
	 * @return         JSON对象
	 */
	Object toJson(OField OField);
}
