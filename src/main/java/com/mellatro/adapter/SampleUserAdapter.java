/*
 * Binds UserWrapper items to rows showing a name, a hospital line and an avatar, in one of two
 * modes chosen by the isDoctor flag. In doctor mode the row adds a relationship-source label with
 * a matching icon and a comma-joined list of professional titles; otherwise the hospital view is
 * reused for sex and age. onContainerChanged loads the three source icons with bounds set and
 * creates the image loader, both of which onResume reads. setIsDoctor affects rows bound after it
 * is called.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.entity.RelationShip;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

import java.util.List;

public class SampleUserAdapter extends OAdapter<UserWrapper> {

    protected BitmapUtils mBitmapUtils;
    private BasicActivity mActivity;
    /**
     * Defaults to doctor mode; setIsDoctor(false) switches rows bound afterwards to the
     * sex-and-age layout.
     */
    private boolean isDoctor = true;

    /**
     * Loaded once per container and shared by all rows as the right-side icon of the source label.
     */
    private Drawable mOffLine;
    private Drawable mOnline;
    private Drawable mTreatment;

    @Override
    protected void onContainerChanged() {
        Resources res = getContext().getResources();
        mOffLine = res.getDrawable(R.drawable.source_from_offline);
        mOnline = res.getDrawable(R.drawable.source_from_online);
        mTreatment = res.getDrawable(R.drawable.source_from_treatment);
        // Bounds are required because setCompoundDrawables uses each drawable's existing bounds,
        // and without them the icons would draw at zero size.
        mOffLine.setBounds(0, 0, mOffLine.getIntrinsicWidth(),
                mOffLine.getIntrinsicHeight());
        mOnline.setBounds(0, 0, mOnline.getIntrinsicWidth(),
                mOnline.getIntrinsicHeight());
        mTreatment.setBounds(0, 0, mTreatment.getIntrinsicWidth(),
                mTreatment.getIntrinsicHeight());
        mBitmapUtils = new BitmapUtils(getContext());
    }

    public void setActivity(BasicActivity activity) {
        mActivity = activity;
    }

    @Override
    public IItemView<UserWrapper> getItemView() {
        return new DoctorUserView(getContext());
    }

    class DoctorUserView extends OItemView<UserWrapper> {

        OImageView img;
        TextView text_doctor_name;
        TextView text_doctor_hospital;
        TextView text_doctor_title;

        TextView mDoctorType;

        public DoctorUserView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.item_doctor_sample);
            img = findViewById(R.id.imgLayout_show, OImageView.class);
            text_doctor_name = findViewById(R.id.text_doctor_name, TextView.class);
            mDoctorType = findViewById(R.id.text_doctor_type,TextView.class);
            text_doctor_hospital = findViewById(R.id.text_doctor_hospital, TextView.class);
            text_doctor_title = findViewById(R.id.text_doctor_title, TextView.class);
        }

        @Override
        public void onResume() {
            // Any exception during binding is printed and the rest of the binding is skipped,
            // leaving later views with whatever they showed before.
            try {
                text_doctor_name.setText(mDataProvider.User.Name);
                text_doctor_hospital.setText(mDataProvider.User.Hospital);
                if (isDoctor) {
                    // No relationship hides the source label entirely.
                    if(mDataProvider.RelationShip == null) {
                        mDoctorType.setVisibility(View.GONE);
                    } else {
                        // RSSource is compared with the long values of the two constants; any
                        // other source, including unknown ones, gets the third label and the
                        // online icon.
                        if (mDataProvider.RelationShip.RSSource == RelationShip.SOURCE_GENZONG.longValue()) {
                            mDoctorType.setText("项目跟踪");
                            mDoctorType.setCompoundDrawables(null, null, mTreatment, null);
                        } else if (mDataProvider.RelationShip.RSSource == RelationShip.SOURCE_SAOMIAO.longValue()) {
                            mDoctorType.setText("线下导入");
                            mDoctorType.setCompoundDrawables(null, null, mOffLine, null);
                        } else {
                            mDoctorType.setText("在线咨询");
                            mDoctorType.setCompoundDrawables(null, null, mOnline, null);
                        }
                        mDoctorType.setVisibility(View.VISIBLE);
                    }
                    text_doctor_title.setVisibility(View.VISIBLE);
                    List<String> prof = mDataProvider.User.Professional;
                    StringBuilder sb = new StringBuilder();
                    // Joins the titles with commas and drops the trailing comma, so ["A","B"]
                    // gives "A,B". An empty list leaves the title text empty.
                    text_doctor_title.setText("");
                    // A null Professional list would throw here and be caught by the surrounding
                    // handler.
                    for (String str : prof) {
                        sb.append(str).append(",");
                    }
                    if (sb.length() > 1) {
                        text_doctor_title.setText(sb.replace(sb.length() - 1, sb.length(), "").toString());
                    }
                    text_doctor_hospital.setText(mDataProvider.User.Hospital);
                } else {
                    text_doctor_title.setVisibility(View.GONE);
                    mDoctorType.setVisibility(View.GONE);
                    StringBuilder sb = new StringBuilder();
                    // The sex text comes from a lookup in CommonUtility.sex; age is appended only
                    // when getAgeByBirthday gives a non-null result, giving "<sex>，25岁".
                    String s_sex = CommonUtility.sex.get(mDataProvider.User.Sex);
                    String s_age = CommonUtility.getAgeByBirthday(mDataProvider.User.Birth.toLocaleString());
                    sb.append(s_sex);
                    if (!CommonUtility.isNull(s_age)) {
                        sb.append("，");
                        sb.append(s_age + "岁");
                    }
                    text_doctor_hospital.setText(sb.toString());
                }

                String path = mDataProvider.User.Pic;
                // A picture name containing a dot gets only the host prefix, while a bare name
                // also gets Constant.IMG_TH appended.
                if (path.indexOf(".") != -1) {
                    path = "http://pics.example/mfpic/" + path;
                } else {
                    path = "http://pics.example/mfpic/" + path + Constant.IMG_TH;
                }
                // The user's Sex is passed along with the path to the avatar helper.
                CommonUtility.displayHeadImage(img, mBitmapUtils, path, getContext().getResources(), mDataProvider.User.Sex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setIsDoctor(boolean b) {
        isDoctor = b;
    }

}
