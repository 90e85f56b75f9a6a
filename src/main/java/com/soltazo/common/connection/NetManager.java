/*
 * Holds process-wide network state in a lazily created shared instance: a connected flag that
 * starts true and the current ConnectNetType, which stays null until set. Nothing here detects the
 * network, so callers keep both values current through the setters.
 */
package com.soltazo.common.connection;

/**
 * 网络管理
 *
 * @ClassName: NetManager
 */
public class  NetManager {

    private static NetManager mInstance = null;
    /**
     * 当前连接网络状态
     */
    private boolean isConnect = true;

    /**
     * 当前网络类型
     */
    private ConnectNetType netType;

    // 单例模式
    private NetManager() {

    }

    public static NetManager getInstance() {
        if (mInstance == null) {
            mInstance = new NetManager();
        }
        return mInstance;

    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean isConnect) {
        this.isConnect = isConnect;
    }

    public ConnectNetType getNetType() {
        return netType;
    }

    public void setNetType(ConnectNetType netType) {
        this.netType = netType;
    }
}
