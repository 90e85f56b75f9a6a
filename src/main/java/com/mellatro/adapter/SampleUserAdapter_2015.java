/*
 * Binds UserWrapper entries to rows of a user list, and getItemView creates one DoctorUserView per
 * row. onContainerChanged must have run before any row binds, because it loads the three source
 * icons, sets their bounds and creates the BitmapUtils that onResume uses. onResume builds each
 * row from the wrapped User: a combined name line and a role badge, then either the relationship
 * source and professional titles or a sex-and-age line. The adapter-wide isDoctor flag chooses
 * between those two layouts. Tapping a row whose user is a doctor opens DoctorDetailActivity with
 * that user serialized to JSON.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.json.JsonUtil;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.entity.RelationShip;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

import java.util.List;

public class SampleUserAdapter_2015 extends OAdapter<UserWrapper> {

    /**
     * Icons shown at the right of the relationship source label; loaded once in onContainerChanged
     * and shared by every row.
     */
    private Drawable mOffLine, mOnline, mTreatment;

    @Override
    protected void onContainerChanged() {
        Resources res = getContext().getResources();
        mOffLine = res.getDrawable(R.drawable.source_from_offline);
        mOnline = res.getDrawable(R.drawable.source_from_online);
        mTreatment = res.getDrawable(R.drawable.source_from_treatment);
        // setCompoundDrawables draws each drawable within its own bounds, so without these calls
        // the icons would have zero size and not appear.
        mOffLine.setBounds(0, 0, mOffLine.getIntrinsicWidth(),
                mOffLine.getIntrinsicHeight());
        mOnline.setBounds(0, 0, mOnline.getIntrinsicWidth(),
                mOnline.getIntrinsicHeight());
        mTreatment.setBounds(0, 0, mTreatment.getIntrinsicWidth(),
                mTreatment.getIntrinsicHeight());
        // One image loader shared by all rows for avatars; it is replaced each time the container
        // changes.
        mBitmapUtils = new BitmapUtils(getContext());
    }

    private BasicActivity mActivity;

    protected BitmapUtils mBitmapUtils;

    public void setActivity(BasicActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public IItemView<UserWrapper> getItemView() {
        return new DoctorUserView(getContext());
    }

    /**
     * One row; onCreate looks up the views once, and onResume fills them from mDataProvider.
     */
    class DoctorUserView extends OItemView<UserWrapper> {

        public DoctorUserView(Context context) {
            super(context);
        }

        OImageView img;
        TextView text_doctor_name, text_shenfen_biaozhi, mDoctorType;
        TextView text_doctor_hospital, text_doctor_title;
        LinearLayout linearlayou_all;

        @Override
        public void onCreate() {
            setContentView(R.layout.item_doctor_sample2);
            img = findViewById(R.id.imgLayout_show, OImageView.class);
            text_doctor_name = findViewById(R.id.text_doctor_name, TextView.class);
            text_shenfen_biaozhi = findViewById(
                    R.id.text_shenfen_biaozhi, TextView.class);
            mDoctorType = findViewById(R.id.text_doctor_type, TextView.class);
            text_doctor_hospital = findViewById(R.id.text_doctor_hospital,
                    TextView.class);
            text_doctor_title = findViewById(R.id.text_doctor_title,
                    TextView.class);

            linearlayou_all = findViewById(R.id.linearlayou_all,
                    LinearLayout.class);
            // The listener reads mDataProvider at click time, so it acts on whatever wrapper the
            // row holds then. Tapping a non-doctor user does nothing, and if the JSON conversion
            // fails the error is printed and no activity starts.
            linearlayou_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDataProvider.User.User_Type == User.USER_TYPE_DOCTOR) {
                        Intent intent = new Intent(getContext(), DoctorDetailActivity.class);
                        try {
                            intent.putExtra("identity_key", JsonUtil.convert(mDataProvider.User));
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        @Override
        public void onResume() {
            // All steps below sit in one try block, so an exception at any point is printed and
            // every later field of the row keeps its previous content.
            try {
                // Name and hospital are joined with a spaced comma and blank parts are skipped.
                // Name "A" with hospital "H" gives "A  ,  H", a blank name gives "H", and if both
                // are blank the fixed placeholder label is shown instead.
                StringBuilder sbProfile = new StringBuilder();
                if (mDataProvider.User.Name != null && !mDataProvider.User.Name.trim().equals("")) {
                    sbProfile.append(mDataProvider.User.Name);
                }
                if (mDataProvider.User.Hospital != null && !mDataProvider.User.Hospital.trim().equals("")) {
                    if (sbProfile.length() > 0) {
                        sbProfile.append("  ,  ");
                    }
                    sbProfile.append(mDataProvider.User.Hospital);
                }

                if (sbProfile.toString().trim().equals("")) {
                    text_doctor_name.setText("匿名用户");
                } else {
                    text_doctor_name.setText(sbProfile);
                }

                // Both isDoctor branches write this view again, and the non-doctor branch replaces
                // the hospital with the sex and age line.
                text_doctor_hospital.setText(mDataProvider.User.Hospital);

                // Only types 1 and 2 show the badge. Any other value hides it.
                text_shenfen_biaozhi.setVisibility(mDataProvider.User.User_Type == User.USER_TYPE_PATIENT
                        || mDataProvider.User.User_Type == User.USER_TYPE_DOCTOR ? View.VISIBLE : View.GONE);
                if (mDataProvider.User.User_Type == User.USER_TYPE_PATIENT) {
                    text_shenfen_biaozhi.setText("患者");
                    text_shenfen_biaozhi.setTextColor(Color
                            .parseColor("#929292"));
                    text_shenfen_biaozhi
                            .setBackgroundResource(R.drawable.bg_tv_daipingjia);
                } else if (mDataProvider.User.User_Type == User.USER_TYPE_DOCTOR) {
                    text_shenfen_biaozhi.setText("医生");
                    text_shenfen_biaozhi.setTextColor(Color
                            .parseColor("#F5A623"));
                    text_shenfen_biaozhi
                            .setBackgroundResource(R.drawable.bg_tv_dengdaijieda);
                }

                // isDoctor belongs to the adapter and is read on every bind, so it switches the
                // lower half of all rows between doctor details and patient sex and age.
                if (isDoctor) {
                    if (mDataProvider.RelationShip == null) {
                        mDoctorType.setVisibility(View.GONE);
                    } else {
                        // Two source values get their own label and icon. Any other non-null
                        // relationship, whatever its RSSource, gets the third label with the
                        // online icon.
                        if (mDataProvider.RelationShip.RSSource == RelationShip.SOURCE_GENZONG) {
                            mDoctorType.setText("项目跟踪");
                            mDoctorType.setCompoundDrawables(null, null, mTreatment, null);
                        } else if (mDataProvider.RelationShip.RSSource == RelationShip.SOURCE_SAOMIAO) {
                            mDoctorType.setText("线下导入");
                            mDoctorType.setCompoundDrawables(null, null, mOffLine, null);
                        } else {
                            mDoctorType.setText("在线咨询");
                            mDoctorType.setCompoundDrawables(null, null, mOnline, null);
                        }
                        mDoctorType.setVisibility(View.VISIBLE);
                    }

                    // The items are joined with commas and the trailing comma is dropped, so
                    // ["a","b"] becomes "a,b". An empty list clears the title text.
                    List<String> prof = mDataProvider.User.Professional;
                    StringBuilder sb = new StringBuilder();
                    for (String item : prof) {
                        sb.append(item).append(",");
                    }
                    // A length of 1 can only come from a list holding a single empty string, which
                    // leaves sb as ","; the title is then cleared.
                    if (sb.length() > 1) {
                        text_doctor_title.setText(sb.replace(sb.length() - 1,
                                sb.length(), "").toString());
                    } else {
                        text_doctor_title.setText("");
                    }
                    text_doctor_title.setVisibility(View.VISIBLE);

                    text_doctor_hospital.setText(mDataProvider.User.Hospital);
                } else {
                    text_doctor_title.setVisibility(View.GONE);
                    mDoctorType.setVisibility(View.GONE);
                    StringBuilder sb = new StringBuilder();
                    // Sex is looked up in CommonUtility.sex, and age is derived from the birth
                    // date formatted with Date.toLocaleString. The age, with its full-width comma
                    // and suffix, is appended only when CommonUtility.isNull reports it as
                    // present.
                    String sex = CommonUtility.sex.get(mDataProvider.User.Sex);
                    String age = CommonUtility
                            .getAgeByBirthday(mDataProvider.User.Birth
                                    .toLocaleString());
                    sb.append(sex);
                    if (!CommonUtility.isNull(age)) {
                        sb.append("，");
                        sb.append(age + "岁");
                    }
                    text_doctor_hospital.setText(sb.toString());
                }

                String iconPath = mDataProvider.User.Pic;
                // A picture name containing a dot is appended to the fixed base path as given; a
                // name without a dot also gets Constant.IMG_TH appended.
                if (iconPath.indexOf(".") != -1) {
                    iconPath = "http://www.skin-photos.example/mfpic/" + iconPath;
                } else {
                    // 下载显示用图片
                    iconPath = "http://www.skin-photos.example/mfpic/" + iconPath + Constant.IMG_TH;
                }

                CommonUtility.displayHeadImage(img, mBitmapUtils, iconPath, getContext().getResources(), mDataProvider.User.Sex);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Defaults to true, so rows show doctor details unless setIsDoctor(false) is called.
     */
    boolean isDoctor = true;

    /**
     * Only rows whose onResume runs after this call use the new value; rows already bound keep
     * their layout until they are bound again.
     */
    public void setIsDoctor(boolean isDoctor) {
        this.isDoctor = isDoctor;
    }

}
