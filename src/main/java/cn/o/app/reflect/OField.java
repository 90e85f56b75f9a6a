/*
 * Wraps reflected fields used for mapping and caches, per class, the public instance fields of
 * that class and its supertypes, skipping static and synthetic ones. getFields builds the array
 * once while holding the cache lock; every later call for the class returns that same array, so
 * callers must not write into it.
 */
package cn.o.app.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字段包装类: JSON及请求参数所映射的字段
 */
public class OField {
	private static final Map<Class<?>, OField[]> sCache = new HashMap<Class<?>, OField[]>();

	/**
	 * 获取类的公有实例字段, 含继承的字段, 不含静态及合成字段
	 *
	 * @param c 类
	 * @return 字段数组
	 */
	public static OField[] getFields(Class<?> c) {
		synchronized (sCache) {
			OField[] fields = sCache.get(c);
			if (fields == null) {
				List<OField> list = new ArrayList<OField>();
				for (Field field : c.getFields()) {
					if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
						continue;
					}
					list.add(new OField(field));
				}
				fields = list.toArray(new OField[list.size()]);
				sCache.put(c, fields);
			}
			return fields;
		}
	}

	protected Field mField;

	public OField(Field field) {
		mField = field;
		// 非公有类的公有字段也要可读写
		mField.setAccessible(true);
	}

	public String getName() {
		return mField.getName();
	}

	public <A extends Annotation> A getAnnotation(Class<A> annotationType) {
		return mField.getAnnotation(annotationType);
	}

	public Class<?> getType() {
		return mField.getType();
	}

	public Type getGenericType() {
		return mField.getGenericType();
	}

	/**
	 * Reflection exceptions pass through, for example when target is not an instance of the
	 * declaring class or set() gets a value of the wrong type.
	 */
	public Object get(Object target) throws Exception {
		return mField.get(target);
	}

	public void set(Object target, Object value) throws Exception {
		mField.set(target, value);
	}
}
