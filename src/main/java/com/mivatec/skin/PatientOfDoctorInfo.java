/*
 * Shows a patient's profile and relationship details from a JSON string passed in the launch
 * intent. onCreate only calls getData, which parses the JSON into a UserWrapper. If the diagnosis
 * is set, getData builds this screen; if it is empty, it opens PatientConditionInfo and finishes.
 * Building runs setContentView, init, the title, initView and initViewByDaa in that order, since
 * each step uses views or fields that an earlier step set.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.ui.OImageView;
import cn.o.app.util.OUtil;

import com.soltazo.common.utils.CommonUtility;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.RelationShip;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientOfDoctorInfo extends BasicActivity {
	/*
	 * userinfo
	 */
	private OImageView mLogoImage;
	private TextView mPatientName;
	private TextView mProfile;
	private TextView mVisit;

	/*
	 * user_baseinfo
	 */
	private RelativeLayout source_from;
	private TextView source_from_txt;
	private RelativeLayout phone;
	private TextView phone_txt;
	private RelativeLayout visit_time;
	private TextView visit_time_txt;
	private RelativeLayout diagnose;
	private TextView diagnose_txt;
	private TextView condition;

	protected Drawable mDrawableOnline;
	protected Drawable mDrawableOffline;
	protected Drawable mDrawableProject;

	/**
	 * Typed form of mData. Both fields are filled only in getData and read by initViewByDaa.
	 */
	UserWrapper mUserData;
	JSONObject mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
	}

	private void initView() {
		/*
		 * userinfo
		 */
		mLogoImage = findViewById(R.id.logo, OImageView.class);
		mPatientName = findViewById(R.id.name, TextView.class);
		mProfile = findViewById(R.id.profile, TextView.class);
		mVisit = findViewById(R.id.visit, TextView.class);
		/*
		 * user_baseinfo
		 */
		source_from = findViewById(R.id.source_from, RelativeLayout.class);
		source_from_txt = findViewById(R.id.source_from_txt, TextView.class);
		phone = findViewById(R.id.phone, RelativeLayout.class);
		phone_txt = findViewById(R.id.phone_txt, TextView.class);
		visit_time = findViewById(R.id.visit_time, RelativeLayout.class);
		visit_time_txt = findViewById(R.id.visit_time_txt, TextView.class);
		diagnose = findViewById(R.id.diagnose, RelativeLayout.class);
		diagnose_txt = findViewById(R.id.diagnose_txt, TextView.class);
		condition = findViewById(R.id.condition, TextView.class);

		Resources r = getContext().getResources();
		mDrawableOffline = r.getDrawable(R.drawable.source_from_offline);
		mDrawableOnline = r.getDrawable(R.drawable.source_from_online);
		mDrawableProject = r.getDrawable(R.drawable.source_from_project);

	}

	private void getData() {

		try {
			// The extra under "identity_key" must be a JSON object string. A parse or conversion
			// failure is caught below and leaves the activity with no layout.
			mData = new JSONObject(getIntent().getStringExtra("identity_key"));
			mUserData = JsonUtil.convertFromObject(mData, UserWrapper.class);
			String diagnose=mUserData.RelationShip.Diagnose;
			// A non-empty diagnosis shows this screen. An empty one hands off to
			// PatientConditionInfo through an intent with no extras, and finish removes this
			// activity from the back stack.
			if(!diagnose.isEmpty()){
			setContentView(R.layout.view_patient_of_doctor_detial_head);
			init();
			initDifferentHeadTitle();
			initView();
			initViewByDaa();
			}else {
				Intent in=new Intent();
				in.setClass(this, PatientConditionInfo.class);
				startActivity(in);
				this.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViewByDaa() {
		// Guard on the parsed JSON. mUserData is not checked here because getData only reaches
		// this call after reading its RelationShip.
		if (mData != null && !CommonUtility.isNull(mData)) {
			/*
			 * userinfo
			 */
			String logo = mUserData.User.Pic;
			// Same thumbnail rule as the detail header: a name without a dot gets "_th.jpg". The
			// null check lets a missing Pic skip the suffix.
			if(logo != null && logo.lastIndexOf(".") == -1){
				logo += "_th.jpg";
			}
			logo = "http://www.images.example/mfpic/" + logo;
			mBitmapUtils.display(mLogoImage, logo);
			
			mPatientName.setText(mUserData.User.Name);

			StringBuilder sb = new StringBuilder();
			Date current = new Date();

			if (mUserData.User.Sex == User.SEX_MALE) {
				sb.append("男,");
			} else if (mUserData.User.Sex == User.SEX_FEMALE) {
				sb.append("女,");
			}
			// Age is the difference of the Date.getYear values, ignoring month and day, so 120 and
			// 85 give 35.
			sb.append(current.getYear() - mUserData.User.Birth.getYear());
			sb.append("岁");
			if(!OUtil.isEmpty(mUserData.RelationShip.Diagnose)){
				sb.append(",");
				sb.append(mUserData.RelationShip.Diagnose);			
			}
			mProfile.setText(sb.toString());
			/*
			 * user_baseinfo
			 */
			if (mUserData.RelationShip.RSSource == RelationShip.SOURCE_OFFLINE) {
				source_from_txt.setText("线下导入");
				source_from_txt.setCompoundDrawablesWithIntrinsicBounds(null,
						null, mDrawableOffline, null);
			}else if(mUserData.RelationShip.RSSource ==  RelationShip.SOURCE_ONLINE){
				source_from_txt .setVisibility(View.VISIBLE);
				source_from_txt .setText("在线咨询");
				source_from_txt .setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableOnline, null);
			}
			
			// The phone number is taken from User.Mobile here rather than from RelationShip.
			phone_txt.setText(mUserData.User.Mobile);
			visit_time_txt.setText(mUserData.RelationShip.Visiting_Time
					.toString());
			diagnose_txt.setText(mUserData.RelationShip.Diagnose);
			condition.setText(mUserData.RelationShip.Condition);
		}
	}

	private void initDifferentHeadTitle() {
			// Runs after init() in getData, so text_nav is only touched once init has run.
			text_nav.setText("用户名称");
	}

}
