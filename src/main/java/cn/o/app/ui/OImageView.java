/*
 * Image view that, in round-rect mode, clips its image drawing to a rounded rectangle with an 8dp
 * corner radius.
 */
package cn.o.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片控件: 可裁成圆角矩形
 */
public class OImageView extends ImageView {

	protected boolean mIsRoundRect;
	protected float mRadius;
	protected Path mClip = new Path();

	public OImageView(Context context) {
		this(context, null);
	}

	public OImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRadius = 8 * context.getResources().getDisplayMetrics().density;
	}

	public void setIsRoundRect(boolean isRoundRect) {
		mIsRoundRect = isRoundRect;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mIsRoundRect) {
			super.onDraw(canvas);
			return;
		}
		mClip.reset();
		// The path is rebuilt on each draw from the current size, so it follows resizing.
		mClip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadius, mRadius, Path.Direction.CW);
		// save and restore confine the clip to the image; the background is drawn before onDraw
		// and stays unclipped.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
