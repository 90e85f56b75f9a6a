package cn.o.app.event;

import java.util.List;

/**
 * 事件分发接口
 */
public interface IDispatcher {
    /**
     * 获取唯一对象监听器
     * 
     * @return 需要获取的唯一对象监听器
     */
    public Listener getListener();

    /**
     * 获取指定类型的唯一对象监听器
     *
     * @param type 指定类型
     * @return 需要获取的唯一对象监听器
     */
    public Listener getListener(String type);

    /**
     * 获取所有监听器
     *
     * @return 需要获取的监听器列表
     */
    public List<Listener> getListeners();

    /**
     * 获取指定类型的监听器列表
     *
     * @param type 指定类型
     * @return 需要获取的监听器列表
     */
    public List<Listener> getListeners(String type);

    /**
     * 获取指定监听器类型的监听器列表
     *
     * @param type 指定监听器类型
     * @return 需要获取的监听器列表
     */
    public <T extends Listener> List<T> getListeners(Class<T> type);

    /**
     * 获取指定类型和指定监听器类型的监听器列表
     *
     * @param type 指定类型
     * @param listenerType 指定监听器类型
     * @return 需要获取的监听器列表
     */
    public <T extends Listener> List<T> getListeners(String type, Class<T> listenerType);

    /**
     * 设定唯一对象监听器
     * 
     * @param listener 指定唯一对象监听器
     */
    public void setListener(Listener listener);

    /**
     * 设定指定类型的唯一对象监听器
     *
     * @param type 指定类型
     * @param listener 指定唯一对象监听器
     */
    public void setListener(String type, Listener listener);

    /**
     * 增加监听器
     * 
     * @param listener 需要增加的监听器
     */
    public void addListener(Listener listener);

    /**
     * 增加指定类型的监听器
     *
     * @param type 指定类型
     * @param listener 需要增加的监听器
     */
    public void addListener(String type, Listener listener);

    /**
     * 检查是否存在指定监听器
     * 
     * @param listener 指定监听器
     * @return 是否存在指定监听器
     */
    public boolean hasListener(Listener listener);

    /**
     * 检查是否存在指定类型的指定监听器
     *
     * @param type 指定类型
     * @param listener 指定监听器
     * @return 是否存在指定监听器
     */
    public boolean hasListener(String type, Listener listener);

    /**
     * 移除指定监听器
     * 
     * @param listener 需要移出的监听器
     */
    public void removeListener(Listener listener);

    /**
     * 移除指定类型的指定监听器
     *
     * @param type 指定类型
     * @param listener 需要移出的监听器
     */
    public void removeListener(String type, Listener listener);

    /**
     * 移除所有指定类型的监听器
     */
    public void removeAllListeners();

    /**
     * 移除该指定类型的所有监听器
     *
     * @param type 指定类型
     */
    public void removeAllListeners(String type);
}
