/*
 * Static helpers shared across the app: they read the server's JSON envelope (ResultCode, Res,
 * ResultMessage), check the current user's role from GlobalSettings, filter and deduplicate
 * question lists by Qid, style hospital-level badges, show avatars with a drawable fallback, and
 * run network tasks. Shared state lives in GlobalSettings (sUser, sUid, sToken, mHospitalItems)
 * and in SharedPreferences. Call order matters in one place: userGet stores the fetched user in
 * GlobalSettings.sUser and only then calls setGTClientId, which does nothing while sUser is null.
 * checkDataVersion compares server data versions with stored ones and rebuilds the DBUtil tables
 * at most once per response.
 */
package com.mivatec.skin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.task.RequestTask;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.mivatec.skin.PersonHomeActivity;
import com.mivatec.skin.RegisterSecondStepActivity;
import com.mivatec.skin.extra.UserExtra;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.UserSetTask;
import com.mivatec.skin.net.entity.Hospital;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.AsyncImageLoader;
import com.mivatec.skin.util.GlobalSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 常用方法
@SuppressLint({ "UseSparseArrays", "NewApi" })
public class CommonUtility extends com.soltazo.common.utils.CommonUtility {

	// 数据字典

	public final static HashMap<Integer, String> sex = new HashMap<Integer, String>();
	// The String-valued maps can be reversed with convertString2Index; xuanshang holds Boolean
	// values, so it cannot be passed there.
	public final static HashMap<Integer, Boolean> xuanshang = new HashMap<Integer, Boolean>();
	public final static HashMap<Integer, String> huaiyun = new HashMap<Integer, String>();
	public final static HashMap<Integer, String> marry = new HashMap<Integer, String>();

	// 构造数据字典
	static {
		// Every dictionary uses only the keys 0 and 1, so get with any other code returns null.
		sex.put(0, "男");
		sex.put(1, "女");
		xuanshang.put(0, false);
		xuanshang.put(1, true);
		marry.put(0, "未婚");
		marry.put(1, "已婚");
		huaiyun.put(0, "未孕");
		huaiyun.put(1, "怀孕");
	}

