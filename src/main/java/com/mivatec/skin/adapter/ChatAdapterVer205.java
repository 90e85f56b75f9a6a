/*
 * Sets up a chat list adapter on BaseListAdapter with a bitmap loader and the patient picture
 * path. Its view and click callbacks do no binding: getView hands back convertView unchanged, and
 * the dialog click does nothing.
 */
package com.mivatec.skin.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.ui.OImageView;

import com.soltazo.common.adapter.BaseListAdapter;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class ChatAdapterVer205 extends BaseListAdapter implements DialogInterface.OnClickListener, View.OnLongClickListener {

	private String mPatientPic;
	private BitmapUtils mBitmapUtils;

	public ChatAdapterVer205(Activity context, ArrayList<?> list, String patientPic) {
		super(context, list);
		this.context = context;
		// The loader is built from the activity, which is also kept in the private context field.
		mBitmapUtils = new BitmapUtils(this.context);
		mPatientPic = patientPic;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		return convertView;
	}

	@Override
	public boolean onLongClick(View v) {

		// Returning false leaves the long click unconsumed, so it is not swallowed here.
		return false;
	}



	class ViewHolder {
		TextView text_date;
		OImageView head_icon;
		TextView text_content;
		RelativeLayout bg_layout;
		ImageView img;
		ImageView chat_type_img_voice;
		TextView chat_voice_time;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	private Activity context;

}
