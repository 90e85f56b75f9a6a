/*
 * Lets the user type a keyword to find doctors or patients, and hands that keyword to
 * SearchResultActivity. The boolean extra "identity_key_1" picks the mode; passing false selects
 * patients. onCreate sets the mode and titles, and onClick checks the keyword and forwards it.
 * onActivityResult takes a returned JSON holding User_type and Uid, sends a User.Get request, and
 * opens a detail screen for the first result.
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

public class SearchActivity extends BasicActivity{

	boolean isDoctor;

	private EditText edit_keyword;
	TextView text_tip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.weldevel.R.layout.activity_search_doctor);

		// When the extra is absent it defaults to true, so callers get doctor mode unless they
		// pass false.
		isDoctor = getIntent().getBooleanExtra("identity_key_1", true);

		text_tip = (TextView)findViewById(cn.weldevel.R.id.text_tip);
		init();
		if(isDoctor){
			setNavTitle("医生检索");
		}else{
			setNavTitle("用户检索");
			text_tip.setText("搜索号码找到患者");
		}
		edit_keyword = (EditText)findViewById(cn.weldevel.R.id.edit_keyword);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == cn.weldevel.R.id.btn_search) {
			String str = edit_keyword.getText().toString();
			
			if(!CommonUtility.isNull(str)){
				// setClass on getIntent() keeps every extra of the incoming intent, so
				// "identity_key_1" reaches SearchResultActivity, which reads it to choose between
				// the doctor and user lists.
				Intent intent = getIntent().setClass(activity, SearchResultActivity.class);
				intent.putExtra("identity_key", str);
				startActivity(intent);
			}else{
				CommonUtility.tip(activity, "请输入关键字进行搜索");
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			// Any non-null result is handled whatever the request or result code. A missing or
			// non-JSON "identity_key" throws, and the outer catch only logs it.
			if (!CommonUtility.isNull(data)) {
				String ret = data.getStringExtra("identity_key");
				JSONObject json = new JSONObject(ret);
				final int userType = json.getInt("User_type");
				
				HashMap<String,Object> params = new HashMap<String, Object>();
				params.put("api", "User.Get");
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
									// User type 2 opens the doctor detail. Type 1 opens
									// QuestionDetailActivity with the flag extra set to true. Any
									// other type, or an empty "Res" array, does nothing.
									if (userType == 2) {
										Intent intent = new Intent(SearchActivity.this.activity, DoctorDetailActivity.class);
										intent.putExtra("identity_key", json.toString());
										startActivity(intent);
									} else if (userType == 1) {
										Intent intent = new Intent(SearchActivity.this.activity, QuestionDetailActivity.class);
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
