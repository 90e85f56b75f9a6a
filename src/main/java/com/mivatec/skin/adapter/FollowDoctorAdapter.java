/*
 * Shows the followed users as list rows and lets each row's button unfollow that user. getView
 * binds a JSONObject per row and stores the user id, position and row view as tags on the button.
 * onClick reads those tags back, sends an unfollow request through RequestTaskIntercept with the
 * shared params map, and on success broadcasts the change, drops the item and refreshes the list.
 */
package com.mivatec.skin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的关注列表适配器
 * 
 */
public class FollowDoctorAdapter extends BaseListAdapter implements View.OnClickListener {

	/**
	 * One request map is shared by all clicks: api and token are set once here, while uids and
	 * method are overwritten before each request. The token is read from GlobalSettings when the
	 * adapter is built.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();

	protected BitmapUtils mBitmapUtils;

	public FollowDoctorAdapter(Activity context, ArrayList<Object> list) {
		super(context, list);
		mBitmapUtils = new BitmapUtils(context);
		params.put("api", "Follow.Set");
		params.put("token", GlobalSettings.sToken);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (CommonUtility.isNull(convertView)) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_doctor, null);
			holder.img = (OImageView) convertView.findViewById(R.id.imgLayout_show);
			holder.text_doctor_name = (TextView) convertView.findViewById(R.id.text_doctor_name);
			holder.text_doctor_skill = (TextView) convertView.findViewById(R.id.text_doctor_skill);
			holder.btn_guanzhu = (Button) convertView.findViewById(R.id.btn_guanzhu);
			holder.text_doctor_hospital = (TextView) convertView.findViewById(R.id.text_doctor_hospital);
			CommonUtility.setViewHolderTag(convertView, holder);
		} else {
			holder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
		}
		JSONObject doctor = (JSONObject) getItem(position);
		try {
			convertView.setTag(doctor);
			String iconPath = doctor.getString("Pic");
			holder.text_doctor_name.setText(doctor.getString("Name"));

			// A Pic with no dot has no extension, so Constant.IMG_TH is appended to it. For
			// example "abc" becomes "abc" plus IMG_TH, while "abc.jpg" is used as is.
			if (iconPath.indexOf(".") == -1) {
				iconPath = iconPath + Constant.IMG_TH;
			}
			mBitmapUtils.display(holder.img, "http://www.app-host.example/mfpic/" + iconPath, new OBitmapLoadCallBack());
			// User_Type 2 gets the doctor layout: the hospital line reads "（titles | hospital）"
			// and the skill line shows the skills joined by " | ". Any other type gets a personal
			// summary instead.
			boolean isDoctor = doctor.getInt("User_Type") == 2;
			if (isDoctor) {
				holder.text_doctor_skill.setVisibility(View.VISIBLE);
				StringBuilder hos = new StringBuilder();
				hos.append("（");
				hos.append(CommonUtility.convertJSONArray2String(doctor.getJSONArray("Professional"), ","));
				hos.append(" | ");
				hos.append(doctor.getString("Hospital"));
				hos.append("）");
				holder.text_doctor_hospital.setText(hos);
				holder.text_doctor_skill.setText("专长：" + CommonUtility.convertJSONArray2String(doctor.getJSONArray("Skilled"), " | "));
			} else {
				holder.text_doctor_hospital.setText("");
				StringBuilder sb = new StringBuilder();
				String sex = CommonUtility.sex.get(doctor.getInt("Sex"));
				String age = CommonUtility.getAgeByBirthday(doctor.getString("Birth"));
				String nation = doctor.getString("Nation");
				String address = doctor.getString("City");
				String marry = CommonUtility.marry.get(doctor.getInt("Marital_Status"));
				// A full-width comma goes before age, nation, city and marital status only when
				// CommonUtility.isNull says that part is present. For example "男", "30", an empty
				// nation and "X" give "男，30，X".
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
				holder.text_doctor_skill.setText(sb);
			}
			holder.btn_guanzhu.setText("取消关注");
			// The untagged slot holds the Uid string, tag_obj holds the position and tag_obj1
			// holds the row view. onClick depends on all three being set here.
			holder.btn_guanzhu.setTag(doctor.getString("Uid"));
			holder.btn_guanzhu.setTag(R.id.tag_obj, position);
			holder.btn_guanzhu.setTag(R.id.tag_obj1, convertView);
			holder.btn_guanzhu.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonUtility.setListViewItemBG(convertView, position);
		return convertView;
	}

	@Override
	public void onClick(final View view) {
		final Button btn_guanzhu = (Button) view;
		String uid = (String) btn_guanzhu.getTag();
		final int position = (Integer) btn_guanzhu.getTag(R.id.tag_obj);
		// The item is captured before the asynchronous request, so the callback removes this same
		// object even if positions shift in the meantime.
		final Object item = getItem(position);

		params.put("uids", uid);
		params.put("method", "cancle");
		// The callback shows the success toast only while operate is 0, and it also passes the
		// value in the broadcast.
		operate = 0;

		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
			public void callback(Object data) {
				if (!CommonUtility.isNull(data)) {
					JSONObject jsonData = (JSONObject) data;
					JSONObject doctor = (JSONObject) item;
					View convertView = (View) view.getTag(R.id.tag_obj1);
					// On success the user id and operate are broadcast, the item is removed by
					// reference and the list is refreshed. Any other response only shows a failure
					// toast.
					if (CommonUtility.response200(jsonData)) {
						if (operate == 0) {
							CommonUtility.toast(activity, "取消关注成功");
						}
						Intent intent = new Intent("com.mivatec.skin.question.receiver");
						try {
							// The Uid is read as an int here, though it is tagged as a string
							// above. If it cannot be read as an int, the error is printed and the
							// broadcast is still sent without this extra.
							intent.putExtra("identity_key", doctor.getInt("Uid"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						intent.putExtra("identity_key_1", operate);
						activity.sendBroadcast(intent);
						list.remove(item);

						notifyUpdate();
					} else {
						CommonUtility.toast(activity, "操作失败");
					}

					// The row view gets the doctor object as its tag again, whether or not the
					// request succeeded.
					convertView.setTag(doctor);
				}
			}
		}), params);

	}

	class ViewHolder {
		TextView text_doctor_name;
		OImageView img;
		TextView text_doctor_skill;
		Button btn_guanzhu;
		TextView text_doctor_hospital;
	}

	int operate = 0;

}
