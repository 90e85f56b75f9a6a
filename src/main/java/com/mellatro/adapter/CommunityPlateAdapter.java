/*
 * Lists community boards as rows showing the board's icon, name, latest topic title and a count
 * prefixed with "今日 ". getItemView builds a QuestionItemView per row. onContainerChanged must have
 * created the shared BitmapUtils before any row is bound, since onResume loads icons through it.
 */
package com.mellatro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.ui.OImageView;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.entity.CommunityPlateList;

import java.util.List;

@SuppressWarnings("rawtypes")
public class CommunityPlateAdapter extends OAdapter<CommunityPlateList> {
	
	int mPad;
	int mPadH;
	boolean mShowTitle;
	public void setShowTitle(boolean showTitle) {
		this.mShowTitle = showTitle;
		// Besides storing the flag, this caches the adapter's current data provider in answers as
		// of this call.
		answers = getDataProvider();
	}
	
	protected BitmapUtils mBitmapUtils;

	@SuppressWarnings("unchecked")
	@Override
	protected void onContainerChanged() {
		// Rebuilt on each container change so icon loading and the 6dp and 3dp pixel paddings
		// follow the current context.
		mBitmapUtils = new BitmapUtils(getContext());
		mPad = (int) OUtil.dp2px(getContext(), 6);
		mPadH = (int) OUtil.dp2px(getContext(), 3);
	}

	class QuestionItemView extends OItemView<CommunityPlateList> {
        //板块详细布局
		protected LinearLayout mPlateDetailLayout;
		//板块头像
        protected OImageView   mDoctorImage; 
        //板块标题
        protected TextView       mTitleText;
        //板块描述文字
        protected TextView		 mDescribeText;
        //板块邀请数
        protected TextView		 mInvitationNumText;
        

		@SuppressLint("NewApi")
		public QuestionItemView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			
			setContentView(R.layout.item_community_plate);
			//板块详细布局
			mPlateDetailLayout = findViewById(R.id.linerarlayout_platedetail,LinearLayout.class);
			
			//板块头像
			mDoctorImage   = findViewById(R.id.img_doctor_icon, OImageView.class);
			//板块标题
			mTitleText   =    findViewById(R.id.text_title,   TextView.class);
			//板块描述文字
			mDescribeText = findViewById(R.id.text_describe, TextView.class);
			//板块邀请数
			mInvitationNumText = findViewById(R.id.text_invitation_num, TextView.class);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onResume() {
			// A null name or topic title clears that text view.
			if(mDataProvider.name != null ){
				mTitleText  .setText(mDataProvider.name);
			}else{
				mTitleText.setText("");
			}if(mDataProvider.new_topic_title!=null){
				mDescribeText.setText(mDataProvider.new_topic_title);
			}else{
				mDescribeText.setText("");
			}
			
			// todaynew is concatenated as is, so a value of 5 shows "今日 5".
			mInvitationNumText.setText("今日 " + mDataProvider.todaynew);

			String iconPath = mDataProvider.pic;
			// The default icon is set before any load, so a null or blank path leaves the default
			// rather than whatever the view showed before.
			mDoctorImage.setImageResource(R.drawable.ic_img_default);
			if (iconPath != null && !iconPath.trim().equals("")) {
				mBitmapUtils.configDefaultLoadingImage(R.drawable.ic_img_default);
				mBitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_img_default);
				// On a failed load the callback puts the default icon back explicitly, in addition
				// to the failure image configured above.
				mBitmapUtils.display(mDoctorImage, iconPath, new OBitmapLoadCallBack<View>() {
					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
						mDoctorImage.setImageResource(R.drawable.ic_img_default);
						
					}
				});
			}
			
			

		}



}

	@SuppressWarnings("rawtypes")
	List<CommunityPlateList> answers;

	@Override
	public IItemView<CommunityPlateList> getItemView() {
		return new QuestionItemView(getContext());
	}
	
	
}
