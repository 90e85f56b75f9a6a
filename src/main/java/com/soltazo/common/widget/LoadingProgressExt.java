/*
 * Shows one shared, non-cancelable loading dialog with a spinning image, kept in static fields.
 * showProgressDialog builds a new dialog only when none is showing. dismiss closes it and clears
 * both static references, so the next show starts fresh. setMessage writes to the tip view of
 * whichever dialog was built last.
 */
package com.soltazo.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.weldevel.R;

public class LoadingProgressExt {

	static TextView alert;
	private static Dialog dlg;

	/**
	 * Builds, animates and shows the dialog, and stores it and its tip view in the static fields.
	 */
	private static Dialog createDialog(Context context, int msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView); // 提示文字
		// The tip text is hidden, so the message set here and through setMessage stays out of
		// sight unless visibility is changed.
		tipTextView.setVisibility(View.GONE);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
		
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		
		tipTextView.setText(msg);
		alert = tipTextView;
		dlg = new Dialog(context, R.style.loading_dialog);
		// Shown before its content is set, and the content view is then stretched to match the
		// parent in both directions.
		dlg.show();
		dlg.setCancelable(false);
		dlg.setContentView(layout1, new LinearLayout.LayoutParams(-1, -1));
		return dlg;
	}

	public static void dismiss() {

		try {
			if (isShowing()) {
				dlg.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when dismiss threw, so a failed dismiss still lets the next call build a
		// new dialog.
		dlg = null;
		alert = null;

	}

	public static boolean isShowing() {
		return dlg != null ? dlg.isShowing() : false;
	}

	public static void showProgressDialog(Context context, int textResource) {
		// A dialog that exists but is no longer showing is replaced, not reused.
		if (dlg == null || !isShowing())
			createDialog(context, textResource);
	}

	public static void setMessage(String message) {
		if (alert != null)
			alert.setText(message);
	}

}
