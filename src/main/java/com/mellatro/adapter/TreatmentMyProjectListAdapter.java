/*
 * Binds DoctorReserveItem entries to rows of a reservation list showing treatment name, hospital,
 * hospital level, status, price and image. onContainerChanged creates the shared BitmapUtils,
 * which onResume needs whenever an item has a non-blank url. Each row looks up its views once in
 * onCreate. onResume then fills them from the current item, colours the status and chooses between
 * showing a price and showing a placeholder.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.DoctorReserveListTask.DoctorReserveItem;
import com.mivatec.skin.utils.CommonUtility;

public class TreatmentMyProjectListAdapter extends OAdapter<DoctorReserveItem> {

    protected BitmapUtils mBitmapUtils;

    @Override
    protected void onContainerChanged() {
        mBitmapUtils = new BitmapUtils(getContext());
    }

    @Override
    public IItemView<DoctorReserveItem> getItemView() {
        return new TreatmentProjectItemView(getContext());
    }

    class TreatmentProjectItemView extends OItemView<DoctorReserveItem> {

        private OImageView mImage;
        private TextView mTreatmentName;
        private TextView mHospitalName;
        TextView mLevel;
        private TextView mStatus;
        private TextView mTreatmentPrice;

        public TreatmentProjectItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.treatment_item_my);
            mImage = findViewById(R.id.img_treatment, OImageView.class);
            mTreatmentName = findViewById(R.id.treatment_name, TextView.class);
            mHospitalName = findViewById(R.id.treatment_hospital,
                    TextView.class);
            mLevel = findViewById(R.id.treatment_hospital_level,
                    TextView.class);
            mStatus = findViewById(R.id.treatment_status, TextView.class);
            mTreatmentPrice = findViewById(R.id.treatment_price, TextView.class);
        }

        @Override
        public void onResume() {
            mTreatmentName.setText(mDataProvider.name);
            mHospitalName.setText(mDataProvider.hospital);
            // The image loads only for a non-blank url. Otherwise the image view is cleared.
            if (mDataProvider.url != null
                    && !mDataProvider.url.trim().equals("")) {
                mBitmapUtils.display(mImage,mDataProvider.url);
            } else {
                mImage.setImageDrawable(null);
            }

            // setHosLevel fills mLevel from the hospital name and returns whether it did so; on
            // false the level view is hidden.
            boolean hasName = CommonUtility.setHosLevel(mLevel, mDataProvider.hospital);
            if (!hasName) {
                mLevel.setVisibility(View.GONE);
            }
            // Status text is shown as given. Only three fixed status strings change its colour,
            // and any other status keeps the colour the view already has.
            mStatus.setText(mDataProvider.status);

            if (mDataProvider.status.equals("待确认")) {
                mStatus.setTextColor(Color.parseColor("#F6B64D"));
            } else if (mDataProvider.status.equals("已确认")) {
                mStatus.setTextColor(Color.parseColor("#70A1E4"));
            } else if (mDataProvider.status.equals("已消费")) {
                mStatus.setTextColor(Color.parseColor("#4ACE2F"));
            }

            // A discount price of zero or less shows a fixed placeholder message instead of a
            // price. Otherwise the value is concatenated after the ￥ sign exactly as Java prints
            // that number.
            if (mDataProvider.discount_price <= 0) {
                mTreatmentPrice.setText("具体价格请咨询医院");
            } else
                mTreatmentPrice.setText("￥" + mDataProvider.discount_price);
        }
    }

}
