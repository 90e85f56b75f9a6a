/*
 * Builds Android share intents for text or an image and shows a system chooser limited to apps
 * whose package name matches a filter list. shareText and shareImage each query installed
 * activities for a probe intent and build one explicit intent per accepted activity, carrying the
 * title, text and image. They pass the first of these to Intent.createChooser and the rest as
 * EXTRA_INITIAL_INTENTS. Setters and filters must be applied before a share method is called,
 * since it reads the fields at that moment; a null or empty filter list accepts every app.
 */
package cn.o.app.io;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 外部分享类
 */
public class OShare {
    /**
     * Package-name fragments used as chooser filters; isPackageToBeShare matches them by
     * substring, not equality.
     */
    public static final String FILTER_SINA_WEIBO = "com.sina.weibo";
    public static final String FILTER_TENCENT_WEIBO = "com.tencent.WBlog";
    public static final String FILTER_SOHU_WEIBO = "com.cola.twisohu";
    public static final String FILTER_WEIXIN = "com.tencent.mm";
    public static final String FILTER_QZONE = "com.qzone";
    public static final String FILTER_QQ = "com.tencent.mobileqq";
    public static final String FILTER_TWITTER = "com.twitter.android";
    public static final String FILTER_FACEBOOK = "com.facebook.katana";
    public static final String FILTER_KAIXIN = "com.kaixin";
    public static final String FILTER_GOOGLE_PLUS = "com.google.android.apps.plus";
    public static final String FILTER_RENREN = "com.renren.mobile.android";
    public static final String FILTER_YIXIN = "im.yixin";

    /**
     * 上下文对象
     */
    protected Context mContext;
    /**
     * 分享标题
     */
    protected String mTitle;
    /**
     * 分享正文
     */
    protected String mText;
    /**
     * 分享图片路径
     */
    protected String mImagePath;
    /**
     * 分享对象选择器标题
     */
    protected String mChooserTitle;
    /**
     * 目标分享对象过滤列表
     */
    protected List<String> mChooserFilters;

