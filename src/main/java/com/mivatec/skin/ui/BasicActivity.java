/*
 * Base activity shared by the app's screens. onCreate registers the instance in Constant.activitys
 * by simple class name, opens the default and per-user SharedPreferences, restores the logged-in
 * User from saved state, measures the screen and fetches background pictures while none is stored.
 * onResume shows or hides the no-network bar from the GlobalSettings flags and, unless the user
 * closed the bar, rechecks real connectivity two seconds later through mHandlerline. The setNav
 * helpers change the views that init binds; checkVersion and loadpicdata queue net tasks, and
 * onDestroy clears that queue.
 */
package com.mivatec.skin.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.UmengWrapper;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.constant.Constant;
import com.soltazo.common.utils.CommonUtility;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.AndroidUpdateTask;
import com.mivatec.skin.net.UserBackgroundPicTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.DBUtil;

import java.util.List;

public class BasicActivity extends UmengWrapper {
    /**
     * 是否显示无网络提示
     */
    public static String NET_WORK = "net_work";
    /**
     * 患者端个人中心背景
     */
    public static String PATIENT_BACKGROUND = "patient_background";
    /**
     * 个人中心背景
     */
    public static String DOCTOR_PAGE_BACKGROUND = "doctor_page_background";
    /**
     * Static, so one instance serves all activities. It is separate from the per-instance mDbUtil
     * that onCreate builds.
     */
    protected static DBUtil dbUtil;
    /**
     * Per-user preference file named by the uid. It stays null when no uid is set at create time.
     */
    public SharedPreferences sp;
    public SharedPreferences.Editor mEditor;
    public SharedPreferences mDefaultSp;
    public SharedPreferences.Editor mDefaultEditor;
    /**
     * Screen size in pixels; mHeight decides which picture size loadpicdata keeps.
     */
    public int mWidth;
    public int mHeight;
    /**
     * URL of the newer version, opened in a viewer when the update dialog is confirmed.
     */
    protected String mAppUpdateUrl;
    protected TextView back, text_right, text_nav;
    TextView text_right_left;
    protected BitmapUtils mBitmapUtils;
    protected VersionUpdateListener mAppUpdateListener;
    public Activity activity;
    DBUtil mDbUtil;
    LinearLayout mCheckLine;
    String tmp;
    /**
     * Created on the main thread, so the delayed message from onResume runs checknet there.
     */
    Handler mHandlerline = new Handler() {
        public void handleMessage(Message msg) {
            checknet();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Constant.activitys.put(getClass().getSimpleName(), this);
        activity = this;
        if (mDefaultSp == null) {
            mDefaultSp = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            mDefaultEditor = mDefaultSp.edit();
        }
        // The per-user file opens only after login. For uid 1024 the file name is "1024".
        if (GlobalSettings.sUid != 0 && sp == null) {
            sp = getContext().getSharedPreferences(
                    GlobalSettings.sUid + "", Context.MODE_PRIVATE);
            mEditor = sp.edit();
        }
        mDbUtil = new DBUtil(getContext());
        // onSaveInstanceState wrote the user as JSON under identity_key; reading it back puts the
        // user, uid and token into GlobalSettings again. A missing key or unreadable JSON throws,
        // and the exception is only printed.
        if (!CommonUtility.isNull(savedInstanceState)) {
            try {
                GlobalSettings.sUser = JsonUtil.convert(savedInstanceState
                        .getString("identity_key").toString(), User.class);
                GlobalSettings.sUid = GlobalSettings.sUser.Uid;
                // A saved user without a token keeps the token already held.
                if (GlobalSettings.sUser.Token != null)
                    GlobalSettings.sToken = GlobalSettings.sUser.Token;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mBitmapUtils = new BitmapUtils(this);
        // Always zero on a new instance, so the size is measured once per activity.
        if (mWidth == 0) {
            mWidth = CommonUtility.getScreenWidth(this);
            mHeight = CommonUtility.getScreenHeight(this);
        }
        // Pictures are fetched only while no patient background URL is stored. The default empty
        // text counts as none.
        if (mDefaultSp.getString(PATIENT_BACKGROUND, "").equals(""))
            loadpicdata();
    }

    public static void finishAllActivity() {
        CommonUtility.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
         // Created at most once, and only when a uid is set, because the field is static and
         // shared.
         if (dbUtil == null && GlobalSettings.sUid != 0) {
         dbUtil = DBUtil.getInstance(activity);
         }
        // Applies the last known state at once, so the bar matches the previous result before the
        // delayed check runs.
        if (GlobalSettings.mHasNetwork)
            networklayoutset(true, true);
        else
            networklayoutset(false, false);
        // When the user has closed the bar (mShowNet false), the bar is forced hidden and no
        // recheck is scheduled. Otherwise checknet runs after 2000 ms.
        if (GlobalSettings.mShowNet)
            mHandlerline.sendEmptyMessageDelayed(0, 2000);
        else
            networklayoutset(true, true);
    }

    public void checknet() {
        // A network of either type that is connected or connecting counts. The mobile entry is
        // null-checked because getNetworkInfo returns null for a type the device lacks.
        ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .isConnectedOrConnecting();
        final boolean internet = con
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                .isConnectedOrConnecting();
        // View changes go through runOnUiThread, so checknet may be called from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                networklayoutset(wifi, internet);
            }
        });
    }

