package cn.o.app.event.listener;

import android.content.Context;
import android.content.Intent;

import cn.o.app.event.Listener;

/**
 * Activity执行结果监听器接口
 */
public interface OnActivityResultListener extends Listener {
    /**
     * Event type name, identical to the callback method it identifies.
     */
    public static final String EVENT_TYPE = "onActivityResult";

    /**
     * 当活动被唤醒并等待时发生
     * 
     * @param context 关联的上下文
     * @param requestCode 请求码
     * @param resultCode 活动结果码
     * @param data 活动结果数据
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data);
}
