package cn.o.app.qrcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.o.app.R;

/**
 * Stand-in for the camera QR scanner: the camera is a device, so this view draws only the
 * viewfinder (mask, frame, laser line) and takes no pictures. A decoded text is handed in through
 * {@link #onDecode(String)}, which reports it to the CaptureListener as a real scan would.
 */
public class CaptureView extends View {

	public interface CaptureListener {
		public void onCapture(String text);
	}

	protected CaptureListener mListener;
	protected int mLaserColor;
	protected int mFrameColor;
	protected int mMaskColor;
	protected Paint mPaint = new Paint();

	public CaptureView(Context context) {
		this(context, null);
	}

	public CaptureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CaptureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CaptureView, defStyle, 0);
		mLaserColor = a.getColor(R.styleable.CaptureView_laserColor, Color.GREEN);
		mFrameColor = a.getColor(R.styleable.CaptureView_frameColor, Color.WHITE);
		mMaskColor = a.getColor(R.styleable.CaptureView_maskColor, 0x80000000);
		a.recycle();
	}

	public void setListener(CaptureListener listener) {
		mListener = listener;
	}

	/**
	 * 交出一次解码结果
	 */
	public void onDecode(String text) {
		if (mListener != null) {
			mListener.onCapture(text);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 2 / 3;
		int left = (w - side) / 2, top = (h - side) / 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mMaskColor);
		canvas.drawRect(0, 0, w, top, mPaint);
		canvas.drawRect(0, top + side, w, h, mPaint);
		canvas.drawRect(0, top, left, top + side, mPaint);
		canvas.drawRect(left + side, top, w, top + side, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mFrameColor);
		canvas.drawRect(left, top, left + side, top + side, mPaint);
		mPaint.setColor(mLaserColor);
		canvas.drawLine(left, top + side / 2, left + side, top + side / 2, mPaint);
	}
}
