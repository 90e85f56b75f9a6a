/*
 * Shows and edits one patient record held in the static GlobalSettings.sBingLi. onCreate clears
 * that static, fills it from a JSON User passed in the launching intent when one is given, and
 * binds the value views. onResume redraws every value from the static each time the screen comes
 * back to the front. A tapped row opens a chooser or input activity with a String[] of settings
 * and an identity_key_bingli flag. The birthday row instead picks a date and posts it to the
 * server, and on success replaces the static with the record the server returns.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.ui.ODatePicker;
import cn.o.app.util.ODateFormat;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateBingliActivity extends BasicActivity {

	/**
	 * Value views, one per editable row; onResume fills them, and the birthday picker also writes
	 * text_birthday_value directly.
	 */
	private TextView text_patient_name_value, text_sex_value,
			text_birthday_value, text_minzu_value, text_address_value,
			text_job_value, text_marry_value, text_huaiyun_value,
			text_bingshi_value, text_yaowuguomin_value,
			text_putongguominyuan_value, text_jiatingpifubing_value;

	/**
	 * Row holding the pregnancy status; it is visible only when the record's Sex is not 0.
	 */
	private RelativeLayout rl_huaiyun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_create_bingli);

		// Cleared first so a record left by an earlier screen is not shown; if the extra is absent
		// or fails to parse, the static stays null and onResume fills nothing.
		GlobalSettings.sBingLi = null;
		String bingli = this.getIntent().getStringExtra("identity_key");
		if (!CommonUtility.isNull(bingli)) {
			try {
				// Parse errors are only printed, so a malformed extra behaves like no extra.
				GlobalSettings.sBingLi = JsonUtil.convert(bingli, User.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		init();
		setNavTitle("创建病历");

		text_patient_name_value = (TextView) this
				.findViewById(R.id.text_patient_name_value);
		text_sex_value = (TextView) this.findViewById(R.id.text_sex_value);
		text_birthday_value = (TextView) this
				.findViewById(R.id.text_birthday_value);
		text_minzu_value = (TextView) this.findViewById(R.id.text_minzu_value);
		text_address_value = (TextView) this
				.findViewById(R.id.text_address_value);
		text_job_value = (TextView) this.findViewById(R.id.text_job_value);
		text_marry_value = (TextView) this.findViewById(R.id.text_marry_value);
		text_huaiyun_value = (TextView) this
				.findViewById(R.id.text_huaiyun_value);
		text_bingshi_value = (TextView) this
				.findViewById(R.id.text_bingshi_value);
		text_yaowuguomin_value = (TextView) this
				.findViewById(R.id.text_yaowuguomin_value);
		text_putongguominyuan_value = (TextView) this
				.findViewById(R.id.text_putongguominyuan_value);
		text_jiatingpifubing_value = (TextView) this
				.findViewById(R.id.text_jiatingpifubing_value);

		rl_huaiyun = (RelativeLayout) findViewById(R.id.rl_huaiyun);
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Runs on every resume, not once, so any change to the static made while another
			// activity was in front shows up when this screen returns.
			if (!CommonUtility.isNull(GlobalSettings.sBingLi)) {
				text_patient_name_value.setText(GlobalSettings.sBingLi.Name);
				int sex = GlobalSettings.sBingLi.Sex;
				text_sex_value.setText(CommonUtility.sex.get(sex));

				// Sex 0 hides the pregnancy row; any other value, e.g. 1, shows it and fills its
				// text from CommonUtility.huaiyun keyed by Pregnant_Status.
				if (sex == 0) {
					// 男
					rl_huaiyun.setVisibility(View.GONE);
				} else {
					// 女
					rl_huaiyun.setVisibility(View.VISIBLE);
					text_huaiyun_value
					.setText(CommonUtility.huaiyun
							.get(GlobalSettings.sBingLi.Pregnant_Status));
				}

				// When Birth is null the birthday view keeps its previous text; otherwise the
				// date's string form goes to formatDate with 0 and 10.
				if (GlobalSettings.sBingLi.Birth != null) {
					text_birthday_value.setText(CommonUtility.formatDate(
							GlobalSettings.sBingLi.Birth.toString(), 0, 10));
				}
				text_minzu_value.setText(GlobalSettings.sBingLi.Nation);
				// Province, City and County are joined with no separator, so "X", "Y" and "Z" give
				// "XYZ".
				StringBuilder address = new StringBuilder();
				address.append(GlobalSettings.sBingLi.Province)
				.append(GlobalSettings.sBingLi.City)
				.append(GlobalSettings.sBingLi.County);
				text_address_value.setText(address);
				text_job_value.setText(GlobalSettings.sBingLi.Job);
				text_marry_value
				.setText(CommonUtility.marry
						.get(GlobalSettings.sBingLi.Marital_Status));
				// Each list field is turned into JSON text, parsed as a JSONArray and joined with
				// a comma separator; each has its own try so a bad field leaves the later ones
				// filled.
				try {
					text_bingshi_value.setText(CommonUtility
							.convertJSONArray2String(new JSONArray(JsonUtil
									.convert(GlobalSettings.sBingLi.MedicalHistory)),
									","));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					text_yaowuguomin_value
					.setText(CommonUtility.convertJSONArray2String(
							new JSONArray(JsonUtil
									.convert(GlobalSettings.sBingLi.DrugAllergen)),
							","));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					text_putongguominyuan_value
					.setText(CommonUtility.convertJSONArray2String(
							new JSONArray(JsonUtil
									.convert(GlobalSettings.sBingLi.Allergen)),
							","));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This field has no try of its own; a failure falls to the outer catch, and since
				// it is the last step nothing else is skipped.
				text_jiatingpifubing_value.setText(CommonUtility
						.convertJSONArray2String(new JSONArray(JsonUtil
								.convert(GlobalSettings.sBingLi.FamilyMedicalHistory)),
								","));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Branches by view id; every branch except birthday and back only starts another activity
		// and changes nothing here.
		int id = v.getId();
		if (id == R.id.text_patient_name) {
			Intent updateName = new Intent(activity,
					UpdateInfoInputActivity.class);
			updateName.putExtra("identity_key_param_key", "Name");
			updateName.putExtra("identity_key_nav_title", "更改姓名");
			updateName.putExtra("identity_key_bingli", true);
			startActivity(updateName);

		} else if (id == R.id.text_sex) {
			Intent changeSex = new Intent(activity,
					CommonDataChooseActivity.class);
			// Positional settings for CommonDataChooseActivity: choices (an inline JSON array
			// here, a data path in other branches), title, record field key, source kind
			// ("fixation" for inline, "url" for a path), single or multi choice, and a data type
			// constant or empty string.
			String[] datas = new String[] {
					"[\"男\",\"女\"]",
					"修改性别",
					"Sex",
					"fixation",
					"singlechoose",
					CommonDataChooseActivity.DATA_TYPE_SEX, };
			changeSex.putExtra("identity_key", datas);
			// Only the sex chooser also receives the value currently shown.
			changeSex.putExtra("identity_key_2", text_sex_value.getText()
					.toString());
			// The identity_key_bingli flag is set to true on every launch from this screen.
			changeSex.putExtra("identity_key_bingli", true);
			startActivity(changeSex);

		} else if (id == R.id.text_birthday) {
			ODatePicker mODatePicker = new ODatePicker(getContext());
			// The picker is shown before its listener is set.
			mODatePicker.show();
			mODatePicker
			.setListener(new ODatePicker.OnPickDateListener() {

				@Override
				public void onPicked(ODatePicker view,
						Date pickDate, String format) {
					// The picked date is shown at once as yyyy-MM-dd, e.g. 1990-05-03, before any
					// server reply, and it stays on screen even if saving fails.
					String birth = ODateFormat.format(
							pickDate, "yyyy-MM-dd");
					text_birthday_value.setText(birth);

					if (!CommonUtility.isNull(birth)) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("Birth", birth);
						params.put("api", "MR.User.Set");
						params.put("token",
								GlobalSettings.sToken);

						// MRUID is added only when a record is loaded; without one the request
						// carries just Birth, api and token.
						if (!CommonUtility
								.isNull(GlobalSettings.sBingLi)) {
							try {
								params.put("MRUID",
										GlobalSettings.sBingLi.Uid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						RequestTaskIntercept
						.requestIntercept(
								activity,
								"mf_test/handler.aspx",
								new RequestHandler(
										activity,
										new HandlerCallback() {
											@Override
											public void callback(
													Object obj) {
												if (!CommonUtility
														.isNull(obj)) {
													JSONObject response = (JSONObject) obj;
													// On success the response's Res object replaces the
													// static, so the next onResume draws the server
													// copy; a null reply does nothing, and any other
													// reply only shows a failure toast.
													if (CommonUtility
															.response200(response)) {
														CommonUtility.toast(activity, "保存成功");
														try {
															GlobalSettings.sBingLi = JsonUtil.convertFromObject(response.getJSONObject("Res"), User.class);
														} catch (Exception e) {
															e.printStackTrace();
														}
													} else {
														CommonUtility.toast(activity, "保存失败");
													}
												}
											}
										}), params);
					}
				}

			});

		} else if (id == R.id.text_minzu) {
			Intent changeNation = new Intent(activity,
					CommonDataChooseActivity.class);
			String[] datas2 = new String[] {
					"configservice_test/mf/data/Nation.txt",
					"修改民族",
					"Nation",
					"url",
					"singlechoose",
					"" };
			changeNation.putExtra("identity_key", datas2);
			changeNation.putExtra("identity_key_bingli", true);
			startActivity(changeNation);

		} else if (id == R.id.text_address) {
			Intent changeArea = new Intent(activity,
					MulitLevelDataChooseActivity.class);
			// Three-level area chooser; the third entry joins the record field for each level with
			// @@.
			String[] datas3 = new String[] {
					"configservice_test/mf/data/Area.txt", "选择省份",
					"Province@@City@@County" };
			changeArea.putExtra("identity_key", datas3);
			changeArea.putExtra("identity_key_bingli", true);
			startActivity(changeArea);

		} else if (id == R.id.text_job) {
			Intent changeJob = new Intent(activity,
					MulitLevelDataChooseActivity.class);
			// The job chooser uses the same activity plus an identity_key_level_2 extra whose
			// value equals its key.
			String[] datas4 = new String[] {
					"configservice_test/mf/data/Jobs.txt", "选择行业",
					"Job" };
			changeJob.putExtra("identity_key", datas4);
			changeJob.putExtra("identity_key_level_2", "identity_key_level_2");
			changeJob.putExtra("identity_key_bingli", true);
			startActivity(changeJob);

		} else if (id == R.id.text_marry) {
			Intent changeMarry = new Intent(activity,
					CommonDataChooseActivity.class);
			String[] datas5 = new String[] {
					"[\"未婚\",\"已婚\"]",
					"修改婚姻状况",
					"Marital_Status",
					"fixation",
					"singlechoose",
					CommonDataChooseActivity.DATA_TYPE_MARRY, };
			changeMarry.putExtra("identity_key", datas5);
			changeMarry.putExtra("identity_key_bingli", true);
			startActivity(changeMarry);

		} else if (id == R.id.text_huaiyun) {
			Intent changeHuaiyun = new Intent(activity,
					CommonDataChooseActivity.class);
			String[] datas6 = new String[] {
					"[\"未孕\",\"怀孕\"]",
					"修改怀孕状况",
					"Pregnant_Status",
					"fixation",
					"singlechoose",
					CommonDataChooseActivity.DATA_TYPE_HUAIYUN };
			changeHuaiyun.putExtra("identity_key", datas6);
			changeHuaiyun.putExtra("identity_key_bingli", true);
			startActivity(changeHuaiyun);

		} else if (id == R.id.text_bingshi) {
			Intent changeMedicalHistory = new Intent(activity,
					CommonDataChooseActivity.class);
			String[] datas7 = new String[] {
					"configservice_test/mf/data/MedicalHistory.txt",
					"修改病史",
					"MedicalHistory",
					"url",
					"mulitchoose",
					"" };
			changeMedicalHistory.putExtra("identity_key", datas7);
			changeMedicalHistory.putExtra("identity_key_bingli", true);
			startActivity(changeMedicalHistory);

		} else if (id == R.id.text_yaowuguomin) {
			Intent changeDrugAllergen = new Intent(activity,
					CommonDataChooseActivity.class);
			String[] datas8 = new String[] {
					"configservice_test/mf/data/DrugAllergen.txt",
					"修改药物过敏",
					"DrugAllergen",
					"url",
					"mulitchoose",
					"" };
			changeDrugAllergen.putExtra("identity_key", datas8);
			changeDrugAllergen.putExtra("identity_key_bingli", true);
			startActivity(changeDrugAllergen);

		} else if (id == R.id.text_putongguominyuan) {
			Intent changeAllergen = new Intent(activity,
					CommonDataChooseActivity.class);
			String[] datas9 = new String[] {
					"configservice_test/mf/data/Allergen.txt",
					"修改普通过敏源",
					"Allergen",
					"url",
					"mulitchoose",
					"" };
			changeAllergen.putExtra("identity_key", datas9);
			changeAllergen.putExtra("identity_key_bingli", true);
			startActivity(changeAllergen);

		} else if (id == R.id.text_jiarenpifubing) {
			Intent changeFamilyMedicalHistory = new Intent(activity,
					CommonDataChooseActivity.class);
			String[] datas10 = new String[] {
					"configservice_test/mf/data/Disease.txt",
					"修改家人皮肤病情况",
					"FamilyMedicalHistory",
					"url",
					"mulitchoose",
					"" };
			changeFamilyMedicalHistory.putExtra("identity_key", datas10);
			changeFamilyMedicalHistory.putExtra("identity_key_bingli", true);
			startActivity(changeFamilyMedicalHistory);

		} else if (id == R.id.btn_left) {
			// Result code 20 is set only when a record is loaded, e.g. after a valid identity_key
			// extra or a successful birthday save; otherwise the caller gets the default result.
			if (!CommonUtility.isNull(GlobalSettings.sBingLi)) {
				setResult(20);
			}
			finish();
		}
	}
}
