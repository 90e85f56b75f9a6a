package cn.o.app.task;

/**
 * 可被停止接口
 */
public interface IStopable {
	/**
	 * 停止
	 *
	 * @return 仅在首次停止时返回true
	 */
	public boolean stop();
}
