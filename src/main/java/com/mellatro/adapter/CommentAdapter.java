/*
 * Renders appraisal entries as list rows showing comment text, relative time, the patient's name
 * and the patient's head image. The row view looks up its four views once in onCreate and fills
 * them from the bound AppraiseParent in onResume. The image loader is rebuilt whenever the
 * adapter's container changes, so rows use the current context.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.AnswerAppraiseGetListTask.AppraiseParent;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

public class CommentAdapter extends OAdapter<AppraiseParent> {

	protected BitmapUtils mBitmapUtils;

	@Override
	protected void onContainerChanged() {
		mBitmapUtils = new BitmapUtils(getContext());

	}

	@Override
	public IItemView<AppraiseParent> getItemView() {
		return new CommentItem(getContext());
	}

	class CommentItem extends OItemView<AppraiseParent> {
		TextView mContent;
		TextView mDate;
		OImageView mImg;
		TextView mName;

		public CommentItem(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			setContentView(R.layout.item_comment);
			mContent = findViewById(R.id.text_comment_content,
					TextView.class);
			mDate = findViewById(R.id.text_comment_date,
					TextView.class);
			mName = findViewById(R.id.name, TextView.class);
			mImg = findViewById(R.id.img, OImageView.class);
		}

		@Override
		public void onResume() {

			mContent.setText(mDataProvider.Appraise.Content);
			mDate.setText(CommonUtility.getTimeDiff(
					mDataProvider.Appraise.CreateTime.toString(), 0, 10));
			// A null or whitespace-only name falls back to the fixed anonymous-patient label.
			if (mDataProvider.Patient_User.Name != null
					&& !mDataProvider.Patient_User.Name.trim().equals(""))
				mName.setText(mDataProvider.Patient_User.Name);
			else
				mName.setText("匿名患者");
			String imgUrl = "";
			// A Pic value that already contains the HTTP prefix is used as a full URL. Otherwise
			// it is treated as a file name and turned into a thumbnail URL on the picture host.
			if (mDataProvider.Patient_User.Pic.contains(GlobalSettings.HTTP))
				imgUrl = mDataProvider.Patient_User.Pic;
			else
				imgUrl = "http://www.photohost.example/mfpic/"
						+ mDataProvider.Patient_User.Pic + "_th.jpg";

			CommonUtility.displayHeadImageOnly(mImg, mBitmapUtils, imgUrl,
					getContext().getResources(),
					mDataProvider.Patient_User.Sex);

		}

	}

}
