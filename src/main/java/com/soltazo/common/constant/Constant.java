/*
 * Shared static constants and app-wide mutable state. It holds activity request codes, response
 * status strings, placeholder texts, and key names for SharedPreferences and extras. It also holds
 * screen metrics, a bitmap cache and registries of activities and views that any class can read or
 * change.
 */
package com.soltazo.common.constant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Hashtable;

@SuppressLint("UseSparseArrays") public class Constant {
	
	public static final int ACTIVITYRESUTECODE = 0x100;
	
	/**
	 * Follows ACTIVITYRESUTECODE, so it is 0x101 (257). Keep request codes distinct so result
	 * handling can tell them apart.
	 */
	public static final int ACTIVITY_CHOOSEFILE_CODE = ACTIVITYRESUTECODE + 1;

	
	public static final String SPACE = " ";
	
	public static final String CONTENT_EXCEPTION = "加载失败，点击重试";
	

	public static final String RESPONSE_SUCCESS = "success";
	public static final String RESPONSE_FAIL = "fail";
	
	public static final String CONTENT_EMPTY = "空空如也······";
	public static final String NOFRIEND = "没朋友······";

	public static final String KEY_TREATMENT = "treatment";

	public static final String SHAREPREFERENCE = "share_pref";
	public static final String SHAREPREFERENCE_IDENTITY_CURRENT_VERSION_CODE = "sharepreference_identity_current_version_code";
	public static final String SHAREPREFERENCE_IDENTITY_LAST_VERSION_CODE = "sharepreference_identity_last_version_code";

	public static final String IDENTITY_POSITION = "identity_position";
	public static final String IDENTITY_THEME = "identity_theme";
	public static final String IDENTITY_KEYID = "identity_keyid";
	public static final String IDENTITY_KEY = "identity_key";
	public static final String IDENTITY_KEY1 = "identity_key1";
	public static final String IDENTITY_KEYPID = "identity_keypid";
	public static final String IDENTITY_FILEPATH = "identity_filepath";
	public static final String IDENTITY_DATA_JSONOBJECT = "identity_data_jsonobject";
	public static final String IDENTITY_NET_IMG = "identity_net_img";
	
	public static final String SHARE_GUIDE = "share_guide";
	
	/**
	 * Start at 0 and stay 0 until some code assigns them, so read them only after they have been
	 * set.
	 */
	public static float WIDTH = 0;
	public static float HEIGHT = 0;
	public static float DEVICE_RATE = 0;
	
	// 缓存图片
	public static final Hashtable<String, SoftReference<Bitmap>> imagesCache = new Hashtable<String, SoftReference<Bitmap>>();

	/**
	 * Held as a String, so compare it with equals rather than as a number.
	 */
	public static final String LOADING_IMG_FAIL_CODE = "0x101010";


	/**
	 * A plain HashMap with no synchronization; it holds strong references, so each stored Activity
	 * stays reachable until its entry is removed.
	 */
	public static final HashMap<String, Activity> activitys = new HashMap<String, Activity>();
	
	/**
	 * Keyed by Integer, with each View held strongly until its entry is removed.
	 */
	public static final HashMap<Integer, View> fragments = new HashMap<Integer, View>();
}
