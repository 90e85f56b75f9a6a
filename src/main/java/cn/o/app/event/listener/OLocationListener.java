package cn.o.app.event.listener;

import cn.o.app.event.Listener;
import cn.o.app.lbs.OLocation;

/**
 * 地理位置更新监听器接口
 */
public interface OLocationListener extends Listener {
    /**
     * 当地理位置更新时发生
     *
     * @param location 新的地理位置
     */
    public void onLocationChanged(OLocation location);
}
