/*
 * A Date that converts itself to and from a JSON value. Both fromJson and toJson first call init,
 * which copies the field's JSONField type and format into mType and mJsonFormat. A STRING type
 * then parses or formats text with mJsonFormat, and any other type uses the millisecond value from
 * getTime. The display formats (mFormat, mLocalFormat, mShortFormat) are used only by toString,
 * toLocalString and toShotString.
 */
package cn.o.app.json;

import cn.o.app.reflect.OField;
import cn.o.app.util.ODateFormat;

import java.io.Serializable;
import java.util.Date;

public class JsonDate extends Date implements IJsonItem, Serializable{
	// JSON 类型
	protected JSONField.Type mType = JSONField.Type.STRING;
	// 标准格式
	protected String mJsonFormat       = "yyyy-MM-dd HH:mm:ss";
	// 显示格式
	protected String mFormat           = "yyyy-MM-dd HH:mm:ss";
	// 短显示格式
	String           mShortFormat      = "yyyy-MM-dd";
	// 本地显示格式
	protected String mLocalFormat      = "yyyy年MM月dd日";
	
	public IJsonItem fromJson(Object value, OField field){
		init(field);
		String text = value.toString();
		// Blank text such as "  " returns null instead of this, so the caller stores null rather
		// than a date.
		if(text == null || text.trim().equals("")){
			return null;
		}else{
			try{
				if(mType == JSONField.Type.STRING){
					setTime(ODateFormat.parse(value.toString(), mJsonFormat).getTime());
				}else{
					// Every non-STRING type is read as a decimal millisecond count, e.g. "1000"
					// sets the time to one second after the epoch.
					setTime(Long.parseLong(value.toString()));
				}
			}catch(Exception e){
				// A parse failure is swallowed and returns null, so one bad date does not abort
				// the surrounding conversion.
				return null;
			}
			return this;
		}
	}

	public Object toJson(OField field){
		init(field);
		if(mType == JSONField.Type.STRING){
			return ODateFormat.format(this, mJsonFormat);
		}else{
			return getTime();
		}
	}

	/**
	 * Values from the annotation stay in the instance, so a later call with a null field keeps
	 * them rather than going back to the defaults.
	 */
	protected void init(OField field){
		if(field != null){
			JSONField json = field.getAnnotation(JSONField.class);
			if(json != null){
				mType       = json.type();
				mJsonFormat = json.format();
			}
		}
	}
	
	public JSONField.Type getType(){
		return mType;
	}
	
	public void setType(JSONField.Type type){
		this.mType = type;
	}
	
	public String getJsonFormat(){
		return mJsonFormat;
	}
	
	public void setJsonFormat(String format){
		this.mJsonFormat = format;
	}

	public String getFormat(){
		return mFormat;
	}
	
	public void setFormat(String format){
		this.mFormat = format;
	}

	@Override
	public String toString() {
		if(mFormat == null){
			return super.toString();
		}else{
			return ODateFormat.format(this, mFormat);
		}
	}
	
	public String toLocalString(){
		return ODateFormat.format(this, mLocalFormat);
	}
	
	public String toShotString(){
		return ODateFormat.format(this, mShortFormat);
	}

}
