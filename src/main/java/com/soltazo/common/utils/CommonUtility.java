package com.soltazo.common.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.weldevel.R;

import com.soltazo.common.constant.Constant;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用静态方法。应用里的 com.mivatec.skin.utils.CommonUtility 继承本类并补充自己的方法。
 */
public class CommonUtility {

	/**
	 * null、空串和只含空白的文本都算空，数值 0（没有金额、没有 id）也算空；其他对象只要不是 null 就不算空。
	 */
	public static boolean isNull(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return obj.toString().trim().length() == 0;
		}
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue() == 0;
		}
		return false;
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * 屏幕中间的提示
	 */
	public static void tip(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static String getText(TextView view) {
		CharSequence text = view.getText();
		return text == null ? "" : text.toString();
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 关闭 Constant.activitys 里登记的所有界面
	 */
	public static void finish() {
		for (Activity activity : new ArrayList<Activity>(Constant.activitys.values())) {
			activity.finish();
		}
		Constant.activitys.clear();
	}

	/**
	 * 按类的简单名关闭登记过的界面
	 */
	public static void finishActivityFromName(String name) {
		Activity activity = Constant.activitys.remove(name);
		if (activity != null) {
			activity.finish();
		}
	}

	private static ViewGroup getContentView(Activity activity) {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/**
	 * 把 view 盖在界面内容之上，并播放进入动画
	 */
	public static void addView(Activity activity, View view, int animRes) {
		ViewGroup content = getContentView(activity);
		if (content.indexOfChild(view) != -1) {
			return;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.startAnimation(AnimationUtils.loadAnimation(activity, animRes));
	}

	/**
	 * 播放退出动画并移除 addView 加上的 view
	 */
	public static void removeView(Activity activity, View view, int animRes) {
		ViewGroup content = getContentView(activity);
		if (content.indexOfChild(view) == -1) {
			return;
		}
		view.startAnimation(AnimationUtils.loadAnimation(activity, animRes));
		content.removeView(view);
	}

	/**
	 * view 在界面内容层中的位置，不在时为 -1
	 */
	public static int indexOf(Activity activity, View view) {
		return getContentView(activity).indexOfChild(view);
	}

	public static void unRegisteReciver(Activity activity, BroadcastReceiver receiver) {
		try {
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
			// 未注册过
		}
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(TextView view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static Object getViewHolderTag(View view) {
		return view.getTag(R.id.tag_obj_viewholder);
	}

	public static void setViewHolderTag(View view, Object holder) {
		view.setTag(R.id.tag_obj_viewholder, holder);
	}

	/**
	 * 记下 view 正在等待的图片或文件，回调时据此判断结果是否还属于这个 view
	 */
	public static void setImageIdentityTag(View view, String identity) {
		view.setTag(R.id.tag_obj_image_identity, identity);
	}

	/**
	 * 列表行隔行换色
	 */
	public static void setListViewItemBG(View view, int position) {
		view.setBackgroundColor(position % 2 == 0 ? Color.WHITE : Color.rgb(0xf5, 0xf5, 0xf5));
	}

	/**
	 * 截取日期文本的一段，如 ("2015-01-05 09:03:00", 0, 16) 得 "2015-01-05 09:03"
	 */
	public static String formatDate(String date, int start, int end) {
		if (isNull(date)) {
			return "";
		}
		end = Math.min(end, date.length());
		if (start >= end) {
			return date;
		}
		return date.substring(start, end);
	}

	/**
	 * 会话时间可能是 "2015-01-05T09:03:00.123" 的形式，先换成 "2015-01-05 09:03:00" 再截取
	 */
	public static String formatDateSession(String date, int start, int end) {
		if (isNull(date)) {
			return "";
		}
		date = date.replace('T', ' ');
		int dot = date.indexOf('.');
		if (dot > 0) {
			date = date.substring(0, dot);
		}
		return formatDate(date, start, end);
	}

	/**
	 * 距现在的时间：一分钟内为"刚刚"，一小时内为"N分钟前"，当天为"N小时前"，昨天为"昨天 HH:mm"，
	 * 更早的按 (start, end) 截取原文本
	 */
	public static String getTimeDiff(String time, int start, int end) {
		if (isNull(time)) {
			return "";
		}
		String text = time.replace('T', ' ');
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(formatDate(text, 0, 16));
		} catch (Exception e) {
			return formatDate(text, start, end);
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		long minutes = (now.getTimeInMillis() - then.getTimeInMillis()) / 60000;
		if (minutes >= 0 && minutes < 1) {
			return "刚刚";
		}
		if (minutes > 0 && minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes > 0 && now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return (minutes / 60) + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + formatDate(text, 11, 16);
		}
		return formatDate(text, start, end);
	}

	/**
	 * 把 JSONArray 的每一项追加到 list 末尾；isJSONObject 为 true 时每项取为 JSONObject
	 */
	public static void putAll(ArrayList<Object> list, JSONArray data, boolean isJSONObject) {
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length(); i++) {
			Object item = isJSONObject ? data.optJSONObject(i) : data.opt(i);
			if (item != null) {
				list.add(item);
			}
		}
	}

	/**
	 * 同 putAll，但跳过 Qid 已在 list 中的项，用于分页可能重叠的长列表
	 */
	public static void putAllLong(ArrayList<Object> list, JSONArray data, boolean isJSONObject) {
		if (data == null) {
			return;
		}
		ArrayList<Long> qids = new ArrayList<Long>();
		for (Object o : list) {
			if (o instanceof JSONObject && ((JSONObject) o).has("Qid")) {
				qids.add(((JSONObject) o).optLong("Qid"));
			}
		}
		ArrayList<Object> items = new ArrayList<Object>();
		putAll(items, data, isJSONObject);
		for (Object o : items) {
			if (o instanceof JSONObject && ((JSONObject) o).has("Qid")) {
				long qid = ((JSONObject) o).optLong("Qid");
				if (qids.contains(qid)) {
					continue;
				}
				qids.add(qid);
			}
			list.add(o);
		}
	}

	public static HashMap<String, Object> params(String[] keys, Object[] values) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keys.length && i < values.length; i++) {
			params.put(keys[i], values[i]);
		}
		return params;
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(Constant.SHAREPREFERENCE, Context.MODE_PRIVATE);
	}

	public static String getVersion(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 内存缓存 Constant.imagesCache 中的图片，没有或已被回收时为 null
	 */
	public static Bitmap getBitmapCache(String name) {
		SoftReference<Bitmap> ref = Constant.imagesCache.get(name);
		return ref == null ? null : ref.get();
	}
}
