/*
 * Provides a state view base class whose subclasses get the shared DBUtil instance when the view
 * is created, plus helpers for a navigation bar with a left button, a title and a right button.
 * Subclasses call init once their layout is in place to look up those views, then use the setters,
 * each of which does nothing while its view is missing.
 */
package com.mivatec.skin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.o.app.ui.OStateView;
import cn.weldevel.R;

import com.soltazo.common.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;

public class BasicStateView extends OStateView {
    protected TextView back, text_nav, text_right;
    protected ProgressBar progress;
    /**
     * Set in onCreate, so it is null until the view has been created.
     */
    protected DBUtil dbUtil;

    public BasicStateView(Context context) {
        super(context);
    }

    public BasicStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbUtil=DBUtil.getInstance(getContext());
    }
    /**
     * Looks up the bar views by id; any id absent from the current layout leaves its field null,
     * and the matching setters then skip their work.
     */
    protected void init(){


        back=(TextView) findViewById(R.id.btn_left);
        text_nav=(TextView) findViewById(R.id.text_nav);
        text_right=(TextView) findViewById(R.id.text_right);
        progress=(ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    protected void setNavTitle(String title) {
        if (!CommonUtility.isNull(text_nav))
            text_nav.setText(title);
    }

    /**
     * 设置左上角按钮名称
     *
     * @param title 按钮名称
     */
    protected void setNavLeftBtn(String title) {
        if (!CommonUtility.isNull(back))
            back.setText(title);
    }

    /**
     * 设置左上角按钮没标志
     */
    protected void setNavLeftBtnNoDrawable() {
        if (!CommonUtility.isNull(back))
            back.setCompoundDrawables(null, null, null, null);
    }

    /**
     * 设置右上角按钮标题
     *
     * @param title 按钮标题
     */
    protected void setNavRightBtn(String title) {
        if (!CommonUtility.isNull(text_right)) {
            // The right button may start hidden, so each right-button helper makes it visible
            // before changing it.
            text_right.setVisibility(View.VISIBLE);
            text_right.setText(title);
        }
    }

    /**
     * 设置右上角按钮样式
     *
     * @param resid
     */
    protected void setNavRightBtnDrawable(int resid) {
        if (!CommonUtility.isNull(text_right)) {
            text_right.setVisibility(View.VISIBLE);
            text_right.setBackgroundResource(resid);
        }
    }

    protected void setNavRightBtnIcon(int resid) {
        if (!CommonUtility.isNull(text_right)) {
            text_right.setVisibility(View.VISIBLE);
            // Places the drawable to the right of the text at the drawable's own size, leaving any
            // text in place.
            text_right.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(resid), null);
        }
    }

}
