/*
 * Shows Information items in one of two row layouts, selected by mIsType3. The text layout shows
 * the subtitle, the content and a yyyy-MM-dd creation date. The image layout shows the title and a
 * picture whose URL is chosen by screen height. onContainerChanged must run first, because it
 * creates the BitmapUtils and measures the screen.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.InformationGetListTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.XCRoundRectImageView;

import java.text.SimpleDateFormat;

/**mIsType3 = false--资讯   mIsType3 = true--评论**/
public class InformationAdapter extends OAdapter<InformationGetListTask.Information> {

	protected BitmapUtils mBitmapUtils;
	int mHeight;
	/**
	 * False gives the image layout and true gives the text layout. It is read in both onCreate and
	 * onResume.
	 */
	boolean mIsType3 =false;
	/**
	 * Formats CreateTime as year-month-day, for example 2000-01-31.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	protected void onContainerChanged() {
		mBitmapUtils = new BitmapUtils(getContext());
		// Screen height in pixels. The cast requires the context to be a BasicActivity.
		mHeight= (int)CommonUtility.getScreenHeight((BasicActivity) getContext());
	}
	
	/**
	 * Call this before rows are created. onCreate only finds the views of the layout it inflates,
	 * and onResume uses those same fields.
	 */
	public void setType3(boolean type3){
		mIsType3 = type3;
	}

	/**显示Information信息**/
	@Override
	public IItemView<InformationGetListTask.Information> getItemView() {
		return new InformationView(getContext());
	}

	
	class InformationView extends OItemView<InformationGetListTask.Information>{

		XCRoundRectImageView mImg;
		TextView mTitle;
		TextView mContent,mTime;
		public InformationView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			// The layout is fixed when the row is created. Only the fields for that layout are
			// assigned, and the others stay null.
			if(mIsType3){
				setContentView(R.layout.item_information_type3);
				mTitle = findViewById(R.id.information_title, TextView.class);
				mContent = findViewById(R.id.information_content,TextView.class);
				mTime = findViewById(R.id.information_time,TextView.class);
			}else{
				setContentView(R.layout.item_information);
				mImg = findViewById(R.id.item_information_img, XCRoundRectImageView.class);
				mTitle = findViewById(R.id.item_information_title, TextView.class);
			}
			
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onResume() {
			if(mIsType3){
				mTitle.setText(mDataProvider.Information.Sub_Title);
				mContent.setText(mDataProvider.Information.Content);
				mTime.setText(format.format(mDataProvider.Information.CreateTime));
			}else{
				mTitle.setText(mDataProvider.Information.Title);
				/**类型Information信息,load图片*/
				mImg.setImageResource(R.drawable.ic_img_default);
				// Screens taller than 720 px load Pic and all others load Pic2X. For example, a
				// height of 1920 uses Pic and a height of exactly 720 uses Pic2X.
				if (mHeight > 720) {
					mBitmapUtils.display(mImg,
							mDataProvider.Information.Pic, new OBitmapLoadCallBack<View>(){
								@Override
								public void onLoadFailed(View container,
										String uri, Drawable drawable) {
									// On failure the placeholder is put back after the base
									// callback runs.
									super.onLoadFailed(container, uri, drawable);
									mImg.setImageResource(R.drawable.ic_img_default);
								}
					});
				} else {
					mBitmapUtils.display(mImg,
							mDataProvider.Information.Pic2X, new OBitmapLoadCallBack<View>(){
								@Override
								public void onLoadFailed(View container,
										String uri, Drawable drawable) {
									super.onLoadFailed(container, uri, drawable);
									mImg.setImageResource(R.drawable.ic_img_default);
								}
					});
				}
			}
		}
		
	}
}
