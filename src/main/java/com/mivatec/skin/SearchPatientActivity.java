/*
 * A user home screen with a keyword search box and a scan entry. The right-hand title text starts
 * ScanActivity for a result, and the search button forwards the typed keyword to
 * SearchResultActivity. The scan result is a JSON string carrying User_type and Uid. It is
 * resolved with a User.Get request, and the first returned user opens a doctor detail or a
 * question detail screen, depending on that type.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPatientActivity extends BasicActivity{

	boolean isDoctor;

	private EditText edit_keyword;
	TextView text_tip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.weldevel.R.layout.person_home);

		init();
		setNavTitle("用户主页");
		edit_keyword = (EditText)findViewById(cn.weldevel.R.id.edit_keyword);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == cn.weldevel.R.id.text_right) {
			Intent intent = new Intent(activity,ScanActivity.class);
			// Request code 0 is not checked in onActivityResult, which handles any non-null result
			// intent.
			startActivityForResult(intent, 0);
		} else if (id == cn.weldevel.R.id.btn_search) {
			String str = edit_keyword.getText().toString();
			
			if(!CommonUtility.isNull(str)){
				// Reusing the incoming intent carries its extras over, including any
				// "identity_key_1" mode flag. SearchResultActivity falls back to doctor mode when
				// that flag is absent.
				Intent intent1 = getIntent().setClass(activity, SearchResultActivity.class);
				intent1.putExtra("identity_key", str);
				startActivity(intent1);
			}else{
				CommonUtility.tip(activity, "请输入关键字进行搜索");
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			if (!CommonUtility.isNull(data)) {
				String ret = data.getStringExtra("identity_key");
				JSONObject json = new JSONObject(ret);
				final int userType = json.getInt("User_type");
				HashMap<String,Object> params = new HashMap<String, Object>();
				params.put("api", "User.Get");
				// Uid is read as an int. A missing or non-numeric field throws JSONException,
				// which the outer catch logs, so no request is sent.
				params.put("uids", json.getInt("Uid"));
				RequestHandler requestHandler = new RequestHandler(activity, new HandlerCallback() {
					@Override
					public void callback(Object obj) {
						if(!CommonUtility.isNull(obj)){
							JSONObject jsonObject = (JSONObject) obj;
							try{
								JSONArray array = jsonObject.getJSONArray("Res");
								if (array.length() > 0) {
									JSONObject json = array.getJSONObject(0);
									// Only the first entry of "Res" is used. User type 2 goes to
									// DoctorDetailActivity, type 1 goes to QuestionDetailActivity
									// with the boolean extra set, and other values are ignored.
									if (userType == 2) {
										Intent intent = new Intent(SearchPatientActivity.this.activity, DoctorDetailActivity.class);
										intent.putExtra("identity_key", json.toString());
										startActivity(intent);
									} else if (userType == 1) {
										Intent intent = new Intent(SearchPatientActivity.this.activity, QuestionDetailActivity.class);
										intent.putExtra("identity_key", json.toString());
										intent.putExtra("identity_key_1", true);
										startActivity(intent);
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", requestHandler, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
