/*
 * Maps between org.json values and Java objects by reflection. The reading path (convert(String,
 * ...), convertFromObject, convertFromArray, convertFromMap) fills a newly created target. For
 * each field, element or map value it picks String, Integer, Long, Double, Boolean, List,
 * IJsonItem or nested object, and it recurses with the generic Type so ReflectUtil can find
 * element classes. The writing path (convert(Object), convertToObject, convertToArray,
 * convertToMap) walks the same shapes in reverse. A non-empty JSONField name replaces the Java
 * field name in both directions. Targets are built with newInstance, so they need an accessible
 * no-arg constructor.
 */
package cn.o.app.json;

import android.annotation.SuppressLint;

import cn.o.app.reflect.OField;
import cn.o.app.reflect.ReflectUtil;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil{

	/**
	 * 对象转化成为实体类
	 * @param jsonObject
	 * @param c
	 * @return <T>
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static <T> T convertFromObject(JSONObject jsonObject, Class<T> c) throws Exception{
		// At the top level no generic Type is known, so null is passed down as t.
		return (T)convertFromObject(jsonObject, c, null);
	}
	
	@SuppressWarnings("unchecked")
	protected static <T> T convertFromObject(JSONObject jsonObject, Class<T> c, Type t) throws Exception{
		Object o = null;

		// String and JSONObject targets need no reflection: a String target gets the object's JSON
		// text, and a JSONObject target is returned as given.
		if(c == String.class){
			o = jsonObject.toString();
		}else if(c == JSONObject.class){
			o = jsonObject;
		}else{
			// newInstance throws if c has no accessible no-arg constructor, and that exception
			// goes up to the caller.
			o = c.newInstance();		
			convertFromObject(jsonObject, (T)o, t);
		}

		return (T)o;
	}
	@SuppressLint("NewApi")
	protected static <T> void convertFromObject(JSONObject jsonObject, T object, Type t) throws Exception{
		//Map 单独处理
		if(object instanceof Map){
			// Map targets skip field mapping entirely, and t is forwarded so the map's key and
			// value classes can be resolved.
			convertFromMap(jsonObject, (Map)object, t);
			return;
		}
		//字段对应数组
		OField [] OFields = OField.getFields(object.getClass());

		OField             field;
		int                size = OFields.length;
		int                i;
		JSONField         json;
		Class<?>              c;
		Object          value = null;

		for(i = 0; i < size; i++){
			//当前字段
			field = OFields[i];
			//JSON字段名
			String name = field.getName();
			// The annotation's name wins only when non-empty, e.g. a field count annotated with
			// name "total" reads the key "total".
			json = field.getAnnotation(JSONField.class);
			if(json != null && !json.name().isEmpty()){
				name = json.name();
			}
			//如果不存在就跳过此元素
			if(!jsonObject.has(name)){
				// A key that is absent leaves the field at whatever the constructor set.
				continue;
			}
			//JSON字段
			value = jsonObject.get(name);
			// A JSON null likewise leaves the field untouched; it is not set to null.
			if(!JSONObject.NULL.equals(value)){
				c = field.getType();
				if(c == String.class){
					field.set(object, (String)value);
				}else if(c == int.class || c == Integer.class){
					// The typed getters also accept parsable strings, so "12" fills an int field
					// with 12.
					field.set(object, jsonObject.getInt(name));
				}else if(c == long.class || c == Long.class){
					field.set(object, jsonObject.getLong(name));
				}else if(c == double.class || c == Double.class){
					field.set(object, jsonObject.getDouble(name));
				}else if(c == boolean.class || c == Boolean.class){
					field.set(object, jsonObject.getBoolean(name));
				}else{
					if(List.class.isAssignableFrom(c)){
						if(value instanceof JSONArray){
							// A List field is set only when the value really is a JSONArray. The
							// field's generic type goes along so the element class can be found.
							field.set(object, convertFromArray((JSONArray)value, c, field.getGenericType()));
						}
					}else{
						if(IJsonItem.class.isAssignableFrom(c)){
							// The field is passed so fromJson can honour its annotation. A null
							// result, such as JsonDate's blank text, stores null.
							field.set(object, ((IJsonItem)c.newInstance()).fromJson(value,field));
						}else{
							if(value instanceof JSONObject){
								// Nested objects recurse with the field's declared class and
								// generic type.
								field.set(object, convertFromObject((JSONObject)value, c, field.getGenericType()));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 数组转化成为java集合对象　<br>
	 * jsonArray 数组 <br>
	 * c 集合类对象 <br>
	 */
	@SuppressWarnings("unchecked")
	public static <T> T convertFromArray(JSONArray jsonArray, Class<T> c) throws Exception{
		return (T)convertFromArray(jsonArray, c, null);
	}
	
	@SuppressWarnings("unchecked")
	protected static <T> T convertFromArray(JSONArray jsonArray, Class<T> c, Type t) throws Exception{
		Object o = null;

		if(c == String.class){
			o = jsonArray.toString();
		}else if(c == JSONArray.class){
			o = jsonArray;
		}else{
			o = c.newInstance();
			// Any other c must be a List implementation with a no-arg constructor, because the new
			// instance is cast to List.
			convertFromArray(jsonArray, (List<?>)o, t);
		}
	
		return (T)o;
	}
	
	protected static <T extends List> void convertFromArray(JSONArray jsonArray, T list, Type t) throws Exception{
		Type       type = t;
		Class<T> c = (Class<T>)list.getClass();		
		// The element class comes from the list's runtime class together with t. Scalar checks
		// below compare against boxed classes only, because elements are objects.
		Class<?>   clazz = ReflectUtil.getListElementClass(c, t);
		
		//数组的长度
		int size = jsonArray.length();
		//逐一添加集合对象　
		Object value = null;
		for(int i = 0; i < size; i++){
			value = jsonArray.get(i);
			// JSON nulls are kept as null elements so positions match the array, unlike objects
			// and maps, where nulls are skipped.
			if(JSONObject.NULL.equals(value)){
				list.add(null);
			}else{
				if(clazz == String.class){
					list.add((String)value);
				}else if(clazz == Integer.class){
					list.add(jsonArray.getInt(i));
				}else if(clazz == Long.class){
					list.add(jsonArray.getLong(i));
				}else if(clazz == Double.class){
					list.add(jsonArray.getDouble(i));
				}else if(clazz == Boolean.class){
					list.add(jsonArray.getBoolean(i));
				}else{
					if(List.class.isAssignableFrom(clazz)){
						if(value instanceof JSONArray){
							// For List<List<Integer>> the inner call receives List<Integer> as its
							// type, so each deeper level resolves its own element class.
							list.add(convertFromArray((JSONArray)value, clazz, ReflectUtil.getListElementType(c, type)));
						}
					}else{
						if(IJsonItem.class.isAssignableFrom(clazz)){
							// A null field means an IJsonItem element uses its own defaults, e.g.
							// JsonDate with "yyyy-MM-dd HH:mm:ss".
							list.add(((IJsonItem)clazz.newInstance()).fromJson(value,null));
						}else{
							// An element whose JSON shape fits no branch is dropped, e.g. 5 inside
							// an array of objects, so the list can end up shorter than the array.
							if(value instanceof JSONObject){
								list.add(convertFromObject((JSONObject)value, clazz, ReflectUtil.getListElementType(c, type)));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * JSON转化成为java集合对象<br>
	 * jsonObject 对象<br>
	 * c 映射类对象<br>
	 * @param c : 必须是Map
	 * @return <T> 集合类对象
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T convertFromMap(JSONObject jsonObject, Class<T> c, Type t) throws Exception{
		Object   o = null;
		
		if(c == String.class){
			o = jsonObject.toString();
		}else{
			o = c.newInstance();		
			convertFromMap(jsonObject, (Map)o, t);
		}
		return (T)o;
	}
	@SuppressLint("NewApi")
	protected static <T extends Map>void convertFromMap(JSONObject jsonObject, T map, Type t) throws Exception{
		Class<T> c = (Class<T>)map.getClass();
		//Map 的Key类型
		Class<?> clazz = ReflectUtil.getMapKeyClass(c, t);
		//Key不是String的Map无法转换
		if(!String.class.isAssignableFrom(clazz)){
			// Only String-compatible keys are supported, since JSON keys are always strings; any
			// other key class throws a bare Exception.
			throw new Exception();
		}
		//逐一添加Map对象
		clazz = ReflectUtil.getMapElementClass(c, t);
		Iterator<?> it = jsonObject.keys();
		String key = null;
		Object    value = null;
		while(it.hasNext()){
			key   = it.next().toString();
			value = jsonObject.get(key);
			// Null values are skipped, so such keys are missing from the resulting map.
			if(!JSONObject.NULL.equals(value)){
				if(clazz == String.class){
					map.put(key, (String)value);
				}else if(clazz == Integer.class){
					map.put(key, jsonObject.getInt(key));
				}else if(clazz == Long.class){
					map.put(key, jsonObject.getLong(key));
				}else if(clazz == Double.class){
					map.put(key, jsonObject.getDouble(key));
				}else if(clazz == Boolean.class){
					map.put(key, jsonObject.getBoolean(key));
				}else{
					if(List.class.isAssignableFrom(clazz)){
						if(value instanceof JSONArray){
							map.put(key, convertFromArray((JSONArray)value, clazz, ReflectUtil.getMapElementType(c, t)));
						}
					}else{
						if(IJsonItem.class.isAssignableFrom(clazz)){
							map.put(key, ((IJsonItem)clazz.newInstance()).fromJson(value,null));
						}else{
							if(value instanceof JSONObject){
								map.put(key, convertFromObject((JSONObject)value, clazz, ReflectUtil.getMapElementType(c, t)));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * JSON转化成为集合对象<br>
	 * jsonArray 数组对象<br>
	 * jsonObject 对象<br>
	 * c 对象实体类
	 * @return <T> 集合类对象
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	public static <T> T convert(String json, Class<T> c) throws Exception{
		Object o = null;

		// A null string gives a null result without creating an instance.
		if(json == null){
			json = null;
		}else if(c == String.class){
			o = json;
		}else{
			// The new instance is filled by the overload below, which does the parsing.
			o  = convert(json, c.newInstance());	
		}
		return (T)o;
	}
	@SuppressWarnings("unchecked")
	public static <T> T convert(String json, T object) throws Exception{
		Object    jsonObject = null;
		Object      jsonValue = null;

		jsonObject = new Object();
		JSONTokener jsonParser   = new JSONTokener(json);
		// nextValue reads only the first JSON value from the text, and its kind then has to match
		// the target.
		jsonValue  = jsonParser.nextValue();	
		//当前类型
		if(object instanceof JSONObject){
			//被请求类型
			if(jsonValue instanceof JSONObject){
				// For JSONObject and JSONArray targets the parsed value is returned in place of
				// the instance passed in.
				jsonObject = jsonValue;
			}else{
				throw new Exception();
			}
		}else if(object instanceof JSONArray){
			//被请求类型
			if(jsonValue instanceof JSONArray){
				jsonObject = jsonValue;
			}else{
				throw new Exception();
			}
		}else{
			//对象
			if(jsonValue instanceof JSONObject){
				convertFromObject((JSONObject)jsonValue, object, null);
				jsonObject = object;
			}else{
				//数组或集合
				if(jsonValue instanceof JSONArray){
					// When the text is an array, the target must be a List; otherwise the cast
					// throws ClassCastException.
					convertFromArray((JSONArray)jsonValue, (List<?>)object, null);
					jsonObject = object;
				}else{
					// A top-level scalar such as "42" or "\"abc\"" is rejected.
					throw new Exception();
				}
			}
		}
		return (T)jsonObject;
	}

	/**
	 * 实体类(数组、集合、Map)转化成为JSON字符<br>
	 * 
	 * @param object 实体类对象
	 * @return JSON字符
	 */
    public static <T> String convert(T object) throws Exception{    	
        String string = null;  
        if(object != null){    
        	//字符类型就返回自身字符串
            if(object instanceof JSONObject
            		|| object instanceof JSONArray 
            		|| object instanceof String
            		|| object instanceof Integer
            		|| object instanceof Long
            		|| object instanceof Double
            		|| object instanceof Boolean){
            	// A null object gives null. Scalars come back through toString, so the String abc
            	// is returned as abc, without JSON quotes.
            	string = object.toString(); 
            }else{
            	if(object instanceof IJsonItem){
            		// IJsonItem values return their own JSON form as text, e.g. a JsonDate gives
            		// its formatted date string.
            		return ((IJsonItem)object).toJson(null).toString();
            	}
                if(object instanceof List){
                	string = convertToArray(object).toString();
                }else{
					// Everything else, including Map, becomes a JSONObject.
					string = convertToObject(object).toString();  
                }	
            } 
        }  
        return string;  
    } 
    //实体类转化成为JSONObject  
    @SuppressLint("NewApi")
	public static <T>JSONObject convertToObject(T object) throws Exception{
    	JSONObject jsonObject = null;
    	if(object instanceof JSONObject){
    		jsonObject = (JSONObject)object;
    	}else if(object instanceof Map){
    		jsonObject = convertToMap(object);
    	}else{
	    	jsonObject = new JSONObject();
	        Class<?> type = object.getClass();  
	        OField[]  OFields = OField.getFields(type);  
	        OField       field;
	        int           size = OFields.length;
	        int              i;
	        //获取类成员信息  
	        String             name = null;
	        JSONField         json;
	        Object            value = null;
	        for(i = 0; i < size; i++){
	        	//必要的取值
	        	field  = OFields[i];
	            // Null fields are left out entirely, so reading the JSON back leaves them at their
	            // constructor defaults.
	            value = field.get(object);	            
	            if(value == null){
	            	continue;
	            }  
	            name        = field.getName();
	            json        = field.getAnnotation(JSONField.class);
	            if(json != null && !json.name().isEmpty()){
	            	name = json.name();
	            }
	            if(value instanceof String){
	            	jsonObject.put(name, value);
	            }else if(value instanceof Integer){
	            	jsonObject.put(name, value);
	            }else if(value instanceof Long){
	            	jsonObject.put(name, value);
	            }else if(value instanceof Double){
	            	jsonObject.put(name, value);
	            }else if(value instanceof Boolean){
	            	jsonObject.put(name, value);
	            }else{
		            //数组  
		            if(value instanceof List){
		        		// List is checked before IJsonItem, so a class that is both is written as
		        		// an array. IJsonItem values get the field, so the annotation's format
		        		// applies when writing too.
		        		jsonObject.put(name, convertToArray(value));
		        	}else if(value instanceof IJsonItem){
		        		//特定类型
		        		jsonObject.put(name, ((IJsonItem)value).toJson(field));
		            }else{
		            	// Nested beans recurse here, and Map values go through convertToMap inside
		            	// convertToObject.
		            	jsonObject.put(name, convertToObject(value));
		            }  
	            }
	        }
    	}
        return jsonObject; 
    }      
    //数组转化成为JSONArray  
    public static <T> JSONArray convertToArray(T array) throws Exception{  
    	JSONArray  jsonArray = null; 
    	// Any input that is neither a JSONArray nor a List fails on the cast below.
    	if(array instanceof JSONArray){
    		jsonArray = (JSONArray)array;
    	}else{
    		//类型安全处理
    		List<?> list = (List<?>)array;
	    	jsonArray = new JSONArray();
	        //元素
	        Object    value = null;
	        //逐一添加js数组对象
	        int      size = list.size();
	        for(int i = 0; i < size; i++){
	        	value = list.get(i);
	            if(value == null){
	            	// Null elements become JSON null to keep positions, which matches the reader
	            	// adding null for them.
	            	jsonArray.put(JSONObject.NULL);
	            }else{
		            if(value instanceof String){
		            	jsonArray.put(value);
		            }else if(value instanceof Integer){
		            	jsonArray.put(value);
		            }else if(value instanceof Long){
		            	jsonArray.put(value);
		            }else if(value instanceof Double){
		            	jsonArray.put(value);
		            }else if(value instanceof Boolean){
		            	jsonArray.put(value);
		            }else{
		            	//数组  
		            	if(value instanceof List){
		            		jsonArray.put(convertToArray(value));
		                }else{
		                	//特定类型
		                	if(value instanceof IJsonItem){
			            		// No field is available for list elements, so IJsonItem values use
			            		// their own defaults.
			            		jsonArray.put(((IJsonItem)value).toJson(null));
			                }else{
			                	jsonArray.put(convertToObject(value));
			                }  
		                }  
		            }
	            }
	        }
    	}
        return jsonArray;  
    }    
    //Map转化成为JSONObject
    @SuppressWarnings("unchecked")
	protected static <T>JSONObject convertToMap(T object) throws Exception{
        //元素
        Object                element = null;
        Map<String, Object>      map = (Map<String, Object>)object;
        //枚举Key
        Set<?>                   keys = map.keySet();
        //Key对象
        Object                    key = null;
        JSONObject    jsonObject = new JSONObject();
        String                name = null;
        Iterator<?>             it = keys.iterator();
        //逐一添加JSON对象成员
        while(it.hasNext()){
        	//当前元素
        	key = it.next();
			//Key必须为String类型
        	if(!(key instanceof String)){
        		// A non-String key is skipped; the other entries are still written.
        		continue;
        	}
        	name = key.toString();
            element = map.get(key);	            
        	// Null values are omitted, as with bean fields.
        	if(element == null){
            	continue;
            }  
            //基本类型 
            if(element instanceof String){
            	jsonObject.put(name, element);
            }else if(element instanceof Integer){
            	jsonObject.put(name, element);
            }else if(element instanceof Long){
            	jsonObject.put(name, element);
            }else if(element instanceof Double){
            	jsonObject.put(name, element);
            }else if(element instanceof Boolean){
            	jsonObject.put(name, element);
            }else{
	            //数组  
	            if(element instanceof List){
	        		// Looking up by name finds the same entry, because name is the key's own
	        		// string.
	        		jsonObject.put(name, convertToArray(map.get(name)));
	        	}else if(element instanceof IJsonItem){
            		//特定类型
	        		jsonObject.put(name, ((IJsonItem)element).toJson(null));
	            }else{
	            	jsonObject.put(name, convertToObject(map.get(name)));
	            }  
            }
        }

        return jsonObject;  
    }    

}
