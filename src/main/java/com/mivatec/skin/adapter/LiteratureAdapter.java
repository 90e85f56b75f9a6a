/*
 * Binds Information items into literature rows showing an image, title, creation date and a
 * downloaded label. getItemView prepares the shared bitmap loader and date format and creates a
 * LiteratureView. Each view inflates its layout in onCreate and fills it from mDataProvider in
 * onResume. setFileNames and setSp must be called before rows are shown, because onResume loops
 * over mFileNames and reads sp.
 */
package com.mivatec.skin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.InformationGetListTask.Information;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LiteratureAdapter extends OAdapter<Information> {

	SimpleDateFormat mFormat;
	BitmapUtils mBitmapUtils;
	ArrayList<String> mFileNames;
	SharedPreferences sp;

	public void setSp(SharedPreferences sp){
		this.sp = sp;
	}

	@Override
	public IItemView<Information> getItemView() {
		// These fields are rebuilt on each getItemView call, and every row reads whichever
		// instances were set most recently.
		mBitmapUtils = new BitmapUtils(getContext());
		mFormat = new SimpleDateFormat("yyyy-MM-dd");
		return new LiteratureView(getContext());
	}

	class LiteratureView extends OItemView<Information> {

		ImageView mImage;
		TextView mTitle, mTime, mStatus;

		public LiteratureView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			setContentView(R.layout.item_literature);
			mImage = findViewById(R.id.literature_image, ImageView.class);
			mTitle = findViewById(R.id.literature_title, TextView.class);
			mTime = findViewById(R.id.literature_time, TextView.class);
			mStatus = findViewById(R.id.literature_status, TextView.class);
		}

		@Override
		public void onResume() {
			// The default image is set first so a reused view does not keep the previous item's
			// picture while loading or when Pic is blank.
			mImage.setImageResource(R.drawable.ic_img_default);

			if (mDataProvider.Information.Pic != null && !mDataProvider.Information.Pic.trim().equals("")) {
				// The default image also serves as the loading and failure image, and the failure
				// callback sets it again on the view.
				mBitmapUtils.configDefaultLoadingImage(R.drawable.ic_img_default);
				mBitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_img_default);
				mBitmapUtils.display(mImage, mDataProvider.Information.Pic, new OBitmapLoadCallBack<View>() {
					@Override
					public void onLoadFailed(View container, String uri, Drawable failedDrawable) {
						mImage.setImageResource(R.drawable.ic_img_default);
					}
				});
			}
			mTitle.setText(mDataProvider.Information.Title);
			mTime.setText(mFormat.format(mDataProvider.Information.CreateTime));
			mStatus.setVisibility(View.GONE);
			// The row is marked downloaded only when its Url contains one of the known file names
			// and sp holds true under the full Url. The first match ends the loop.
			STATUS_LOOP: for (String fileName : mFileNames) {
				if (mDataProvider.Information.Url.contains(fileName)
						&& sp.getBoolean(mDataProvider.Information.Url, false)) {
					mStatus.setText("已下载");
					mStatus.setVisibility(View.VISIBLE);
					break STATUS_LOOP;
				}
			}
		}
	}

	public void setFileNames(ArrayList<String> names) {
		mFileNames = names;
	}
}
