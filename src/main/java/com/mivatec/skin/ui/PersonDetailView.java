package com.mivatec.skin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.utils.CommonUtility;

/**
 * Header card of a user: avatar, name, and sex and age. The child views are bound in
 * onFinishInflate, as in PersonDetailReCommentView, so setMessage works only on an inflated view.
 */
public class PersonDetailView extends RelativeLayout {
	private OImageView mImage;
	private TextView mName;
	private TextView mMessage;

	public PersonDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PersonDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonDetailView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImage = (OImageView) findViewById(R.id.img_patient_icon);
		mName = (TextView) findViewById(R.id.text_patient_name);
		mMessage = (TextView) findViewById(R.id.text_patient_id);
	}

	public void setMessage(User user, BitmapUtils bitmapUtils, String pic) {
		String birth = user.Birth == null ? null : user.Birth.toString();
		mMessage.setText(CommonUtility.sex.get(user.Sex) + "，" + CommonUtility.getAgeByBirthday(birth) + "岁");
		// As in PersonDetailReCommentView, the name is written only when the current user is a doctor.
		if (CommonUtility.isDoctor()) {
			mName.setText(user.Name);
		}
		CommonUtility.displayHeadImage(mImage, bitmapUtils, pic, getContext().getResources(), user.Sex);
	}
}
