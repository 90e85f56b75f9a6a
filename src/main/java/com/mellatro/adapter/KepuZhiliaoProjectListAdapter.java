/*
 * Fills one row per treatment project with its name, hospital, thumbnail, hospital level label and
 * prices. onContainerChanged creates the BitmapUtils declared at the bottom of the class, and it
 * must run before any row resumes. When the item has a positive original price, the row shows the
 * discount price next to a struck-through original price. Otherwise it shows a message asking the
 * user to consult the hospital.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask;
import com.mivatec.skin.utils.CommonUtility;

public class KepuZhiliaoProjectListAdapter extends
		OAdapter<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem> {

	@Override
	protected void onContainerChanged() {
		mBitmapUtils = new BitmapUtils(getContext());
	}

	@Override
	public IItemView<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem> getItemView() {
		return new TreatmentProjectItemView(getContext());
	}

	class TreatmentProjectItemView extends OItemView<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem> {

		private OImageView mImage;
		private TextView mTreatmentName;
		private TextView mHospitalName;
		TextView mLevel;
		private TextView mHospitalLevel;
		private TextView mTreatmentPrice;
		private TextView mTreatmentOrignPrice;

		public TreatmentProjectItemView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			setContentView(R.layout.treatment_item);
			mImage = findViewById(R.id.img_treatment, OImageView.class);
			mTreatmentName = findViewById(R.id.treatment_name, TextView.class);
			mHospitalName = findViewById(R.id.treatment_hospital,
					TextView.class);
			mLevel = findViewById(R.id.treatment_hospital_level, TextView.class);
			mHospitalLevel = findViewById(R.id.treatment_hospital_level,
					TextView.class);
			mTreatmentPrice = findViewById(R.id.treatment_price, TextView.class);
			mTreatmentOrignPrice = findViewById(R.id.treatment_price_orgin,
					TextView.class);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onResume() {
			mTreatmentName.setText(mDataProvider.name);
			mHospitalName.setText(mDataProvider.hospital);
			mBitmapUtils.display(mImage, mDataProvider.thumburl);
			
			// setHosLevel fills the label from the hospital name and returns whether it found a
			// level. The label is hidden when it returns false.
			boolean hasName = CommonUtility.setHosLevel(mLevel, mDataProvider.hospital);
			if(!hasName)
				mLevel.setVisibility(View.GONE);
			else
				mLevel.setVisibility(View.VISIBLE);

			// A zero or negative original price removes the strikethrough, shows the message and
			// hides the discount view. The paint flags stay on the view between binds, so they
			// must be cleared here.
			if (mDataProvider.original_price <= 0){
				mTreatmentOrignPrice.getPaint().setFlags(
						mTreatmentOrignPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				mTreatmentOrignPrice.setText("具体价格请咨询医院");
				mTreatmentPrice.setText("");
				mTreatmentPrice.setVisibility(View.GONE);
			}else {
				// The price view is made visible again in case a previous item with no price hid
				// it. For example, original 300 and discount 200 show "￥200" next to a struck
				// "￥300".
				mTreatmentPrice.setVisibility(View.VISIBLE);
				// OR adds only the strikethrough bit, and the AND-NOT above removes only that bit.
				// All other paint flags are kept.
				mTreatmentOrignPrice.getPaint().setFlags(
						mTreatmentOrignPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				mTreatmentPrice.setText("￥"+mDataProvider.discount_price);
				mTreatmentOrignPrice.setText("￥"+mDataProvider.original_price);
			}
		}

	}

	/**
	 * Shared by every row of this adapter and assigned in onContainerChanged.
	 */
	protected BitmapUtils mBitmapUtils;

}
