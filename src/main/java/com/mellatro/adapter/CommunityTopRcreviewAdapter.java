/*
 * Lists the comments on a topic, each row showing the commenter's head image, name, a time text,
 * the comment and, under it, one generated line per reply. getItemView creates a QuestionItemView
 * per row. onCreate finds the views from the layout, and onResume fills them from mDataProvider,
 * whose cuser, content and reply must be non-null. The BitmapUtils built in onContainerChanged is
 * passed to CommonUtility.displayHeadImage, so the container must be set before any row is bound.
 */
package com.mellatro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.entity.CommunityTopicDetail;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题评论适配器
 *
 */
@SuppressWarnings("rawtypes")
public class CommunityTopRcreviewAdapter extends OAdapter<CommunityTopicDetail.Comments> {
	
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
		mBitmapUtils = new BitmapUtils(getContext());
		mPad = (int) OUtil.dp2px(getContext(), 6);
		mPadH = (int) OUtil.dp2px(getContext(), 3);
	}

	class QuestionItemView extends OItemView<CommunityTopicDetail.Comments> {
		
		
		protected OImageView   mDoctorImage; 
		protected TextView       mTitleText;       //评论主题标题
		protected TextView       mDoctorTitleText;
		protected TextView       mDoctorNameText; 
		protected TextView       mPushFromText;
		protected TextView       mDateText;       //时间
		//回复楼主和内容
		protected TextView       mContentText;  //内容
		protected TextView       mHuifutubiaoText;
		protected HorizontalScrollView mImgsScroll;
		protected TextView       mHuiFuNumText;
		//回复内容
		protected LinearLayout mHuifuLayoutLin;
		

		@SuppressLint("NewApi")
		public QuestionItemView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			
			setContentView(R.layout.item_community_topicreview);
			mDoctorImage   = findViewById(R.id.img_doctor_icon, OImageView.class);
			mHuifutubiaoText   =    findViewById(R.id.text_huifulouzhu,   TextView.class);
			mDoctorNameText = findViewById(R.id.text_nickname, TextView.class);
			mDateText = findViewById(R.id.text_date, TextView.class);
			mContentText   =  findViewById(R.id.text_content,   TextView.class);
			mHuifuLayoutLin = findViewById(R.id.layoutlin_huifu,LinearLayout.class);
		}

		@Override
		public void onResume() {
			//对应控件赋值
			String iconPath = mDataProvider.cuser.pic;
			// The commenter's sex is passed along with the icon path and the shared loader to
			// CommonUtility.displayHeadImage.
			CommonUtility.displayHeadImage(mDoctorImage, mBitmapUtils, iconPath, getContext().getResources(),mDataProvider.cuser.sex);
			mDoctorNameText.setText(mDataProvider.cuser.name);
			//日期处理
			if(mDataProvider.ctime!=null){
				System.out.println("============111111111111111=====mDataProvider.ctime======="+mDataProvider.ctime);
				// The date text comes from CommonUtility.getTimeDiff with the arguments 5 and 10;
				// with a null ctime the view keeps its previous text.
				mDateText.setText(CommonUtility.getTimeDiff(mDataProvider.ctime.toString(),5, 10));
			}
			
			//1.评论内容处理
			String commentString = mDataProvider.content.replace("????","[表情]");
			mContentText.setText(commentString);
			//评论回复
			mHuifuLayoutLin.removeAllViews();
			ArrayList<CommunityTopicDetail.Reply> replies = mDataProvider.reply;
			// The reply area is shown by default and hidden again below only when there are no
			// replies.
			mHuifuLayoutLin.setVisibility(View.VISIBLE);
			if(replies.size()>0){
				for(int i =0;i<replies.size();i++){
					// Each reply becomes a horizontal row holding the replier's name followed by a
					// colon, then the reply text, both at size 10.
					LinearLayout linearlayout = new LinearLayout(getContext());
					linearlayout.setBackgroundResource(R.color.bg_layout_comment);
					linearlayout.setId(R.id.id_comment_layout);
					LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					linearlayout.setOrientation(LinearLayout.HORIZONTAL);
					
					//第一个评论
					TextView textView1 = new TextView(getContext());
					textView1.setId(R.id.id_comment_tv1);
					LinearLayout.LayoutParams paramsTv1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);   
				    // The name sits 6dp from the left edge with 2dp above and below; the reply
				    // text, set up in paramsTv2, starts 4dp after the name.
				    paramsTv1.setMargins((int) OUtil.dp2px(getContext(), 6),(int) OUtil.dp2px(getContext(), 2), 0, (int)OUtil.dp2px(getContext(), 2)); 					
					textView1.setLayoutParams(paramsTv1);
					textView1.setText(replies.get(i).cuser.name+":");
					textView1.setTextSize(10);
					textView1.setTextColor(getResources().getColor(R.color.bg_tv1_comment));
					linearlayout.addView(textView1);
					
					//第二个评论
					TextView textView2 = new TextView(getContext());
					textView2.setId(R.id.id_comment_tv2);
					LinearLayout.LayoutParams paramsTv2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);   
					paramsTv2.setMargins((int) OUtil.dp2px(getContext(), 4),(int)OUtil.dp2px(getContext(), 2), 0, (int)OUtil.dp2px(getContext(), 2)); 
					textView2.setLayoutParams(paramsTv2);
					String replesString = replies.get(i).content.replace("????","[表情]");
					textView2.setText(replesString);
					textView2.setTextSize(10);
					textView2.setTextColor(getResources().getColor(R.color.bg_tv2_comment));
					linearlayout.addView(textView2);
					//添加到主布局
					mHuifuLayoutLin.addView(linearlayout,paramsLayout);
				}
			} else {
				mHuifuLayoutLin.setVisibility(View.GONE);
			}
		}



}

	@SuppressWarnings("rawtypes")
	List<CommunityTopicDetail.Comments> answers;

	@Override
	public IItemView<CommunityTopicDetail.Comments> getItemView() {
		return new QuestionItemView(getContext());
	}
	
	
}
