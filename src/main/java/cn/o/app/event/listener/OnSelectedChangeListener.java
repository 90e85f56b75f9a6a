package cn.o.app.event.listener;

import android.view.View;

import cn.o.app.event.Listener;

/**
 * 选定对象发生改变监听器类
 */
public abstract class OnSelectedChangeListener implements Listener {
    /**
     * 当选定对象发生改变时发生
     * 
     * @param view 相关视图对象
     * @param position 选定后的对象索引
     * @return 是否拦截改变操作
     */
    public boolean onInterceptChange(View view, int position) {
        // The default lets every change through; override and return true to block it.
        return false;
    }

    /**
     * 当选定对象发生改变时发生
     * 
     * @param view 相关视图对象
     * @param position 选定后的对象索引
     */
    public abstract void onChanged(View view, int position);
}
