package com.soltazo.common.pullrefresh;

/**
 * Used by a refresh header or footer. State changes arrive through setState, pull progress through
 * onPull as 0 to 1, and getContentSize gives the pull height.
 */
public interface ILoadingLayout {

	/**
	 * 
	 * 该枚举类用于标识下拉刷新上拉加载更多的状态
	 * 
	 * 
	 */
	public enum State {
		/**
		 * 正常状态
		 * */
		NONE,
		/**
		 * 重置状态 *
		 */
		RESET,
		/**
		 * 可以开始刷新 *
		 */
		PULL_TO_REFRESH,
		/**
		 * 可释放刷新
		 */
		RELEASE_TO_REFRESH,
		/**
		 * 刷新中
		 */
		REFRESHING,
		/**
		 * 加载中
		 * **/
		@Deprecated
		LOADING,
		/**
		 * 无更多数据
		 * */
		NO_MORE_DATA;
	}

	public State getState();

	/**
	 * 
	 * 该方法用于设置刷新状态
	 * 
	 * @param state
	 */
	public void setState(State state);

	/**
	 * 
	 * 这个方法是根据结合拉动Header设置的高度（Header.getHeight() + 将要拉动的高度） *
	 * 和Header本身的高度的比例去设置颜色渐变的 *
	 * 
	 * @param scaleOfLayout 0-1
	 */
	public void onPull(float scaleOfLayout);

	/**
	 * 
	 * 该方法返回刷新头或者布局的实际高度
	 */
	public int getContentSize();

}
