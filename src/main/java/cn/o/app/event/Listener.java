package cn.o.app.event;

/**
 * 监听器接口
 * 
 */
public interface Listener {}
