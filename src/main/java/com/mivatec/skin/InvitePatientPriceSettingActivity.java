/*
 * Lets the user switch acceptance of invited-patient consultations on or off, set its price, and
 * save both to the server. onCreate fills the price field from the Key 2 entry in the cached
 * user's CostList and sets the switch from Is_Accept_Invite. The switch listener shows or hides
 * the price row. A text watcher clears out-of-range prices as they are typed. Tapping the right
 * nav button sends a User.Set request; on success the returned user replaces GlobalSettings.sUser
 * and the screen closes.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.o.app.json.JsonUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.SwitchButton;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitePatientPriceSettingActivity extends BasicActivity {

	private SwitchButton mSwitchOpenPatientAsk;
	/**
	 * Price row, visible only while the switch is checked.
	 */
	private LinearLayout mInviteCostLayout;
	private EditText mEditPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_patient_price_setting);
		mSwitchOpenPatientAsk = (SwitchButton) findViewById(R.id.switch_open_patient_ask);
		mEditPrice = (EditText) findViewById(R.id.edit_price);
		mInviteCostLayout = (LinearLayout) findViewById(R.id.ll_invite_cost);
		init();
		setNavTitle("咨询价格设置");
		setNavRightBtn("保存");
		
		// CostList is read as a JSON array of objects with Key and Value. Key 2 is the same cost
		// type this screen sends as cost_type. If several entries have Key 2 the last one wins,
		// and any parse failure leaves the field empty.
		try {
			JSONArray ar = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.CostList));
			for(int i=0; i<ar.length(); i++){
				JSONObject item = ar.getJSONObject(i);
				if(item.getInt("Key")==2)
					mEditPrice.setText(item.getString("Value"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
		// Keeps the price row's visibility in step with the switch as the user toggles it.
		mSwitchOpenPatientAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1)
					mInviteCostLayout.setVisibility(View.VISIBLE);
				else
					mInviteCostLayout.setVisibility(View.GONE);
			}
		});
		
		// Only a value of 1 counts as accepting invites; any other value, such as 0, starts the
		// switch off with the price row hidden.
		int status = GlobalSettings.sUser.Is_Accept_Invite;
		if(status==1){
			mSwitchOpenPatientAsk.setChecked(true);
			mInviteCostLayout.setVisibility(View.VISIBLE);
		}
		else{
			mSwitchOpenPatientAsk.setChecked(false);
			mInviteCostLayout.setVisibility(View.GONE);
		}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mEditPrice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Empty input is read as 0, and text that is not a float, such as a lone ".", is
				// ignored. A value below 0 or above 10000 shows a tip and clears the field: typing
				// 10001 parses to 10001.0, fails the range check and empties the field. The clear
				// re-enters this watcher with empty text, which reads as 0 and passes, so it does
				// not loop.
				float price = 0;
				CharSequence text = arg0;
				if(CommonUtility.isNull(arg0))
					text = "0";
				try {
					price = Float.parseFloat(text.toString());
				} catch (NumberFormatException e) {
					return;
				}
				if(price<0 || price>10000){
					CommonUtility.tip(activity, "请输入1-10000之间的数字");
					mEditPrice.setText(null);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		int id = v.getId();
		// Opens the shared input screen for the price, passing the Cost parameter name, cost type
		// 2, a title and the allowed range 0 to 10000.
		if (id == R.id.itemview_set_ask_price) {
			Intent intent = new Intent(activity, UpdateInfoInputActivity.class);
			intent.putExtra("identity_key_param_key", "Cost");
			intent.putExtra("identity_key_1", 2);
			intent.putExtra("identity_key_nav_title", "设置问诊价格");
			intent.putExtra("identity_key_2", new int[] {0,10000});
			startActivity(intent);
		} else if (id == R.id.text_right) {
			// An empty price field is saved as 0.
			String price = CommonUtility.getText(mEditPrice);
			if(CommonUtility.isNull(price))
				price = "0";
			boolean isOpen2Invite = mSwitchOpenPatientAsk.isChecked();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("is_accept_invite", isOpen2Invite?1:0);
			params.put("cost_type", 2);
			// Builds the cost string as type:price pairs joined by commas. Type 1 keeps the cached
			// user's Cost and type 2 takes the entered price, so a Cost of 50 and an input of 30
			// give "1:50,2:30".
			try {
				//格式为   1: ?, 2:?2,...,用","分隔
				params.put("cost", "1:"+GlobalSettings.sUser.Cost + ",2:" +price);
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("api", "User.Set");
			params.put("token", GlobalSettings.sToken);
			RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", 
					new RequestHandler(activity, new HandlerCallback() {
						@Override
						public void callback(Object result) {
							// A null result ends the callback without any message.
							if(CommonUtility.isNull(result))
								return;
							try {
								JSONObject rs = (JSONObject) result;
								// On success the Res object replaces the global user, so later
								// reads of GlobalSettings.sUser see the new settings. Any other
								// response toasts the server's ResultMessage.
								if(CommonUtility.response200(rs)){
									try {
										JSONObject res = rs.getJSONObject("Res");
										GlobalSettings.sUser = JsonUtil.convertFromObject(res, User.class);
										finish();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}else
									CommonUtility.toast(activity, rs.getString("ResultMessage"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}), params);
		}
	}
	
}
