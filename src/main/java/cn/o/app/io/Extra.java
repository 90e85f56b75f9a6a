/*
 * Turns the object itself into a JSON string stored under EXTRA_KEY of an Intent or Bundle, and
 * fills its own fields back from that string, both through JsonUtil.convert. Subclasses supply the
 * fields; putTo on one side and the matching getFrom on the other carry them between components.
 */
package cn.o.app.io;

import android.content.Intent;
import android.os.Bundle;

import cn.o.app.json.JsonUtil;

/**
 * 携带数据默认类
 */
public class Extra implements INoProguard {
    /**
     * Intent/Bundle携带数据Extra的键
     */
    public static final String EXTRA_KEY = "extra";

    /**
     * 从Intent携带数据解析当前扩展数据对象
     * 
     * @param intent Intent携带数据
     * @return 当前扩展数据对象是否解析成功
     */
    public boolean getFrom(Intent intent) {
        // Any exception, e.g. a null intent or an unconvertible string, is swallowed and seen only
        // as a false return; the other three methods follow the same pattern.
        boolean result = false;
        try {
            JsonUtil.convert(intent.getStringExtra(EXTRA_KEY), this);
            result = true;
        } catch (Exception e) {}
        return result;
    }

    /**
     * 将当前扩展数据对象转化为Intent携带数据
     * 
     * @param intent Intent携带数据
     * @return 是否转化成功
     */
    public boolean putTo(Intent intent) {
        boolean result = false;
        try {
            intent.putExtra(EXTRA_KEY, JsonUtil.convert(this));
            result = true;
        } catch (Exception e) {}
        return result;
    }

    /**
     * 从Bundle携带数据解析当前扩展数据对象
     * 
     * @param bundle Bundle携带数据
     * @return 当前扩展数据对象是否解析成功
     */
    public boolean getFrom(Bundle bundle) {
        boolean result = false;
        try {
            JsonUtil.convert(bundle.getString(EXTRA_KEY), this);
            result = true;
        } catch (Exception e) {}
        return result;
    }

    /**
     * 将当前扩展数据对象转化为Bundle携带数据
     * 
     * @param bundle Bundle携带数据
     * @return 是否转化成功
     */
    public boolean putTo(Bundle bundle) {
        boolean result = false;
        try {
            bundle.putString(EXTRA_KEY, JsonUtil.convert(this));
            result = true;
        } catch (Exception e) {}
        return result;
    }
}
