/*
 * Builds the form that creates or edits an answer template: a title, a patient summary, a symptom
 * category, an inference, one fixed drug and advice pair, and any number of extra measure rows. A
 * non-null "identity_key_id" extra puts the screen into edit mode and is sent as taid. Fields are
 * prefilled from a string array extra and from the rows of a TwoBeanVo extra. Submitting checks
 * the title and summary, turns every row into numbered Drug_n and Advice_n entries, and posts
 * Temple.Answer.Set through RequestTaskIntercept. On success it sends a local broadcast and
 * finishes. The symptom category comes back from ZhengzhuangActivity through onActivityResult.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.ui.OAlert;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.widget.ItemView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.TwoBeanVo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**创建治疗方案**/
@SuppressLint("InflateParams")
public class CreateZhiliaofanganActivity extends BasicActivity {

	/**
	 * Holds the measure rows; its child count sets the number shown on each new row.
	 */
	private LinearLayout mLlCuoshi;

	private EditText mEditTemplateName, mEditPatientZhengzhunagGaishu,
	mEditBingzhengtuiduan, mEditYongyao, mEditYizhu;
	private ItemView mItemviewQuestionCategory;
	/**
	 * Measure rows in the order they were added, created lazily. Row i becomes Drug_(i+1) and
	 * Advice_(i+1) on submit, so every add and delete must update both this list and mLlCuoshi.
	 */
	private ArrayList<View> cuoshiView;

