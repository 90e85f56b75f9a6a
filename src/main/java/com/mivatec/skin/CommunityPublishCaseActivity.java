/*
 * Runs the screen for writing a community post, in one of two modes set by intent extras: a new
 * post, which is restored from a saved draft and saved again on leaving, or an edit of an existing
 * topic, which is loaded by its id. The type extra decides which extra section shows: type 1 shows
 * the link field, and type 2 shows linearlayout_huanzhe. Publishing runs in a fixed order: onClick
 * checks the input, an optional background fetch reads the linked page's title, uploadPic uploads
 * local images and gathers server file names in sbPath, and then onClickAddTopic or
 * onClickUpdateTopic fills the shared reqAdd or reqUpdate and sends it. Chosen images are views in
 * ll_imgs, tracked in img_path and mPics, and the img_upload_pic tile is kept after them while
 * fewer than nine images are shown.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.o.app.json.JsonDate;
import cn.o.app.json.JsonUtil;
import cn.o.app.media.PickPhotoTask;
import cn.o.app.media.PickPhotoTask.PickPhotoListener;
import cn.o.app.media.TakePhotoTask;
import cn.o.app.media.TakePhotoTask.TakePhotoListener;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OActionSheet.OActionItem;
import cn.o.app.ui.OActionSheet.OnActionItemClickListener;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.OAlert.OAlertListener;
import cn.o.app.ui.ODatePicker;
import cn.o.app.util.ODateFormat;
import cn.weldevel.R;

import com.soltazo.common.widget.LoadingView;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.net.CommunityTopicAddTask;
import com.mivatec.skin.net.CommunityTopicAddTask.CommunityTopicAddRequest;
import com.mivatec.skin.net.CommunityTopicAddTask.CommunityTopicAddResponse;
import com.mivatec.skin.net.CommunityTopicUpdateTask;
import com.mivatec.skin.net.CommunityTopicUpdateTask.CommunityTopicUpdateRequest;
import com.mivatec.skin.net.CommunityTopicUpdateTask.CommunityTopicUpdateResponse;
import com.mivatec.skin.net.CommunitygetTopicInfoByTidTask;
import com.mivatec.skin.net.CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidRequest;
import com.mivatec.skin.net.CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidResponse;
import com.mivatec.skin.net.entity.CommunityTopicDetail;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.UploadUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class CommunityPublishCaseActivity extends BasicActivity
        implements View.OnClickListener {
    private EditText edit_title;
    private EditText edit_content;
    private RadioGroup mRadioGroupSex;// 性别
    private TextView mTextCount;
    private LinearLayout img_upload_pic;
    private TextView text_my_question;
    private LinearLayout layout_add_httplianjie;
    private LinearLayout linearlayout_huanzhe;
    private RadioButton radio_fmale;// 女
    private RadioButton radio_male;// 男
    private Button mBtnAge;// 年龄
    private FlowLayout ll_imgs;
    LayoutInflater inflater;
    private HashMap<String, String> imgs;// 图片
    // Maps each image view in ll_imgs to the path uploadPic works from: a path containing http
    // counts as already on the server, and any other path is uploaded as a local file. It is
    // created lazily in onPicPhotoComplete, so it stays null until the first image is added.
    private HashMap<View, String> img_path;// 图片地址
    // Age in years as text; it is shown on mBtnAge and sent as the age field of both requests.
    String mAge;
    // Read from the identity_keypid extra, defaulting to 1, and sent unchanged as pid.
    int pid;
    // Id of the topic being edited; it is read only in edit mode and used both to load the topic
    // and as reqUpdate.tid.
    long Tid;
    // True when the screen edits an existing topic (extra identity_key1): the topic is loaded by
    // Tid, the update request is sent, and no draft is saved.
    private Boolean IsBianji;
    String title;
    String content;
    String buwei;
    private EditText edit_httplianjie;
    // Link text after spaces are removed and full-width full stops are turned into dots; it is set
    // in onClick and copied into the url field of the request.
    private String edit_Httplianjies;
    // Comes from the identity_key extra and is later replaced by the loaded topic's type. Value 1
    // enables the link flow, value 2 shows linearlayout_huanzhe, and any other value hides both
    // sections.
    private int type;
    // Set to true when a request is sent and back to false when that request completes or fails.
    protected boolean mCheckingQuestionLimit = false;
    // The two requests are created once and reused across publish attempts, so fields set earlier
    // (url_title from the fetch thread, clinic_time from an imported question, pic) stay until
    // they are overwritten.
    final CommunityTopicAddRequest reqAdd = new CommunityTopicAddRequest();
    CommunityTopicUpdateRequest reqUpdate = new CommunityTopicUpdateRequest();
    CommunityTopicDetail mData;
    // Maps each image view to the path exactly as it was added, which can be a remote URL.
    // saveDraft writes these paths, while img_path may hold a disk-cache path for the same view.
    HashMap<View, String> mPics = new HashMap<View, String>();
    int img_count = 0;
    // Comma-terminated list of server file names built by uploadPic, for example "a.jpg,b.jpg,".
    // It is set to null when there are no images.
    private StringBuilder sbPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_publishcase);
        // Reads the type, the edit flag and the pid from the starting intent. If the type is 0
        // (missing), neither extra section shows and no nav title is set.
        type=getIntent().getIntExtra("identity_key", 0);
        IsBianji = getIntent().getBooleanExtra("identity_key1", false);
        pid = getIntent().getIntExtra("identity_keypid", 1);
        edit_title = (EditText) findViewById(R.id.edit_title);
        edit_content = (EditText) findViewById(R.id.edit_content);
        text_my_question = (TextView) findViewById(R.id.text_my_question);
        text_my_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CommunityPublishCaseActivity.this,
                        MyQuestionListActivity.class);
                // Request code 0. The result reaches the else branch of onActivityResult, which
                // imports the QuestionAnswer carried in the returned intent.
                startActivityForResult(i, 0);
            }
        });
        mRadioGroupSex = (RadioGroup) findViewById(R.id.radio_group_sex);
        radio_fmale = findViewById(R.id.radio_fmale, RadioButton.class);
        radio_male = findViewById(R.id.radio_male, RadioButton.class);
        mBtnAge = (Button) findViewById(R.id.btn_age);
        ll_imgs = (FlowLayout) findViewById(R.id.ll_imgs);
        img_upload_pic = (LinearLayout) findViewById(R.id.img_upload_pic);
        layout_add_httplianjie = (LinearLayout) findViewById(R.id.layout_add_httplianjie);
        edit_httplianjie  = (EditText) findViewById(R.id.edit_httplianjie);
        linearlayout_huanzhe = (LinearLayout) findViewById(R.id.linearlayout_huanzhe);
        if(type==1){
            layout_add_httplianjie.setVisibility(View.VISIBLE);
        }else{
            layout_add_httplianjie.setVisibility(View.GONE);
        }
        if(type==2){
            linearlayout_huanzhe.setVisibility(View.VISIBLE);
        }else{
            linearlayout_huanzhe.setVisibility(View.GONE);
        }
        mBtnAge = (Button) findViewById(R.id.btn_age);
        mRadioGroupSex = (RadioGroup) findViewById(R.id.radio_group_sex);
        img_upload_pic = (LinearLayout) findViewById(R.id.img_upload_pic);
        radio_fmale = findViewById(R.id.radio_fmale, RadioButton.class);
        radio_male = findViewById(R.id.radio_male, RadioButton.class);
        mTextCount = findViewById(R.id.text_count, TextView.class);
        // Seeds mAge and the age button from the string form of a fresh JsonDate. A failure is
        // only logged, which leaves mAge unset until the user picks a date.
        try {
            convertAge(new JsonDate().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
        findViewById(R.id.rl_nav).setBackgroundColor(
                Color.parseColor("#5ABE75"));
        if (type==1) {
            setNavTitle("发表主题");
            text_my_question.setVisibility(View.GONE);
        } else if (type==2) {
            setNavTitle("发表病例");
        }
        setNavLeftBtn("取消");
        back = findViewById(R.id.btn_left, TextView.class);
        // Putting transparent drawables on all four sides replaces the default back icon, so the
        // left button shows only the cancel text.
        back.setCompoundDrawables(
                getResources().getDrawable(R.color.transparent),
                getResources().getDrawable(R.color.transparent),
                getResources().getDrawable(R.color.transparent),
                getResources().getDrawable(R.color.transparent));
        back.setText("取消");
        setNavRightBtn("发布");
        text_right.setOnClickListener(this);
        // Preselects the user's own sex first. The draft or the loaded topic can override it
        // afterwards, so this call has to come before setDraft and loadDataplateDetail.
        refreshSexChecked();
        // Edit mode fills the form asynchronously from the server, while a new post restores any
        // saved draft right away.
        if (IsBianji== true) {
            Tid = getIntent().getLongExtra("identity_keyid", 0);
            loadDataplateDetail(true);
        }else{
            setDraft();
        }
        // On focus the current hint is kept in the view's tag, and on losing focus it is written
        // back from that tag, so the hint survives a round of focus changes.
        edit_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText textView = (EditText) v;
                if (hasFocus) {
                    String hint = textView.getHint().toString();
                    textView.setTag(hint);
                } else {
                    String hint = textView.getTag().toString();
                    textView.setHint(hint);
                }
            }
        });
        edit_httplianjie.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText text = (EditText) v;
                if (hasFocus) {
                    Pattern pattern = Pattern.compile("(Https|Http|http|https)://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*");
                    Matcher matcher = pattern.matcher(paste(getContext()));
                    if(matcher.find()){
                        edit_httplianjie.setText(paste(getContext()));
                    }
                }
            }
        });
        edit_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts every character of the untrimmed text, spaces included. Empty text clears
                // the counter instead of showing zero.
                String str = s.toString();
                if (str.length() > 0) {
                    mTextCount.setText("已输入" + str.length() + "个字");
                } else {
                    mTextCount.setText("");
                }
            }
        });

    }

    // Takes the choice from GlobalSettings.sUser, which must be non-null here. Any Sex value other
    // than User.SEX_MALE selects the female button. Each setChecked call is made only when the
    // state actually changes.
    private void refreshSexChecked() {
        if (GlobalSettings.sUser.Sex == User.SEX_MALE) {// 0男
            if (!radio_male.isChecked()) {
                radio_male.setChecked(true);
            }
            if (radio_fmale.isChecked()) {
                radio_fmale.setChecked(false);
            }
        } else {// 女士
            if (radio_male.isChecked()) {
                radio_male.setChecked(false);
            }
            if (!radio_fmale.isChecked()) {
                radio_fmale.setChecked(true);
            }
        }
    }

    void lostFocus() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden for every click before the view id is checked.
        CommonUtility.hideKeyboard(activity, v);
        switch (v.getId()) {

            case R.id.img_upload_pic:
                onClickUploadPic();
                break;

            case R.id.text_right:
                // Title and content are kept in fields because the send methods read them later,
                // possibly after a background fetch or upload has finished.
                title = edit_title.getText().toString().trim();
                content = edit_content.getText().toString().trim();
               // Checks run in a fixed order: certification first, then title, then content. The
               // first failure shows a toast and nothing is sent.
               if (GlobalSettings.sUser.Is_Cert != User.IS_CERT_YES) {
                    toast("您的身份还未通过审核，暂时不能发帖");
                } else if (CommonUtility.isNull(title)) {
                   toast("请输入标题");
                } else if (CommonUtility.isNull(content)) {
                   toast("请输入内容描述");
                } else {
                    // The loading view stays up until a send listener, an upload failure path or
                    // the invalid-link branch hides it.
                    LoadingView.show(this);
                    if(type==1) {
                        edit_Httplianjies = edit_httplianjie.getText().toString().trim().replace(" ", "").replace("。", ".");
                        reqAdd.url = edit_Httplianjies;
                        Pattern pattern = Pattern.compile("(Https|Http|http|https)://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*");
                        Matcher matcher = pattern.matcher(edit_Httplianjies);
                        // An empty link skips the fetch and goes straight to the upload. A
                        // non-empty link only needs to contain a match somewhere in its text,
                        // because find() is used rather than a full match.
                        if (edit_Httplianjies.isEmpty()) {
                            uploadPic();
                        } else if (matcher.find()) {
                            // The page is fetched on a worker thread because network access is not
                            // allowed on the main thread. uploadPic is posted back to the UI
                            // thread because it changes views and starts tasks.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String urls = edit_Httplianjies.replace("https://", "http://");
                                    try {
                                        String htmls = getURLContent(urls);
                                        getContexts(htmls);
                                        // Takes the first title element that contains no '<'. For
                                        // example, "<title>News</title>" gives "News". When
                                        // nothing matches, both requests get the fallback title,
                                        // so reqAdd and reqUpdate always carry the same url_title.
                                        String regex = "<title>([^<]+)</title>";
                                        Pattern p = Pattern.compile(regex);
                                        Matcher m = p.matcher(htmls);
                                        if (m.find()) {
                                            String url_title = m.group(1);
                                            reqAdd.url_title = url_title;
                                            reqUpdate.url_title = url_title;
                                        } else {
                                            reqAdd.url_title = "未知";
                                            reqUpdate.url_title = "未知";
                                        }
                                        // 界面操作需回到主线程
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                uploadPic();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            thread.start();
                        } else {
                            LoadingView.hide(this);
                            CommonUtility.tip(activity, "请输入正确的网址");
                        }
                    }else{
                        uploadPic();
                    }
                }
                break;

            case R.id.btn_age:
                // Only the year of the picked date is formatted and passed to convertAge, so the
                // age is worked out from the year alone.
                ODatePicker datePicker = new ODatePicker(getContext());
                datePicker.show();
                datePicker.setListener(new ODatePicker.OnPickDateListener() {
                    @Override
                    public void onPicked(ODatePicker picker, Date date,
                                          String time) {
                        convertAge(ODateFormat.format(date, "yyyy"));
                    }
                });
                break;

            case R.id.btn_left:
                // The cancel button clears the plate flag and, for a new post only, saves the
                // current form as the draft.
                GlobalSettings.setToPlate(getContext(), false);
                if (IsBianji== false) {
                    saveDraft();
                }

                break;
            default:
                break;
        }
    }

    /**
     * @description : 上传图片
     */
    void uploadPic() {
        // With at least one image, each path is sorted into one of two groups: local files go into
        // files under the keys pic-0, pic-1 and so on, in the map's iteration order, and remote
        // paths are matched against the loaded topic's pic_name list.
        if (!CommonUtility.isNull(img_path) && img_path.size() > 0) {
            final Map<String, File> files = new HashMap<String, File>();
            int i = 0;
            sbPath = new StringBuilder();

            String[] array = null;
            if (mData != null) {
                if (mData.pic_name != null) {
                    array = mData.pic_name.split(",");
                }
            }

            for (String path : img_path.values()) {
                // A remote path is matched by its text after "thumb_". For example,
                // ".../thumb_abc.jpg" gives "abc.jpg", which finds "x/abc.jpg" in the pic_name
                // "x/abc.jpg,y/def.jpg", and "x/abc.jpg," is appended to sbPath. Without mData
                // nothing is appended for remote paths.
                if (path.contains("http")) {
                    int index = path.lastIndexOf("thumb_");
                    if (array != null) {

                        for (int j = 0; j < array.length; j++) {
                            if (array[j] != null) {
                                if (array[j]
                                        .contains(path.substring(index + 6))) {
                                    sbPath.append(array[j]).append(",");
                                    break;
                                }
                            }
                        }
                    }

                } else {
                    File f = new File(path);
                    files.put("pic-" + i, f);
                    i++;
                }
            }
            // Fixes how many pic-N keys the upload response is read for; with three local files,
            // pic-0 to pic-2 are read.
            final int picCount = i;
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Local files are posted in one request, and the reply's data object must
                        // hold a filename under each pic-N key. A missing key or any other error
                        // shows the failure toast, hides the loading view and sends nothing.
                        if (files.size() > 0) {
                            String str = UploadUtil
                                    .post("http://www.upload.example/Client/Community/uploadImage",
                                            files);
                            JSONObject obj = new JSONObject(str)
                                    .getJSONObject("data");

                            for (int i = 0; i < picCount; i++) {
                                try {

                                    sbPath.append(
                                            obj.getJSONObject("pic-" + i)
                                                    .getString("filename"))
                                            .append(",");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            LoadingView.hide(getContext());
                                            toast("发布失败");
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                        // Once every new name has been added to sbPath, the send continues on the
                        // UI thread, taking the update path in edit mode and the add path
                        // otherwise.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (IsBianji== true) {
                                    onClickUpdateTopic();
                                } else {
                                    onClickAddTopic();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LoadingView.hide(getContext());
                                toast("发布失败");
                            }
                        });
                    }
                }
            }.start();
        } else {
            // With no images, pic is cleared on both reused requests, so a list from an earlier
            // attempt is not sent again. The send then runs right away on the calling thread.
            sbPath = null;
            reqAdd.pic = null;
            reqUpdate.pic = null;
            if (IsBianji== true) {
                onClickUpdateTopic();
            } else {
                onClickAddTopic();
            }
        }

    }



    /**
     * @description : 发布主题
     */
    protected void onClickAddTopic() {
        // Sends only when a user is signed in; otherwise it opens the login screen instead.
        if (!CommonUtility.isNull(GlobalSettings.sUser)) {
            text_right.setEnabled(true);
            mCheckingQuestionLimit = true;
            reqAdd.token = GlobalSettings.sToken;
            reqAdd.title = title;
            reqAdd.content = content;
            reqAdd.uid = GlobalSettings.sUser.Uid;
            reqAdd.pid = pid;
            reqAdd.type = type;
            if(type==1){
                reqAdd.url = edit_Httplianjies;
            }
            // 性别
            int checkId = mRadioGroupSex.getCheckedRadioButtonId();
            if (checkId == R.id.radio_male) {// 男
                reqAdd.sex = 0;
            } else if (checkId == R.id.radio_fmale) {// 女
                reqAdd.sex = 1;
            }
            reqAdd.age = mAge;

            // 图片
            StringBuilder sbOldPath = new StringBuilder();

            // Drops the trailing comma that uploadPic leaves, so "a.jpg,b.jpg," is sent as
            // "a.jpg,b.jpg".
            if (!CommonUtility.isNull(sbPath)) {
                String path = sbPath.toString();
                if (path.endsWith(",")) {
                    path = path.substring(0, path.length() - 1);
                }
                if (!CommonUtility.isNull(sbOldPath)) {
                    sbOldPath.append(",");
                }
                sbOldPath.append(path);
            }
            // With no images, pic is not assigned here; uploadPic has already cleared it on this
            // reused request.
            if (!CommonUtility.isNull(sbOldPath)) {
                reqAdd.pic = sbOldPath.toString();
            }
            CommunityTopicAddTask task = new CommunityTopicAddTask();
            task.setRequest(reqAdd);
            task.addListener(
                    new NetTaskListener<CommunityTopicAddTask.CommunityTopicAddRequest,
                            CommunityTopicAddResponse>() {

                        @Override
                        public void onException(
                                INetTask<CommunityTopicAddTask.CommunityTopicAddRequest,
                                        CommunityTopicAddResponse> task,
                                Exception e) {
                            toast("当前设备网络不可用");
                            mCheckingQuestionLimit = false;
                            LoadingView.hide(CommunityPublishCaseActivity.this);
                        }

                        @Override
                        public void onComplete(
                                INetTask<CommunityTopicAddTask.CommunityTopicAddRequest,
                                        CommunityTopicAddResponse> task,
                                CommunityTopicAddResponse response) {
                            // The saved draft is cleared on every completed response, whatever its
                            // code.
                            GlobalSettings.setTopicDraft(getContext(),"");
                            LoadingView.hide(CommunityPublishCaseActivity.this);
                            mCheckingQuestionLimit = false;
                            if (response.code != 200) {
                                toast("发帖失败");

                            } else {
                                text_right.setEnabled(true);
                                toast("发帖成功");
                                // On code 200 it opens the detail screen for the new topic's tid,
                                // passing identity_key1 as true, and closes this screen.
                                Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
                                intent.putExtra("identity_key1", true);
                                intent.putExtra("identity_key", response.data.tid);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
            add(task);
        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the cancel button: it clears the plate flag and
        // saves a draft for new posts, then passes the event on unchanged.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            GlobalSettings.setToPlate(getContext(), false);
            if (IsBianji== false) {
                saveDraft();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @description : 保存草稿
     */
    private void saveDraft() {
        CommunityTopicDetail TopicDetail = new CommunityTopicDetail();
        TopicDetail.content = edit_content.getText().toString();
        TopicDetail.title = edit_title.getText().toString();
        StringBuilder sb = new StringBuilder();
       for(String str:mPics.values()){
            if (str != null && !str.trim().equals("")) {
                sb.append(str).append(",");
            }
       }
        TopicDetail.pname = sb.toString();
        int checkId = mRadioGroupSex.getCheckedRadioButtonId();
        if (checkId == R.id.radio_male) {// 男
            TopicDetail.sex = 0;
        } else if (checkId == R.id.radio_fmale) {// 女
            TopicDetail.sex = 1;
        }
        TopicDetail.age = mAge;
        TopicDetail.url = edit_httplianjie.getText().toString();
        try {
            GlobalSettings.setTopicDraft(getContext(),JsonUtil.convert(TopicDetail));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @description : 还原草稿
     */
    private void setDraft() {
        // A blank or missing draft changes nothing. Otherwise the fields are refilled, sex 0
        // selects male and any other value selects female, and each saved picture goes back
        // through onPicPhotoComplete, which removes duplicates and handles the tile.
        String str = GlobalSettings.getTopicDraft(getContext());
        if (str != null && !str.trim().equals("")) {
            try {
                CommunityTopicDetail TopicDetail = JsonUtil.convert(str,CommunityTopicDetail.class);
                edit_content.setText(TopicDetail.content);
                edit_title.setText(TopicDetail.title);
                edit_httplianjie.setText(TopicDetail.url);
                if(TopicDetail.sex==0){
                    radio_male.setChecked(true);
                }else{
                    radio_fmale.setChecked(true);
                }
                mAge = TopicDetail.age;
                mBtnAge.setText("年龄：" + mAge + "岁");
                String[] array = TopicDetail.pname.split(",");
                for(String s: array){
                    if (s != null && !s.trim().equals("")) {
                        onPicPhotoComplete(s);
                    }
                }
                TopicDetail.pname = "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The toast is shown whenever a non-blank draft string exists, even when parsing it
            // failed.
            toast("已保存");
        }
    }

    /**
     * @description : 提交修改
     */
    protected void onClickUpdateTopic() {
        // Fills reqUpdate in the same way as the add path and also sets tid from Tid. It does not
        // touch the saved draft.
        if (!CommonUtility.isNull(GlobalSettings.sUser)) {
            text_right.setEnabled(true);
            mCheckingQuestionLimit = true;
            reqUpdate.token = GlobalSettings.sToken;
            reqUpdate.title = title;
            reqUpdate.content = content;
            reqUpdate.uid = GlobalSettings.sUser.Uid;
            if (IsBianji== true) {
                reqUpdate.tid = Tid;
            }
            reqUpdate.pid = pid;
            reqUpdate.type = type;
            if(type==1){
                reqUpdate.url = edit_Httplianjies;
            }
            // 性别
            int checkId = mRadioGroupSex.getCheckedRadioButtonId();
            if (checkId == R.id.radio_male) {// 男
                reqUpdate.sex = 0;
            } else if (checkId == R.id.radio_fmale) {// 女
                reqUpdate.sex = 1;
            }
            reqUpdate.age = mAge;

            // 图片
            StringBuilder sbOldPath = new StringBuilder();
            if (!CommonUtility.isNull(sbPath)) {
                String path = sbPath.toString();
                if (path.endsWith(",")) {
                    path = path.substring(0, path.length() - 1);
                }
                if (!CommonUtility.isNull(sbOldPath)) {
                    sbOldPath.append(",");
                }
                sbOldPath.append(path);
            }

            if (!CommonUtility.isNull(sbOldPath)) {
                reqUpdate.pic = sbOldPath.toString();
            }

            CommunityTopicUpdateTask task = new CommunityTopicUpdateTask();
            task.setRequest(reqUpdate);
            task.addListener(
                    new NetTaskListener<CommunityTopicUpdateTask.CommunityTopicUpdateRequest,
                            CommunityTopicUpdateTask.CommunityTopicUpdateResponse>() {

                        @Override
                        public void onException(
                                INetTask<CommunityTopicUpdateTask.CommunityTopicUpdateRequest,
                                        CommunityTopicUpdateTask.CommunityTopicUpdateResponse> task,
                                Exception e) {
                            toast("当前设备网络不可用");
                            mCheckingQuestionLimit = false;
                            LoadingView.hide(CommunityPublishCaseActivity.this);
                        }

                        @Override
                        public void onComplete(
                                INetTask<CommunityTopicUpdateTask.CommunityTopicUpdateRequest,
                                        CommunityTopicUpdateTask.CommunityTopicUpdateResponse> task,
                                CommunityTopicUpdateResponse response) {
                            LoadingView.hide(CommunityPublishCaseActivity.this);
                            mCheckingQuestionLimit = false;
                            // Any code other than 200 only shows a toast. On success it opens the
                            // detail screen for the returned tid and closes this screen.
                            if (response.code != 200) {
                                toast("编辑失败");
                            } else {
                                text_right.setEnabled(true);
                                toast("编辑成功");
                                Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
                                intent.putExtra("identity_key1", true);
                                intent.putExtra("identity_key", response.data.tid);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
            add(task);
        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * @description : 图片上传监听
     */
    protected void onClickUploadPic() {
        lostFocus();
        // The child count includes the add tile whenever that tile is attached.
        if (ll_imgs.getChildCount() > 9) {
            CommonUtility.tip(activity, "最多上传9张图片");
            return;
        }
        ArrayList<OActionItem> dataProvider = new ArrayList<OActionItem>();
        OActionItem cemeraItem = new OActionItem();
        cemeraItem.setText("拍照");
        dataProvider.add(cemeraItem);

        OActionItem galleryItem = new OActionItem();
        galleryItem.setText("从手机相册选择");
        dataProvider.add(galleryItem);

        OActionSheet<OActionItem> mActionSheet = new OActionSheet<>(this);
        mActionSheet.setCancel("取消");
        mActionSheet.setDataProvider(dataProvider);
        mActionSheet.show(false, true);
        mActionSheet
                .setOnActionItemClickListener(new OnActionItemClickListener<OActionItem>() {

                    @Override
                    public void onItemClick(
                            OActionSheet<OActionItem> actionSheet, View view,
                            int position,
                            OActionItem dataItem) {
                        // Position 0 opens the camera with request code 2, and the photo's file
                        // path is added through onPicPhotoComplete.
                        if (position == 0) {
                            TakePhotoTask task = new TakePhotoTask(
                                    CommunityPublishCaseActivity.this,
                                    2);
                            task.takePhoto();
                            task.setListener(new TakePhotoListener() {
                                @Override
                                public void onComplete(Uri uri) {
                                    onPicPhotoComplete(uri.getPath());
                                }
                            });
                        }
                        // Position 1 opens the gallery with request code 3. Current images whose
                        // paths contain neither the package name nor http are passed as the
                        // preselection, and each of the other images lowers the limit of nine by
                        // one. For example, two local images plus one http image give a limit of 8
                        // and a preselection of "p1,p2,".
                        if (position == 1) {
                            PickPhotoTask task = new PickPhotoTask(
                                    CommunityPublishCaseActivity.this, 3);
                            StringBuilder sb = new StringBuilder();
                            int imageCount = 9;
                            if (img_path != null && img_path.values() != null) {
                                for (String str : img_path.values()) {
                                    if (!str.contains("com.mivatec.skin")
                                            && !str.contains("http")) {
                                        sb.append(str).append(",");
                                    } else {
                                        imageCount--;
                                    }
                                }
                            }

                            // The limit and the current selection are stored in GlobalSettings, so
                            // onActivityResult can restore the selection if picking is cancelled.
                            GlobalSettings.setImageCountLimit(getContext(),
                                    imageCount);

                            GlobalSettings
                                    .setImagePath(getContext(), sb.toString());
                            GlobalSettings.setSelectImagePath(getContext(), "");

                            task.pickPhoto(0,
                                    sb.toString());
                            task.setListener(new PickPhotoListener() {
                                @Override
                                public void onComplete(String uri) {
                                    // The picker returns the full new selection, which setImage
                                    // uses to replace the gallery images.
                                    setImage(uri);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * @param path 图片路径
     * @description : 图片上传完成动作
     */
    @SuppressWarnings("deprecation")
    protected void onPicPhotoComplete(String path) {
        // A path that is already among the img_path values is ignored, so adding the same path
        // twice does not create a second view.
        if (img_path != null && img_path.values() != null) {
            for (String str : img_path.values()) {
                if (str.equals(path)) {
                    return;
                }
            }
        }
        if (CommonUtility.isNull(inflater)) {
            inflater = LayoutInflater.from(activity);
        }
        if (CommonUtility.isNull(img_path)) {
            img_path = new HashMap<>();
        }

        View view = inflater.inflate(R.layout.item_img, null);
        ImageView img_show = (ImageView) view.findViewById(R.id.img_show);
        ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
        mBitmapUtils.display(img_show, path);
        // The item view is tagged with its path so setImage can find it again, and the delete
        // button is tagged with the item view so the delete listener knows which view to remove.
        view.setTag(path);
        img_delete.setTag(view);
        img_delete.setOnClickListener(imgDeletClickListener);
        // Inserting at index 0 puts the newest image first and keeps the tile after all the
        // images.
        ll_imgs.addView(view, 0);

        // A remote image from a host other than the upload host is stored by its disk-cache file
        // path, so uploadPic uploads it as a local file. Only upload-host URLs keep their http
        // form.
        if (path.startsWith("http:")
                && !path.contains("http://www.upload.example")) {
            img_path.put(view, mBitmapUtils
                    .getBitmapFileFromDiskCache(path).getAbsolutePath());
        } else {
            img_path.put(view, path);
        }
        mPics.put(view,path);
        // The tile is removed once nine images plus the tile fill ten slots, and it is attached
        // again at the end whenever there is room and it is detached.
        if (ll_imgs.getChildCount() >= 10) {
            ll_imgs.removeView(img_upload_pic);
        } else if (img_upload_pic.getParent() == null) {
            ll_imgs.addView(img_upload_pic);
        }

    }

    /**
     * @description : 删除图片监听事件
     */
    OnClickListener imgDeletClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Deletion happens only after the confirm dialog's OK: the view leaves img_path, mPics
            // and ll_imgs, and the tile is attached again when fewer than ten children remain.
            OAlert alert = new OAlert(v.getContext());
            alert.setOK("确认");
            alert.setCancel("取消");
            alert.setTitle("确定删除图片么？");
            alert.show();
            alert.setListener(new OAlertListener() {

                @Override
                public boolean onOK(OAlert alert) {
                    View view = (View) v.getTag();
                    Object obj = view.getTag(R.id.tag_obj);
                    if (!CommonUtility.isNull(obj)) {
                        imgs.remove(obj.toString());
                    }
                    if (!CommonUtility.isNull(img_path)) {
                        img_path.remove(view);
                        mPics.remove(view);
                    }
                    ll_imgs.removeView(view);
                    if (ll_imgs.getChildCount() < 10) {
                        if (img_upload_pic.getParent() == null) {
                            ll_imgs.addView(img_upload_pic);
                        }
                    } else {
                        ll_imgs.removeView(img_upload_pic);
                    }
                    if (ll_imgs.getChildCount() < 1) {
                    }
                    return false;
                }

                @Override
                public boolean onCancel(OAlert alert) {
                    return false;
                }
            });
        }
    };

    /**
     * @param path
     * @description : 图片方法
     */
    private void setImage(String path) {
        // path is the comma-separated selection from the picker. An empty string still splits into
        // one empty element, so the removal pass below always runs.
        String[] paths = path.split(",");
        if (paths.length > 0) {
            List<String> imgPath = new ArrayList<String>();
            if (img_path != null && img_path.values() != null) {
                for (String str : img_path.values()) {
                    if (!str.contains("com.mivatec.skin")
                            && !str.contains("http")) {
                        imgPath.add(str);
                    }
                }
            }
            // Walks the children backwards so that removing one does not shift the children still
            // to be visited. Every view whose tag equals a current gallery path is removed.
            int count = ll_imgs.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                View view = ll_imgs.getChildAt(i);
                String tmp = (String) view.getTag();
                for (String str : imgPath) {
                    if (str.equals(tmp)) {
                        ll_imgs.removeViewAt(i);
                        img_path.remove(view);
                        mPics.remove(view);
                    }
                }

            }

            // A blank selection stops after the removal pass, which leaves only the camera and
            // http images.
            if (path == null || path.trim().equals("")) {
                return;
            }
            // Adds the new selection and stops with a tip once img_path holds nine entries. For
            // example, with p1, p2 and an http image h, the result "p2,p3" removes p1 and p2 and
            // then adds p2 and p3, leaving p3, p2, h and the tile.
            for (String str : paths) {
                if (img_path != null && img_path.size() == 9) {
                    CommonUtility.tip(activity, "最多上传9张图片");
                    return;
                }
                if (str != null && !str.trim().equals("")) {
                    onPicPhotoComplete(str);
                }

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A cancelled gallery pick, or one with no data, restores the selection saved before
        // picking. Every other result clears that saved path and passes the result to the base
        // class.
        if (requestCode == 3
                && (resultCode != Activity.RESULT_OK || data == null)) {
            String path = GlobalSettings.getImagePath(getContext());
            setImage(path);
        } else {
            GlobalSettings.setImagePath(getContext(), "");
            super.onActivityResult(requestCode, resultCode, data);
            if (!CommonUtility.isNull(data)) {
                QuestionAnswerExtra extra = new QuestionAnswerExtra();
                // An imported question fills the content, sex and age. Its CreateTime goes only
                // into reqAdd.clinic_time, and its pictures replace every current image.
                if (extra.getFrom(data)) {
                    QuestionAnswer answer = extra.getQuestionAnswer();
                    try {
                        reqAdd.clinic_time = answer.Question.CreateTime;
                        edit_content.setText(answer.Question.Content);
                        if (answer.Question.Sex == 0) {
                            radio_male.setChecked(true);
                            radio_fmale.setChecked(false);
                        } else {
                            radio_male.setChecked(false);
                            radio_fmale.setChecked(true);
                        }
                        mAge = answer.Question.Age + "";
                        mBtnAge.setText("年龄：" + mAge + "岁");
                        if (img_path != null) {
                            img_path.clear();
                        }
                        mPics.clear();
                        // This removes every child except the add tile, and puts the tile back
                        // if it was removed.
                        if (ll_imgs.getChildCount() != 1) {
                            int size = ll_imgs.getChildCount();
                            for (int i = size - 1; i >= 0; i--) {
                                if (ll_imgs.getChildAt(i) != img_upload_pic) {
                                    ll_imgs.removeViewAt(i);
                                }
                            }
                        }
                        if (img_upload_pic.getParent() == null) {
                            ll_imgs.addView(img_upload_pic);
                        }

                        if (answer.Question.Pic != null
                                && answer.Question.Pic.size() > 0) {
                            for (int i = 0; i < answer.Question.Pic.size(); i++) {
                                String tmp = answer.Question.Pic.get(i);
                                String path = tmp;
                                if (!tmp.contains(GlobalSettings.HTTP)) {
                                    path = "http://www.images.example/pic/"
                                            + tmp + "_src.jpg";
                                }

                                onPicPhotoComplete(path);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * @param birthday
     * @description : 年龄转换
     */
    void convertAge(String birthday) {
        // The birthday string is turned into an age by CommonUtility, and the result is stored as
        // text and shown on the button.
        mAge = CommonUtility.getAgeByBirthday(birthday);
        mBtnAge.setText("年龄：" + mAge + "岁");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Requests the topic for Tid (page 1, step 10) as the current uid. A failure only shows a
    // toast. On code 200, mData is kept for uploadPic's pic_name matching.
    private void loadDataplateDetail(final boolean isShowDialog) {
        CommunitygetTopicInfoByTidRequest mTopicRequest = new CommunitygetTopicInfoByTidRequest();
        mTopicRequest.step = 10;
        mTopicRequest.page = 1;
        mTopicRequest.tid = Tid;
        mTopicRequest.uid = GlobalSettings.sUid;
        CommunitygetTopicInfoByTidTask task = new CommunitygetTopicInfoByTidTask();
        task.setRequest(mTopicRequest);
        task.addListener(
                new NetTaskListener<CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidRequest,
                        CommunitygetTopicInfoByTidResponse>() {

                    @Override
                    public void onException(
                            INetTask<CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidRequest,
                                    CommunitygetTopicInfoByTidResponse> task,
                            Exception e) {
                        toast("加载失败，点击重试");
                    }

                    @Override
                    public void onComplete(
                            INetTask<CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidRequest,
                                    CommunitygetTopicInfoByTidResponse> task,
                            CommunitygetTopicInfoByTidResponse response) {
                        if (response.code == 200) {
                            mData = response.data;
                            try {
                                // The server's type replaces the intent's type, so the sections
                                // shown and the url copied when sending follow the loaded topic.
                                type=response.data.type;
                                if(response.data.type==1){
                                    layout_add_httplianjie.setVisibility(View.VISIBLE);
                                }else{
                                    layout_add_httplianjie.setVisibility(View.GONE);
                                }
                                if(response.data.type==2){
                                    linearlayout_huanzhe.setVisibility(View.VISIBLE);
                                }else{
                                    linearlayout_huanzhe.setVisibility(View.GONE);
                                }
                                edit_title.setText(response.data.title);
                                edit_content.setText(response.data.content);
                                edit_httplianjie.setText(response.data.url);
                                if (response.data.sex == 0) {
                                    radio_male.setChecked(true);
                                    radio_fmale.setChecked(false);
                                } else {
                                    radio_male.setChecked(false);
                                    radio_fmale.setChecked(true);
                                }
                                mAge = response.data.age + "";
                                mBtnAge.setText("年龄：" + mAge + "岁");
                                // Each stored picture's thumbname goes through onPicPhotoComplete,
                                // and a bare name is expanded to a full URL as for imported
                                // questions.
                                if (response.data.pic != null
                                        && response.data.pic.size() > 0) {
                                    for (int i = 0; i < response.data.pic
                                            .size(); i++) {
                                        String tmp = response.data.pic.get(i).thumbname;
                                        if (!tmp.contains(GlobalSettings.HTTP)) {
                                            tmp = "http://www.images.example/pic/"
                                                    + tmp + "_src.jpg";
                                        }
                                        onPicPhotoComplete(tmp);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            toast(R.string.server_unavailable);
                        }
                    }
                });
        add(task);
    }

    /**
     * @description : 通过URL获取窗口文本内容
     */
    public static String getURLContent(String urlStr) {
        // Reads the whole response as UTF-8 and joins the lines with no separator. Any exception
        // is swallowed, so the caller gets whatever was read before it, possibly an empty string,
        // and then falls back to the default title.
        URL url = null;
        BufferedReader in = null;
        StringBuffer sb = new StringBuffer();
        String urlStrs = urlStr;
        try {
            url = new URL(urlStrs);
            in = new BufferedReader(
                    new InputStreamReader(url.openStream(), "UTF-8"));
            String str = null;
            while ((str = in.readLine()) != null) {
                sb.append(str);
            }
        } catch (Exception e) {

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {

            }
        }
        String result = sb.toString();
        System.out.println(result);
        return result;
    }

    /**
     * @description : 通过POST请求获取返回内容
     */
    public static String getURLByPost(String postUrl, String param) throws Exception {
        // Writes param as the raw request body, reads the reply as UTF-8 with its lines joined,
        // and rethrows any failure. The connection is disconnected in the finally block whether or
        // not the read succeeds.
        URL url = new URL(postUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);

        PrintWriter printWriter = new PrintWriter(connection.getOutputStream());
        printWriter.write(param);
        printWriter.flush();
        BufferedReader in = null;
        StringBuilder result = new StringBuilder();
        try {
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), "UTF-8"));
            String str = null;
            while ((str = in.readLine()) != null) {
                result.append(str);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                connection.disconnect();
                if (in != null) {
                    in.close();
                }
                if (printWriter != null) {
                    printWriter.close();
                }
            } catch (IOException ex) {
                throw ex;
            }
        }
        return result.toString();
    }

    public static List getContexts(String html) {
        // Returns the first group of each match, in order, and an empty list when nothing matches.
        String regex = "<title>([^</title>]*)";
        List resultList = new ArrayList<>();
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(html);
        while (m.find()) {
            resultList.add(m.group(1));
        }
        return resultList;
    }
    // Returns the clipboard's text trimmed, or an empty string when the clipboard holds no text.
    @SuppressLint("NewApi")
    public static String paste(Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb.hasText()) {
            return cmb.getText().toString().trim();
        }
        return "";
    }
}