    /**
     * The context is used to query PackageManager and to start the chooser activity.
     */
    public OShare(Context context) {
        super();
        mContext = context;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public String getChooserTitle() {
        return mChooserTitle;
    }

    public void setChooserTitle(String chooserTitle) {
        mChooserTitle = chooserTitle;
    }

    /**
     * The list is created lazily and duplicates are not checked, so adding a filter twice keeps
     * two entries.
     */
    public void addChooserFilter(String filter) {
        if (mChooserFilters == null) {
            mChooserFilters = new ArrayList<String>();
        }
        mChooserFilters.add(filter);
    }

    /**
     * List.remove drops only the first equal entry, so a filter added twice still matches after
     * one removal.
     */
    public void removeChooserFilter(String filter) {
        if (mChooserFilters != null) {
            if (mChooserFilters.contains(filter)) {
                mChooserFilters.remove(filter);
            }
        }
    }

    /**
     * Replaces any list built by addChooserFilter with a fresh one holding all twelve FILTER_
     * constants, so call it before adding custom filters.
     */
    public void addDefaultFilters() {
        mChooserFilters = new ArrayList<String>();
        mChooserFilters.add(FILTER_SINA_WEIBO);
        mChooserFilters.add(FILTER_WEIXIN);
        mChooserFilters.add(FILTER_QQ);
        mChooserFilters.add(FILTER_TWITTER);
        mChooserFilters.add(FILTER_FACEBOOK);
        mChooserFilters.add(FILTER_KAIXIN);
        mChooserFilters.add(FILTER_GOOGLE_PLUS);
        mChooserFilters.add(FILTER_RENREN);
        mChooserFilters.add(FILTER_QZONE);
        mChooserFilters.add(FILTER_SOHU_WEIBO);
        mChooserFilters.add(FILTER_TENCENT_WEIBO);
        mChooserFilters.add(FILTER_YIXIN);
    }

    /**
     * 检查指定分享对象是否允许分享
     *
     * @param info Package信息对象
     * @return 是否允许分享
     */
    public boolean isPackageToBeShare(ActivityInfo info) {
        // No filters means no restriction. Otherwise a package is accepted if its name contains
        // any filter, e.g. filter com.example accepts com.example.app and also com.example2.
        if (mChooserFilters == null || mChooserFilters.size() == 0) {
            return true;
        } else {
            for (String filter : mChooserFilters) {
                if (info.packageName.contains(filter)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 分享文字
     * 
     * @return 分享动作是否执行成功
     */
    public boolean shareText() {
        // This intent only probes which activities handle plain-text ACTION_SEND; it is never
        // started itself.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        // With no handler at all, nothing is shown and false is returned.
        if (resolveInfoList.isEmpty()) {
            return false;
        } else {
            List<Intent> intentList = new ArrayList<Intent>();
            List<String> packageList = new ArrayList<String>();
            for (ResolveInfo resolveInfo : resolveInfoList) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // Only the first activity of each package gets a target intent, so an app exposing
                // several share activities appears once, through whichever activity PackageManager
                // listed first.
                if (isPackageToBeShare(activityInfo) && !packageList.contains(activityInfo.packageName)) {
                    Intent targetIntent = new Intent(Intent.ACTION_SEND);
                    targetIntent.setType("text/plain");
                    targetIntent.setPackage(activityInfo.packageName);
                    // setClassName makes each target explicit, so the chooser opens exactly this
                    // activity.
                    targetIntent.setClassName(activityInfo.packageName, activityInfo.name);
                    if (mTitle != null) {
                        targetIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
                        targetIntent.putExtra(Intent.EXTRA_TITLE, mTitle);
                    }
                    if (mText != null) {
                        targetIntent.putExtra(Intent.EXTRA_TEXT, mText);
                    }
                    intentList.add(targetIntent);
                    packageList.add(activityInfo.packageName);
                }
            }
            // When the filters reject every handler, nothing is shown and false is returned.
            if (intentList.size() == 0) {
                return false;
            } else {
                // The first target is the chooser's main intent; the remaining targets are offered
                // as initial intents.
                Intent chooserIntent = Intent.createChooser(intentList.remove(0), mChooserTitle);
                if (chooserIntent == null) {
                    return false;
                } else {
                    // Initial intents are shown alongside the main one; with a single accepted app
                    // the array is empty.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                    // A failure to start the chooser, e.g. ActivityNotFoundException, is turned
                    // into false.
                    try {
                        mContext.startActivity(chooserIntent);
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 分享图片
     * 
     * @return 分享动作是否执行成功
     */
    public boolean shareImage() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfoList.isEmpty()) {
            return false;
        } else {
            List<Intent> intentList = new ArrayList<Intent>();
            for (ResolveInfo resolveInfo : resolveInfoList) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // Unlike shareText, packages are not deduplicated here, so each accepted activity
                // becomes its own target.
                if (isPackageToBeShare(activityInfo)) {
                    Intent targetIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    targetIntent.setType("image/*");
                    targetIntent.setPackage(activityInfo.packageName);
                    targetIntent.setClassName(activityInfo.packageName, activityInfo.name);
                    if (mTitle != null) {
                        targetIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
                        targetIntent.putExtra(Intent.EXTRA_TITLE, mTitle);
                    }
                    if (mText != null) {
                        targetIntent.putExtra(Intent.EXTRA_TEXT, mText);
                        // The text is also copied under the extra key Kdescription, next to
                        // EXTRA_TEXT.
                        targetIntent.putExtra("Kdescription", mText);
                    }
                    if (mImagePath != null) {
                        ArrayList<Uri> imageUris = new ArrayList<Uri>();
                        imageUris.add(Uri.fromFile(new File(mImagePath)));
                        targetIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    }
                    intentList.add(targetIntent);
                }
            }
            if (intentList.size() == 0) {
                return false;
            } else {
                // Same chooser assembly as shareText: the first target becomes the main intent and
                // the rest become initial intents.
                Intent chooserIntent = Intent.createChooser(intentList.remove(0), mChooserTitle);
                if (chooserIntent == null) {
                    return false;
                } else {
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                    try {
                        mContext.startActivity(chooserIntent);
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