	/**
	 * Non-null means edit mode: it sets the nav title and is sent as taid.
	 */
	private String templateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_zhiliao_fangan);

		mEditTemplateName = (EditText) findViewById(R.id.edit_template_name);
		mEditPatientZhengzhunagGaishu = (EditText) findViewById(R.id.edit_patient_zhengzhunag_gaishu);
		mItemviewQuestionCategory = (ItemView) findViewById(R.id.itemview_question_category);
		mEditBingzhengtuiduan = (EditText) findViewById(R.id.edit_bingzhengtuiduan);
		mEditYongyao = (EditText) findViewById(R.id.edit_yongyao);
		mEditYizhu = (EditText) findViewById(R.id.edit_yizhu);
		mLlCuoshi = (LinearLayout) findViewById(R.id.ll_cuoshi);

		templateId = getIntent().getStringExtra("identity_key_id");

		init();
		if (!CommonUtility.isNull(templateId)) {
			setNavTitle("修改解答模板");
		} else {
			setNavTitle("创建解答模板");
		}
		setNavRightBtn("提交");

		// -----------------------------show data-------------------------------------
		String[] datas = getIntent().getStringArrayExtra("identity_key");
		TwoBeanVo vo = (TwoBeanVo) getIntent().getSerializableExtra("identity_key_1");
		String templateName = getIntent().getStringExtra("identity_key_title");
		mEditTemplateName.setText(templateName);
		if (!CommonUtility.isNull(datas)) {
			mEditPatientZhengzhunagGaishu.setText(datas[0]);
			mItemviewQuestionCategory.setTextValueValue(datas[3]);
			mEditBingzhengtuiduan.setText(datas[4]);
			mEditYongyao.setText(datas[1]);
			mEditYizhu.setText(datas[2]);
		}

		// Each vo.datas entry becomes one inflated row, with [0] as drug and [1] as advice. Rows
		// are numbered from the container's child count at insertion: with two rows already
		// present, the next is labelled 措施3.
		if (!CommonUtility.isNull(vo)) {
			String[][] cuoshiDatas = vo.datas;
			if (!CommonUtility.isNull(cuoshiDatas)) {
				int length = cuoshiDatas.length;
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						String[] cuoshiData = cuoshiDatas[i];
						if (CommonUtility.isNull(cuoshiView)) {
							cuoshiView = new ArrayList<View>();
						}

						View v = LayoutInflater.from(activity).inflate(
								R.layout.item_cuoshi, null);

						int count = mLlCuoshi.getChildCount();
						mLlCuoshi.addView(v, count);
						TextView text_cuoshi_num = (TextView) v.findViewById(R.id.text_cuoshi_num); 
						text_cuoshi_num.setText("措施" + (count + 1));

						EditText edit_yongyao = (EditText) v
								.findViewById(R.id.edit_yongyao);
						EditText edit_yizhu = (EditText) v
								.findViewById(R.id.edit_yizhu);
						Button btnDel = (Button) v
								.findViewById(R.id.btn_delete);
						// The delete button carries its own row as its tag, so the delete handler
						// knows which row to remove.
						btnDel.setTag(v);

						edit_yongyao.setText(cuoshiData[0]);
						edit_yizhu.setText(cuoshiData[1]);

						cuoshiView.add(v);
					}
				}
			}
		}

		// Hides the hint while the field has focus by keeping it in the view's tag, then restores
		// it on blur. Losing focus therefore depends on an earlier gain having set the tag.
		mEditPatientZhengzhunagGaishu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint(null);
				} else {
					String hint = textView.getTag().toString();
					textView.setHint(hint);
				}
			}
		});
		
		CommonUtility.showKeyboard(mEditTemplateName);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int clickId = v.getId();
		if (clickId == R.id.ll_add_cuoshi) {
			if (CommonUtility.isNull(cuoshiView)) {
				cuoshiView = new ArrayList<View>();
			}

			// Adds an empty row, numbered and registered the same way as the prefilled rows.
			View v1 = getLayoutInflater().inflate(R.layout.item_cuoshi, null);
			
			int count = mLlCuoshi.getChildCount();
			mLlCuoshi.addView(v1, count);
			TextView text_cuoshi_num = (TextView) v1.findViewById(R.id.text_cuoshi_num); 
			text_cuoshi_num.setText("措施" + (count + 1));	
			
			Button btnDel = (Button) v1.findViewById(R.id.btn_delete);
			btnDel.setTag(v1);

			cuoshiView.add(v1);
		} else if (clickId == R.id.itemview_question_category) {
			// The chosen category returns through onActivityResult.
			startActivityForResult(new Intent(activity, ZhengzhuangActivity.class), 0);
		} else if (clickId == R.id.text_right) {
			try {
				// The title is required, and so is the summary; if either is missing a tip is
				// shown and nothing is sent.
				String tempName = CommonUtility.getText(mEditTemplateName);
				if (CommonUtility.isNull(tempName)) {
					CommonUtility.tip(activity, "请输入模板标题");
					return;
				} else {
					String bingzheng_gaishu = CommonUtility
							.getText(mEditPatientZhengzhunagGaishu);
					if (CommonUtility.isNull(bingzheng_gaishu)) {
						CommonUtility.tip(activity, "请输入解答意见");
					} else {
						String yongyao = CommonUtility
								.getText(mEditYongyao);
						String yizhu = CommonUtility
								.getText(mEditYizhu);
						String questionCategory = mItemviewQuestionCategory
								.getTextValueValue();
						String bingZhengTuiDuan = CommonUtility
								.getText(mEditBingzhengtuiduan);

						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("Malady", bingzheng_gaishu);
						params.put("Disease_Inference", bingZhengTuiDuan);
						params.put("Symptom", questionCategory);
						params.put("Drug_0", yongyao);
						params.put("Advice_0", yizhu);
						params.put("Title", tempName);
						if(!CommonUtility.isNull(templateId)){
							params.put("taid", templateId);
						}
						params.put("api", "Temple.Answer.Set");
						params.put("token", GlobalSettings.sToken);
						// The count includes the fixed pair as index 0. Example: two extra rows
						// give TreatMentsCount 3, sent as Drug_0 to Drug_2 and Advice_0 to
						// Advice_2.
						if (CommonUtility.isNull(cuoshiView)) {
							params.put("TreatMentsCount", 1);
						} else {
							int cuoshiSize = cuoshiView.size();
							params.put("TreatMentsCount", cuoshiSize + 1);
							for (int i = 0; i < cuoshiSize; i++) {
								View cuoshi = cuoshiView.get(i);
								EditText edit_yongyao = (EditText) cuoshi
										.findViewById(R.id.edit_yongyao);
								EditText edit_yizhu = (EditText) cuoshi
										.findViewById(R.id.edit_yizhu);
								params.put("Drug_" + (i + 1),
										CommonUtility
												.getText(edit_yongyao));
								params.put("Advice_" + (i + 1),
										CommonUtility
												.getText(edit_yizhu));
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
													Object object) {
												if (!CommonUtility
														.isNull(object)) {
													JSONObject jsonObject = (JSONObject) object;
													// Success sends the create-template broadcast
													// through LocalBroadcastManager and finishes; any
													// other reply shows its ResultMessage as a toast.
													if (CommonUtility
															.response200(jsonObject)) {
														CommonUtility.toast(activity, "模板创建成功");

														Intent intent = new Intent(
																"com.mivatec.skin.create_template_receiver");
														LocalBroadcastManager
														.getInstance(
																activity)
																.sendBroadcast(
																		intent);

														finish();
													} else {
														try {
															CommonUtility.toast(activity, jsonObject
																	.getString("ResultMessage"));
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}
											}
										}), params);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (clickId == R.id.btn_delete) {// 删除措施

			// Nothing is removed until the user confirms.
			OAlert alert = new OAlert(activity);
			alert.setOK("确认");
			alert.setCancel("取消");
			alert.setTitle("确认删除这个措施吗？");
			alert.show();

			alert.setListener(new OAlert.OAlertListener() {
				@Override
				public boolean onOK(OAlert alert) {
					// Removes the row from both the container and the list, then renumbers the
					// remaining rows by position; children without a number view are skipped.
					View child = (View) v.getTag();
					mLlCuoshi.removeView(child);
					cuoshiView.remove(child);
					for (int i = 0; i < mLlCuoshi.getChildCount(); i++) {
						TextView num = (TextView) mLlCuoshi.getChildAt(i).findViewById(R.id.text_cuoshi_num);
						if (num != null) {
							num.setText("措施" + (i + 1));
						}
					}

					return false;
				}

				@Override
				public boolean onCancel(OAlert alert) {
					return false;
				}
			});

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the ACTIVITY_CHOOSE_ZHENGZHUANG result code with non-null data updates the
		// category; the request code is not checked.
		if (!CommonUtility.isNull(data)) {
			String value = data.getStringExtra("identity_key");
			switch (resultCode) {
			case Constant.ACTIVITY_CHOOSE_ZHENGZHUANG:
				mItemviewQuestionCategory.setTextValueValue(value);
				break;
			}
		}
	}

}
