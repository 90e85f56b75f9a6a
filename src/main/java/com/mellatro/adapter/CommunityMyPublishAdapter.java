/*
 * Lists community topics as rows showing title, content, a comment count, the creation time split
 * into time and date, and a horizontal strip of picture thumbnails. getItemView creates one
 * QuestionItemView per row. onContainerChanged must run before any row is bound, because it builds
 * the shared BitmapUtils that every row uses to load its thumbnails. Each thumbnail carries its
 * index and the row's full-size URL array as tags, and the single click listener reads those tags
 * to open PhotoActivity on that picture.
 */
package com.mellatro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.o.app.ui.photo.PhotoActivity;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.connection.ConnectionCommon;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.entity.CommunityTopic;
import com.mivatec.skin.net.entity.CommunityTopicDetail;
import com.mivatec.skin.util.GlobalSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("rawtypes")
public class CommunityMyPublishAdapter extends OAdapter<CommunityTopic> {
	
	/**
	 * Padding sizes in pixels, converted from 6dp and 3dp in onContainerChanged.
	 */
	int mPad;
	int mPadH;
	boolean mShowTitle;
	/**
	 * Besides storing the flag, this caches the adapter's current data provider in answers, so
	 * answers reflects the data only as of this call.
	 */
	public void setShowTitle(boolean showTitle) {
		this.mShowTitle = showTitle;
		answers = getDataProvider();
	}
	
	protected BitmapUtils mBitmapUtils;

	@SuppressWarnings("unchecked")
	@Override
	protected void onContainerChanged() {
		// Rebuilt whenever the container changes, so the loader and the pixel paddings use the
		// current context; row binding calls mBitmapUtils, so this must have run first.
		mBitmapUtils = new BitmapUtils(getContext());
		mPad = (int) OUtil.dp2px(getContext(), 6);
		mPadH = (int) OUtil.dp2px(getContext(), 3);
	}

	class QuestionItemView extends OItemView<CommunityTopic> {
		
		protected TextView mTitleText;
		protected TextView mContentText;
		protected HorizontalScrollView mImgsScroll;
		protected LinearLayout mImgsLayout;
		protected TextView mHuiFuNumText;
		//时间
		protected TextView mTimesText;
		//日期
		protected TextView mDatasText;
	

		@SuppressLint("NewApi")
		public QuestionItemView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			
			setContentView(R.layout.item_community_mypublish);
			mTitleText   =    findViewById(R.id.text_title,   TextView.class);
			mContentText =    findViewById(R.id.text_content, TextView.class);
			mImgsScroll  =    findViewById(R.id.hsv_imgs,     HorizontalScrollView.class);
			mImgsLayout  =    findViewById(R.id.ll_imgs, LinearLayout.class);
			mHuiFuNumText = findViewById(R.id.text_huifu_num, TextView.class);
			mTimesText    = findViewById(R.id.time_text, TextView.class);
			mDatasText    = findViewById(R.id.data_text, TextView.class);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onResume() {
			mTitleText  .setText(mDataProvider.title);
			mContentText.setText(mDataProvider.content);
			mHuiFuNumText.setText(mDataProvider.commentNum);
			//日期和时间格式化处理
			if(mDataProvider.ctime!=null){
				SimpleDateFormat s1=new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
				//时间格式化处理
				SimpleDateFormat s2=new java.text.SimpleDateFormat("HH:mm",Locale.getDefault());
				//日期格式化处理
				try {
					// ctime must read as yyyy-MM-dd HH:mm. Its HH:mm part goes to the time view,
					// and its MM-dd part, with the dash turned into a dot, goes to the date view.
					// If ctime is null or fails to parse, both views keep whatever text they had.
					Date d1=s1.parse(mDataProvider.ctime.toString());
					//parse:将对应的字符串转换成时间date
					mTimesText.setText(s2.format(d1));
					//format:  将时间pattern格式化
					SimpleDateFormat s3=new java.text.SimpleDateFormat("MM-dd",Locale.getDefault());
					mDatasText.setText(s3.format(d1).replaceAll("-", "."));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// Clears thumbnails from an earlier bind so that a rebound row does not append a
			// second set.
			mImgsLayout.removeAllViews();
			ArrayList<CommunityTopicDetail.PicEntiy> imgStrings =  mDataProvider.pic;
			if(imgStrings.size() >0){
				mImgsLayout.setVisibility(View.VISIBLE);
				// Full-size URLs for every picture in this row; the same array instance is tagged
				// on each thumbnail, so the viewer can page through all of them.
				String[] picStrs = new String[imgStrings.size()];
				String urlString = null;
				for (int i = 0; i < imgStrings.size(); i++) {
					OImageView imageView = new OImageView(getContext());
					imageView.setIsRoundRect(true);
					imageView.setId(R.id.imgLayout_show);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Each thumbnail is a 70dp square with an 8dp gap on its right.
					LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(
							(int) OUtil.dp2px(getContext(), 70),
							(int) OUtil.dp2px(getContext(), 70));
					params_.setMargins(0, 0, (int) OUtil.dp2px(getContext(), 8), 0);
					imageView.setLayoutParams(params_);
					// A filename that already contains GlobalSettings.HTTP is used unchanged for
					// both the thumbnail and the full-size image. Otherwise the thumbnail gets the
					// fixed image-host prefix plus Constant.IMG_TH, and the full-size path gets
					// REQUEST_PIC_PATH plus Constant.IMG_SRC.
					if(imgStrings.get(i).filename.contains(GlobalSettings.HTTP)){
						urlString = imgStrings.get(i).filename;
						picStrs[i] = imgStrings.get(i).filename;
						
					}else{
						urlString = "http://www.imagehost.example/mfpic/"+ imgStrings.get(i).filename + Constant.IMG_TH;
						picStrs[i] = ConnectionCommon.getInstance().REQUEST_PIC_PATH + imgStrings.get(i).filename + Constant.IMG_SRC;
					}
					mBitmapUtils.configDefaultLoadingImage(R.drawable.ic_img_default);
					mBitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_img_default);
					mBitmapUtils.display(imageView, urlString);
					mImgsLayout.addView(imageView);
					//图片放大查看
					imageView.setOnClickListener(listener_img);
					// The plain tag is the picture's position; listener_img casts it back to
					// Integer, so it must stay an Integer.
					imageView.setTag(i);
					imageView.setTag(R.id.tag_obj,  picStrs);
					}
			}else{
				mImgsLayout.setVisibility(View.GONE);
			  }
		}



	}

	@SuppressWarnings("rawtypes")
	List<CommunityTopic> answers;

	@Override
	public IItemView<CommunityTopic> getItemView() {
		return new QuestionItemView(getContext());
	}
	//放大查看图片
			View.OnClickListener listener_img = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Index and URL array come from the tags set in onResume. For the third
					// thumbnail the index is 2, so PhotoActivity opens on the third URL of that
					// row's array.
					int index = (Integer) v.getTag();
					String[] pStrings = (String[]) v.getTag(R.id.tag_obj);
					PhotoExtra photo = new PhotoExtra();
					photo.setDisplayedIndex(index);
					photo.setPhotos(OUtil.asArrayList(pStrings));
					Intent ints = new Intent(getContext(), PhotoActivity.class);
					photo.putTo(ints);
					getContext().startActivity(ints);
					
				}
			};
	
}
