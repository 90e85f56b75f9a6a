/*
 * Finds the generic type arguments of a List or Map field. getTypeArgument uses t when it is
 * parameterized; otherwise it walks up from c and takes the first parameterized superclass, so
 * PartResponse with a null t gives PartItem at index 0. toClass turns a parameterized argument
 * into its raw class, such as List for List<Foo>, and anything else, including null when nothing
 * is found, into Object.
 */
package cn.o.app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型反射工具: 求List元素及Map键值的类型
 * <p>
 * 参数t为字段的泛型类型; 为null或普通类时, 类型取自类c的第一个参数化的父类,
 * 如 PartResponse extends ArrayList&lt;PartItem&gt;
 */
public class ReflectUtil {

	public static Class<?> getListElementClass(Class<?> c, Type t) {
		return toClass(getListElementType(c, t));
	}

	public static Type getListElementType(Class<?> c, Type t) {
		return getTypeArgument(c, t, 0);
	}

	public static Class<?> getMapKeyClass(Class<?> c, Type t) {
		return toClass(getTypeArgument(c, t, 0));
	}

	public static Class<?> getMapElementClass(Class<?> c, Type t) {
		return toClass(getMapElementType(c, t));
	}

	public static Type getMapElementType(Class<?> c, Type t) {
		return getTypeArgument(c, t, 1);
	}

	protected static Type getTypeArgument(Class<?> c, Type t, int index) {
		while (!(t instanceof ParameterizedType) && c != null) {
			t = c.getGenericSuperclass();
			c = c.getSuperclass();
		}
		return t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[index] : null;
	}

	private static Class<?> toClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		return Object.class;
	}
}
