/*
 * Lists users matching the keyword in the "identity_key" extra: doctors or ordinary users,
 * depending on the "identity_key_1" flag, which defaults to doctors. onCreate reads the mode, sets
 * the title and calls loadData. loadData requests User.GetList and fills a UserAdapter from
 * Res.Users. onItemClick opens a doctor detail or the person home screen for the tapped row.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.adapter.UserAdapter;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends BasicActivity implements AdapterView.OnItemClickListener {
	
	private TextView text_empty_content;
	
	private ListView list_search_doctor_result;
	private boolean isDoctor;

	private UserAdapter doctorAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.weldevel.R.layout.activity_search_doctor_result);

		// Read before loadData runs, because both the request's User_Type and the click handling
		// depend on it.
		isDoctor = this.getIntent().getBooleanExtra("identity_key_1", true);

		init();
		if(isDoctor){
			setNavTitle("检索医生");
		}else{
			setNavTitle("检索用户");
		}
		text_empty_content = (TextView)findViewById(cn.weldevel.R.id.text_empty_content);
		
		list_search_doctor_result = (ListView)findViewById(cn.weldevel.R.id.list_search_doctor_result);
		list_search_doctor_result.setOnItemClickListener(this);
		
		loadData(true);
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapteView, View view, int position, long id) {
		// Each row's tag is read as the list entry's JSON object. Its nested "User" object is what
		// the next screen receives.
		JSONObject obj = (JSONObject) view.getTag();
		if(isDoctor){
			Intent intent = new Intent(activity,DoctorDetailActivity.class);
			intent.putExtra("identity_key", obj.optJSONObject("User").toString());
			startActivity(intent);
		}else{
			try {
				// The "User" value is read as a string and converted to the User entity. If
				// parsing fails, the error is logged and nothing opens.
				User user = JsonUtil.convert(obj.getString("User"), User.class);
				CommonUtility.toPersonHomeActivity((Activity)getContext(), user);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void loadData(boolean isShowDialog){
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("api", "User.GetList");
		// Doctors are user type 2 and other users type 1, the same codes the search screens test
		// on User_type.
		params.put("User_Type", isDoctor?2:1);
		params.put("KeyWord", this.getIntent().getStringExtra("identity_key"));
		RequestHandler requestHandler = new RequestHandler(activity, new HandlerCallback() {
			@Override
			public void callback(Object obj) {
				// A null response leaves the screen unchanged and shows no toast, unlike a non-200
				// reply.
				boolean isEmpty = CommonUtility.isNull(obj);

				try {
					if(!isEmpty){
						JSONObject jsonObject = (JSONObject) obj;
						if(CommonUtility.response200(jsonObject)){
							JSONArray array = jsonObject.getJSONObject("Res").getJSONArray("Users");
							// The empty-state text appears only when the server returns zero
							// users.
							if (array.length() > 0) {
								text_empty_content.setVisibility(View.GONE);
							} else {
								text_empty_content.setVisibility(View.VISIBLE);
							}
							ArrayList<Object> items = new ArrayList<Object>();
							CommonUtility.putAll(items, array, true);
							if (CommonUtility.isNull(doctorAdapter)) {
								 doctorAdapter = new UserAdapter(activity, items,isDoctor);
								 list_search_doctor_result.setAdapter(doctorAdapter);
							} else {
								doctorAdapter.notifyUpdate();
							}
						}else{
							CommonUtility.toast(activity, cn.weldevel.R.string.server_unavailable);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", requestHandler, isShowDialog, params);
		
	}
}
