/*
 * Shows one community topic with its author header and a paged list of comments, and lets a
 * certified user comment on the topic, reply to a comment, favourite the topic and share it.
 * onCreate wires the views and reads the intent, which carries either a topic id (Isfatie true) or
 * topic JSON. Either way loadDataplateDetail fetches the topic. On success it fills the header and
 * calls loadDataplate for page 1, and each pull-up raises pageNum and appends the next page. A new
 * comment or reply is shown in the list at once and then sent. The reply state (IsHuifu,
 * commentss, reply, commentsId) is set by tapping a row's reply icon, and the send handlers read
 * it.
 */
package com.mivatec.skin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonDate;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OImageView;
import cn.o.app.ui.photo.PhotoActivity;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.connection.ConnectionCommon;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.CommunityTopRcreviewAdapter;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.CommunityCheckFavoriteTask;
import com.mivatec.skin.net.CommunityCommentAddTask;
import com.mivatec.skin.net.CommunityCommentReplyAddTask;
import com.mivatec.skin.net.CommunityFavoriteTopicTask;
import com.mivatec.skin.net.CommunityGetCommentsListTask;
import com.mivatec.skin.net.CommunityUnFavoriteTopicTask;
import com.mivatec.skin.net.CommunitygetTopicInfoByTidTask;
import com.mivatec.skin.net.entity.CommunityPlateList;
import com.mivatec.skin.net.entity.CommunityTopic;
import com.mivatec.skin.net.entity.CommunityTopicDetail;
import com.mivatec.skin.net.entity.Cuser;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明  社区主题评论详情
 */
