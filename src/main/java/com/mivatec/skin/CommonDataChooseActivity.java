/*
 * Lets the user pick one or more text values from a list, then either hands the joined choice back
 * to the caller or saves it to the user's profile on the server. onCreate reads a six-entry string
 * array from the intent and loads the option array from one of four places: the local cache, a
 * bundled symptom file, a network request, or the url entry itself as literal JSON. buildAdapter
 * then removes duplicates and binds the list. onItemClick keeps the selection in the values map.
 * onClick on the right button joins that selection with commas and, when saving, also writes it to
 * the "users" SharedPreferences. The search box filters the shown rows by substring.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseAdapter;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.task.RequestTask;
import com.soltazo.common.utils.CacheCommon;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.SymptomPatientTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonDataChooseActivity extends BasicActivity implements AdapterView.OnItemClickListener {

	/**
	 * Upper bound on selected items, 1000 unless the intent gives one. It is checked both when a
	 * box is ticked and when saving.
	 */
	private int maxSize;

	private EditText edit_search;

	/**
	 * Full option list shared by buildAdapter and the search filter. Filtering passes a new array
	 * to the adapter and leaves this one whole.
	 */
	JSONArray array;

	ListView list_common_data;

	private String url;

	public static final String TYPE_URL = "url";

	public static final String TYPE_FIXATION = "fixation";

	private String param;

	private String type;

	private String choose;

	private String data_type;

	/**
	 * Selected options, keyed and valued by their text, so ticking the same text twice keeps one
	 * entry. Saving joins them in HashMap order, not in click order.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();

	PatientCommonDataAdapter adapter;

	public static final String SINGLECHOOSE = "singlechoose";

	public static final String MULITCHOOSE = "mulitchoose";

    public static String DATA_TYPE_SEX = "SEX";

    public static String DATA_TYPE_MARRY = "MARRY";

    public static String DATA_TYPE_HUAIYUN = "HUAIYUN";

	/**
	 * True means the choice is returned to the caller with setResult, and no save request is sent.
	 */
	private boolean isChoose = false;

	/**
	 * Chooses the MR.User.Set API and GlobalSettings.sBingLi instead of User.Set and sUser.
	 */
	private boolean isBingli = false;

	/**
	 * Two "@@"-separated values saved next to the choice when set; see the save branch.
	 */
	private String province_city_country;

	private String title;

	// 是否是第一次操作
	boolean mInit = true;
	/**
	 * Last box clicked, used in single-choice mode to untick the previous pick.
	 */
	CheckBox preCheckBox;

	private String mSelectText;
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;

	ArrayList<SymptomPatientTask.SymptomPatientItem> Symptoms = new ArrayList<SymptomPatientTask.SymptomPatientItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_data_choose);

		sp = getSharedPreferences("users",
				Context.MODE_PRIVATE);
		ed = sp.edit();

		init();
		list_common_data = (ListView) findViewById(R.id.list_common_data);
		isChoose = getIntent().getBooleanExtra("identity_key_1",
				false);
		mSelectText = getIntent().getStringExtra("identity_key_2");
		// A preselected text is put in values first, so it starts ticked and is saved unchanged if
		// nothing is clicked.
		if (mSelectText != null && !mSelectText.equals("")) {
			values.put(mSelectText, mSelectText);
		}
		isBingli = getIntent().getBooleanExtra("identity_key_bingli",
				false);
		province_city_country = getIntent().getStringExtra(
				"identity_key_province_city_country");
		maxSize = getIntent().getIntExtra("identity_key_item_size",
				1000);

		// Fixed order: url, title, param, type, choose, data_type. At least six entries are
		// needed.
		String[] datas = getIntent().getStringArrayExtra(
				"identity_key");
		url = datas[0];
		title = datas[1];
		param = datas[2];
		type = datas[3];
		choose = datas[4];
		data_type = datas[5];

		// Earlier picks come as one string. It is split on the full-width comma if one is present,
		// else on the ASCII comma, and blank parts are dropped. Example: "a，b，" gives a and b.
		if (param.equals("Skilled")) {
			String select = getIntent().getStringExtra(
					"identity_key_1");
			String[] array;
			if (select.contains("，")) {
				array = select.split("，");
			} else {
				array = select.split(",");
			}
			for (String s : array) {
				if (s != null && !s.trim().equals("")) {
					values.put(s, s);
				}
			}
		}

		if (!isChoose) {
			setNavRightBtn("保存");
		} else {
			setNavRightBtn("确定");
		}
		setNavTitle(title);
		LayoutInflater inflater = LayoutInflater.from(activity);

		final View headView = inflater.inflate(R.layout.view_search,null);
		edit_search = (EditText) headView.findViewById(R.id.edit_search);
		if (param.equals("Sex")) {
		} else if (param.equals("Hospital")) {
		}else{
			
		}
		if (!CommonUtility.isNull(type)) {
			if (type.equals(TYPE_URL)) {
				// A cached copy stored under the param key is used before any network or file
				// read.
				ArrayList<CacheCommon> caches = dbUtil.queryCache(param);
				if (caches.size() > 0) {
					String data = caches.get(0).data;
					try {
						array = new JSONArray(data);
						// Bank entries are JSON objects, and the list keeps only each object's
						// Name.
						if (param.equals("Bank")) {
							JSONArray newArray = new JSONArray();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								String name = object.getString("Name");
								newArray.put(name);
							}
							array = newArray;
						} else if (param.equals("Skilled")) {
							//擅长字段需要处理
							String json = CommonUtility.getStringToBean(
									Symptoms,
									"Symptom_Patient.txt",
									getContext());
							try {
								Symptoms = JsonUtil.convert(json,
										SymptomPatientTask.SymptomPatientResponse.class);

								ArrayList<String> allSkills = new ArrayList<String>();

								for (SymptomPatientTask.SymptomPatientItem item : Symptoms) {
									for (SymptomPatientTask.SymptomItemInfo info : item.Symptoms
											) {
										allSkills.add(info.Doctor_Name);
									}
								}

								array = JsonUtil.convertToArray(allSkills);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						buildAdapter();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					// No cache: Skilled reads the bundled file, and every other param fetches url.
					if(param.equals("Skilled")){

						// 不走网络请求 直接读取本地数据
						String json = CommonUtility.getStringToBean(
								Symptoms,
								"Symptom_Patient.txt",
								getContext());
						try {
							Symptoms = JsonUtil.convert(json,
									SymptomPatientTask.SymptomPatientResponse.class);

							ArrayList<String> allSkills = new ArrayList<String>();

							for (SymptomPatientTask.SymptomPatientItem item : Symptoms) {
								for (SymptomPatientTask.SymptomItemInfo info : item.Symptoms
										) {
									allSkills.add(info.Doctor_Name);
								}
							}

							array = JsonUtil.convertToArray(allSkills);
							System.out.println("======2222222222===array============="+array.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						buildAdapter();
					} else {

					// The response is parsed, flattened to Name strings for the two listed files,
					// shown, and then cached under param. The next open therefore takes the cache
					// branch.
					new RequestTask(activity, url, new RequestHandler(activity,
							new HandlerCallback() {
								public void callback(Object object) {
									if (!CommonUtility.isNull(object)) {
										try {
											array = new JSONArray(object
													.toString());
											if (url
													.equals("configservice_test/mf/data/Symptom.txt")
													|| url.equals("configservice_test/mf/data/Bank.txt")) {
												JSONArray newArray = new JSONArray();
												for (int i = 0; i < array
														.length(); i++) {
													JSONObject item = array
															.getJSONObject(i);
													String name = item
															.getString("Name");
													newArray.put(name);
												}
												array = newArray;
											}
											buildAdapter();
											dbUtil.saveOrUpdate(param, object);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}), 2).execute();
					}
				}

			} else if (type.equals(TYPE_FIXATION)) {
				try {
					// In fixation mode the url entry itself is the JSON array of options.
					array = new JSONArray(url);
					buildAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		edit_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Keeps the options whose text contains the typed text. Empty text matches every
			// option because indexOf("") is 0, so clearing the box restores the full list.
			public void afterTextChanged(Editable editable) {
				if (!CommonUtility.isNull(array) && array.length() > 0) {
					JSONArray newArray = new JSONArray();
					for (int i = 0; i < array.length(); i++) {
						try {
							String value = array.getString(i);
							if (!CommonUtility.isNull(value)) {
								if (-1 != value.indexOf(editable.toString())) {
									newArray.put(value);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					adapter.notifyUpdate(newArray);
				}
			}
		});
	}

	/**
	 * Builds a new adapter from array, keeping the first copy of each string in order. Example:
	 * ["A","B","A"] gives ["A","B"]. If reading an entry throws, the entries kept so far are still
	 * shown.
	 */
	void buildAdapter() {
		//处理重复的问题
		List<String> filterList = new ArrayList<String>();
		JSONArray filterJSONArray = new JSONArray();
		try {
			for (int i = 0; i < array.length(); i++) {
				if(filterList.isEmpty()){
					filterList.add(array.getString(i));
					filterJSONArray.put(array.getString(i));
				}else{
					if(!filterList.contains(array.getString(i))){
						filterList.add(array.getString(i));
						filterJSONArray.put(array.getString(i));
					}
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}

		adapter = new PatientCommonDataAdapter(activity,filterJSONArray);
		list_common_data.setAdapter(adapter);
		list_common_data.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.text_right:
			if (values.size() <= maxSize) {
				Iterator<String> iterator = values.values().iterator();
				// Each value is followed by a comma, and the last comma is then cut. Example: a
				// and b give "a,b," and then "a,b".
				StringBuilder builder = new StringBuilder();
				while (iterator.hasNext()) {
					builder.append(iterator.next()).append(",");
				}
				String string;
				if (CommonUtility.isNull(builder)) {
					string = builder.toString();
				} else {
					string = builder.substring(0, builder.lastIndexOf(","));
				}
				if (isChoose) {
					Intent intent = new Intent();
					// Hospital options are JSON text. Their FullName is what gets returned, and it
					// is also stored in prefs in this mode.
					if (param.equals("Hospital")) {
						try {
							JSONObject object = new JSONObject(string);
							string = object.getString("FullName");
							ed.putString(param, string);
							ed.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					intent.putExtra("identity_key", string);
					intent.putExtra("identity_key_1", param);
					// The result is always sent with RESULT_CANCELED, so the caller reads the
					// extras whatever the code is.
					setResult(Activity.RESULT_CANCELED, intent);
					finish();
				} else {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// For sex, marriage and pregnancy data the text is replaced by its index in
					// the matching CommonUtility list before it is sent.
					if(!CommonUtility.isNull(data_type)){
						if (data_type.equals(DATA_TYPE_SEX)) {
							string = ""
									+ CommonUtility.convertString2Index(string,
                                    CommonUtility.sex);
						} else if (data_type.equals(DATA_TYPE_MARRY)) {
							string = ""
									+ CommonUtility.convertString2Index(string,
                                    CommonUtility.marry);
						} else if (data_type.equals(DATA_TYPE_HUAIYUN)) {
							string = ""
									+ CommonUtility.convertString2Index(string,
                                    CommonUtility.huaiyun);
						}
					}
					// Here param holds three "@@" keys and province_city_country holds two values.
					// Example: param "P@@C@@D" with "x@@y" sends P=x, C=y and D=the choice. The
					// local values array hides the field of the same name.
					if (!CommonUtility.isNull(province_city_country)) {
						String[] ps = param.split("@@");
						String[] values = province_city_country.split("@@");
						params.put(ps[0], values[0]);
						params.put(ps[1], values[1]);
						params.put(ps[2], string);
						ed.putString(ps[0],values[0]);
						ed.putString(ps[1],values[1]);
						ed.putString(ps[2],string);
						ed.commit();
					} else {
						if (param.equals("Hospital")) {
							try {
								JSONObject object = new JSONObject(string);
								string = object.getString("FullName");
								params.put(param, string);
								ed.putString(param, string);
								ed.commit();
							} catch (JSONException e) {
								// If the Hospital JSON cannot be parsed, no request is sent; the
								// user gets a tip and the method returns.
								e.printStackTrace();
								CommonUtility.tip(activity, "修改失败，请稍后再试。");
								return;
							}
						} else {
							params.put(param, string);
							ed.putString(param, string);
							ed.commit();
						}
					}
					if (isBingli) {
						params.put("api", "MR.User.Set");
						if (!CommonUtility.isNull(GlobalSettings.sBingLi)) {
							try {
								params.put("MRUID", GlobalSettings.sBingLi.Uid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						params.put("api", "User.Set");
					}
					// On success the stored user or case record is replaced from "Res" and the
					// screen closes. Result code -2005 gets its own message, and any other failure
					// gets the general one.
					params.put("token", GlobalSettings.sToken);
					RequestTaskIntercept.requestIntercept(activity,
							"mf_test/handler.aspx",
                            new RequestHandler(activity, new HandlerCallback() {

                        @Override
                        public void callback(Object object) {
                            if (!CommonUtility.isNull(object)) {
                                JSONObject data = (JSONObject) object;
                                try {
                                    int code = data
                                            .getInt("ResultCode");
                                    if (CommonUtility.response200(data)) {
                                        CommonUtility.toast(activity, "保存成功");
                                        try {
                                            if (isBingli) {
                                                GlobalSettings.sBingLi = JsonUtil
                                                        .convertFromObject(
                                                                data.getJSONObject("Res"),
                                                                User.class);
                                            } else {
                                                GlobalSettings.sUser = JsonUtil
                                                        .convertFromObject(
                                                                data.getJSONObject("Res"),
                                                                User.class);
                                            }
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        if(code == -2005){
                                            CommonUtility.tip(activity,"您已经认证或者正在等待审核认证中，不可修改数据。");
                                        }else{
                                            CommonUtility.tip(activity,"修改失败，请稍后再试。");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                            }), params);
				}
			} else {
				// The count is already capped while ticking, so this only shows when more were
				// passed in than maxSize.
				CommonUtility.tip(activity, "选择项不能超过" + maxSize + "个");
			}
			break;
		case R.id.btn_clear:
			// Clearing the text fires the watcher, which shows the whole list again.
			edit_search.setText(null);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getView sets the row tag to its checkbox and the checkbox tag to the option text.
		CheckBox checkBox = (CheckBox) view.getTag();
		if (!CommonUtility.isNull(checkBox)) {
			String key = (String) checkBox.getTag();
			// For Sex, clicking the ticked row changes nothing, so one value always stays picked.
			if (param.equals("Sex")) {
				if (checkBox.isChecked()) {

					checkBox.setChecked(true);

					return;
				}
			}

			boolean isCheck = checkBox.isChecked();
			if (!isCheck) {
				// The cap is checked before adding. With maxSize 1 and one value held, a second
				// tick is refused before single-choice logic can drop the first.
				if (values.size() >= maxSize) {
					CommonUtility.tip(activity, "选择项不能超过" + maxSize + "个");
					return;
				}

				checkBox.setChecked(isCheck ? false : true);
				values.put(key, key);
			} else {
				values.remove(key);
				checkBox.setChecked(isCheck ? false : true);
			}
		}
		// Single choice: after the new box is ticked, the previous one is unticked and its key
		// removed. Clicking the same box again is not affected.
		if (!CommonUtility.isNull(choose)) {
			if (choose.equals(SINGLECHOOSE)) {
				if (!CommonUtility.isNull(preCheckBox)) {
					if (preCheckBox != checkBox) {
						preCheckBox.setChecked(false);
						String disKey = (String) preCheckBox.getTag();
						values.remove(disKey);
					}
				}
			}
		}
		preCheckBox = checkBox;
	}

	/**
	 * Each row is built once and kept in views by position; convertView is not reused.
	 */
	public class PatientCommonDataAdapter extends BaseAdapter {
		
		public PatientCommonDataAdapter(Activity activity, JSONArray array) {
			super(activity, array);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = views[position];
			if (CommonUtility.isNull(view)) {
				final String content = (String) getItem(position);
				view = inflater.inflate(R.layout.item_common_data, null);
				CheckBox check_common = (CheckBox) view
						.findViewById(R.id.check_common);
				check_common.setTag(content);
				view.setTag(check_common);
				boolean isCheck = false;
				// A row starts ticked when its text is a key in values.
				Iterator<String> iterator = values.keySet().iterator();
				while (iterator.hasNext()) {
					if (iterator.next().equals(content)) {
						isCheck = true;
						break;
					}
				}
				check_common.setChecked(isCheck);
				TextView text_name = (TextView) view
						.findViewById(R.id.text_name);
				// Hospital rows show Name, but the full JSON stays as the key, and FullName is
				// parsed from it when saving.
				if (param.equals("Hospital")) {
					try {
						JSONObject object = new JSONObject(content);
						String name = object.getString("Name");
						text_name.setText(name);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// The first row matching the preselected text becomes preCheckBox, so single
					// choice can untick it later. mInit stops this after one match.
					if (mInit) {
						if (mSelectText != null
								&& !mSelectText.trim().equals("")) {
							if (mSelectText.equals(content)) {
								check_common.setChecked(true);
								check_common.setTag(mSelectText);
								preCheckBox = check_common;
								mInit = false;
							}
						}
					}
					text_name.setText(content);
				}
				views[position] = view;
			}
			return view;
		}

		@Override
		public Object getItem(int position) {
			// A bad position is logged and gives null.
			String value = null;
			try {
				value = array.getString(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		}
	}
	
}
