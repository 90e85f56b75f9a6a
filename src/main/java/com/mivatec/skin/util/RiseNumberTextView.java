/*
 * Shows a number counting up from 0 to a target over a set time, then calls an optional end
 * listener. Callers set the target with one of the withNumber overloads, which also picks
 * whole-number or two-decimal display. They may call setDuration and setOnEndListener, then call
 * start. Each start builds a new ValueAnimator that reads these fields at that moment, so changes
 * made later do not affect an animation already running.
 */
package com.mivatec.skin.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字从0增长到目标值的TextView
 */
public class RiseNumberTextView extends TextView implements IRiseNumber {

	public interface EndListener {
		public void onEndFinish();
	}

	private float mNumber;
	/**
	 * Set by withNumber(int); false after withNumber(float).
	 */
	private boolean mIsInt;
	private long mDuration = 1000;
	private EndListener mEndListener;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void start() {
		ValueAnimator animator = ValueAnimator.ofFloat(0, mNumber);
		animator.setDuration(mDuration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// The cast truncates, so 6.97 shows as 6; %.2f formats in the default locale, so
				// the decimal mark can differ.
				setText(mIsInt ? String.valueOf((int) value) : String.format("%.2f", value));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mEndListener != null) {
					mEndListener.onEndFinish();
				}
			}
		});
		animator.start();
	}

	@Override
	public void withNumber(int number) {
		mNumber = number;
		mIsInt = true;
	}

	@Override
	public void withNumber(float number) {
		mNumber = number;
		mIsInt = false;
	}

	@Override
	public void setDuration(long duration) {
		mDuration = duration;
	}

	@Override
	public void setOnEndListener(EndListener callback) {
		mEndListener = callback;
	}
}
