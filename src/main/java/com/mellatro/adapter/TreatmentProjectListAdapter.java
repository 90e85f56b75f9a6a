/*
 * Binds DoctorTreatmentProjectItem entries to rows of a treatment project list showing name,
 * hospital, keywords, hospital level and a thumbnail. onContainerChanged creates the BitmapUtils
 * that every row uses in onResume, so it must run before rows bind. Each row looks up its views
 * once in onCreate. A caller can hide each row's divider line through the adapter-wide
 * mShowDivider flag, set with setShowDivider.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem;
import com.mivatec.skin.utils.CommonUtility;

public class TreatmentProjectListAdapter extends OAdapter<DoctorTreatmentProjectItem> {

    protected BitmapUtils mBitmapUtils;

    @Override
    protected void onContainerChanged() {
        mBitmapUtils = new BitmapUtils(getContext());
    }

    /**
     * Read on every bind. When false, rows bound afterwards make their divider INVISIBLE, which
     * unlike GONE keeps the divider's space in the layout.
     */
    boolean mShowDivider = true;

    public void setShowDivider(boolean showDivider) {
        mShowDivider = showDivider;
    }

    @Override
    public IItemView<DoctorTreatmentProjectItem> getItemView() {
        return new TreatmentProjectItemView(getContext());
    }

    class TreatmentProjectItemView extends OItemView<DoctorTreatmentProjectItem> {

        private OImageView mImage;
        private TextView mTreatmentName;
        private TextView mHospitalName;
        private TextView mHospitalLevel;
        TextView mLevel;
        private TextView mTreatmentPrice;
        private TextView mTreatmentOrignPrice;
        TextView mKeyword;
        View mDivider;

        public TreatmentProjectItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.treatment_item);
            mDivider = findViewById(R.id.divider, View.class);
            mImage = findViewById(R.id.img_treatment, OImageView.class);
            mTreatmentName = findViewById(R.id.treatment_name, TextView.class);
            mHospitalName = findViewById(R.id.treatment_hospital,
                    TextView.class);
            mHospitalLevel = findViewById(R.id.treatment_hospital_level,
                    TextView.class);
            mLevel = findViewById(R.id.treatment_hospital_level,
                    TextView.class);
            mTreatmentPrice = findViewById(R.id.treatment_price, TextView.class);
            mTreatmentOrignPrice = findViewById(R.id.treatment_price_orgin, TextView.class);
            mKeyword = findViewById(R.id.treatment_keyword, TextView.class);
        }

        @Override
        public void onResume() {
            mTreatmentName.setText(mDataProvider.name);
            mHospitalName.setText(mDataProvider.hospital);
            // Keywords are shown exactly as the item carries them, with no joining or trimming.
            mKeyword.setText(mDataProvider.keywords);

            // This overload takes the hospital first and the view second; on false the level view
            // is hidden.
            boolean hasName = CommonUtility.setHosLevel(mDataProvider.hospital, mLevel);
            if (!hasName) {
                mLevel.setVisibility(View.GONE);
            }
            if (!mShowDivider) {
                mDivider.setVisibility(View.INVISIBLE);
            }
            // The thumbnail is always requested from thumburl without a blank check, and an
            // OBitmapLoadCallBack is passed to display, unlike the other lists in this package.
            mBitmapUtils.display(mImage, mDataProvider.thumburl, new OBitmapLoadCallBack());
        }
    }

}
