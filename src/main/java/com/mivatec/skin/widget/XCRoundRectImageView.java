/*
 * Draws the ImageView clipped to a rounded rectangle the size of the view, so the picture's
 * corners are cut off.
 */
package com.mivatec.skin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is drawn with rounded corners.
 */
public class XCRoundRectImageView extends ImageView {
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public XCRoundRectImageView(Context context) {
		super(context);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is 5 dp converted to pixels, e.g. 15 px at density 3.
		float radius = 5 * getResources().getDisplayMetrics().density;
		// The rectangle covers the whole view, padding included.
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		// Saving before the clip and restoring after keeps the clip from affecting later drawing
		// on the same canvas.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
