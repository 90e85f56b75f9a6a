/*
 * Compound view for one comment row that shows a user's avatar, the answer's appraisal text and,
 * when the current user is a doctor, that user's name.
 */
package com.mivatec.skin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.utils.CommonUtility;

public class PersonDetailReCommentView extends RelativeLayout implements View.OnClickListener {
	private OImageView mImage;
	private TextView mName;
	private TextView mMessage;
	private Button mButton;
	private User mUser;

	public PersonDetailReCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PersonDetailReCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonDetailReCommentView(Context context) {
		super(context);
	}

	/**
	 * Child views exist only after inflation, so the lookups run here. The layout must contain
	 * these ids, or setOnClickListener throws.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImage = (OImageView) findViewById(R.id.img_patient_icon);
		mName = (TextView) findViewById(R.id.text_patient_name);
		mMessage = (TextView) findViewById(R.id.text_patient_id);
		mButton = (Button) findViewById(R.id.guanzhu);
		mButton.setOnClickListener(this);
	}

	public void onClick(View v) {
	}

	/**
	 * Needs a non-null user with Birth and an answer with Appraise. For a viewer who is not a
	 * doctor, the name keeps whatever the layout set, and the avatar loads from pic using the
	 * user's sex.
	 */
	public void setMessage(QuestionAnswer mAnsewer, User mUser, BitmapUtils mBitmapUtils, String pic) {
		this.mUser = mUser;
		StringBuilder sb = new StringBuilder();
		sb.append(CommonUtility.sex.get(mUser.Sex)).append("，").append(CommonUtility.getAgeByBirthday(mUser.Birth.toString())).append("岁");
		mMessage.setText(mAnsewer.Appraise.Content);
		if (CommonUtility.isDoctor()) {
			mName.setText(mUser.Name);
		}

		// 这里设置头像

		CommonUtility.displayHeadImage(mImage, mBitmapUtils, pic, getContext().getResources(), mUser.Sex);
	}
}
