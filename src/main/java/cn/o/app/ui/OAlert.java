/*
 * Builds a rounded dialog whose title, message, cancel and OK views start GONE and appear only
 * after a setter gives them non-null text. Content views go into a frame between the message and
 * the buttons. The OK and cancel buttons dismiss unless the listener's handler returns true; every
 * dismissal calls the listener's onDismiss and then the separate dismiss listener. The window
 * width is set to 85% of the screen on each show().
 */
package cn.o.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框: 标题, 消息, 自定义内容区及确定/取消按钮; 设置了文字的部分才显示
 */
public class OAlert extends ODialog {

	/**
	 * 提示框监听器, onOK和onCancel返回true时提示框保持打开
	 */
	public static abstract class OAlertListener {
		public abstract boolean onOK(OAlert alert);

		public abstract boolean onCancel(OAlert alert);

		/**
		 * Its return value is ignored by the dismiss handler.
		 */
		public boolean onDismiss(OAlert alert) {
			return false;
		}
	}

	protected TextView mTitle;
	protected TextView mMessage;
	protected FrameLayout mContent;
	protected TextView mOK;
	protected TextView mCancel;
	protected OAlertListener mListener;
	protected DialogInterface.OnDismissListener mDismissListener;

	public OAlert(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackground(bg);
		int pad = dp(16);
		root.setPadding(pad, pad, pad, pad);

		mTitle = newText(context, 18, Color.BLACK);
		mMessage = newText(context, 15, Color.DKGRAY);
		mContent = new FrameLayout(context);
		LinearLayout buttons = new LinearLayout(context);
		mCancel = newText(context, 16, Color.GRAY);
		mOK = newText(context, 16, Color.parseColor("#009688"));
		// Buttons get horizontal padding and a half-size top padding to space them from the
		// content above.
		mCancel.setPadding(pad, pad / 2, pad, 0);
		mOK.setPadding(pad, pad / 2, pad, 0);
		buttons.setGravity(Gravity.RIGHT);
		buttons.addView(mCancel);
		buttons.addView(mOK);
		root.addView(mTitle);
		root.addView(mMessage);
		root.addView(mContent);
		root.addView(buttons);
		// Calls the superclass directly because this class's setContentView puts views inside
		// mContent, which is itself a child of root.
		super.setContentView(root);

		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener the button always dismisses.
				if (mListener == null || !mListener.onOK(OAlert.this)) {
					dismiss();
				}
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener == null || !mListener.onCancel(OAlert.this)) {
					dismiss();
				}
			}
		});
		// 返回键或点击外部取消时同样通知onCancel, 此时不能保持打开
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onCancel(OAlert.this);
				}
			}
		});
		// A dialog keeps a single dismiss listener, so outside code must register through
		// setDismissListener; calling setOnDismissListener would replace this one and the
		// OAlertListener callback with it.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onDismiss(OAlert.this);
				}
				if (mDismissListener != null) {
					mDismissListener.onDismiss(dialog);
				}
			}
		});
	}

	private TextView newText(Context context, int sp, int color) {
		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		text.setTextColor(color);
		text.setVisibility(View.GONE);
		return text;
	}

	private int dp(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	private static void setText(TextView view, CharSequence text) {
		view.setText(text);
		// Null text hides the view; any other text shows it.
		view.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		setText(mTitle, title);
	}

	@Override
	public void setTitle(int titleId) {
		setText(mTitle, getContext().getString(titleId));
	}

	public void setMessage(String message) {
		setText(mMessage, message);
	}

	public void setOK(String ok) {
		setText(mOK, ok);
	}

	public void setCancel(String cancel) {
		setText(mCancel, cancel);
	}

	public void setListener(OAlertListener listener) {
		mListener = listener;
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * 设定标题下方的内容区, 按钮保留
	 */
	@Override
	public void setContentView(View view) {
		mContent.removeAllViews();
		mContent.addView(view);
	}

	@Override
	public void setContentView(int layoutResID) {
		mContent.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, mContent);
	}

	@Override
	public void show() {
		super.show();
		// Width is 85% of the current screen width in pixels, so 1080 gives 918; height wraps the
		// content.
		getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 85 / 100,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
