/*
 * Base for fragment views with a navigation bar and the same no-network bar as BasicActivity,
 * sharing the GlobalSettings flags mHasNetwork and mShowNet with it. onCreate clears the host's
 * net queue and takes the shared DBUtil and the default preferences. onResume applies the last
 * known network state, then rechecks after two seconds unless the bar was closed. The host context
 * must be an Activity that implements INetQueueOwner, since both casts depend on it.
 */
package com.mivatec.skin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.net.INetQueueOwner;
import cn.o.app.ui.OFragment;
import cn.weldevel.R;

import com.soltazo.common.utils.CommonUtility;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.DBUtil;

/**
 * 需要添加导航条时继承此类.
 */
public class BasicFragment extends OFragment {
    protected TextView back, text_right, text_nav;
    SharedPreferences mDefaultSp;
    SharedPreferences.Editor mDefaultEditor;
    protected DBUtil dbUtil;
    LinearLayout mCheckLine;
    /**
     * Runs checknet when the 2000 ms message posted in onResume arrives.
     */
    Handler mHandlerline = new Handler() {
        public void handleMessage(Message msg) {
            checknet();
        }
    };

    public BasicFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BasicFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicFragment(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((INetQueueOwner) getContext()).getNetQueue().clear();
        // Uses DBUtil.getInstance rather than the static field that BasicActivity keeps.
        dbUtil = DBUtil.getInstance(getContext());
        if (mDefaultSp == null) {
            mDefaultSp = PreferenceManager
                    .getDefaultSharedPreferences(getContext());
            mDefaultEditor = mDefaultSp.edit();
        }

    }

    /**
     * Same order as in BasicActivity: the stored state comes first, then a delayed live check
     * unless the user closed the bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (GlobalSettings.mHasNetwork)
            networklayoutset(true, true);
        else
            networklayoutset(false, false);
        if (GlobalSettings.mShowNet)
            mHandlerline.sendEmptyMessageDelayed(0, 2000);
        else
            networklayoutset(true, true);
    }

    /**
     * Same check as BasicActivity.checknet, run through the host activity's UI thread.
     */
    public void checknet() {
        ConnectivityManager con = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .isConnectedOrConnecting();
        final boolean internet = con
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                .isConnectedOrConnecting();
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                networklayoutset(wifi, internet);
            }
        });
    }

    /**
     * Mirrors BasicActivity.networklayoutset through OFragment's typed lookups. When check_line is
     * absent the method returns early, and the close button must be an ImageView with the id
     * delete.
     */
    public void networklayoutset(boolean wifi, boolean internet) {
        mCheckLine = this.findViewById(R.id.check_line, LinearLayout.class);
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
        this.findViewById(R.id.delete, ImageView.class).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalSettings.mShowNet = false;
                        mCheckLine.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void setContentView(View v) {
        super.setContentView(v);
    }

    /**
     * Binds the left, title and right views; this bar has no text_right_left.
     */
    protected void init() {
        back = this.findViewById(R.id.btn_left, TextView.class);
        text_nav = this.findViewById(R.id.text_nav, TextView.class);
        text_right = findViewById(R.id.text_right, TextView.class);
    }

    protected void setNavTitle(String title) {
        if (!CommonUtility.isNull(text_nav)) {
            text_nav.setText(title);
        }
    }

    protected void setNavLeftBtn(String title) {
        if (!CommonUtility.isNull(back)) {
            back.setText(title);
        }
    }

    /**
     * GONE also frees the button's space in the bar.
     */
    protected void setNavLeftBtnShow(boolean show) {
        if (!CommonUtility.isNull(back)) {
            back.setVisibility(show ? TextView.VISIBLE : TextView.GONE);
        }
    }

    protected void setNavLeftBtnNoDrawable() {
        if (!CommonUtility.isNull(back)) {
            back.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Any title, null or empty included, makes the button visible, unlike BasicActivity's version,
     * which hides it for those.
     */
    protected void setNavRightBtn(String title) {
        if (!CommonUtility.isNull(text_right)) {
            text_right.setVisibility(View.VISIBLE);
            text_right.setText(title);
        } else {
            if (text_right != null && text_right.isShown())
                text_right.setVisibility(View.GONE);
        }
    }

    /**
     * Same as BasicActivity: the text and drawables are cleared, the button is sized 34 by 26 dp,
     * and its layout params must be RelativeLayout params.
     */
    protected void setNavLeftBtnDrawable(int resid) {
        if (!CommonUtility.isNull(back)) {
            back.setText(null);
            setNavLeftBtnNoDrawable();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) back.getLayoutParams();
            params.width = CommonUtility.dip2px(getContext(), 34);
            params.height = CommonUtility.dip2px(getContext(), 26);
            back.setLayoutParams(params);
            back.setBackgroundResource(resid);
        }
    }

    protected void setNavRightBtnDrawable(int resid) {
        if (!CommonUtility.isNull(text_right)) {
            text_right.setVisibility(View.VISIBLE);
            text_right.setBackgroundResource(resid);
        }
    }

    /**
     * Places the icon at the right end of the button's text, using the drawable's own bounds.
     */
    protected void setNavRightBtnIcon(int resid) {
        if (!CommonUtility.isNull(text_right)) {
            text_right.setVisibility(View.VISIBLE);
            text_right.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(resid), null);
        }
    }
}