	// 是否成功
	public static boolean response200(JSONObject obj) {
		// True only when obj is non-null and its ResultCode is the integer 200. A missing or
		// non-integer ResultCode throws JSONException, which is caught and gives false.
		try {
			if (!isNull(obj)) {
				if (200 == obj.getInt("ResultCode")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 获取响应内容
	public static JSONObject responseRes(JSONObject obj) {
		// If Res is missing or is not a JSON object (checkDataVersion reads it as an array),
		// getJSONObject throws and null is returned instead.
		try {
			if (!isNull(obj)) {
				return obj.getJSONObject("Res");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 获取提示信息
	public static String info(JSONObject obj) {
		// Gives an empty string, not null, when obj is null or has no ResultMessage, so callers
		// can show it directly.
		try {
			if (!isNull(obj)) {
				return obj.getString("ResultMessage");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	// 通过生日获取年龄
	// 年龄=当前年份-出生年份，超过2000则为0
	public static String getAgeByBirthday(String birthday) {

		String age = "0";
		if (!isNull(birthday)) {
			int year = Calendar.getInstance().get(Calendar.YEAR); // 系統年份
			// The birthday must begin with a four-digit year. A shorter string or non-digits throw
			// here, and this method does not catch them.
			int y = Integer.parseInt(birthday.substring(0, 4)); // 出生年份
			int age_temp = year - y;
			// Example: a birthday beginning "0000" gives the current year minus 0, which is more
			// than 2000, so the age becomes 0.
			if (age_temp > 2000) {
				age_temp = 0;
			}
			age = String.valueOf(age_temp);
		}
		return age;
	}

	// 判断是否是医生
	// 获取不到信息或者不是医生则为患者
	public static boolean isDoctor() {

		try {
			// A null GlobalSettings.sUser throws inside the try and falls through to false, so
			// every call made before userGet has stored a user sees false.
			if (2 == GlobalSettings.sUser.User_Type) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	// 判断是否是认证
	// 获取不到信息则视为未认证
	public static boolean isCert() {

		// Starts true and is cleared unless Is_Cert equals 1. A null sUser goes to the catch,
		// which clears it too.
		boolean flag = true;

		try {

			if (1 != GlobalSettings.sUser.Is_Cert) {
				flag = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}

		return flag;
	}

	// 判断是否是自己的问题
	// 检查问题的医生是否是当前用户
	public static boolean isMineQuestion(JSONObject item) {

		try {
			// A missing or non-numeric Doctor_Uid throws JSONException, which is caught and
			// returns false.
			if (GlobalSettings.sUid == item.getInt("Doctor_Uid")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 过滤列表(把qid相同的，过滤掉)
	public static void putAll(JSONArray array, JSONArray data, int qid) {
		try {
			// Appends to array without clearing it. An element that is not an object or has no Qid
			// ends the whole loop, and the elements already copied stay in array.
			for (int i = 0; i < data.length(); i++) {
				if (data.getJSONObject(i).getInt("Qid") == qid) {
					continue;
				}
				array.put(data.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 过滤列表(把qid相同的，过滤掉)
	public static void putAll(ArrayList<Object> array2, JSONArray data,
			int qid) {
		try {
			// Same filter as the JSONArray overload, but it adds the JSONObject items to an
			// ArrayList. An exception here also stops the loop partway.
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				if (item.getInt("Qid") == qid) {
					continue;
				}
				array2.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// JSONArray 转化为 String
	public static String convertJSONArray2String(JSONArray array, String portation) {

		StringBuilder sb = new StringBuilder();

		try {

			// Puts the separator only between elements, never after the last. Example:
			// ["a","b","c"] with "," gives "a,b,c". An empty array gives "", and a null array is
			// caught and also gives "".
			for (int i = 0; i < array.length(); i++) {
				sb.append(array.getString(i));
				if (i < array.length() - 1) {
					sb.append(portation);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	// String转化为 给出的整型（发生错误时，返回0）
	public static int convertString2Index(String data,
			HashMap<Integer, String> map) {

		// Searches the values linearly and returns the first matching key in HashMap iteration
		// order. Example: passing the sex map with the label stored under key 1 returns 1. An
		// unknown, null or empty label returns 0, which cannot be told apart from code 0.
		if (!isNull(data)) {
			for (Integer key : map.keySet()) {
				if (map.get(key).equals(data)) {
					return key;
				}
			}
		}

		return 0;
	}

	// 检查服务器数据版本号
	static HashMap<String, Object> dataVesrionFilter = new HashMap<String, Object>();
	static {
		// checkDataVersion skips every Name listed here, so these entries neither trigger table
		// recreation nor get written to SharedPreferences.
		dataVesrionFilter.put("Update", 1);
		dataVesrionFilter.put("AndroidUpdate", 1);
		dataVesrionFilter.put("IOSUpdate", 1);
	}

	public static void checkDataVersion(final Activity activity,
			boolean isShowDialog) {

		// Asks the server for the Sys.GetVer API through RequestTask. The callback below receives
		// the parsed response, and isShowDialog is passed on to RequestTask.
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("api", "Sys.GetVer");

		new RequestTask(activity, "mf_test/handler.aspx", new RequestHandler(activity,
				new HandlerCallback() {

					@Override
					public void callback(Object arg0) {

						if (isNull(arg0)) {
							return;
						}
						JSONObject jsonObj = (JSONObject) arg0;
						try {

							// Res is expected to be a JSON array of objects that each carry Name
							// and Ver.
							JSONArray array = jsonObj.getJSONArray("Res");

							if (array.length() > 0) {

								SharedPreferences sp = com.soltazo.common.utils.CommonUtility
										.getSharedPreferences(activity);

								// Makes sure createTables runs at most once for this response,
								// even when several names have changed version.
								boolean isReCreated = false;
								// 遍历版本号，检查server version和应用当前log里的版本号
								for (int i = 0; i < array.length(); i++) {

									JSONObject item = array.getJSONObject(i);
									final String name = item.getString("Name");
									if (!dataVesrionFilter
											.containsKey(name)) {
										String currentVersion = item
												.getString("Ver");
										String nowVersion = sp
												.getString(name, "");
										// The stored default is "", so on first run any non-empty
										// Ver counts as changed and the tables are recreated.
										if (!currentVersion.equals(nowVersion)) {
											if (!isReCreated) {
												DBUtil.getInstance(activity)
														.createTables();
												isReCreated = true;
											}
										}
										// Writes the server version for every name that is not
										// filtered out, changed or not. commit writes
										// synchronously.
										sp.edit().putString(name, currentVersion)
												.commit();
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}), isShowDialog).execute(params);
	}

	// 检查server version和应用当前log里的版本号,当前版本旧返回true
	static boolean checkVersionIsNeed2Update(Activity activity,
			String serverVersion) {
		try {

			// Compares dot-separated segments as integers from left to right, and the first
			// segment that differs decides. Example: local "1.2.3" and server "1.10" match at
			// segment 0, then 10 > 2 gives true. Equal versions return false. A server version
			// with more segments than the local one, or any non-numeric segment, throws and
			// returns false.
			String versionname = CommonUtility.getVersion(activity);
			String[] currientVersionNum = versionname.split("\\.");
			String[] serverVersionNum = serverVersion.split("\\.");
			for (int i = 0; i < serverVersionNum.length; i++) {
				if (Integer.parseInt(serverVersionNum[i]) > Integer
						.parseInt(currientVersionNum[i])) {

					return true;
				}
				if (Integer.parseInt(serverVersionNum[i]) < Integer
						.parseInt(currientVersionNum[i])) {
					return false;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	// 查看用户信息
	public static void toPersonHomeActivity(Context context, User user) {
		// Wraps the User in a UserExtra so that PersonHomeActivity receives it through the intent
		// extras.
		Intent i = new Intent(context, PersonHomeActivity.class);
		UserExtra ue = new UserExtra();
		ue.setUser(user);
		ue.putTo(i);
		context.startActivity(i);
	}

	// 发送验证码前再确认一次
	public static void confirmSendCode(final Activity activity,
			final String tel, final int operateType) {

		final OAlert oAlert = new OAlert(activity);
		oAlert.setOK("确认");
		oAlert.setCancel("取消");
		oAlert.setTitle("确认手机号码");
		oAlert.setMessage("我们将发送验证码短信到这个号码:\n"
				+ tel);
		oAlert.show();

		oAlert.setListener(new OAlert.OAlertListener() {

			@Override
			public boolean onOK(OAlert alertin) {

				try {
					// parseLong only checks that tel is a number that fits in a long. A failure is
					// swallowed, so pressing OK then does nothing.
					Long.parseLong(tel);

					// 电话号码需多于7位
					if (tel.length() > 7) {

						// The number goes under identity_key and the operation type under
						// identity_key_1; the receiving activity reads these keys.
						Intent i = new Intent(activity,
								RegisterSecondStepActivity.class);
						i.putExtra("identity_key", tel);
						i.putExtra("identity_key_1", operateType);
						activity.startActivity(i);
					}
				} catch (Exception e) {
				}

				return false;
			}

			@Override
			public boolean onCancel(OAlert oAlert) {
				return false;
			}
		});
	}

	/**
	 * 设置医院等级
	 * 
	 * @param mHosLevel
	 * @param level
	 * @return
	 */

	public static boolean setHosLevel(TextView mHosLevel, String level) {
		// An empty level hides the view and returns false. The other path makes the view
		// visible again.
		if (level == null || level.equals("")) {
			mHosLevel.setVisibility(View.GONE);
			return false;
		} else {

			// Combined grade-and-"甲" checks must come before the grade-only checks, or a level
			// containing both would match the plainer label. Any text that matches no grade gets
			// the fallback label and purple-red background.
			if (level.contains("三级") && level.contains("甲")) {
				level = "公立三甲";
				mHosLevel.setBackgroundResource(R.drawable.round_btn_red);
			} else if (level.contains("三级")) {
				level = "公立三级";
				mHosLevel.setBackgroundResource(R.drawable.round_btn_orange);
			} else if (level.contains("二级") && level.contains("甲")) {
				level = "公立二甲";
				mHosLevel.setBackgroundResource(R.drawable.round_btn_green);
			} else if (level.contains("二级")) {
				level = "公立二级";
				mHosLevel.setBackgroundResource(R.drawable.round_btn_blue);
			} else if (level.contains("一级")) {
				level = "公立一级";
				mHosLevel.setBackgroundResource(R.drawable.round_btn_purple);
			} else {
				level = "民营医院";
				mHosLevel.setBackgroundResource(R.drawable.round_btn_red_purple);
			}

			mHosLevel.setText(level);
			mHosLevel.setVisibility(View.VISIBLE);
			return true;
		}
	}

	// Finds the hospital by comparing trimmed full names with GlobalSettings.mHospitalItems.
	// Returns false and leaves the view untouched when hos is null or empty or no hospital
	// matches. A match returns true even when its empty Level hides the view, unlike the other
	// overload. This variant uses frame backgrounds with matching text colours.
	public static boolean setHosLevel(String hos, TextView mHosLevel) {
		for (Hospital.HospitalItem item : GlobalSettings.mHospitalItems) {
			if (hos != null && !hos.equals("")
					&& hos.trim().equals(item.FullName.trim())) {
				if (item.Level == null || item.Level.equals("")) {
					mHosLevel.setText("");
					mHosLevel.setVisibility(View.GONE);
					return true;
				}
				String string="";

				// Uses the same check order as the other overload, for the same reason.
				if (item.Level.contains("三级") && item.Level.contains("甲")) {
					string = "公立三甲";
					mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_red);
					mHosLevel.setTextColor(Color.parseColor("#E65649"));
				} else if (item.Level.contains("三级")) {
					string = "公立三级";
					mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_orange);
					mHosLevel.setTextColor(Color.parseColor("#E69D49"));
				} else if (item.Level.contains("二级") && item.Level.contains("甲")) {
					string = "公立二甲";
					mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_green);
					mHosLevel.setTextColor(Color.parseColor("#49E652"));
				} else if (item.Level.contains("二级")) {
					string = "公立二级";
					mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_blue);
					mHosLevel.setTextColor(Color.parseColor("#50B0E3"));
				} else if (item.Level.contains("一级")) {
					string = "公立一级";
					mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_purple);
					mHosLevel.setTextColor(Color.parseColor("#7B49E6"));
				} else {
					string = "民营医院";
					mHosLevel.setBackgroundResource(R.drawable.round_btn_frame_red_purple);
					mHosLevel.setTextColor(Color.parseColor("#D349E6"));
				}

				mHosLevel.setText(string);
				mHosLevel.setVisibility(View.VISIBLE);
				return true;

			}
		}
		return false;
	}

	/**
	 * 圆角头像的处理
	 * 
	 * @param mImage
	 * @param mBitmapUtils
	 * @param pic
	 * @param res
	 * @param sex
	 */
	@SuppressWarnings("deprecation")
	public static void displayHeadImage(final OImageView mImage,
			BitmapUtils mBitmapUtils, String pic, Resources res, int sex) {

		// nextInt(4) + 1 gives 1 to 4, so sex 0 picks one of fmale_1 to fmale_4 and any other
		// value picks male_1 to male_4.
		Random r = new Random();
		String string = "";
		if (sex == 0) {
			string = "fmale" + "_" + (r.nextInt(4) + 1);
		} else {
			string = "male" + "_" + (r.nextInt(4) + 1);
		}
		Field field;
		try {
			// The drawable id is found by reflection on R.drawable. If the name does not exist,
			// the exception is swallowed and the image view is left unchanged.
			field = R.drawable.class.getField(string);
			final int resID = field.getInt(new R.drawable());
			// A blank URL shows the random placeholder at once. Otherwise BitmapUtils loads the
			// URL and shows the default image while loading, and a failed load replaces it with
			// the placeholder chosen above.
			if (pic == null || pic.trim().equals("")) {
				mImage.setImageResource(resID);
			} else {
				mBitmapUtils.configDefaultLoadingImage(R.drawable.ic_img_default);
				mBitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_img_default);
				mBitmapUtils.display(mImage, pic, new OBitmapLoadCallBack<View>() {
							@Override
							public void onLoading(View container, String uri,
									BitmapDisplayConfig config, long total,
									long current) {
								super.onLoading(container, uri, config, total,
										current);
							}

							@Override
							public void onLoadFailed(View container,
									String uri, Drawable drawable) {
								mImage.setImageResource(resID);
							}
						});
			}
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		}

	}

	/**
	 * 头像处理
	 * 
	 * @param mImage
	 * @param mBitmapUtils
	 * @param pic
	 * @param res
	 * @param sex
	 */

	@SuppressWarnings("deprecation")
	public static void displayHeadImageOnly(final OImageView mImage,
			BitmapUtils mBitmapUtils, String pic, Resources res, int sex) {
		// Always uses the first placeholder for the given sex and leaves BitmapUtils' loading and
		// failure images unconfigured, so only a failed load falls back to the placeholder.
		new Random();
		String string = "";
		if (sex == 0) {
			string = "fmale_1";
		} else {
			string = "male_1";
		}
		Field field;
		try {
			field = R.drawable.class.getField(string);
			final int resID = field.getInt(new R.drawable());
			if (pic == null || pic.trim().equals("")) {
				mImage.setImageResource(resID);
			} else {
				mBitmapUtils.display(mImage, pic,new OBitmapLoadCallBack<View>() {
					@Override
					public void onLoadFailed(View container, String uri,Drawable drawable) {
						mImage.setImageResource(resID);
					}
				});
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户信息接口
	 */
	public static void userGet(final Context context) {
		// Requests only the current user, GlobalSettings.sUid.
		UserGetTask.UserGetRequest req = new UserGetTask.UserGetRequest();

		req.uids = new ArrayList<Long>();
		req.uids.add(Long.valueOf(GlobalSettings.sUid));

		final UserGetTask task = new UserGetTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse>() {

			// Failures are ignored, so GlobalSettings.sUser keeps its previous value.
			@Override
			public void onException(
					INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> arg0, Exception arg1) {
			}

			@Override
			public void onComplete(
					INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> arg0,
					UserGetTask.UserGetResponse res) {
				// On success the first returned user becomes the global user before setGTClientId
				// runs, because that method returns early while sUser is null. The broadcast with
				// identity_key_user_type 2 then tells listeners that the user data has been
				// refreshed.
				if (res.ResultCode == 200 && null != res.Res
						&& 0 < res.Res.size()) {

					GlobalSettings.sUser = res.Res.get(0);
					setGTClientId(context);
					Intent intent = new Intent(
							"com.mivatec.skin.question.receiver");
					intent.putExtra(
							"identity_key_user_type",
							2);
					context.sendBroadcast(intent);

				}

			}
		});
		task.setContext(context);
		task.start();
	}

	/**
	 * 设置GT——clientid
	 * 
	 * @param activity
	 */
	public static void setGTClientId(Context activity) {

		if (null != GlobalSettings.sUser) {
			// A client id already stored is reused. Only a missing one is fetched from
			// PushManager.
			if (null == GlobalSettings.getClientId(activity)) {

				String GTClientId = PushManager.getInstance().getClientid(
						activity.getApplicationContext());
				// Asks again up to 10 more times while the id is still null. The calls run back to
				// back with no wait, so the stored id can still be null.
				int tryAgain = 10;

				for (int i = 0; i < tryAgain; i++) {
					if (null == GTClientId) {
						GTClientId = PushManager.getInstance().getClientid(
								activity.getApplicationContext());
					}
				}
				GlobalSettings.setClientId(activity, GTClientId);
			}
		} else {
			return;
		}

		// Sends the session token and the stored GT_ClientID to the server. The task's result is
		// not observed.
		UserSetTask.UserSetRequest paramRequest = new UserSetTask.UserSetRequest();
		paramRequest.token = GlobalSettings.sToken;
		paramRequest.GT_ClientID = GlobalSettings.getClientId(activity);

		UserSetTask task = new UserSetTask();
		task.setRequest(paramRequest);
		task.setContext(activity);
		task.start();

	}

	/*
	 * 从文件中读取使用的数据 filename
	 */
	public static String getStringToBean(Object var, String filename,
			Context mContext) {
		StringBuffer sb = new StringBuffer();
		try {

			// Only the exact name Hospital.txt is read from the GlobalSettings.hospital directory;
			// every other name is opened from the APK assets.
			if (filename.equals("Hospital.txt")) {
				File file = new File(GlobalSettings.hospital + "Hospital.txt");
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String readline = "";
				// readLine drops line breaks, so the returned text is all lines joined with no
				// separators.
				while ((readline = reader.readLine()) != null) {
					sb.append(readline);
				}
				reader.close();
			} else {

				AssetManager assetManager = mContext.getAssets();
				InputStream in = assetManager.open(filename);
				BufferedInputStream bin = new BufferedInputStream(in);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						bin));
				String line = "";
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so null means the read failed and an empty string means
		// an empty file.
		return null;
	}

	public static void putAllAlong(ArrayList<Object> question_array,
			JSONArray array2) {
		// Keeps only the first item for each Qid. Example: Qids [5, 7, 5] add the items for 5 and
		// 7. Only Qids seen during this call are tracked, so items already in question_array are
		// not compared. A bad element is skipped and the loop goes on.
		ArrayList<Long> array = new ArrayList<Long>();
		for (int i = 0; i < array2.length(); i++) {
			try {
				JSONObject item = array2.getJSONObject(i);
				long qid = item.getLong("Qid");
				if (question_array.isEmpty()) {
					question_array.add(item);
					array.add(qid);
				} else {
					if (!array.contains(qid)) {
						question_array.add(item);
						array.add(qid);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 加载网页视图
	 * 
	 * @param mWebView
	 * @param html5
	 */
	@SuppressLint("NewApi")
	public static void loadWebView(WebView mWebView, String html5) {
		// Removes any JavaScript interface registered under this name before JavaScript is turned
		// on below.
		mWebView.removeJavascriptInterface("searchBoxJavaBredge_");
		WebSettings webSettings = mWebView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		// 设置可以支持缩放
		webSettings.setSupportZoom(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 加载网页内容
		mWebView.loadUrl(html5);
	}

	// List 转化为 String
		public static String convertList2String(List<String> array, String portation) {

			// Joins the same way as convertJSONArray2String; an empty or null list gives "".
			StringBuilder sb = new StringBuilder();

			try {

				for (int i = 0; i < array.size(); i++) {
					sb.append(array.get(i));
					if (i < array.size() - 1) {
						sb.append(portation);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return sb.toString();
		}
		
		
		public static void downloadImage(String imageurl,Context context){
			 // The callback ignores the bitmap, so the call is made for the loader's file cache
			 // under the app cache directory.
			 AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context);
			 asyncImageLoader.setCache2File(true);  
		     asyncImageLoader.setCachedDir(context.getCacheDir().getAbsolutePath());	 
		     asyncImageLoader.downloadImage(imageurl, true, new AsyncImageLoader.ImageCallback() {  

		          @Override
		          public void onImageLoaded(Bitmap imageDrawable, String imageUrl) { 
		              
		        }  
	      }); 
		       
		}

		// 从网络地址获取图片
		public static Bitmap getBitmap(String url) {
			Bitmap bitmap = null;
			try {
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				// Only the connect timeout is set, to 5000 ms. Returns null when the response code
				// is not 200, when any exception occurs, or when decodeStream cannot decode the
				// data.
				conn.setConnectTimeout(5000);
				InputStream is = conn.getInputStream();
				if (conn.getResponseCode() == 200) {
					bitmap = BitmapFactory.decodeStream(is);
				}
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

}
