/*
 * Lets the signed-in doctor set the price of a consultation. onResume shows the two stored prices
 * from the user's CostList and makes sure the list of price options is cached in
 * GlobalSettings.mDoctorAppoints, which is fetched asynchronously. Tapping the ask-price item
 * opens an action sheet of options chosen for the doctor's professions, and the pick is stored in
 * price. The save button sends price with User.Set; on success the returned user replaces
 * GlobalSettings.sUser and the screen closes.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OActionSheet;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.widget.ItemView;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.CostDoctorAppointTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceSettingActivity extends BasicActivity {

	private ItemView mItemviewSettingPriceValue;
	private ItemView mItemviewInvitePatientPrice;
	/**
	 * Price sent on save: taken from the Key 1 entry on resume, replaced by a sheet pick, and 0.0
	 * if neither happened.
	 */
	double price;
	/**
	 * Option group used by the sheet; once set it is never reset, so a later open with no
	 * profession match keeps the earlier group.
	 */
	CostDoctorAppointTask.CostDoctorAppointItem curappointitem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.weldevel.R.layout.activity_price_setting);
		mItemviewSettingPriceValue = (ItemView) findViewById(cn.weldevel.R.id.itemview_set_ask_price);
		mItemviewInvitePatientPrice = (ItemView) findViewById(cn.weldevel.R.id.itemview_invite_patient_price);
		init();
		setNavTitle("咨询价格设置");
		setNavRightBtn("保存");
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if(!CommonUtility.isNull(GlobalSettings.sUser)) {
				// Entries are read by Key: 1 is the ask price, 2 the invite price. For example
				// {"Key":1,"Value":"30"} shows ￥30 and sets price to 30.0; a parse error stops the
				// scan.
				JSONArray costList = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.CostList));

				for (int i = 0; i < costList.length(); i++) {
					JSONObject object = costList.getJSONObject(i);
					int key = object.getInt("Key");
					if (key  == 1) {
						mItemviewSettingPriceValue.setTextValueValue("￥" + object.getString("Value"));
						price = Double.parseDouble(object.getString("Value"));
					} else if (key == 2) {
						mItemviewInvitePatientPrice.setTextValueValue("￥" + object.getString("Value"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on every resume but only fetches while the cache is empty.
		getPriceList();
	}

	private void getPriceList() {
		if(GlobalSettings.mDoctorAppoints == null || GlobalSettings.mDoctorAppoints.size() <= 0) {
			CostDoctorAppointTask task = new CostDoctorAppointTask();
			task.addListener(new NetTaskListener<CostDoctorAppointTask.CostDoctorAppointRequest, CostDoctorAppointTask.CostDoctorAppointResponse>(){
				@Override
				public void onException(INetTask<CostDoctorAppointTask.CostDoctorAppointRequest, CostDoctorAppointTask.CostDoctorAppointResponse> task,
										Exception e) {

				}
				@Override
				public void onComplete(INetTask<CostDoctorAppointTask.CostDoctorAppointRequest, CostDoctorAppointTask.CostDoctorAppointResponse> task,
									   CostDoctorAppointTask.CostDoctorAppointResponse response) {
					if(response != null && response.size() > 0) {
						// Only a non-empty reply is cached, so an empty one leaves the cache unset
						// and the next resume or tap retries.
						GlobalSettings.mDoctorAppoints = response;
					}
				}
			});
			add(task);
		}
	}

	private void showSelectPrice() {
		if(GlobalSettings.mDoctorAppoints != null){
			ArrayList<OActionSheet.OActionItem> dataProvider = new ArrayList<OActionSheet.OActionItem>();

			//不同专业只能选择对应的图文咨询价格
			StringBuilder sb = new StringBuilder();
			ArrayList<String> prof = GlobalSettings.sUser.Professional;
			for(String str:prof){
				sb.append(str).append(",");
			}
			for(CostDoctorAppointTask.CostDoctorAppointItem appointitem : GlobalSettings.mDoctorAppoints){
				if(sb.toString().contains(appointitem.Professional)){
					curappointitem = appointitem;
					break;
				}
			}
			if(curappointitem == null){
				curappointitem = GlobalSettings.mDoctorAppoints.get(0);
			}
			// One sheet row per cost option, in CostList order, so the clicked position indexes
			// the same list below.
			for(CostDoctorAppointTask.DoctorAppointItem cost : curappointitem.CostList) {
				OActionSheet.OActionItem item = new OActionSheet.OActionItem();
				item.setText(""+cost.Title);
				dataProvider.add(item);
			}

			OActionSheet<OActionSheet.OActionItem> actionSheet = new OActionSheet<OActionSheet.OActionItem>(this);
			actionSheet.setCancel("取消");
			actionSheet.setDataProvider(dataProvider);
			actionSheet.show(false, true);
			actionSheet.setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionSheet.OActionItem>() {
				@Override
				public void onItemClick(OActionSheet<OActionSheet.OActionItem> sheet, View v, int position, OActionSheet.OActionItem dataItem) {
					price = curappointitem.CostList.get(position).Cost;
					mItemviewSettingPriceValue.setTextValueValue("￥" + price);
				}
			});
		}else {
			// Options are not cached yet: this only starts the fetch, and the sheet appears on a
			// later tap once it has arrived.
			getPriceList();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id == cn.weldevel.R.id.itemview_set_ask_price) {
			showSelectPrice();
		}else if (id == cn.weldevel.R.id.itemview_invite_patient_price){
			// The invite price is edited on its own screen; onResume reloads both values on
			// return.
			startActivity(new Intent(activity, InvitePatientPriceSettingActivity.class));
		}else if (id == cn.weldevel.R.id.text_right) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Only the ask price is sent here, together with the api name and token.
			params.put("Cost", price);

			params.put("api", "User.Set");
			params.put("token", GlobalSettings.sToken);
			RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
				@Override
				public void callback(Object result) {
					if (!CommonUtility.isNull(result)) {
						JSONObject object = (JSONObject) result;
						try {
							int resultCode = object.getInt("ResultCode");
							// Success replaces the global user with the returned Res and closes;
							// code -2005 shows a tip that data cannot be changed while verified or
							// awaiting review; other codes show a generic failure tip.
							if (CommonUtility.response200(object)) {
								CommonUtility.toast(activity, "保存成功");
								try {
									GlobalSettings.sUser = JsonUtil.convertFromObject(object.getJSONObject("Res"), User.class);
									finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (resultCode == -2005) {

								CommonUtility.tip(activity, "您已经认证或者正在等待审核认证中，不可修改数据。");
							} else {
								CommonUtility.tip(activity, "修改失败，请稍后再试。");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}), params);
		}
	}
}
