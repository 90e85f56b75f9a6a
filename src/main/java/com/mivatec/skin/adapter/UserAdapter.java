/*
 * Binds JSON items, each holding a "User" object, into item_doctor rows in one of two modes fixed
 * at construction. In doctor mode it shows skill chips, titles, short hospital name, project
 * count, hospital level and consultation price. Otherwise it shows sex and age and hides the
 * doctor-only views. In both modes a tap on the avatar opens DoctorDetailActivity with the user
 * JSON, and the avatar is loaded through CommonUtility.displayHeadImage. JSON failures are caught
 * and printed.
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

public class UserAdapter extends BaseListAdapter{
	
	private Activity mActivity;
	/**
	 * Chooses between the doctor layout and the sex-and-age layout for every row.
	 */
	private boolean isDoctor;
	protected BitmapUtils mBitmapUtils;
	
	public UserAdapter(Activity activity, ArrayList<Object> list,boolean isDoctor) {
		super(activity, list);
		this.mActivity = activity;
		this.isDoctor = isDoctor;
		this.mBitmapUtils=new BitmapUtils(activity);
	}

	class ViewHolder{
		OImageView img;
		TextView text_doctor_name,text_doctor_hospital,text_doctor_title,text_charge;
		FlowLayout mDoctorSkill;
		TextView mProjectNum;
		TextView mHosLevel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(CommonUtility.isNull(holder)){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_doctor, null);
			holder.img = (OImageView) convertView.findViewById(R.id.imgLayout_show);
			holder.text_doctor_name = (TextView)convertView.findViewById(R.id.text_doctor_name);
			holder.mHosLevel = (TextView)convertView.findViewById(R.id.treatment_hospital_level);
			holder.mDoctorSkill = (FlowLayout)convertView.findViewById(R.id.text_doctor_skill);
			holder.text_doctor_hospital = (TextView)convertView.findViewById(R.id.text_doctor_hospital);
			holder.text_doctor_title = (TextView)convertView.findViewById(R.id.text_doctor_title);
			holder.text_charge = (TextView)convertView.findViewById(R.id.text_charge);
			CommonUtility.setViewHolderTag(convertView, holder);
			holder.mProjectNum = (TextView)convertView.findViewById(R.id.text_treatment_num);
		}else{
			holder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
		}
		final JSONObject obj = (JSONObject) getItem(position);
		try {
			final JSONObject doctor = obj.getJSONObject("User");
			// The listener captures this row's final user object, so each avatar opens its own
			// record, passed as a JSON string under "identity_key".
			holder.img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,DoctorDetailActivity.class);
					try {
						intent.putExtra("identity_key", doctor.toString());
						mActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			holder.text_doctor_name.setText(doctor.getString("Name"));
			convertView.setTag(obj);
			if(isDoctor){
				holder.mDoctorSkill.setVisibility(View.VISIBLE);
				// Skilled is joined with "," and then split again, skipping blank parts, so "A,,B"
				// yields two chips. Each chip is a CheckBox made non-clickable and non-focusable,
				// so it only displays text.
				String skills = CommonUtility.convertJSONArray2String(doctor.getJSONArray("Skilled"), ",");
				String[] split = skills.split(",");
				for (String string : split) {
					if(string==null || string.trim().equals("") ){
						continue;
					}
					CheckBox textView = (CheckBox) LayoutInflater.from(mActivity).inflate(R.layout.item_filter_button, null);
					textView.setClickable(false);
					textView.setFocusable(false);
					textView.setText(string);
					holder.mDoctorSkill.addView(textView);
				}
				JSONArray professional = doctor.getJSONArray("Professional");
				// The same JSON is also converted to User so that project_count and Hospital_Level
				// can be read as fields.
				User doctorObj = JsonUtil.convert(doctor.toString(), User.class);
				holder.text_doctor_title.setText(CommonUtility.convertJSONArray2String(professional, ","));
				String hospital = doctor.getString("Hospital_ShortName");
				holder.text_doctor_hospital.setText(hospital);
				// A project_count of 3 shows "3个线下治疗项目"; zero or less hides the line.
				if(doctorObj.project_count>0){
					holder.mProjectNum.setVisibility(View.VISIBLE);
					holder.mProjectNum.setText(doctorObj.project_count+"个线下治疗项目");
				}else{
					holder.mProjectNum.setVisibility(View.GONE);
				}
				// When setHosLevel returns false, the level view is hidden.
				if(!CommonUtility.setHosLevel(holder.mHosLevel, doctorObj.Hospital_Level)){
					 holder.mHosLevel.setVisibility(View.GONE);
				}
				
				StringBuilder sb = new StringBuilder();
				// A positive Cost is printed through the double's text with a trailing ".0" cut,
				// so 50.0 gives "图文咨询  ￥50" and 49.5 stays "49.5". Zero or less shows the
				// free-consultation text.
				double preferentialPrice = doctor.getDouble("Cost");
				String price="图文咨询  免费";
				if(preferentialPrice>0){
					price = preferentialPrice+"";
					if(price.endsWith(".0")){
						price = price.substring(0,price.length()-2);
					}
					sb.append("图文咨询  ").append("￥").append(price);
				}else{
					sb.append(price);
				}
				// A Pic name containing a dot is used as is, for example "a.jpg"; without a dot,
				// as in "a", Constant.IMG_TH is appended.
				String pic = doctor.getString("Pic");
				if(pic.indexOf(".")!=-1){
					pic = "http://images.example/mfpic/"+pic;
				}else{
					pic = "http://images.example/mfpic/"+pic+Constant.IMG_TH;
				}
				holder.text_charge.setText(sb);
				CommonUtility.displayHeadImage(holder.img,mBitmapUtils,pic,convertView.getResources(),doctor.getInt("Sex"));
			}else{
				// The level view is made invisible, so it keeps its space, while the charge and
				// project-count views are removed from the layout.
				holder.mHosLevel.setVisibility(View.INVISIBLE);
				holder.text_charge.setVisibility(View.GONE);
				holder.mProjectNum.setVisibility(View.GONE);
				StringBuilder sb = new StringBuilder();
				// Builds text such as "男，30岁". The comma and age are added only when
				// getAgeByBirthday returns a value for Birth.
				String sex = CommonUtility.sex.get(doctor.getInt("Sex"));
				String age = CommonUtility.getAgeByBirthday(doctor.getString("Birth"));
				sb.append(sex);
				if(!CommonUtility.isNull(age)){
					sb.append("，");
					sb.append(age).append("岁");
				}
				holder.text_doctor_hospital.setText(sb.toString());
				holder.text_doctor_hospital.setTextColor(0xff000000);
			}
			// This avatar load runs in both modes and uses the same dot rule as above.
			String pic = doctor.getString("Pic");
			if(pic.indexOf(".")!=-1){
				pic = "http://images.example/mfpic/"+pic;
			}else{
				pic = "http://images.example/mfpic/"+pic+Constant.IMG_TH;
			}
			CommonUtility.displayHeadImage(holder.img,mBitmapUtils,pic,convertView.getResources(),doctor.getInt("Sex"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
