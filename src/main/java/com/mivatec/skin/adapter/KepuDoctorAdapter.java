/*
 * Lists users in a skin-science section, either as doctors or as patients for the whole adapter,
 * depending on the isDoctor flag given to the constructor. For doctors, getView fills skill chips,
 * titles, hospital, hospital level, offline project count and a consultation price. For patients
 * it builds a comma-joined personal summary. For both it loads the head image from Pic, and
 * tapping the image opens DoctorDetailActivity with the row's JSON.
 */
package com.mivatec.skin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 皮肤科普适配器
 * 
 */
public class KepuDoctorAdapter extends BaseListAdapter {

	protected BitmapUtils mBitmapUtils;
	/**
	 * Chooses the layout for every row at once, unlike a per-row user type check.
	 */
	private boolean isDoctor;
	private Activity mActivity;

	public KepuDoctorAdapter(Activity context, ArrayList<Object> list, boolean isDoctor) {
		super(context, list);
		mActivity = context;
		this.isDoctor = isDoctor;
		mBitmapUtils = new BitmapUtils(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder starts as null, so the first branch runs on every call: each row is inflated
		// fresh and convertView is not reused. Because of this, the skill FlowLayout always starts
		// empty before chips are added.
		ViewHolder holder = null;
		if (CommonUtility.isNull(holder)) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_doctor, null);
			holder.img = (OImageView) convertView.findViewById(R.id.imgLayout_show);
			holder.text_doctor_name = (TextView) convertView.findViewById(R.id.text_doctor_name);
			holder.mHosLevel = (TextView) convertView.findViewById(R.id.treatment_hospital_level);
			holder.mDoctorSkill = (FlowLayout) convertView.findViewById(R.id.text_doctor_skill);
			holder.text_doctor_hospital = (TextView) convertView.findViewById(R.id.text_doctor_hospital);
			holder.text_doctor_title = (TextView) convertView.findViewById(R.id.text_doctor_title);
			holder.text_charge = (TextView) convertView.findViewById(R.id.text_charge);
			CommonUtility.setViewHolderTag(convertView, holder);
			// This field is set after the holder is tagged, which still works because the tag
			// refers to the same holder object.
			holder.mProjectNum = (TextView) convertView.findViewById(R.id.text_treatment_num);
		} else {
			holder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
		}
		JSONObject doctor = (JSONObject) getItem(position);
		try {
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, DoctorDetailActivity.class);
					try {
						// The whole doctor JSON is passed as a string under identity_key, so the
						// detail screen gets every field without another lookup.
						intent.putExtra("identity_key", doctor.toString());
						mActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			holder.text_doctor_name.setText(doctor.getString("Name"));
			convertView.setTag(doctor);

			if (isDoctor) {
				holder.mDoctorSkill.setVisibility(View.VISIBLE);
				// Skills are joined with commas and split again, and any piece that is blank after
				// the split is skipped. A skill that itself contains a comma becomes several
				// chips.
				String[] skills = CommonUtility.convertJSONArray2String(doctor.getJSONArray("Skilled"), ",").split(",");
				for (String skill : skills) {
					if (skill == null || skill.trim().equals("")) {
						continue;
					}
					CheckBox cb = (CheckBox) LayoutInflater.from(mActivity).inflate(R.layout.item_filter_button, null);
					// The chip is made non-clickable and non-focusable so it only labels the skill
					// and does not take taps or focus from the row.
					cb.setClickable(false);
					cb.setFocusable(false);
					cb.setText(skill);
					holder.mDoctorSkill.addView(cb);
				}
				JSONArray jsonArray = doctor.getJSONArray("Professional");
				// The same JSON is also mapped to User to read project_count and Hospital_Level as
				// typed fields.
				User user = JsonUtil.convert(doctor.toString(), User.class);
				holder.text_doctor_title.setText(CommonUtility.convertJSONArray2String(jsonArray, ","));
				String hos = doctor.getString("Hospital");
				holder.text_doctor_hospital.setText(hos);

				if (user.project_count > 0) {
					holder.mProjectNum.setVisibility(View.VISIBLE);
					holder.mProjectNum.setText(user.project_count + "个线下治疗项目");
				} else {
					holder.mProjectNum.setVisibility(View.GONE);
				}
				// When setHosLevel returns false, the level label is hidden.
				if (!CommonUtility.setHosLevel(holder.mHosLevel, user.Hospital_Level)) {
					holder.mHosLevel.setVisibility(View.GONE);
				}

				StringBuilder sb = new StringBuilder();
				double cost = doctor.getDouble("Cost");
				String str = "图文咨询  免费";
				// A positive cost is shown without a trailing ".0": 50.0 gives "图文咨询  ￥50", while
				// 12.5 stays "12.5". A cost of zero or below shows the free text.
				if (cost > 0) {
					str = cost + "";
					if (str.endsWith(".0")) {
						str = str.substring(0, str.length() - 2);
					}
					sb.append("图文咨询  ").append("￥").append(str);
				} else {
					sb.append(str);
				}

				String iconPath = doctor.getString("Pic");
				if (iconPath.indexOf(".") != -1) {
					iconPath = "http://www.app-host.example/mfpic/" + iconPath;
				} else {
					iconPath = "http://www.app-host.example/mfpic/" + iconPath + Constant.IMG_TH;
				}
				holder.text_charge.setText(sb);
				CommonUtility.displayHeadImage(holder.img, mBitmapUtils, iconPath, convertView.getResources(), doctor.getInt("Sex"));
			} else {
				StringBuilder sb = new StringBuilder();
				String sex = CommonUtility.sex.get(doctor.getInt("Sex"));
				String age = CommonUtility.getAgeByBirthday(doctor.getString("Birth"));
				String nation = doctor.getString("Nation");
				String address = doctor.getString("City");
				String marry = CommonUtility.marry.get(doctor.getInt("Marital_Status"));
				sb.append(sex);
				if (!CommonUtility.isNull(age)) {
					sb.append("，");
				}
				sb.append(age);
				if (!CommonUtility.isNull(nation)) {
					sb.append("，");
				}
				sb.append(nation);
				if (!CommonUtility.isNull(address)) {
					sb.append("，");
				}
				sb.append(address);
				if (!CommonUtility.isNull(marry)) {
					sb.append("，");
				}
				sb.append(marry);
				holder.text_doctor_title.setText(sb);
			}

			// A Pic containing a dot is used as is after the host prefix, and any other Pic also
			// gets Constant.IMG_TH appended. The image is then shown with the user's Sex passed
			// along.
			String iconPath = doctor.getString("Pic");
			if (iconPath.indexOf(".") != -1) {
				iconPath = "http://www.app-host.example/mfpic/" + iconPath;
			} else {
				iconPath = "http://www.app-host.example/mfpic/" + iconPath + Constant.IMG_TH;
			}
			CommonUtility.displayHeadImage(holder.img, mBitmapUtils, iconPath, convertView.getResources(), doctor.getInt("Sex"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView text_doctor_name;
		OImageView img;
		FlowLayout mDoctorSkill;
		TextView text_doctor_hospital;
		TextView text_charge;
		TextView text_doctor_title;
		TextView mProjectNum;
		TextView mHosLevel;
	}
}
