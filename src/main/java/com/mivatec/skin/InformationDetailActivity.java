/*
 * Shows one article passed in as JSON through the intent: its title, a time and author line, a
 * picture, the article page in a WebView, and a list of related doctors that opens a doctor detail
 * screen. The intent's position value picks which pair of preference keys, shared with
 * LiteratureFragment or InformationActivity, holds the cached latest-article list and the cached
 * collection list. onCreate reads the collection cache on the main thread, so a cached copy of the
 * same article can replace the passed one and set the star icon, and then starts a background
 * thread that loads the latest-article cache. The star button sends a follow or cancel request,
 * and on success both lists are updated and written back to the preferences, after waiting for
 * that thread. The share button fetches a thumbnail on a worker thread and passes control to a
 * handler on the activity's thread to share it.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.mellatro.adapter.UserAdapter;
import com.mivatec.skin.net.InformationFollowSetTask;
import com.mivatec.skin.net.InformationGetListTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.ListViewForScrollView;
import com.mivatec.skin.ui.LiteratureFragment;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章详情界面
 * 
 */
public class InformationDetailActivity extends BasicActivity {

    String                                                 html5 = "http://10.0.1.189/mifu/code/code/mifu_details_model.html";
    WebView                                                webView;
    /**
     * Preference key of the cached latest-article list, set in onCreate from the intent's
     * position; it stays null when position is neither 2 nor 3.
     */
    private String                                         LATEST_INFORMATION;
    /**
     * Preference key of the cached collection list, chosen by the same position rule as
     * LATEST_INFORMATION.
     */
    private String                                         COLLECTION_INFORMATION;
    /**
     * Filled by the background thread in getCacheData; after a follow change the matching entry is
     * replaced and the whole list is written back under LATEST_INFORMATION.
     */
    public ArrayList<InformationGetListTask.Information>   mInformations           = new ArrayList<InformationGetListTask.Information>();
    /**
     * Filled from the collection cache in getCollectionCacheData; a newly followed article is
     * inserted at index 0 and an unfollowed one is removed before the list is saved under
     * COLLECTION_INFORMATION.
     */
    public ArrayList<InformationGetListTask.Information>   mCollectionInformations = new ArrayList<InformationGetListTask.Information>();