public class CommunityTopicDetailActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Adapter whose data provider is mOrder_receiving (set in onCreate), so every fetched page and
     * every locally added comment lands in that one list.
     */
    private CommunityTopRcreviewAdapter communityTopicadapter;
    /**
     * Request objects are reused for every call; their fields are overwritten just before each
     * task is sent.
     */
    protected CommunityGetCommentsListTask.CommunityGetCommentsListRequest mGetCommentsRequest = new CommunityGetCommentsListTask.CommunityGetCommentsListRequest();
    protected CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidRequest mTopicRequest = new CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidRequest();
    protected CommunityCommentAddTask.CommunityCommentAddRequest commentAddRequest = new CommunityCommentAddTask.CommunityCommentAddRequest();
    protected CommunityCommentReplyAddTask.CommunityCommentReplyAddRequest commentReplyAddRequest = new CommunityCommentReplyAddTask.CommunityCommentReplyAddRequest();
    private PullToRefreshListView list_plate;
    /**
     * Backing list of comments in display order; putplateAll appends pages to it and putplateAll1
     * inserts local comments into it through getDataProvider.
     */
    List<CommunityTopicDetail.Comments> mOrder_receiving = new ArrayList<CommunityTopicDetail.Comments>();
    private EditText mBottomEdit;
    private RelativeLayout mBottomPushLayout;
    private TextView mTitleText;
    private TextView mDataText;
    private TextView mContentText;
    private TextView mCommentNumText;
    private FlowLayout mLlImages;
    private TextView mNickname;
    private TextView mHospitalText;
    private TextView mBainjiText;
    private TextView mHttpTitleText;
    private TextView mHttpUrlText;
    private LinearLayout mListLinearLayout;
    private LinearLayout mBottomLinearLayout;
    private TextView mTitleCloseText;
    /**
     * Topic ids and state come from the intent JSON or from the topic detail response. Status 1
     * keeps the input bar and the row reply icons active, and topicId is only filled by the detail
     * response.
     */
    int Pid;
    int TypeTopic;
    long Tid;
    long uid;
    int topicId;
    long commentsId;
    int Type;
    int Status;
    /**
     * Page counter, starting at 1; loadDataplate sends it and rolls it back when a page fails.
     */
    int pageNum = 1;
    /**
     * Comment picked for a reply; the hint listeners read its author name whenever IsHuifu is
     * true.
     */
    CommunityTopicDetail.Comments commentss;
    /**
     * Text last taken from the input box; loadDataCommentTopic sends it as the comment content.
     */
    String mbottomedit;
    /**
     * Set while a share picture is downloaded on a background thread, so further share taps are
     * ignored until mhander clears it.
     */
    boolean mIsclick = false;
    private RelativeLayout mHttpRelativeLayout;
    /**
     * True after a row's reply icon is tapped; the send-button handler sets it back to false after
     * sending.
     */
    private Boolean IsHuifu = false;
    private RelativeLayout ll_detail;
    private Cuser cuser;
    /**
     * Read from extra "identity_key1" (default true); decides whether "identity_key" holds a topic
     * id or topic JSON, and which object the share data is taken from.
     */
    private Boolean Isfatie;
    /**
     * 0 or 1, mirroring the server's favourite state; the favourite button calls setFavorite on 0
     * and setUnFavorite otherwise.
     */
    private int mFavorite=0;
    JSONObject Cusers;
    JSONObject communityTipicdetail;
    protected OImageView mDoctorImage;
    private TextView mSexText;
    private TextView mAgeText;
    private TextView mjiuzhenTimeText;
    private CommunityTopic communityTopic;
    /**
     * Set only when the detail request succeeds; in id mode the share action returns early while
     * it is still null.
     */
    CommunityTopicDetail mTopicDetail;
    /**
     * Reply list of the comment picked for a reply; a local reply is appended to it so the adapter
     * shows it before the server answers.
     */
    public ArrayList<CommunityTopicDetail.Reply> reply;
    /**
     * Replaced by each fetched page; the send handlers declare local lists of the same name.
     */
    public ArrayList<CommunityTopicDetail.Comments> commentArray = new ArrayList();
    private LinearLayout mPinglunNumLayout;
    /**
     * Plate with id 1 from the cached plate list, used by the "to plate" banner; stays null if the
     * cache is empty or unparsable.
     */
    CommunityPlateList mData;
    /**
     * Share fields; desc keeps its default text until a share tap overwrites it, and pic keeps the
     * value from an earlier tap.
     */
    String title = null;
    String desc = "医患沟通,随时随地";
    String pic = null;
    String shareurl;
    Bitmap mShareBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communitytopicdetail);
        init();
        setNavTitle("主题");
        setNavRightBtnDrawable(R.drawable.share);
        final TextView mToPlate = (TextView)findViewById(R.id.to_plate);
        // Cached plate list as a JSON array string; its entries are scanned for the first plate
        // whose id is 1.
        String tmp = GlobalSettings.getPlateData(
                getContext());
        new ArrayList<CommunityPlateList>();
        if (tmp != null && !tmp.trim().equals("")) {
            try {
                JSONArray jarray = new JSONArray(tmp);
                int size = jarray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = jarray.getJSONObject(i);
                    CommunityPlateList plate = JsonUtil.convert(obj.toString(), CommunityPlateList.class);
                    // Stops at the first match, so a later plate with id 1 is never used.
                    if (plate.id == 1) {
                        mData = plate;
                        break;
                    }
                }
            } catch (JSONException e1) {
                // Parse errors are only printed, which leaves mData null and makes the banner
                // click do nothing.
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        // One-shot flag: it is read and then cleared right away, so the banner and its animation
        // appear only on the first open after the flag was set elsewhere.
        final boolean to = GlobalSettings.getToPlate(getContext());
        GlobalSettings.setToPlate(getContext(), false);
        if (to) {
            final View parent = findViewById(R.id.linearlayout_list);
            mToPlate.setVisibility(View.VISIBLE);
            // The list starts 44dp above its place (converted to pixels by dp2px) and slides to 0
            // over 1000 ms; fillAfter keeps it at the end position.
            int height = (int) OUtil.dp2px(getContext(), 44);
            TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
            anim.setDuration(1000);
            anim.setFillAfter(true);
            parent.startAnimation(anim);
            mToPlate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the plate's post list, passing mData serialised to JSON under
                    // "identity_key".
                    if (mData != null) {
                        Intent intent = new Intent(getContext(), CommunityPlateDetailListActivity.class);
                        try {
                            String num = JsonUtil.convert(mData);
                            intent.putExtra("identity_key", num);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            mToPlate.setVisibility(View.GONE);
        }

        // The topic is shown as a list header, so ListView positions are one higher than adapter
        // indices: position 1 is adapter item 0.
        list_plate = findViewById(R.id.list_topicdetail, PullToRefreshListView.class);
        View headView = LayoutInflater.from(activity).inflate(R.layout.activity_communitytopicdetail_head, null);
        list_plate.getListView().addHeaderView(headView);
        mBottomEdit = findViewById(R.id.edit_title);
        mBottomPushLayout = findViewById(R.id.text_push);

        mDoctorImage = headView.findViewById(R.id.img_doctor_icon);
        mNickname = headView.findViewById(R.id.text_nickname);
        mHospitalText = headView.findViewById(R.id.text_hospital);
        mTitleText = headView.findViewById(R.id.text_title);
        mBainjiText = headView.findViewById(R.id.text_bianji);
        mDataText = headView.findViewById(R.id.text_data);
        mContentText = headView.findViewById(R.id.text_content);
        mSexText = headView.findViewById(R.id.text_sex);
        mAgeText = headView.findViewById(R.id.text_age);
        mjiuzhenTimeText = headView.findViewById(R.id.text_jiuzhentime);
        mLlImages = headView.findViewById(R.id.ll_imgs);
        mCommentNumText = headView.findViewById(R.id.text_comment_num);
        mPinglunNumLayout = headView.findViewById(R.id.layout_pinglunnum);
        mHttpUrlText = headView.findViewById(R.id.text_lianjieka_url);
        mHttpTitleText = headView.findViewById(R.id.text_lianjieka_title);
        mHttpRelativeLayout = headView.findViewById(R.id.relative_lianjieka);
        // Link card opens the web page, passing the URL and title text the card currently shows.
        mHttpRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("identity_key_1", mHttpUrlText.getText().toString());
                intent.putExtra("identity_key_2", mHttpTitleText.getText().toString());
                startActivity(intent);
            }
        });
        mTitleCloseText = headView.findViewById(R.id.text_title_close);
        mBottomLinearLayout = findViewById(R.id.linear_bottom);
        mListLinearLayout = findViewById(R.id.linearlayout_list);
        communityTopicadapter = new CommunityTopRcreviewAdapter();
        communityTopicadapter.setDataProvider(mOrder_receiving);
        communityTopicadapter.setShowTitle(true);
        list_plate.setAdapter(communityTopicadapter);
        // Pull-down refresh is off; pull-up and scroll loading both end in onPullUpToLoadMore and
        // fetch the next page.
        list_plate.setOnRefreshListener(this);
        list_plate.setPullRefreshEnabled(false);
        list_plate.setPullLoadEnabled(true);
        list_plate.setScrollLoadEnabled(true);
        /**
         * item点击事件
         */
        list_plate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                try {
                    if (Status == 1) {
                        ImageView imageView = view.findViewById(R.id.text_huifulouzhu);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                list_plate.getListView().setSelection(position);
                                IsHuifu = true;//是回复可以判断
                                // Subtracts the header row, for example a tap at list position 3
                                // picks adapter item 2.
                                int commentIndex = position - 1;
                                mBottomEdit.setHint("回复" + ((CommunityTopicDetail.Comments) communityTopicadapter.getItem(commentIndex)).cuser.name + "医生");
                                commentss = (CommunityTopicDetail.Comments) communityTopicadapter.getItem(commentIndex);
                                reply = ((CommunityTopicDetail.Comments) communityTopicadapter.getItem(commentIndex)).reply;
                                commentsId = ((CommunityTopicDetail.Comments) communityTopicadapter.getItem(commentIndex)).id;
                                mBottomEdit.requestFocus();
                                InputMethodManager m = (InputMethodManager) mBottomEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Opens the soft keyboard for the focused input so the reply can
                                // be typed at once.
                                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                IsHuifu = true;
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
        // The keyboard's send action takes the same path as the send button, but does not trim the
        // text and does not reset IsHuifu or the hint afterwards.
        mBottomEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    mbottomedit = mBottomEdit.getText().toString();
                    if (mbottomedit.isEmpty()) {
                        toast("请输入你要发送的内容");
                    } else {
                        // Only users whose Is_Cert equals IS_CERT_YES may post; others get a toast
                        // and nothing is sent.
                        if (GlobalSettings.sUser.Is_Cert != User.IS_CERT_YES) {
                            toast("您的身份还未通过审核，暂时不能发表评论");
                        } else {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                            }
                            // The box is cleared before sending; the text survives in mbottomedit,
                            // which the request methods read.
                            mBottomEdit.setText("");
                            // Reply branch: a local Reply holding only the content and the user's
                            // name is appended to the picked comment's list and shown, then the
                            // reply request is sent.
                            if (IsHuifu) {
                                commentReplyAddRequest.content = mbottomedit;
                                CommunityTopicDetail.Reply replys = new CommunityTopicDetail.Reply();
                                Cuser cuser = new Cuser();
                                replys.content = mbottomedit;
                                cuser.name = GlobalSettings.sUser.Name;
                                replys.cuser = cuser;
                                reply.add(replys);
                                communityTopicadapter.notifyDataSetChanged();
                                loadDataReplayComment(false);
                            } else {
                                // Comment branch: a local comment is built with the current time,
                                // the user's sex, name and picture, and an empty reply list. It is
                                // inserted at the adapter index equal to the first visible list
                                // position, so it appears before the server confirms it.
                                ArrayList<CommunityTopicDetail.Comments> commentArray = new ArrayList<>();
                                List<CommunityTopicDetail.Comments> tmp = communityTopicadapter.getDataProvider();
                                CommunityTopicDetail.Comments comments = new CommunityTopicDetail.Comments();
                                Cuser cuser = new Cuser();
                                ArrayList<CommunityTopicDetail.Reply> reply = new ArrayList<>();
                                comments.content = mbottomedit;
                                comments.ctime = new JsonDate();
                                cuser.sex = GlobalSettings.sUser.Sex;
                                cuser.name = GlobalSettings.sUser.Name;
                                cuser.pic = GlobalSettings.sUser.Pic;
                                comments.cuser = cuser;
                                comments.reply = reply;
                                commentArray.add(comments);
                                // With the header still on screen the first visible position is 0,
                                // so the new comment goes to adapter index 0, the top of the
                                // comments.
                                int index = list_plate.getListView().getFirstVisiblePosition();
                                putplateAll1(tmp, commentArray, index);
                                communityTopicadapter.notifyDataSetChanged();
                                commentAddRequest.content = mbottomedit;
                                loadDataCommentTopic(false);
                            }
                        }
                    }
                    // Returning true consumes the send action; other editor actions return false
                    // and keep their default handling.
                    return true;
                }
                return false;
            }
        });
        mBottomPushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text, so input of only spaces counts as empty here.
                mbottomedit = mBottomEdit.getText().toString().trim();
                if (mbottomedit.isEmpty()) {
                    toast("请输入你要发送的内容");
                } else {
                    if (GlobalSettings.sUser.Is_Cert != User.IS_CERT_YES) {
                        toast("您的身份还未通过审核，暂时不能发表评论");
                    } else {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        if (IsHuifu) {
                            commentReplyAddRequest.content = mbottomedit;
                            CommunityTopicDetail.Reply replys = new CommunityTopicDetail.Reply();
                            Cuser cuser = new Cuser();
                            replys.content = mbottomedit;
                            cuser.name = GlobalSettings.sUser.Name;
                            replys.cuser = cuser;
                            reply.add(replys);
                            communityTopicadapter.notifyDataSetChanged();
                            loadDataReplayComment(false);
                        } else {
                            ArrayList<CommunityTopicDetail.Comments> commentArray = new ArrayList<>();
                            List<CommunityTopicDetail.Comments> tmp = communityTopicadapter.getDataProvider();
                            CommunityTopicDetail.Comments comments = new CommunityTopicDetail.Comments();
                            Cuser cuser = new Cuser();
                            ArrayList<CommunityTopicDetail.Reply> reply = new ArrayList<>();
                            comments.content = mbottomedit;
                            comments.ctime = new JsonDate();
                            cuser.sex = GlobalSettings.sUser.Sex;
                            cuser.name = GlobalSettings.sUser.Name;
                            cuser.pic = GlobalSettings.sUser.Pic;
                            comments.cuser = cuser;
                            comments.reply = reply;
                            commentArray.add(comments);
                            int index = list_plate.getListView().getFirstVisiblePosition();
                            putplateAll1(tmp, commentArray, index);
                            communityTopicadapter.notifyDataSetChanged();
                            commentAddRequest.content = mbottomedit;
                            loadDataCommentTopic(false);
                        }
                        // After a send the box, hint and reply flag are reset, so the next message
                        // goes to the topic again unless a reply icon is tapped.
                        mBottomEdit.setText("");
                        mBottomEdit.setHint("在这里说点什么吧");
                        IsHuifu = false;
                    }
                }
            }
        });
        // The send button is shown only while the input has focus, and the hint names who the
        // message goes to.
        mBottomEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (IsHuifu) {
                        // Relies on commentss being set whenever IsHuifu is true; the reply icon
                        // handler sets both together.
                        mBottomEdit.setHint("回复" + commentss.cuser.name + "医生");
                    } else {
                        mBottomEdit.setHint("回复楼主");
                    }
                    mBottomPushLayout.setVisibility(View.VISIBLE);
                } else {
                    mBottomPushLayout.setVisibility(View.GONE);
                    mBottomEdit.setHint("在这里说点什么吧");
                }
            }
        });
        mBottomEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsHuifu) {
                    mBottomEdit.setHint("回复" + commentss.cuser.name + "医生");
                } else {
                    mBottomEdit.setHint("回复楼主");
                }
            }
        });
        // In id mode only Tid is known here (default 0), and the rest comes from the detail
        // response. In JSON mode the ids, type and author are copied from the intent's topic
        // first.
        Isfatie = getIntent().getBooleanExtra("identity_key1", true);
        if (Isfatie) {
            Tid = getIntent().getLongExtra("identity_key", 0);
            loadDataplateDetail(true);
        } else {
            try {
                String topicJson = getIntent().getStringExtra("identity_key");
                communityTipicdetail = new JSONObject(topicJson);
                // The cuser object is converted separately from the same JSON and kept for the
                // author-row click.
                communityTopic = JsonUtil.convertFromObject(communityTipicdetail, CommunityTopic.class);
                Cusers = communityTipicdetail.getJSONObject("cuser");
                cuser = JsonUtil.convertFromObject(Cusers, Cuser.class);
                Tid = communityTopic.tid;
                uid = communityTopic.cuser.uid;
                Pid = communityTopic.pid;
                TypeTopic = communityTopic.type;
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The detail is fetched in both modes, so the header always shows server data.
            loadDataplateDetail(false);
        }
        ll_detail = headView.findViewById(R.id.ll_detail);
        // Author row opens that author's post list, passing cuser as JSON and "identity_key1"
        // false; cuser comes from the intent JSON or the detail response.
        ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), CommunityMyPublishActivity.class);
                    String Cuser = JsonUtil.convert(cuser);
                    intent.putExtra("identity_key", Cuser);
                    intent.putExtra("identity_key1", false);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        // The edit link is made visible only for the author (see the detail response). It opens
        // the publish screen in edit mode with the topic type, tid and pid.
        mBainjiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), CommunityPublishCaseActivity.class);
                    intent.putExtra("identity_key", TypeTopic);
                    intent.putExtra("identity_keyid", Tid);
                    intent.putExtra("identity_key1", true);
                    intent.putExtra("identity_keypid", Pid);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs after Tid is set above, so the check uses the id from the intent in both modes.
        getFavorite();
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down is disabled in onCreate, but if it fires it also loads the next page instead
        // of reloading.
        pageNum++;
        loadDataplate(false);
    }
    /**
     * 点击监听
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The base class handles the other navigation buttons; only the two ids below are handled
        // here.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.text_right) {
            // Ignored while a share picture is still downloading.
            if(!mIsclick){
                // In id mode all share data comes from the loaded detail, including the first
                // picture's thumbnail name; the link ends with the topic's tid.
                if (Isfatie) {
                    if (mTopicDetail == null) {
                        return;
                    }
                    title=mTopicDetail.title;
                    desc=mTopicDetail.content;
                    shareurl="http://www.topicshare.example/WeChat/Share/shareTopic?tid="+ mTopicDetail.tid;
                    if (mTopicDetail.pic !=null&& mTopicDetail.pic.size()>0){
                        pic=mTopicDetail.pic.get(0).thumbname;
                    }
                } else {
                    // In JSON mode the text comes from the intent topic, but the picture still
                    // comes from the detail if it has loaded.
                    title=communityTopic.title;
                    desc=communityTopic.content;
                    shareurl="http://www.topicshare.example/WeChat/Share/shareTopic?tid="+ communityTopic.tid;
                    if (mTopicDetail != null && mTopicDetail.pic !=null&& mTopicDetail.pic.size()>0){
                        pic= mTopicDetail.pic.get(0).thumbname;
                    }
                }
                // With a picture, the bitmap is fetched off the UI thread and mhander shares it
                // afterwards; without one the share starts at once with a null bitmap.
                if(pic != null && !pic.trim().equals("")) {
                    mIsclick = true;
                    new Thread(){
                        @Override
                        public void run() {
                            mShareBitmap = CommonUtility.getBitmap(pic);
                            mhander.sendEmptyMessage(0);
                        }
                    }.start();
                }else{
                    ShareUtil.share(getContext(),shareurl,title,desc,null);
                }
            }
        } else if (id == R.id.text_right_left) {
              // Flips the favourite state; mFavorite only changes when the server answers 200.
              if(mFavorite==0){
                  setFavorite();
              }else{
                  setUnFavorite();
              }
        }
    }
    /**
     * Built while the activity is created, so it is bound to the main looper and handleMessage
     * runs on the UI thread. Any message clears mIsclick and shares with the downloaded bitmap.
     */
    Handler mhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mIsclick = false;
            ShareUtil.share(getContext(),shareurl,title,desc,mShareBitmap);
        }
    };

    /**
     * 设置收藏主题
     */
    private void setFavorite(){
        // Sends tid and the current user's Uid; on code 200 the state becomes 1 and the starred
        // icon is shown, otherwise state and icon stay as they were.
        CommunityFavoriteTopicTask task=new CommunityFavoriteTopicTask();
        CommunityFavoriteTopicTask.CommunityFavoriteTopicRequest req= new CommunityFavoriteTopicTask.CommunityFavoriteTopicRequest();
        req.tid=Tid;
        req.uid=GlobalSettings.sUser.Uid;
        task.setRequest(req);
        task.addListener(new NetTaskListener<CommunityFavoriteTopicTask.CommunityFavoriteTopicRequest, CommunityFavoriteTopicTask.CommunityFavoriteTopicResponse>() {
            @Override
            public void onComplete(INetTask<CommunityFavoriteTopicTask.CommunityFavoriteTopicRequest, CommunityFavoriteTopicTask.CommunityFavoriteTopicResponse> task, CommunityFavoriteTopicTask.CommunityFavoriteTopicResponse response) {
                if(response!=null&&response.code==200){
                    toast("收藏成功");
                    mFavorite=1;
                    setNavRightLeftBtnDrawable(R.drawable.info_stared);
                }else{
                    toast("收藏失败");
                }
            }

            @Override
            public void onException(INetTask<CommunityFavoriteTopicTask.CommunityFavoriteTopicRequest, CommunityFavoriteTopicTask.CommunityFavoriteTopicResponse> task, Exception e) {
                toast("收藏失败");
            }
        });
        add(task);
    }

    /**
     * 取消收藏主题
     */
    private void setUnFavorite(){
        // Mirror of setFavorite: code 200 sets the state to 0 and shows the plain star; any
        // failure only shows a toast.
        CommunityUnFavoriteTopicTask task=new CommunityUnFavoriteTopicTask();
        CommunityUnFavoriteTopicTask.CommunityUnFavoriteTopicRequest req= new CommunityUnFavoriteTopicTask.CommunityUnFavoriteTopicRequest();
        req.tid=Tid;
        req.uid=GlobalSettings.sUser.Uid;
        task.setRequest(req);
        task.addListener(new NetTaskListener<CommunityUnFavoriteTopicTask.CommunityUnFavoriteTopicRequest, CommunityUnFavoriteTopicTask.CommunityUnFavoriteTopicResponse>() {
            @Override
            public void onComplete(INetTask<CommunityUnFavoriteTopicTask.CommunityUnFavoriteTopicRequest, CommunityUnFavoriteTopicTask.CommunityUnFavoriteTopicResponse> task, CommunityUnFavoriteTopicTask.CommunityUnFavoriteTopicResponse response) {
                if(response!=null&&response.code==200){
                    mFavorite=0;
                    toast("取消收藏成功");
                    setNavRightLeftBtnDrawable(R.drawable.info_star);
                }else{
                    toast("取消收藏失败");
                }
            }

            @Override
            public void onException(INetTask<CommunityUnFavoriteTopicTask.CommunityUnFavoriteTopicRequest, CommunityUnFavoriteTopicTask.CommunityUnFavoriteTopicResponse> task, Exception e) {
                toast("取消收藏失败");
            }
        });
        add(task);
    }

    /**
     * 判断收藏改主题
     */
    private void getFavorite(){
        // Codes 200 and 8010 are both treated as a valid answer, and only a desc of "已收藏" counts
        // as favourited. Any other code or an exception leaves mFavorite at 0 and the icon
        // unchanged.
        CommunityCheckFavoriteTask task=new CommunityCheckFavoriteTask();
        CommunityCheckFavoriteTask.CommunityCheckFavoriteRequest req= new CommunityCheckFavoriteTask.CommunityCheckFavoriteRequest();
        req.tid=Tid;
        req.uid=GlobalSettings.sUser.Uid;
        task.setRequest(req);
        task.addListener(new NetTaskListener<CommunityCheckFavoriteTask.CommunityCheckFavoriteRequest, CommunityCheckFavoriteTask.CommunityCheckFavoriteResponse>() {
            @Override
            public void onComplete(INetTask<CommunityCheckFavoriteTask.CommunityCheckFavoriteRequest, CommunityCheckFavoriteTask.CommunityCheckFavoriteResponse> task, CommunityCheckFavoriteTask.CommunityCheckFavoriteResponse response) {
                if(response!=null&&(response.code==200||response.code==8010)){
                    if(response.desc.equals("已收藏")){
                        mFavorite=1;
                        setNavRightLeftBtnDrawable(R.drawable.info_stared);
                    }else{
                        mFavorite=0;
                        setNavRightLeftBtnDrawable(R.drawable.info_star);
                    }
                }
            }

            @Override
            public void onException(INetTask<CommunityCheckFavoriteTask.CommunityCheckFavoriteRequest, CommunityCheckFavoriteTask.CommunityCheckFavoriteResponse> task, Exception e) {
            }
        });
        add(task);
    }
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // pageNum is raised before the request and is rolled back on failure, so a retry asks
        // for the same page.
        pageNum++;
        loadDataplate(false);
    }

    @Override
    public void onResume() {
        // Nothing reloads on resume, so an edit made on the publish screen shows only after the
        // topic is reopened.
        super.onResume();
    }

    /**
     * Shared by every header image: reads the index and the full-size URL array stored as tags on
     * the view, and opens the photo viewer at that index.
     */
    View.OnClickListener listener_img = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            String[] pics = (String[]) v.getTag(R.id.tag_obj);
            PhotoExtra extra = new PhotoExtra();
            extra.setDisplayedIndex(position);
            extra.setPhotos(OUtil.asArrayList(pics));
            Intent intent = new Intent(activity, PhotoActivity.class);
            extra.putTo(intent);
            activity.startActivity(intent);
        }
    };


    /**
     * 获取主题回复
     * @param isShowDialog
     */
    private void  loadDataplate(boolean isShowDialog){
        // Page size 10, the same number used below to detect the last page; page and tid come from
        // pageNum and Tid at call time.
        mGetCommentsRequest.step = 10;
        mGetCommentsRequest.page = pageNum;
        mGetCommentsRequest.tid=Tid;
        final CommunityGetCommentsListTask task = new CommunityGetCommentsListTask();
        task.setRequest(mGetCommentsRequest);
        // The loading state (true, 0) is shown only while the list is still empty.
        if (communityTopicadapter.getDataProvider() == null || communityTopicadapter.getDataProvider().size() == 0) {
            list_plate.setContextEmptyType(true, 0);
        }
        task.addListener(new NetTaskListener<CommunityGetCommentsListTask.CommunityGetCommentsListRequest, CommunityGetCommentsListTask.CommunityGetCommentsListResponse>() {


            @Override
            public void onComplete(INetTask<CommunityGetCommentsListTask.CommunityGetCommentsListRequest, CommunityGetCommentsListTask.CommunityGetCommentsListResponse> task, CommunityGetCommentsListTask.CommunityGetCommentsListResponse response) {
                list_plate.doComplete();
                // On code 200 the page is appended in order. A page shorter than 10 is taken as
                // the last one, for example 7 items turn off pull-loading. An empty page does the
                // same.
                if (response.code == 200) {
                    int retSize = response.data.size();
                    if (retSize > 0) {
                        commentArray = response.data;
                        List<CommunityTopicDetail.Comments> tmp = communityTopicadapter.getDataProvider();
                        putplateAll(tmp, response.data);
                        communityTopicadapter.notifyDataSetChanged();
                        if(response.data.size()<10){
                            list_plate.setHasMoreData(false);
                            list_plate.setPullLoadEnabled(false);
                            list_plate.setScrollLoadEnabled(true);
                        }else{
                            list_plate.setHasMoreData(true);
                        }
                    } else {
                        list_plate.setHasMoreData(false);
                        list_plate.setPullLoadEnabled(false);
                        list_plate.setScrollLoadEnabled(true);
                    }
                    try {
                        // A list's toString is never empty, so on page 1 the whole current list is
                        // cached as a string.
                        if (pageNum == 1 && !response.data.toString().isEmpty()) {
                            GlobalSettings.setZinxunData(getContext(),
                                    OUtil.SceneList2String(mOrder_receiving));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Undoes the raise from the pull-up so the same page is asked for next time.
                    pageNum--;
                    toast(R.string.server_unavailable);
                }
                // Both branches set the same state, (false, 2).
                if (communityTopicadapter.getDataProvider() != null && communityTopicadapter.getDataProvider().size() > 0) {
                    list_plate.setContextEmptyType(false, 2);
                } else {
                    list_plate.setContextEmptyType(false, 2);
                }
            }

            @Override
            public void onException(INetTask<CommunityGetCommentsListTask.CommunityGetCommentsListRequest, CommunityGetCommentsListTask.CommunityGetCommentsListResponse> task, Exception e) {

                // On an exception the page counter is rolled back too. A filled list keeps its
                // items and shows a retry toast, while an empty list switches to the error state
                // (true, 3).
                pageNum--;
                list_plate.doComplete();
                if (communityTopicadapter.getDataProvider() != null && communityTopicadapter.getDataProvider().size() > 0) {
                    list_plate.setContextEmptyType(false, 2);
                    toast("加载失败，点击重试");
                } else {
                    list_plate.setContextEmptyType(true, 3);
                }
            }
        });
        add(task);
    }

    /**
     * 添加评论列表
     * @param tmp
     * @param data
     */
    private void putplateAll(List<CommunityTopicDetail.Comments> tmp, ArrayList<CommunityTopicDetail.Comments> data) {
        // Appends in response order, after everything already shown.
        for (CommunityTopicDetail.Comments answer : data) {
            tmp.add(answer);
        }
    }

    /**
     * 本地评论添加到集合
     */
    private void putplateAll1(List<CommunityTopicDetail.Comments> tmp, ArrayList<CommunityTopicDetail.Comments> data, int indexs) {
        // Every item is inserted at the same index, so with two items [a, b] the list ends up with
        // b before a; the callers pass one item.
        for (CommunityTopicDetail.Comments answer : data) {
            tmp.add(indexs, answer);
        }
    }

    /**
     * 获取主题详情
     */
    private void  loadDataplateDetail(boolean isShowDialog){
        // Shares pageNum with the comment request, so the first load sends page 1.
        mTopicRequest.step = 10;
        mTopicRequest.page = pageNum;
        mTopicRequest.tid=Tid;
        mTopicRequest.uid= GlobalSettings.sUid;
        final CommunitygetTopicInfoByTidTask task = new CommunitygetTopicInfoByTidTask();
        task.setRequest(mTopicRequest);
        if (communityTopicadapter.getDataProvider() == null || communityTopicadapter.getDataProvider().size() == 0) {
            list_plate.setContextEmptyType(true, 0);
        }
        task.addListener(new NetTaskListener<CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidRequest, CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidResponse>() {


            @Override
            public void onComplete(INetTask<CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidRequest, CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidResponse> task, CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidResponse response) {
                list_plate.doComplete();
                // On code 200 the first comment page is requested before the header is filled. The
                // ids, type, status and author are then copied from the response, and they
                // override the values taken from the intent.
                if (response.code == 200) {
                    loadDataplate(false);//触发第一页回复加载
                    mTopicDetail = response.data;
                    Pid = response.data.pid;
                    TypeTopic = response.data.type;
                    uid = response.data.cuser.uid;
                    topicId = response.data.tid;
                    Status = response.data.status;
                    cuser = response.data.cuser;
                    mCommentNumText.setText("共" + response.data.commentNum + "条评论");
                    mPinglunNumLayout.setVisibility(View.VISIBLE);
                    // Shows the edit link only when the topic author's uid equals the logged-in
                    // uid.
                    if (response.data.cuser.uid.equals(GlobalSettings.sUid)) {
                        mBainjiText.setVisibility(View.VISIBLE);
                        mBainjiText.setText("编辑");
                    }
                    // The link card is shown only for type 1 topics that carry a URL.
                    if (response.data.url != null && response.data.type == 1) {
                        mHttpRelativeLayout.setVisibility(View.VISIBLE);
                        mHttpUrlText.setText(response.data.url);
                        mHttpTitleText.setText(response.data.url_title);
                    }
                    // Any status other than 1 shows the closed label and hides the input bar;
                    // Status also stops the row reply icons from being wired.
                    if (response.data.status != 1) {
                        mTitleCloseText.setVisibility(View.VISIBLE);
                        mBottomLinearLayout.setVisibility(View.GONE);
                        mListLinearLayout.setPadding(0, 0, 0, 10);

                    }
                    String iconPath = response.data.cuser.pic;
                    CommonUtility.displayHeadImage(mDoctorImage, mBitmapUtils, iconPath,
                             getContext().getResources(), response.data.cuser.sex);
                    mNickname.setText(response.data.cuser.name);
                    mHospitalText.setText(response.data.cuser.hospital);
                    mTitleText.setText(response.data.title);
                    mDataText.setText(CommonUtility.getTimeDiff(response.data.ctime.toString(), 5, 10));
                    mContentText.setText(response.data.content);
                    // Type 2 topics also show sex, age and clinic date; a sex of 0 or 1 maps to a
                    // label.
                    if (TypeTopic == 2) {
                        mSexText.setVisibility(View.VISIBLE);
                        mAgeText.setVisibility(View.VISIBLE);
                        mjiuzhenTimeText.setVisibility(View.VISIBLE);
                        String sexs = null;
                        if (response.data.sex == 0) {
                            sexs = "男";
                        } else if (response.data.sex == 1) {
                            sexs = "女";
                        }
                        mSexText.setText("性别: " + sexs);
                        mAgeText.setText("年龄: " + response.data.age + "岁");
                        // Formats the clinic time as year, month and day using the Chinese date
                        // markers.
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
                        mjiuzhenTimeText.setText("就诊时间: " + sf.format(response.data.clinic_time));
                    }
                    // Clears earlier image views so a repeated load does not show the pictures
                    // twice.
                    mLlImages.removeAllViews();
                    ArrayList<CommunityTopicDetail.PicEntiy> pics = response.data.pic;
                    new CommunityTopicDetail.PicEntiy();
                    if (pics.size() > 0) {
                        mLlImages.setVisibility(View.VISIBLE);
                        String[] picStrs = new String[pics.size()];
                        for (int i = 0; i < pics.size(); i++) {
                            String path;
                            // A filename that already contains GlobalSettings.HTTP is used as-is
                            // for both thumbnail and full view. Otherwise the thumbnail is built
                            // from the picture host plus IMG_TH, and the full view from
                            // REQUEST_PIC_PATH plus IMG_SRC.
                            if (pics.get(i).filename.contains(GlobalSettings.HTTP)) {
                                path = pics.get(i).filename;
                                picStrs[i] = pics.get(i).filename;
                            } else {
                                path = "http://www.picserver.example/pics/" + pics.get(i).filename + Constant.IMG_TH;
                                picStrs[i] = ConnectionCommon.getInstance().REQUEST_PIC_PATH + pics.get(i).filename + Constant.IMG_SRC;
                            }
                            View view = LayoutInflater.from(activity).inflate(R.layout.item_edit_img2, null);
                            ImageView imgShow = view.findViewById(R.id.img_show);
                            mBitmapUtils.configDefaultLoadingImage(R.drawable.ic_img_default);
                            mBitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_img_default);
                            mBitmapUtils.display(imgShow, path);
                            mLlImages.addView(view);
                            imgShow.setOnClickListener(listener_img);
                            // Index and the shared full-size array are read back by listener_img
                            // when the image is tapped.
                            imgShow.setTag(i);
                            imgShow.setTag(R.id.tag_obj, picStrs);
                        }
                    } else {
                        mLlImages.setVisibility(View.GONE);
                    }
                } else {
                    toast(R.string.server_unavailable);
                }
                if (communityTopicadapter.getDataProvider() != null && communityTopicadapter.getDataProvider().size() > 0) {
                    list_plate.setContextEmptyType(false, 2);
                } else {
                    list_plate.setContextEmptyType(false, 2);
                }
            }

            @Override
            public void onException(INetTask<CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidRequest, CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidResponse> task, Exception e) {
                // If the detail fails, no comment page is requested; the list stays in the error
                // state (true, 3) unless it already has items.
                list_plate.doComplete();
                if (communityTopicadapter.getDataProvider() != null && communityTopicadapter.getDataProvider().size() > 0) {
                    list_plate.setContextEmptyType(false, 2);
                    toast("加载失败，点击重试");
                } else {
                    list_plate.setContextEmptyType(true, 3);
                }
            }
        });
        add(task);
    }
    /**
     * 回帖
     * @param isShowDialog
     */

    private void loadDataCommentTopic(boolean isShowDialog) {
        // topicId is filled only by the detail response; content is the text captured by the send
        // handler.
        commentAddRequest.tid = topicId;
        commentAddRequest.content = mbottomedit;
        commentAddRequest.uid = GlobalSettings.sUid;
        commentAddRequest.pid = Pid;
        commentAddRequest.type = TypeTopic;
        // Read before the request is sent, at the same index putplateAll1 used for the insert, so
        // it picks up the local comment.
        final CommunityTopicDetail.Comments added = (CommunityTopicDetail.Comments) communityTopicadapter.getItem(list_plate.getListView().getFirstVisiblePosition());
        final CommunityCommentAddTask task = new CommunityCommentAddTask();
        task.setRequest(commentAddRequest);
        task.addListener(new NetTaskListener<CommunityCommentAddTask.CommunityCommentAddRequest, CommunityCommentAddTask.CommunityCommentAddResponse>() {
            @Override
            public void onComplete(INetTask<CommunityCommentAddTask.CommunityCommentAddRequest, CommunityCommentAddTask.CommunityCommentAddResponse> task, CommunityCommentAddTask.CommunityCommentAddResponse response) {
                if (response.code == 200) {
                    toast("评论成功");
                    // The server id is written back to the comment that was inserted locally
                    // when this request was sent.
                    added.id = response.data.id;
                } else {
                    // On failure the locally inserted comment stays in the list and the server's
                    // desc is shown.
                    toast(response.desc);
                }

            }

            @Override
            public void onException(INetTask<CommunityCommentAddTask.CommunityCommentAddRequest, CommunityCommentAddTask.CommunityCommentAddResponse> task, Exception e) {
                toast("加载失败，点击重试");
            }
        });
        add(task);
    }
    /**
     * Sends a reply to the comment picked by the reply icon: cid is commentsId and content was set
     * by the caller.
     */
    private void loadDataReplayComment(boolean isShowDialog) {
        commentReplyAddRequest.cid = commentsId;
        commentReplyAddRequest.tid = topicId;
        commentReplyAddRequest.uid = GlobalSettings.sUid;
        commentAddRequest.pid = Pid;
        commentAddRequest.type = TypeTopic;
        final CommunityCommentReplyAddTask task = new CommunityCommentReplyAddTask();
        task.setRequest(commentReplyAddRequest);
        task.addListener(new NetTaskListener<CommunityCommentReplyAddTask.CommunityCommentReplyAddRequest, CommunityCommentReplyAddTask.CommunityCommentReplyAddResponse>() {
            @Override
            public void onComplete(INetTask<CommunityCommentReplyAddTask.CommunityCommentReplyAddRequest, CommunityCommentReplyAddTask.CommunityCommentReplyAddResponse> task, CommunityCommentReplyAddTask.CommunityCommentReplyAddResponse response) {
                // Success only shows a toast, since the reply is already on screen; on failure the
                // local reply stays in the comment's reply list.
                if (response.code == 200) {
                    toast("回复成功");
                } else {
                    toast(response.desc);
                }
            }

            @Override
            public void onException(INetTask<CommunityCommentReplyAddTask.CommunityCommentReplyAddRequest, CommunityCommentReplyAddTask.CommunityCommentReplyAddResponse> task, Exception e) {
                toast("加载失败，点击重试");
            }
        });
        add(task);
    }

}
