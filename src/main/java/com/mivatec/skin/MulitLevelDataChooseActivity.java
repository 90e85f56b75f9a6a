/*
 * Walks a tree of key/value JSON choices, one screen per level, and returns the final pick to the
 * screen that started the chain. onCreate reads the choices either from a JSON array literal
 * passed in the intent or from the bundled Hospital.txt data, and showAdapter lists each entry's
 * "Key". A tap opens either another instance of this activity for the entry's "Value" or
 * CommonDataChooseActivity for the last step. onActivityResult then relays the result and
 * finishes, which unwinds the stack.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.soltazo.common.adapter.BaseAdapter;
import com.mivatec.skin.net.entity.Hospital;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择病情跟医院信息
 */
public class MulitLevelDataChooseActivity extends BasicActivity implements AdapterView.OnItemClickListener {
	/**
	 * 是否上传
	 */
	private boolean isUpload = false;
	private String url;
	private String title;
	private String param;
	/**
	 * Holds the "identity_key_level_2" extra; any non-null value sends the next tap to the final
	 * CommonDataChooseActivity step.
	 */
	private String dataLeve;
	ListView list_common_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.weldevel.R.layout.activity_common_data_choose);
		init();
		list_common_data = (ListView) findViewById(cn.weldevel.R.id.list_common_data);
		String[] datas = getIntent().getStringArrayExtra("identity_key");
		url = datas[0];
		title = datas[1];
		param = datas[2];
		dataLeve = getIntent().getStringExtra("identity_key_level_2");
		setNavTitle(title);
		// A url without "[" cannot be a JSON array, so the list comes from Hospital.txt instead;
		// only the literal case sets isUpload, which makes the next tap the last step.
		if (CommonUtility.isNull(url) || !url.contains("[")) {
			String jsonString = CommonUtility.getStringToBean(new Hospital(), "Hospital.txt" ,getContext());
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				showAdapter(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isUpload = true;
			try {
				showAdapter(new JSONArray(url));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 适配Adapter
	 * @param jsonArray
	 */
	void showAdapter(JSONArray jsonArray) {
		
		MulitLevelCommonDataAdapter adapter = new MulitLevelCommonDataAdapter(activity,jsonArray);
		list_common_data.setAdapter(adapter);
		list_common_data.setOnItemClickListener(this);
	}
	/**
	 * 多级数据列表Adapter
	 */
	public static class MulitLevelCommonDataAdapter extends BaseAdapter {
		public MulitLevelCommonDataAdapter(Activity context, JSONArray jsonArray) {
			super(context,jsonArray);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows come from the base class's per-position views cache, and convertView is
			// ignored; a row is inflated only when its slot is empty, and its JSON entry is stored
			// as the tag that onItemClick reads back.
			View view = views[position];
			if (CommonUtility.isNull(view)) {
				JSONObject jsonObject = (JSONObject) getItem(position);
				view = inflater.inflate(cn.weldevel.R.layout.item_common_data, null);
				CheckBox check_common = (CheckBox) view.findViewById(cn.weldevel.R.id.check_common);
				check_common.setVisibility(View.GONE);
				TextView text_name = (TextView) view.findViewById(cn.weldevel.R.id.text_name);
				view.setTag(jsonObject);
				try {
					text_name.setText(jsonObject.getString("Key"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return view;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = array.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			JSONObject jsonObject = (JSONObject) view.getTag();
			Intent intent;
			// Example: tapping {"Key":"A","Value":"[{\"Key\":\"B\",\"Value\":\"b\"}]"} in a
			// file-backed list reopens this activity with that Value as url, which now parses as a
			// literal and sets isUpload, so tapping B goes to CommonDataChooseActivity.
			if (isUpload || !CommonUtility.isNull(dataLeve)) {
				// Reusing this activity's own intent carries its other extras, such as
				// identity_key_level_2, to the next screen.
				intent = getIntent().setClass(activity, CommonDataChooseActivity.class);
				String[] datas = { jsonObject.getString("Value"), jsonObject.getString("Key"), param, "fixation", "singlechoose", "" };
				intent.putExtra("identity_key", datas);
				if (param.contains("@@")) {
					intent.putExtra("identity_key_province_city_country", title + "@@" + jsonObject.getString("Key"));
				}
				startActivityForResult(intent, 0);
			} else {
				intent = getIntent().setClass(activity, MulitLevelDataChooseActivity.class);
				// 传递值
				String[] datas = { jsonObject.getString("Value"), jsonObject.getString("Key"), param };
				intent.putExtra("identity_key", datas);
				startActivityForResult(intent, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 把上一级返回值，返回给上一级界面
		setResult(resultCode, data);
		finish();
	}
	
}