    /**
     * The article on screen; it may be swapped for the cached collection copy with the same IID,
     * and its Is_Follow (1 means followed) flips on each successful follow request.
     */
    InformationGetListTask.Information                     mInfo;
    TextView                                               mInfoTitle;
    TextView                                               mInfoDesc;
    ImageView                                              mImg;
    ListViewForScrollView                                  mListView;
    UserAdapter                                            mAdapter;
    /**
     * Each related doctor wrapped with its Uid; when the header row is present, doctor index i
     * sits at list position i + 1.
     */
    ArrayList<UserWrapper>                                 mDoctor;
    /**
     * Two-digit month and day followed by 24-hour hour and minute, used for the creation time in
     * the description line.
     */
    SimpleDateFormat                                       mFormat         = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Thumbnail written by the share thread and read by the handler only after that thread has
     * sent its message.
     */
    Bitmap                                                 mShareBitmap;
    /**
     * True while a share fetch is running, so further share taps are ignored until the handler
     * clears it.
     */
    boolean                                                mIsclick        = false;
    boolean                                                mClickLeft      = false;
    /**
     * Share link prefix, set on each share tap; the handler appends the article id to it.
     */
    String                                                 url;
    /**
     * Thread that loads the latest-article cache; the follow callback joins it so that
     * mInformations is complete before it is edited and saved.
     */
    private Thread                                         mCacheThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_detail);
        init();
        setNavRightBtnDrawable(R.drawable.share);
        Intent intent = getIntent();
        String informationJson = intent.getStringExtra("identity_key_1");
        // 2 selects LiteratureFragment's cache keys and 3 selects InformationActivity's; any other
        // value leaves both keys null.
        int position = intent.getIntExtra("identity_key", 0);
        if (position == 2) {
            LATEST_INFORMATION = LiteratureFragment.LATEST_INFORMATION;
            COLLECTION_INFORMATION = LiteratureFragment.COLLECTION_INFORMATION;
        }
        else if (position == 3) {
            LATEST_INFORMATION = InformationActivity.LATEST_INFORMATION;
            COLLECTION_INFORMATION = InformationActivity.COLLECTION_INFORMATION;
        }
        if (!informationJson.trim().equals("")) {
            // JSON that cannot be converted finishes the activity and returns before any view is
            // touched.
            try {
                mInfo = JsonUtil.convert(informationJson, InformationGetListTask.Information.class);
            }
            catch (Exception e) {
                finish();
                return;
            }
            // Must run after mInfo is parsed and before the star icon is chosen, because it may
            // replace mInfo with the cached collection copy, and that copy's Is_Follow is the one
            // shown.
            getCollectionCacheData();
            if (mInfo.Is_Follow == 1) {
                setNavRightLeftBtnDrawable(R.drawable.info_stared);
            }
            else {
                setNavRightLeftBtnDrawable(R.drawable.info_star);
            }
            mInfoTitle = (TextView)findViewById(R.id.info_title);
            mInfoDesc = (TextView)findViewById(R.id.info_detail);
            mInfoTitle.setText(mInfo.Information.Title);
            // Description line: the formatted creation time, then the author after four spaces,
            // added only when the author is not blank.
            StringBuilder sb = new StringBuilder();
            sb.append(mFormat.format(mInfo.Information.CreateTime));
            if (mInfo.Information.Author != null) {
                if (mInfo.Information.Author != null && !mInfo.Information.Author.trim().equals("")) {
                    sb.append("    作者：" + mInfo.Information.Author);
                }
            }
            mInfoDesc.setText(sb.toString());

            webView = (WebView)findViewById(R.id.information_detail);
            mImg = (ImageView)findViewById(R.id.information_img);
            mListView = (ListViewForScrollView)findViewById(R.id.doctor_list);
            // An empty BitmapDrawable as the selector means no highlight is drawn behind tapped
            // rows.
            mListView.setSelector(new BitmapDrawable());
            mAdapter = new UserAdapter();
            mAdapter.setActivity(this);
            mAdapter.setIsDoctor(true);
            mDoctor = new ArrayList<UserWrapper>();
            for (User user : mInfo.Doctors) {
                UserWrapper userwrapper = new UserWrapper();
                userwrapper.Uid = user.Uid;
                userwrapper.User = user;
                mDoctor.add(userwrapper);
            }
            // The header titled as related doctors is added only when there is at least one
            // doctor; it takes list position 0, which the click listener skips.
            if (mDoctor.size() > 0) {
                View mHeader = LayoutInflater.from(getContext()).inflate(R.layout.treatment_header, null);
                TextView mTitle = (TextView)mHeader.findViewById(R.id.head_title);
                mTitle.setVisibility(View.VISIBLE);
                TextView mTreatmentFilter = (TextView)mHeader.findViewById(R.id.treatment_type_filter);
                TextView mTypeList = (TextView)mHeader.findViewById(R.id.treatment_type);
                mTreatmentFilter.setVisibility(View.GONE);
                mTypeList.setVisibility(View.GONE);
                mTitle.setTextColor(getResources().getColor(R.color.text_gray));
                mTitle.setText("相关医生");
                mListView.addHeaderView(mHeader);
                // Left padding of 12 dp, converted to pixels for the screen density.
                mHeader.setPadding((int)OUtil.dp2px(getContext(), 12), 0, 0, 0);
            }
            mAdapter.setDataProvider(mDoctor);
            mListView.setAdapter(mAdapter);

            // Screens taller than 720 pixels load Pic, and the rest load Pic2X.
            if (CommonUtility.getScreenHeight(this) > 720) {
                mBitmapUtils.display(mImg, mInfo.Information.Pic);
            }
            else {
                mBitmapUtils.display(mImg, mInfo.Information.Pic2X);
            }

            CommonUtility.loadWebView(webView, mInfo.Information.Url);
            webView.setWebViewClient(new WebViewClient() {

                public boolean shouldOverrideUrlLoading(WebView view, String url) // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                {
                    view.loadUrl(url);
                    return true;
                }

                public void onPageFinished(WebView view, String url) // 指定页面加载完毕后的操作
                {
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header, so list position p maps to doctor index p - 1; for
                    // example, tapping position 2 opens mDoctor.get(1).
                    if (position != 0) {
                        UserWrapper wrapper = mDoctor.get(position - 1);
                        if (wrapper != null) {
                            Intent intent = new Intent(activity, DoctorDetailActivity.class);
                            try {
                                // The doctor is passed as a JSON string under identity_key; a
                                // conversion error is only logged and no screen opens.
                                intent.putExtra("identity_key", JsonUtil.convert(wrapper.User));
                                activity.startActivity(intent);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // Started last, so the latest-article list loads in the background after the screen
            // has been built.
            getCacheData();
        }
        else {
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // text_right is the share button and text_right_left toggles the collection state.
        if (id == R.id.text_right) {
            // The guard stops a second share tap from starting another fetch thread until the
            // handler has run.
            if (!mIsclick) {
                mIsclick = true;
                url = "http://www.app.example/WeChat/MenuData/MfInformation?id=";
                // The thumbnail is downloaded off the main thread from the Pic2X address with a
                // width suffix, then message 0 moves the share call onto the handler's thread.
                new Thread() {

                    public void run() {
                        mShareBitmap = CommonUtility.getBitmap(mInfo.Information.Pic2X + "_width200");
                        mhander.sendEmptyMessage(0);
                    }
                }.start();
            }
        }
        else if (id == R.id.text_right_left) {
            addOrCancelInformation();
        }
    }

    /**
     * Created with the activity, so messages are handled on that thread; it clears the share guard
     * and then shares the link (prefix plus article id), title, content and thumbnail.
     */
    Handler mhander = new Handler() {

        public void handleMessage(Message msg) {
            mIsclick = false;
            ShareUtil.share(getContext(), url + mInfo.Information.id, mInfo.Information.Title, mInfo.Information.Content, mShareBitmap);
        };
    };

    /**
     * 从sp缓存中获取数据
     */
    private void getCacheData() {
        // Parses the JSON array cached under LATEST_INFORMATION into mInformations one element at
        // a time; a blank cache leaves the list empty, and a parse error stops at the bad element
        // while keeping the ones already added.
        mCacheThread = new Thread() {

            public void run() {
                String cachedJson = mDefaultSp.getString(LATEST_INFORMATION, "");
                if (!cachedJson.trim().equals("")) {
                    try {
                        JSONArray array = new JSONArray(cachedJson);
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject object = array.getJSONObject(i);
                            InformationGetListTask.Information inform = JsonUtil.convert(object.toString(), InformationGetListTask.Information.class);
                            mInformations.add(inform);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mCacheThread.start();
    }

    /**
     * 从sp缓存中获取数据
     */
    private void getCollectionCacheData() {

        // Runs on the calling thread. Every cached item goes into mCollectionInformations, and an
        // item whose IID matches the shown article replaces mInfo; for example, a passed article
        // with IID 15 and Is_Follow 0 becomes followed if the cache holds IID 15 with Is_Follow 1.
        String cachedJson = mDefaultSp.getString(COLLECTION_INFORMATION, "");
        if (!cachedJson.trim().equals("")) {
            try {
                JSONArray array = new JSONArray(cachedJson);
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject object = array.getJSONObject(i);
                    InformationGetListTask.Information inform = JsonUtil.convert(object.toString(), InformationGetListTask.Information.class);
                    // IIDs are compared as their string forms, so values of different numeric or
                    // boxed types still match by their text.
                    if (("" + mInfo.IID).equals("" + inform.IID)) {
                        mInfo = inform;
                    }
                    mCollectionInformations.add(inform);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 收藏或取消收藏文章
     */

    private void addOrCancelInformation() {
        // Without both a token and a user, no request is sent and the login screen opens instead.
        if (GlobalSettings.sToken != null && GlobalSettings.sUser != null) {
            InformationFollowSetTask task = new InformationFollowSetTask();
            InformationFollowSetTask.InformationFollowSetRequest req = new InformationFollowSetTask.InformationFollowSetRequest();
            // The method follows the current state: Is_Follow 1 sends cancle, and any other value
            // sends add.
            if (mInfo.Is_Follow == 1) {
                req.Method = "cancle";
            }
            else {
                req.Method = "add";
            }
            req.token = GlobalSettings.sToken;
            req.iid = mInfo.IID;

            task.setRequest(req);
            this.add(task);
            task.addListener(new NetTaskListener<InformationFollowSetTask.InformationFollowSetRequest, InformationFollowSetTask.InformationFollowSetResponse>() {

                @Override
                public void onException(INetTask<InformationFollowSetTask.InformationFollowSetRequest, InformationFollowSetTask.InformationFollowSetResponse> task, Exception e) {
                    // Is_Follow has not changed yet, so it still tells which action failed.
                    if (mInfo.Is_Follow == 1) {
                        toast("取消收藏失败");
                    }
                    else {
                        toast("收藏失败");
                    }

                }

                @Override
                public void onComplete(INetTask<InformationFollowSetTask.InformationFollowSetRequest, InformationFollowSetTask.InformationFollowSetResponse> task, InformationFollowSetTask.InformationFollowSetResponse return_obj) {
                    // Only ResultCode 200 counts as success; a null response or any other code
                    // shows a general failure toast and leaves the state and caches unchanged.
                    if (return_obj != null && return_obj.ResultCode == 200) {
                        boolean status = false;
                        // Flips Is_Follow and the star icon; status records whether the article is
                        // now followed.
                        if (mInfo.Is_Follow == 1) {
                            toast("取消收藏成功");
                            mInfo.Is_Follow = 0;
                            status = false;
                            setNavRightLeftBtnDrawable(R.drawable.info_star);
                        }
                        else {
                            status = true;
                            mInfo.Is_Follow = 1;
                            toast("收藏成功");
                            setNavRightLeftBtnDrawable(R.drawable.info_stared);
                        }
                        // Unfollowing removes the first collection entry with the same IID and
                        // breaks at once, so the loop ends right after the list changes; following
                        // puts the article at the front.
                        if (!status) {
                            for (InformationGetListTask.Information inform : mCollectionInformations) {
                                if (("" + inform.IID).equals("" + mInfo.IID)) {
                                    mCollectionInformations.remove(inform);
                                    break;
                                }
                            }
                        }
                        else {
                            mCollectionInformations.add(0, mInfo);
                        }

                        try {
                            // Waits for the latest-list loader, so the replacement below sees the
                            // whole list and the save does not overwrite the cache with a partial
                            // one.
                            mCacheThread.join();
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Replaces the first latest-list entry that has the same IID with mInfo so
                        // its follow state matches; if no entry matches, the list is saved
                        // unchanged.
                        int size1 = mInformations.size();
                        for (int i = 0; i < size1; i++) {
                            InformationGetListTask.Information mmInfo = mInformations.get(i);
                            if (("" + mmInfo.IID).equals("" + mInfo.IID)) {
                                InformationGetListTask.Information info = mInfo;
                                mInformations.set(i, mInfo);
                                break;
                            }
                        }
                        try {
                            // Both lists are written back as JSON arrays with apply(), so whatever
                            // reads these keys sees the new follow state; a conversion error skips
                            // only that one list.
                            mDefaultEditor.putString(LATEST_INFORMATION, JsonUtil.convert(mInformations)).apply();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            mDefaultEditor.putString(COLLECTION_INFORMATION, JsonUtil.convert(mCollectionInformations)).apply();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        toast("操作失败");

                    }

                }
            });
        }
        else {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        }
    }

}
