package cn.o.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.o.app.R;

/**
 * 图片控件: 可裁成圆形或圆角矩形并描边, 无图时显示默认图
 */
public class OImageView extends ImageView {

	protected boolean mIsCircle;
	protected boolean mIsRoundRect;
	protected float mRadius;
	protected float mBorderWidth;
	protected int mBorderColor;
	protected Path mClip = new Path();
	protected Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public OImageView(Context context) {
		this(context, null);
	}

	public OImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRadius = 8 * context.getResources().getDisplayMetrics().density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OImageView, defStyle, 0);
			mRadius = a.getDimension(R.styleable.OImageView_android_radius, mRadius);
			mIsCircle = a.getBoolean(R.styleable.OImageView_isCircle, false);
			mIsRoundRect = a.getBoolean(R.styleable.OImageView_isRoundRect, false);
			mBorderWidth = a.getDimension(R.styleable.OImageView_borderWidth, 0);
			mBorderColor = a.getColor(R.styleable.OImageView_borderColor, 0);
			Drawable drawableDefault = a.getDrawable(R.styleable.OImageView_drawableDefault);
			a.recycle();
			if (drawableDefault != null && getDrawable() == null) {
				setImageDrawable(drawableDefault);
			}
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setIsRoundRect(boolean isRoundRect) {
		mIsRoundRect = isRoundRect;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mIsCircle && !mIsRoundRect) {
			super.onDraw(canvas);
			return;
		}
		RectF bounds = new RectF(0, 0, getWidth(), getHeight());
		float radius = mIsCircle ? Math.min(getWidth(), getHeight()) / 2f : mRadius;
		mClip.reset();
		if (mIsCircle) {
			mClip.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
		} else {
			mClip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			canvas.drawPath(mClip, mBorderPaint);
		}
	}
}
