/*
 * Measures and lays out children in rows with one shared place() pass: onMeasure runs it to size
 * the content, onLayout runs it again to position children. Children are measured first so place()
 * can read their measured sizes; GONE children take no space, and children past mMaxLines get a
 * zero-size frame.
 */
package cn.o.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.o.app.R;

/**
 * 流式布局: 子控件从左到右排列, 一行放不下时换行; 超出最大行数的子控件不显示
 */
public class FlowLayout extends ViewGroup {

	protected int mMaxLines = Integer.MAX_VALUE;
	protected int mHorizontalGap;
	protected int mVerticalGap;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			// Max lines and the two gaps come from the android attributes in the FlowLayout
			// styleable; gaps default to 0 and max lines to unlimited.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
			mMaxLines = a.getInt(R.styleable.FlowLayout_android_maxLines, mMaxLines);
			mHorizontalGap = a.getDimensionPixelSize(R.styleable.FlowLayout_android_horizontalGap, 0);
			mVerticalGap = a.getDimensionPixelSize(R.styleable.FlowLayout_android_verticalGap, 0);
			a.recycle();
		}
	}

	/** maxLines不大于0时不限行数 */
	public void setMaxLines(int maxLines) {
		mMaxLines = maxLines > 0 ? maxLines : Integer.MAX_VALUE;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an UNSPECIFIED width rows never wrap, so every child goes on one line.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int[] size = place(maxWidth, false);
		setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/**
	 * 按行排布子控件, layout为false时只计算
	 *
	 * @return 内容的宽和高(不含超出最大行数的子控件)
	 */
	private int[] place(int maxWidth, boolean layout) {
		int x = 0, y = 0, lineHeight = 0, lines = 1, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// A child wraps only when the row already holds something, so a child wider than
			// maxWidth still gets a row of its own.
			if (x > 0 && x + w > maxWidth) {
				lines++;
				x = 0;
				y += lineHeight + mVerticalGap;
				lineHeight = 0;
			}
			int left = getPaddingLeft() + x, top = getPaddingTop() + y;
			if (lines > mMaxLines) {
				// 超出最大行数: 不显示
				if (layout) {
					child.layout(left, top, left, top);
				}
				continue;
			}
			if (layout) {
				child.layout(left, top, left + w, top + h);
			}
			width = Math.max(width, x + w);
			x += w + mHorizontalGap;
			lineHeight = Math.max(lineHeight, h);
		}
		// Past the limit, y is already the top of the first hidden row, so subtracting one gap
		// gives the bottom of the last shown row; two rows 40 high with gap 10 and maxLines 1 give
		// y 50 and height 40.
		return new int[] { width, lines > mMaxLines ? y - mVerticalGap : y + lineHeight };
	}
}
