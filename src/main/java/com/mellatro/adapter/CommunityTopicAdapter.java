/*
 * Turns community topic records into list rows. The adapter makes one QuestionItemView per row.
 * That view inflates its layout once in onCreate and refills every view from the current topic in
 * onResume. onContainerChanged must run before rows resume, because it creates the BitmapUtils
 * that every row uses for loading images. Picture thumbnails are built at bind time and carry tags
 * that the shared listener_img reads to open the photo viewer.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.event.listener.OBitmapLoadCallBack;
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
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.List;

public class CommunityTopicAdapter extends OAdapter<CommunityTopic> {

	/**
	 * Created in onContainerChanged and used by every row for both head images and thumbnails.
	 */
	protected BitmapUtils mBitmapUtils;
	/**
	 * Set to 6 dp and 3 dp, converted to pixels, each time the container changes.
	 */
	int mPad, mPadH;
	
	@Override
	protected void onContainerChanged() {
		mBitmapUtils = new BitmapUtils(getContext());
		mPad = (int)OUtil.dp2px(getContext(), 6);
		mPadH = (int)OUtil.dp2px(getContext(), 3);
	}

	@Override
	public IItemView<CommunityTopic> getItemView() {
		return new QuestionItemView(getContext());
	}
	
	
	List<CommunityTopic> answers;
	
	/**
	 * Stores the flag that onResume reads when it decides whether to blank the "from" label. Rows
	 * that are already bound keep their old text until they are resumed again. Also keeps the
	 * current data provider in answers.
	 */
	public void setFromGone(boolean goneTitle){
		mGoneTitle = goneTitle;
		answers = getDataProvider();
	}
	
	boolean mGoneTitle;
	
	class QuestionItemView extends OItemView<CommunityTopic>{ 
			
			protected OImageView mDoctorImage;
			protected ImageView mTuBiaoText;
			protected TextView mDoctorNameText;
			protected TextView mHospitalText;
			protected TextView mTitleText;
			protected TextView mContentText;
			protected TextView mDateText;
			protected TextView mPushFromText;
			protected LinearLayout mImgsLayout;
			protected HorizontalScrollView mImgsScroll;
			protected TextView mHuiFuNumText;
			private TextView mTitleCloseText;
			
			public QuestionItemView(Context context) {
				super(context);
			}


			@Override
			public void onCreate() { 
				this.setContentView(R.layout.item_community_hot);
				mDoctorImage = this.findViewById(R.id.img_doctor_icon, OImageView.class);
				mTuBiaoText = this.findViewById(R.id.text_tubiao, ImageView.class);
				mDoctorNameText = this.findViewById(R.id.text_nickname, TextView.class);
				mHospitalText = this.findViewById(R.id.text_doctor_title_hospital, TextView.class);
				mDateText = this.findViewById(R.id.text_date, TextView.class);
				mPushFromText = this.findViewById(R.id.text_publish_from, TextView.class);
				mTitleText =   this.findViewById(R.id.text_title, TextView.class);
				mContentText =   this.findViewById(R.id.text_content, TextView.class);
				mImgsScroll =   this.findViewById(R.id.hsv_imgs, HorizontalScrollView.class);
				mImgsLayout =   this.findViewById(R.id.ll_imgs, LinearLayout.class);
				mHuiFuNumText = this.findViewById(R.id.text_huifu_num, TextView.class);
				mTitleCloseText = (TextView) this.findViewById(R.id.text_title_close);
			}

			

			@SuppressWarnings("deprecation")
			@Override
			public void onResume() {
				
				// Both branches set visibility, so the closed marker depends only on the topic
				// bound now.
				if(mDataProvider.status != 1){//问答状态，1表示公开，其他数值表示被关闭
					mTitleCloseText.setVisibility(View.VISIBLE);
				}else{
					mTitleCloseText.setVisibility(View.GONE);
				}
				
				//设置皮肤草坪的icontext
				String iconPath = mDataProvider.cuser.pic;
				// Passes the picture path and the user's sex to CommonUtility, which fills the
				// head image through the shared BitmapUtils.
				CommonUtility.displayHeadImage(mDoctorImage, mBitmapUtils, iconPath, getContext().getResources(),mDataProvider.cuser.sex);
				
				mDoctorNameText.setText(mDataProvider.cuser.name);
				mHospitalText.setText(mDataProvider.cuser.hospital);
				mTitleText.setText(mDataProvider.title);
				
				String contents;
				// Only content that exactly equals the literal "????" is swapped for the bracketed
				// placeholder. Any other value, null included, is shown as it is.
				if("????".equals(mDataProvider.content)){
					contents = "[表情]";
				}else{
					contents = mDataProvider.content;
				}
				mContentText.setText(contents);
				mHuiFuNumText.setText(mDataProvider.commentNum);
				
				//时间展示细化
				if (mDataProvider.ctime != null)
					mDateText.setText(CommonUtility.getTimeDiff(mDataProvider.ctime.toString(),5,10));
				
				
				//设置来自
				if("未知".equals(mDataProvider.pname) || OUtil.isEmpty(mDataProvider.pname)||mGoneTitle){
					// The source is blanked when pname is the literal "未知", when it is empty, or
					// when setFromGone(true) was called. Otherwise a name such as "abc" is shown
					// as "来自abc".
					mPushFromText.setText("");
				}else{
					mPushFromText.setText("来自"+mDataProvider.pname);
				}
				
				//问答帖子标图
				int type = mDataProvider.type;//0 无标记 1综合标记 2病例标记3通知标记
				// The badge is made visible first and hidden again in the else branch, so type 0
				// or any value outside 1 to 3 shows no badge.
				mTuBiaoText.setVisibility(View.VISIBLE);
				if (type == 1){
					mTuBiaoText.setImageDrawable(getResources().getDrawable(R.drawable.tiezi_type_zonghe));
					mTuBiaoText.setClickable(false);
				}else if (type == 2){
					mTuBiaoText.setImageDrawable(getResources().getDrawable(R.drawable.tiezi_type_bingli));
					mTuBiaoText.setClickable(false);
				}else if (type == 3){
					mTuBiaoText.setImageDrawable(getResources().getDrawable(R.drawable.tiezi_type_tongzhi));
					mTuBiaoText.setClickable(false);
				}else{
					mTuBiaoText.setVisibility(View.GONE);
				}
				
				
				//显示图片
				mImgsLayout.removeAllViews();
				// The strip was emptied just above, so thumbnails from an earlier bind do not pile
				// up.
				ArrayList<CommunityTopicDetail.PicEntiy> pics = mDataProvider.pic;
				if (pics != null && pics.size() > 0){
					mImgsLayout.setVisibility(View.VISIBLE);
					
					// One full-size URL per picture. This array is shared by every thumbnail in
					// this row, so a tap can open the whole set.
					String[] picStrs = new String[pics.size()];
					for(int i = 0; i < pics.size(); i++){
						final OImageView layout = new OImageView(getContext());
						layout.setIsRoundRect(true);
						layout.setId(R.id.imgLayout_show);
						layout.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Each thumbnail is a 70 dp square with an 8 dp right margin.
						LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams((int)OUtil.dp2px(getContext(), 70), (int)OUtil.dp2px(getContext(), 70));
						layoutParams.setMargins(0, 0, (int)OUtil.dp2px(getContext(), 8), 0);
						layout.setLayoutParams(layoutParams);
						String path;//统一缩略图为核心
						// A filename containing GlobalSettings.HTTP counts as a complete URL and
						// is used for both the thumbnail and the full view. A bare name gets the
						// fixed thumbnail prefix plus Constant.IMG_TH, and REQUEST_PIC_PATH plus
						// Constant.IMG_SRC for the full view.
						if(pics.get(i).filename.contains(GlobalSettings.HTTP)){
							path = pics.get(i).filename;
							picStrs[i] = pics.get(i).filename;
						}else {
							path = "http://img-host.example/mfpic/"+pics.get(i).filename+Constant.IMG_TH;
							picStrs[i] = ConnectionCommon.getInstance().REQUEST_PIC_PATH+pics.get(i).filename+Constant.IMG_SRC;
						}
						// The placeholder images are set again before each display call, so
						// loading and failure both show ic_img_default.
						mBitmapUtils.configDefaultLoadingImage(R.drawable.ic_img_default);
						mBitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_img_default);
						mBitmapUtils.display(layout, path, new OBitmapLoadCallBack<View>(){
							@Override
							public void onLoadFailed(View container, String uri,
									Drawable drawable) {
								layout.setBackgroundResource(R.drawable.ic_img_default);
							}
						});
						mImgsLayout.addView(layout);
						layout.setOnClickListener(listener_img);
						// Stores two tags that listener_img reads back: the position as the plain
						// tag and the URL array under R.id.tag_obj.
						layout.setTag(i);
						layout.setTag(R.id.tag_obj, picStrs);
					}
				}else{
					mImgsLayout.setVisibility(View.GONE);
				}
			}

		}


	/**
	 * Shared by all thumbnails. Tapping the third of three pictures reads index 2 and opens
	 * PhotoActivity at that photo with all three URLs.
	 */
	View.OnClickListener listener_img = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			String[] imgArray = (String[])v.getTag(R.id.tag_obj);
			
			PhotoExtra pe = new PhotoExtra();
			pe.setDisplayedIndex(index);
			pe.setPhotos(OUtil.asArrayList(imgArray));
			
			Intent it = new Intent(getContext(), PhotoActivity.class);
			// The PhotoExtra writes its index and list into the intent before the activity starts.
			pe.putTo(it);
			getContext().startActivity(it);
		}
	};

}
