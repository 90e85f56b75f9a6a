package cn.o.app.reflect;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 泛型反射工具: 求List元素及Map键值的类型
 * <p>
 * 参数t为字段的泛型类型; 为null或普通类时, 类型取自类c自身的泛型父类,
 * 如 PartResponse extends ArrayList&lt;PartItem&gt;
 */
public class ReflectUtil {

	public static Class<?> getListElementClass(Class<?> c, Type t) {
		return toClass(getListElementType(c, t));
	}

	public static Type getListElementType(Class<?> c, Type t) {
		return getTypeArgument(c, t, List.class, 0);
	}

	public static Class<?> getMapKeyClass(Class<?> c, Type t) {
		return toClass(getTypeArgument(c, t, Map.class, 0));
	}

	public static Class<?> getMapElementClass(Class<?> c, Type t) {
		return toClass(getMapElementType(c, t));
	}

	public static Type getMapElementType(Class<?> c, Type t) {
		return getTypeArgument(c, t, Map.class, 1);
	}

	protected static Type getTypeArgument(Class<?> c, Type t, Class<?> target, int index) {
		Type type = null;
		if (t instanceof ParameterizedType) {
			type = find(t, target, index, new HashMap<TypeVariable<?>, Type>());
		}
		if (type == null && c != null) {
			type = find(c, target, index, new HashMap<TypeVariable<?>, Type>());
		}
		return type;
	}

	/**
	 * 沿类型层次向上查找target的第index个类型参数, 途中的类型变量逐级代入
	 */
	private static Type find(Type type, Class<?> target, int index, Map<TypeVariable<?>, Type> vars) {
		Class<?> raw;
		if (type instanceof ParameterizedType) {
			ParameterizedType p = (ParameterizedType) type;
			raw = (Class<?>) p.getRawType();
			TypeVariable<?>[] params = raw.getTypeParameters();
			Type[] args = p.getActualTypeArguments();
			Map<TypeVariable<?>, Type> resolved = new HashMap<TypeVariable<?>, Type>();
			for (int i = 0; i < params.length && i < args.length; i++) {
				resolved.put(params[i], resolve(args[i], vars));
			}
			vars = resolved;
		} else if (type instanceof Class) {
			raw = (Class<?>) type;
			vars = new HashMap<TypeVariable<?>, Type>();
		} else {
			return null;
		}
		if (raw == target) {
			return vars.get(target.getTypeParameters()[index]);
		}
		if (!target.isAssignableFrom(raw)) {
			return null;
		}
		Type result = find(raw.getGenericSuperclass(), target, index, vars);
		if (result != null) {
			return result;
		}
		for (Type itf : raw.getGenericInterfaces()) {
			result = find(itf, target, index, vars);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	private static Type resolve(Type type, Map<TypeVariable<?>, Type> vars) {
		if (type instanceof TypeVariable && vars.containsKey(type)) {
			return vars.get(type);
		}
		return type;
	}

	private static Class<?> toClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		if (type instanceof GenericArrayType) {
			return Object[].class;
		}
		return Object.class;
	}
}
