package cn.o.app.lbs;

/**
 * 地理位置, OLocationListener回调的参数
 */
public class OLocation {
}
