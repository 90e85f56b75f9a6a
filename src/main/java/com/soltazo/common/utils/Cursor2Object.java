package com.soltazo.common.utils;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * 把 CommonDBUtility 存下的行（每个声明字段一列文本）还原为对象或 JSONObject
 */
public class Cursor2Object {

	/**
	 * 新建一个 T，把与字段同名的列按字段类型写入
	 */
	public static <T> T parseDataSource(Class<T> tClass, Cursor cursor) throws Exception {
		T t = tClass.getDeclaredConstructor().newInstance();
		for (Field field : tClass.getDeclaredFields()) {
			int index = cursor.getColumnIndex(field.getName());
			if (index == -1 || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
				continue;
			}
			String value = cursor.getString(index);
			field.setAccessible(true);
			field.set(t, convert(field.getType(), value));
		}
		return t;
	}

	public static JSONObject parseDataSourceJSONObject(Class<?> tClass, Cursor cursor) throws Exception {
		JSONObject object = new JSONObject();
		for (Field field : tClass.getDeclaredFields()) {
			int index = cursor.getColumnIndex(field.getName());
			if (index != -1) {
				object.put(field.getName(), cursor.getString(index));
			}
		}
		return object;
	}

	private static Object convert(Class<?> type, String value) {
		boolean empty = CommonUtility.isNull(value);
		if (type == String.class) {
			return value;
		} else if (type == int.class || type == Integer.class) {
			return empty ? (type == int.class ? Integer.valueOf(0) : null) : Integer.valueOf(value.trim());
		} else if (type == long.class || type == Long.class) {
			return empty ? (type == long.class ? Long.valueOf(0) : null) : Long.valueOf(value.trim());
		} else if (type == double.class || type == Double.class) {
			return empty ? (type == double.class ? Double.valueOf(0) : null) : Double.valueOf(value.trim());
		} else if (type == float.class || type == Float.class) {
			return empty ? (type == float.class ? Float.valueOf(0) : null) : Float.valueOf(value.trim());
		} else if (type == boolean.class || type == Boolean.class) {
			return empty ? (type == boolean.class ? Boolean.FALSE : null) : Boolean.valueOf(value.trim());
		}
		return empty ? null : value;
	}
}
