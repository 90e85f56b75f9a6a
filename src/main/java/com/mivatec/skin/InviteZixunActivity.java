/*
 * Checks an invite code a patient enters for one doctor before moving on. The doctor arrives as a
 * JSON string extra: its Name is formatted into the button label, and its Uid is sent with the
 * code in a Question.InviteCode.Check request. When the server answers with Res 1, the code and
 * the same doctor JSON are forwarded to Cost2DoctorActivity. Otherwise the user is told the code
 * does not exist.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteZixunActivity extends BasicActivity {

	private EditText mEditInviteCode;
	private Button mBtnInviteZixun;
	
	/**
	 * Doctor record parsed from the intent; it stays null if the extra is missing or is not valid
	 * JSON.
	 */
	JSONObject doctorInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_zixun);
		mEditInviteCode = (EditText) findViewById(R.id.edit_invite_code);
		mBtnInviteZixun = (Button) findViewById(R.id.btn_invite_zixun);
		init();
		setNavTitle("受邀患者咨询");
		
		try {
			doctorInfo = new JSONObject(getIntent().getStringExtra("identity_key"));
			// The button's layout text is used as a format pattern, so it needs one placeholder to
			// take the doctor's name.
			mBtnInviteZixun.setText(String.format(CommonUtility.getText(mBtnInviteZixun), doctorInfo.getString("Name")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (v.getId() == R.id.btn_invite_zixun) {
			final String code = CommonUtility.getText(mEditInviteCode);
			// An empty code stops here with a tip, and no request is sent.
			if(CommonUtility.isNull(code)){
				CommonUtility.tip(activity, "请输入邀请码");
				return ;
			}
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("api", "Question.InviteCode.Check");
			params.put("Invite_Code", code);
			try {
				// If the doctor JSON has no Uid, the request is still sent, just without
				// Doctor_Uid.
				params.put("Doctor_Uid", doctorInfo.getString("Uid"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", 
					new RequestHandler(activity, new HandlerCallback() {
						@Override
						public void callback(Object result) {
							if(CommonUtility.isNull(result))
								return;
							try {
								JSONObject rs = (JSONObject) result;
								// A non-200 response leaves the user without any message.
								if(CommonUtility.response200(rs)){
									if(rs.getInt("Res")==1){
										Intent intent = new Intent(activity, Cost2DoctorActivity.class);
										intent.putExtra("identity_key_1", code);
										intent.putExtra("identity_key", doctorInfo.toString());
										startActivity(intent);
									}else{
										CommonUtility.tip(activity, "您输入的邀请码不存在");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}), params);
		}
	}
	
}
