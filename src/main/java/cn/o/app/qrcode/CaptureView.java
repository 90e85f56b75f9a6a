package cn.o.app.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the camera QR scanner: the camera is a device, so this is a plain view that takes
 * no pictures. A decoded text is handed in through {@link #onDecode(String)}, which reports it to
 * the CaptureListener as a real scan would.
 */
public class CaptureView extends View {

	public interface CaptureListener {
		public void onCapture(String text);
	}

	protected CaptureListener mListener;

	public CaptureView(Context context) {
		this(context, null);
	}

	public CaptureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CaptureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
}
