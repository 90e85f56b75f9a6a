package com.soltazo.common.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.weldevel.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新的头部或上拉加载的底部：一行提示文字和一个进度圈，头部还有最后更新时间。
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final boolean mHeader;
	private final View mContent;
	private final View mProgressBar;
	private final TextView mHintView;
	private final TextView mTimeView;
	private State mState = State.NONE;

	/**
	 * @param header true 为下拉刷新的头部，false 为加载更多的底部
	 */
	public LoadingLayout(Context context, boolean header) {
		super(context);
		mHeader = header;
		if (header) {
			LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, true);
			mContent = findViewById(R.id.pull_to_refresh_header_content);
			mProgressBar = findViewById(R.id.pull_to_refresh_header_progressbar);
			mHintView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
			mTimeView = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);
		} else {
			LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, this, true);
			mContent = findViewById(R.id.pull_to_load_footer_content);
			mProgressBar = findViewById(R.id.pull_to_load_footer_progressbar);
			mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
			mTimeView = null;
		}
		setState(State.RESET);
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void setState(State state) {
		mState = state;
		mProgressBar.setVisibility(state == State.REFRESHING || state == State.LOADING ? View.VISIBLE : View.GONE);
		mHintView.setVisibility(View.VISIBLE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHintView.setText(mHeader ? R.string.pull_to_refresh_header_hint_ready
					: R.string.pull_to_refresh_footer_hint_ready);
			break;
		case REFRESHING:
		case LOADING:
			mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		case NO_MORE_DATA:
			mHintView.setText(R.string.pull_to_refresh_no_more_data);
			break;
		default:
			mHintView.setText(mHeader ? R.string.pull_to_refresh_header_hint_normal
					: R.string.pull_to_refresh_header_hint_normal2);
			break;
		}
	}

	/**
	 * 直接设置提示文字，null 清空
	 */
	public void setHintText(String text) {
		mHintView.setText(text);
	}

	/**
	 * 头部显示"最后更新时间"为现在
	 */
	public void setLastUpdatedLabel() {
		if (mTimeView != null) {
			mTimeView.setText(getContext().getString(R.string.pull_to_refresh_header_last_time)
					+ new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		}
	}

	@Override
	public void onPull(float scaleOfLayout) {
		mContent.setAlpha(Math.min(1f, Math.max(0.3f, scaleOfLayout)));
	}

	@Override
	public int getContentSize() {
		return mContent.getHeight() > 0 ? mContent.getHeight() : getMeasuredHeight();
	}
}