    /**
     * Looks the bar up on every call; a layout without check_line returns early and leaves
     * mHasNetwork unchanged. With either flag true, the bar hides and mHasNetwork becomes true.
     * With both false, the bar shows only while mShowNet is set. The close listener on R.id.delete
     * is set again on each call and clears the global mShowNet for every screen. A layout with
     * check_line must also contain delete.
     */
    public void networklayoutset(boolean wifi, boolean internet) {
        mCheckLine = (LinearLayout) findViewById(R.id.check_line);
        if (mCheckLine == null)
            return;
        if (wifi | internet) {
            if (mCheckLine != null)
                mCheckLine.setVisibility(View.GONE);
            GlobalSettings.mHasNetwork = true;
        } else {
            if (mCheckLine != null && GlobalSettings.mShowNet)
                mCheckLine.setVisibility(View.VISIBLE);
            GlobalSettings.mHasNetwork = false;
        }
        findViewById(R.id.delete).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalSettings.mShowNet = false;
                        mCheckLine.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Binds the navigation bar views that the setNav helpers change. Call it after the content
     * view is set so the lookups find them.
     */
    protected void init() {
        back = findViewById(R.id.btn_left, TextView.class);
        text_nav = findViewById(R.id.text_nav, TextView.class);
        text_right = findViewById(R.id.text_right, TextView.class);
        text_right_left = findViewById(R.id.text_right_left, TextView.class);
    }

    protected void setNavTitle(String title) {
        if (!CommonUtility.isNull(text_nav)) {
            text_nav.setText(title);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the title's space in the bar.
     */
    protected void setNavTitleVisibility(boolean show) {
        if (!CommonUtility.isNull(text_nav)) {
            if (show)
                text_nav.setVisibility(View.VISIBLE);
            else
                text_nav.setVisibility(View.INVISIBLE);
        }
    }

    protected void setNavLeftBtn(String title) {
        if (!CommonUtility.isNull(back)) {
            back.setText(title);
        }
    }

    protected void setNavLeftBtnGone() {
        if (!CommonUtility.isNull(back)) {
            back.setVisibility(View.GONE);
        }
    }

    protected void setNavLeftBtnVisible() {
        if (!CommonUtility.isNull(back)) {
            back.setVisibility(View.VISIBLE);
        }
    }

    protected void setNavLeftBtnNoDrawable() {
        if (!CommonUtility.isNull(back)) {
            back.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Swaps the left button's text and compound drawables for a background image sized 34 by 26
     * dp. The button's layout params must be RelativeLayout params, or the cast throws.
     */
    protected void setNavLeftBtnDrawable(int resid) {
        if (!CommonUtility.isNull(back)) {
            back.setText(null);
            setNavLeftBtnNoDrawable();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) back
                    .getLayoutParams();
            params.width = CommonUtility.dip2px(activity, 34);
            params.height = CommonUtility.dip2px(activity, 26);
            back.setLayoutParams(params);
            back.setBackgroundResource(resid);
        }
    }

    /**
     * A null or empty title hides the right button instead of showing blank text.
     */
    protected void setNavRightBtn(String title) {
        if (!CommonUtility.isNull(text_right)) {
            if (title == null || title.isEmpty())
                text_right.setVisibility(View.GONE);
            else {
                text_right.setVisibility(View.VISIBLE);
                text_right.setText(title);
            }
        }
    }

    protected void setNavRightBtnDrawable(int resid) {
        if (!CommonUtility.isNull(text_right)) {
            text_right.setVisibility(View.VISIBLE);
            text_right.setBackgroundResource(resid);
        }
    }

    /**
     * Puts the icon at the right end of text_right_left, using the drawable's own bounds.
     */
    protected void setNavRightLeftBtnDrawable(int resid) {
        if (!CommonUtility.isNull(text_right_left)) {
            text_right_left.setVisibility(View.VISIBLE);
            text_right_left.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(resid), null);
        }
    }

    protected void setNavRightBtnIcon(int resid) {
        if (!CommonUtility.isNull(text_right)) {
            text_right.setVisibility(View.VISIBLE);
            text_right.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(resid), null);
        }
    }

    /**
     * Only the left navigation button is handled here, and it closes the screen.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left) {
            finish();
        }
    }

    /**
     * Stores the current user as JSON under identity_key for onCreate to read back. A conversion
     * failure is dropped, so that later restore throws and is only printed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!CommonUtility.isNull(GlobalSettings.sUser))
            try {
                outState.putString("identity_key",
                        JsonUtil.convert(GlobalSettings.sUser));
            } catch (Exception e) {
            }
    }

    /**
     * Asks the server for version entries, acts on the first one whose Platform is Android, and
     * then returns. Dots are stripped and the digits are compared as longs: installed 1.2.3 gives
     * 123, server 1.3.0 gives 130, and 123 - 130 < 0 means an update. onYes then fires and a
     * dialog offers the update; confirming calls onUpdate and opens the URL, while cancelling
     * calls onUpdateCancel. An equal or lower server version calls onNo. A null response, no
     * Android entry or a failed request calls no listener method.
     */
    public void checkVersion(final boolean runInBackground,
                             VersionUpdateListener listener) {
        // Stored in a field, so a later call replaces the listener that pending callbacks use.
        mAppUpdateListener = listener;
        AndroidUpdateTask.AndroidUpdateRequest req = new AndroidUpdateTask.AndroidUpdateRequest();
        AndroidUpdateTask task = new AndroidUpdateTask();
        task.setRequest(req);
        task.addListener(new NetTaskListener<AndroidUpdateTask.AndroidUpdateRequest, AndroidUpdateTask.AndroidUpdateResponse>() {

            @Override
            public void onException(
                    INetTask<AndroidUpdateTask.AndroidUpdateRequest, AndroidUpdateTask.AndroidUpdateResponse> task,
                    Exception e) {

            }

            @Override
            public void onComplete(
                    INetTask<AndroidUpdateTask.AndroidUpdateRequest, AndroidUpdateTask.AndroidUpdateResponse> task,
                    AndroidUpdateTask.AndroidUpdateResponse response) {
                if (response != null) {
                    // only the first Android entry is considered
                    for (AndroidUpdateTask.VersionInfo ver : response) {
                        if (ver.Platform != null
                                && ver.Platform.equals("Android")) {
                            String orgin = ver.Ver;
                            String current = OUtil
                                    .getAppVersionName(getContext());
                            if (!ver.Ver.equals(OUtil
                                    .getAppVersionName(getContext()))) {
                                current = current.replace(".", "");
                                orgin = orgin.replace(".", "");
                                // Both versions must contain only digits and dots, or Long.valueOf
                                // throws.
                                if (Long.valueOf(current) - Long.valueOf(orgin) < 0) {
                                    mAppUpdateUrl = ver.Url;
                                    if (mAppUpdateListener != null)
                                        mAppUpdateListener.onYes();
                                    OAlert alert = new OAlert(getContext());
                                    alert.setTitle("\u6709\u65b0\u7248\u672c\u53d1\u5e03");
                                    alert.setOK("\u7acb\u5373\u66f4\u65b0");
                                    alert.setCancel("\u7a0d\u540e\u518d\u8bf4");
                                    alert.setListener(new OAlert.OAlertListener() {
                                        @Override
                                        public boolean onOK(OAlert alert) {
                                            if (mAppUpdateListener != null)
                                                mAppUpdateListener.onUpdate();
                                            // A failure to open the URL is swallowed after
                                            // onUpdate has already fired.
                                            try {
                                                Intent viewIntent = new Intent();
                                                viewIntent
                                                        .setAction(Intent.ACTION_VIEW);
                                                viewIntent.setData(Uri
                                                        .parse(mAppUpdateUrl));
                                                startActivity(viewIntent);
                                            } catch (Exception e) {
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onCancel(OAlert alert) {
                                            if (mAppUpdateListener != null)
                                                mAppUpdateListener
                                                        .onUpdateCancel();
                                            return false;
                                        }
                                    });
                                    try {
                                        alert.show();
                                    } catch (Exception e) {
                                    }
                                } else {
                                    if (mAppUpdateListener != null)
                                        mAppUpdateListener.onNo();
                                }
                            } else {
                                if (mAppUpdateListener != null)
                                    mAppUpdateListener.onNo();
                            }
                            return;
                        }
                    }
                }
            }
        });
        task.setRunInBackground(runInBackground);
        add(task);
    }

    /**
     * Maps the item Key Doctor to PATIENT_BACKGROUND and Doctor_Page to DOCTOR_PAGE_BACKGROUND;
     * any other key leaves key null. Each item's Value list supplies the URL: index 1 when mHeight
     * exceeds 720, and index 0 otherwise. A 1280-pixel-tall screen therefore takes index 1, so
     * that list needs at least two entries. The URL is saved before the download, and the download
     * is skipped for blank URLs.
     */
    private void loadpicdata() {
        UserBackgroundPicTask task1 = new UserBackgroundPicTask();
        task1.addListener(new NetTaskListener<UserBackgroundPicTask.UserBackgroundPicRequest, UserBackgroundPicTask.UserBackgroundPicResponse>() {
            @Override
            public void onComplete(
                    INetTask<UserBackgroundPicTask.UserBackgroundPicRequest, UserBackgroundPicTask.UserBackgroundPicResponse> task,
                    final UserBackgroundPicTask.UserBackgroundPicResponse response) {
                if (response != null && response.size() > 0) {
                    for (UserBackgroundPicTask.BackgroundPicItem item : response) {
                        String key = null;
                        if (item.Key.equals("Doctor")) {
                            key = PATIENT_BACKGROUND;
                        } else if (item.Key.equals("Doctor_Page")) {
                            key = DOCTOR_PAGE_BACKGROUND;
                        }
                        String url;
                        if (mHeight > 720)
                            url = item.Value.get(1).Value;
                        else
                            url = item.Value.get(0).Value;
                        mDefaultEditor.putString(key, url).apply();
                        if (url != null && !url.trim().equals(""))
                            com.mivatec.skin.utils.CommonUtility.downloadImage(url, getContext());
                    }
                }
            }

            @Override
            public void onException(
                    INetTask<UserBackgroundPicTask.UserBackgroundPicRequest, UserBackgroundPicTask.UserBackgroundPicResponse> task,
                    Exception e) {
                e.printStackTrace();
            }
        });
        add(task1);
    }

    /**
     * Clears the whole net queue of this context, dropping tasks still pending when the screen
     * closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((INetQueueOwner) getContext()).getNetQueue().clear();
    }

    /**
     * Reads only the top task through getRunningTasks(1) and returns true only when its top
     * activity's class name equals exactly NavigateActivity. An empty or null list gives false.
     */
    public static boolean isActivityRunning(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = activityManager
                .getRunningTasks(1);
        if (info != null && info.size() > 0) {
            // 栈顶Activity
            String actName = info.get(0).topActivity.getClassName();
            return "NavigateActivity".equals(actName);
        }
        return false;
    }
}
